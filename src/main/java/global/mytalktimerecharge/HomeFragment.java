/*
 * Shows a two-column grid of offer apps fetched from the offers server, leaving out any app
 * already installed on the device or already listed in this device's download history on the
 * server. A background task lists installed packages on the UI thread, then fetches the offer list
 * and the download history off it. It then filters the offers, saves the result as JSON in
 * preferences and binds it to the grid. The loaded list is kept in AppItem's static list, and a
 * flag in AppConfig decides whether a new view reloads or reuses it. A package-install receiver
 * reruns the load so that newly installed apps drop out of the grid.
 */
package global.mytalktimerecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import global.mytalktimerecharge.adapter.OffersAdapter;

public class HomeFragment extends Fragment implements MainActivity.BackHandler {


    /**
     * Offer list endpoint, requested with no parameters; each entry is read with the KEY_
     * constants below.
     */
    private String appListUrl = AppConfig.offersServer + "earn_money/app_master.php";
    static String KEY_DATA = "data";


    static String KEY_APP_NAME = "app_name";
    static String KEY_APP_ICON = "app_icon";
    static String KEY_PACKAGE_NAME = "package_name";
    static String KEY_APP_LINK = "app_link";
    static String KEY_APP_AMOUNT = "app_amount";
    static String KEY_APP_DISP_AMOUNT = "app_disp_amount";
    static String KEY_DESC = "desc";
    static String KEY_PARTY_NAME = "party_name";
    static String KEY_APP_DOWNLOAD = "app_download";

    JSONArray appArray = null;
    ArrayList<AppItem> apps = new ArrayList<>();

    private RecyclerView recyclerView;
    OffersAdapter appAdapter;
    public static ArrayList<HashMap<String, String>> appMaps;


    TextView emptyView;

    private BroadcastReceiver packageReceiver;
    /**
     * Refilled from the package manager at the start of each load. It is static, so every instance
     * shares the same list.
     */
    public static ArrayList<String> installedPackageNames = new ArrayList<>();
    Handler handler;
    IntentFilter packageFilter;
    SharedPreferences prefs;
    /**
     * Built once per fragment from AppConfig.deviceId as it is when the fragment is created, and
     * it already carries its query string; the helper adds no second '?' because no params are
     * passed.
     */
    private String downloadHistoryUrl = AppConfig.offersServer + "earn_money/p_send_down_history_pack_data.php?device_id=" + AppConfig.deviceId;
    JSONArray downloadHistoryArray = null;
    static String KEY_DOWNLOAD_DATA = "data";
    static String KEY_DOWNLOAD_PACKAGE_NAME = "package_name";

    /**
     * show() comes first because the dialog builds its own content when first shown, which would
     * replace a layout set earlier. A BadTokenException from a window that is gone is dropped, and
     * the dialog is still configured and returned.
     */
    public ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText("loading offers for you...");
        return dialog;
    }

    /**
     * Fires for every package installed while the receiver is registered and runs a full reload,
     * so an offer app installed from the grid disappears from it once the new load finishes.
     */
    class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                try {
                    // A new task is created each time, since an AsyncTask instance can be executed
                    // only once.
                    new AppLoadTask().execute();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * onPreExecute snapshots installed packages on the UI thread, doInBackground fetches both
     * server lists, and onPostExecute filters and binds. The task reads and writes fragment fields
     * and calls getActivity(), so it needs the fragment still attached.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, Void> {
        // each load shows and dismisses its own dialog
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are emptied first so that the filter in showApps sees only this load's
            // data; fetchApps then refills downloadedPackages off the UI thread.
            installedPackageNames.clear();
            AppConfig.downloadedPackages.clear();
            PackageManager pManager = getActivity().getPackageManager();
            List<PackageInfo> packageInfos = pManager.getInstalledPackages(PackageManager.GET_META_DATA);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                String appName = packageInfo.applicationInfo.loadLabel(pManager).toString();
                String packageName = packageInfo.packageName;
                installedPackageNames.add(packageName);
                AppConfig.installedPackages.add(packageName);

                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                Drawable appIcon = packageInfo.applicationInfo.loadIcon(pManager);

            }
            progressDialog = createProgressDialog(getActivity());
            progressDialog.show();
            progressDialog.setCancelable(false);


        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }

        /**
         * Runs both requests one after the other before any parsing. Either body may be null after
         * a network failure, and each is parsed on its own, so one failing does not stop the
         * other.
         */
        protected Void fetchApps(Void... arg0) {


            HttpHelper httpHelper = new HttpHelper();


            String jsonStr = httpHelper.request(appListUrl, 1);
            String downloadJsonStr = httpHelper.request(downloadHistoryUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    appArray = jsonObj.getJSONArray(KEY_DATA);
                    // filled here, handed to the grid whole: the shown list is not changed off the UI thread
                    ArrayList<AppItem> loaded = new ArrayList<>();
                    // getString throws JSONException when any of the nine keys is missing from an
                    // entry, and that ends the whole loop, not just that entry.
                    for (int i = 0; i < appArray.length(); i++) {
                        JSONObject c = appArray.getJSONObject(i);

                        String appName = c.getString(KEY_APP_NAME);
                        String appIcon = c.getString(KEY_APP_ICON);
                        String packageName = c.getString(KEY_PACKAGE_NAME);
                        String appLink = c.getString(KEY_APP_LINK);
                        String dispAmount = c.getString(KEY_APP_DISP_AMOUNT);
                        String amount = c.getString(KEY_APP_AMOUNT);
                        String desc = c.getString(KEY_DESC);
                        String partyName = c.getString(KEY_PARTY_NAME);
                        String downloadCount = c.getString(KEY_APP_DOWNLOAD);

                        AppItem item = new AppItem();
                        item.setName(appName);
                        item.setIcon(appIcon);
                        item.setPackageName(packageName);
                        item.setLink(appLink);
                        item.setDispAmount(dispAmount);
                        item.setAmount(amount);
                        item.setDescription(desc);
                        item.setPartyName(partyName);
                        item.setDownloadCount(downloadCount);

                        loaded.add(item);
                        // Called on every pass with the same list. If entry k fails, AppItem.apps
                        // already holds entries 0 to k-1 while apps keeps its earlier value.
                        AppItem.setApps(loaded);

                    }
                    // Reached only when every entry parsed. This is the same list object
                    // AppItem.apps holds, so removals in showApps change both.
                    apps = loaded;
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ss", "Couldn't get any data from the url");
            }


            //Download History
            if (downloadJsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(downloadJsonStr);
                    // Getting JSON Array node
                    downloadHistoryArray = jsonObj.getJSONArray(KEY_DOWNLOAD_DATA);


                    for (int i = 0; i < downloadHistoryArray.length(); i++) {
                        JSONObject c = downloadHistoryArray.getJSONObject(i);

                        String packageName = c.getString(KEY_DOWNLOAD_PACKAGE_NAME);


                        // Adds to the collection cleared in onPreExecute. An entry without
                        // package_name stops the loop and keeps the names read up to that point.
                        AppConfig.downloadedPackages.add(packageName);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ss", "Couldn't get any data from the url");
            }
            return null;
        }


        protected void showApps(Void result) {

            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Walks from the end so that removing index i never shifts entries still to be
                // checked. With three apps where index 2 is installed, index 2 is removed and
                // indices 1 and 0 stay where they were.
                for (int i = apps.size() - 1; i >= 0; i--) {
                    if (installedPackageNames.contains(apps.get(i).getPackageName()) || AppConfig.downloadedPackages.contains(apps.get(i).getPackageName())) {
                        // Removes by object; AppItem defines no equals of its own, so this matches
                        // by identity and removes exactly the entry at i.
                        apps.remove(apps.get(i));
                    }


                }


                SharedPreferences defaultPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());

                Gson gson = new Gson();

                // Saves the filtered list, not the full server list, as JSON under "appname";
                // commit writes synchronously on the UI thread.
                String json = gson.toJson(apps);

                SharedPreferences.Editor editor = defaultPrefs
                        .edit();
                editor.putString("appname", json);
                editor.commit();


                // When the list is empty, whether no offers arrived or all were filtered out, only
                // the text is shown and no adapter is set, so any earlier adapter stays on the
                // grid.
                if (!apps.isEmpty()) {
                    try {
                        appAdapter = new OffersAdapter(getActivity(), apps);
                        recyclerView.setAdapter(appAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("No Apps Found To Display");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);
        emptyView = (TextView) v.findViewById(R.id.txtEmpty);

        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        ((MainActivity) getActivity()).setBackHandler(this);


        // The flag chooses between a fresh fetch and reusing AppItem.apps from an earlier load. It
        // is cleared only when a fetch actually starts, so opening the screen offline retries on
        // the next view creation.
        if (AppConfig.offersToLoad) {
            if (isNetworkAvailable()) {
                AppConfig.offersToLoad = false;
                new AppLoadTask().execute();
            } else {
                // Only the view is made visible here; its text stays as the layout defines it,
                // since setText runs only after a completed load that comes back empty.
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Reuses the list left by the last load, already filtered in showApps; installed
            // packages are not read again on this path.
            apps = AppItem.getApps();
            appAdapter = new OffersAdapter(getActivity(), apps);
            recyclerView.setAdapter(appAdapter);

        }
        Random rand = new Random();

        AppConfig.counter = 1;
        int n = rand.nextInt(19) + 1;

        packageReceiver = new PackageAddedReceiver();
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED is broadcast with a package: data URI, so the filter matches
        // nothing without this scheme.
        packageFilter.addDataScheme("package");
        // Registered on the activity, so onDestroy must unregister it from that same activity.
        getActivity().registerReceiver(packageReceiver, packageFilter);


        appMaps = new ArrayList<>();

        AppConfig.loadBanner(getActivity(), (RelativeLayout) v.findViewById(R.id.adViewContainer_Banner));

        prefs = getActivity().getSharedPreferences(AppConfig.appPackage, Context.MODE_PRIVATE);

        handler = new Handler();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(packageReceiver);
    }

    /**
     * Also true while a connection is still being set up; false when there is no active network at
     * all.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void handleBack() {
        // Set before the dialog appears, so even Cancel leaves it set and the next onCreateView
        // fetches offers again instead of reusing AppItem.apps.
        AppConfig.offersToLoad = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(AppConfig.appTitle);
        dialog.setMessage("Are you sure you want to Exit?");
        dialog.setIcon(R.drawable.logo_128);
        dialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity and every activity below it in the task. It
                // needs API 16, which is why NewApi is suppressed.
                getActivity().finishAffinity();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
