/*
 * Loads offers and per-device downloads from a JSON file into in-memory lists, then answers HTTP
 * requests under /earn_money/ on a loopback port picked when it starts, so url() is known only
 * after construction. Each device's list holds its downloads followed by its recharges in arrival
 * order. balance sums that list, and the wallet history reports the running total after each
 * entry. A recharge is appended only when it does not exceed that sum. handle and balance share
 * the lists under the object's lock, and nothing is written back to the file.
 */
package earnmoney;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the app's backend (the earn_money service on its two hosts), which can't be had here.
 * Serves on 127.0.0.1 the paths the app calls. Every answer is computed from the offers and each
 * device's downloads in a data file (stubs/backend/data.json) and from the recharges it has taken.
 */
public class EarnMoneyServer {
    final File dataDir;
    final JsonArray offers;
    // per device id, its wallet entries in order: downloads (package_name, amount), then recharges
    final Map<String, List<JsonObject>> entries = new HashMap<>();
    final HttpServer server;

    public EarnMoneyServer(File dataFile) throws IOException {
        dataDir = dataFile.getParentFile();
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath())) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        offers = data.getAsJsonArray("offers");
        for (Map.Entry<String, JsonElement> device : data.getAsJsonObject("downloads").entrySet()) {
            List<JsonObject> list = deviceEntries(device.getKey());
            for (JsonElement download : device.getValue().getAsJsonArray()) {
                list.add(download.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/earn_money/", this::handle);
        server.start();
    }

    /* the base address the app's settings point at */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    List<JsonObject> deviceEntries(String deviceId) {
        return entries.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    static boolean isRecharge(JsonObject entry) {
        return entry.has("recharge_amount");
    }

    /* what an entry adds to the wallet: a download's amount, less a recharge's */
    static int change(JsonObject entry) {
        return isRecharge(entry) ? -entry.get("recharge_amount").getAsInt() : entry.get("amount").getAsInt();
    }

    public synchronized int balance(String deviceId) {
        int balance = 0;
        for (JsonObject entry : deviceEntries(deviceId)) {
            balance += change(entry);
        }
        return balance;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/earn_money/".length());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("icons/")) {
            File icon = new File(dataDir, path);
            if (icon.isFile() && icon.getParentFile().getName().equals("icons")) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String deviceId = params.get("device_id");
        JsonArray list = new JsonArray();
        JsonObject answer = new JsonObject();
        switch (path) {
            case "app_master.php":
                for (JsonElement offer : offers) {
                    JsonObject copy = offer.getAsJsonObject().deepCopy();
                    copy.addProperty("app_icon", url() + "earn_money/" + copy.get("app_icon").getAsString());
                    list.add(copy);
                }
                break;
            case "p_send_down_history_pack_data.php":
                for (JsonObject entry : deviceEntries(deviceId)) {
                    if (!isRecharge(entry)) {
                        JsonObject download = new JsonObject();
                        download.add("package_name", entry.get("package_name"));
                        list.add(download);
                    }
                }
                break;
            case "p_wall_history_earn.php":
                int balance = 0;
                for (JsonObject entry : deviceEntries(deviceId)) {
                    balance += change(entry);
                    JsonObject wallet = new JsonObject();
                    wallet.addProperty("wallet_amount", String.valueOf(balance));
                    list.add(wallet);
                }
                break;
            case "p_recharge_history.php":
                for (JsonObject entry : deviceEntries(deviceId)) {
                    if (isRecharge(entry)) {
                        list.add(entry);
                    }
                }
                break;
            case "p_recharge.php":
                recharge(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), answer);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        answer.add("data", list);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /* takes a recharge when every field is there and the amount is within the device's balance */
    void recharge(Map<String, String> form, JsonObject answer) {
        String deviceId = form.get("device_id");
        int amount;
        try {
            amount = Integer.parseInt(form.getOrDefault("recharge_amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String refusal = null;
        if (deviceId == null || form.get("mobile_no") == null || form.get("operator") == null || amount <= 0) {
            refusal = "Recharge refused: a field is missing";
        } else if (amount > balance(deviceId)) {
            refusal = "Recharge refused: the amount is above your wallet balance";
        }
        answer.addProperty("success", refusal == null ? 1 : 0);
        if (refusal != null) {
            answer.addProperty("message", refusal);
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("device_id", deviceId);
        entry.addProperty("mobile_no", form.get("mobile_no"));
        entry.addProperty("operator", form.get("operator"));
        entry.addProperty("recharge_amount", String.valueOf(amount));
        entry.addProperty("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        deviceEntries(deviceId).add(entry);
        answer.addProperty("message", "Recharge of " + amount + " to " + form.get("mobile_no") + " done");
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
