/*
 * Each test gets a new backend replacement serving a JSON data file, has the app's base addresses
 * pointed at it, and gets a fixed device id in secure settings. It also resets the AppConfig
 * statics that an earlier test in the same JVM may have changed. The helpers poll the main looper
 * for a condition, start MainActivity and wait for its balance, tap drawer rows, and read the next
 * started activity.
 */
package global.mytalktimerecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import earnmoney.EarnMoneyServer;

/* Starts the backend replacement with its data file, points the app's settings at it and gives the device an id */
public abstract class AppTestBase {
    static final String DEVICE_ID = "5f3c9a1b2d4e6f70";
    EarnMoneyServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new EarnMoneyServer(new File("stubs/backend/data.json"));
        // Values already derived from these fields when AppConfig loaded, such as
        // privacyPolicyUrl, are not rebuilt. Only addresses composed afterwards, such as a
        // fragment's field initializer, use the backend's.
        AppConfig.offersServer = AppConfig.rewardsHost = backend.url();
        // a fresh process: the app's shared state as it starts
        AppConfig.offersToLoad = true;
        AppConfig.balanceValue = "";
        AppConfig.accountEmail = null;
        // DEVICE_ID becomes ANDROID_ID, so the app's requests carry it and
        // backend.balance(DEVICE_ID) reads the same wallet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /* runs the main looper until the condition holds, while AsyncTasks and the backend work on their threads */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds in all. Each round runs the queued
        // main-looper work so AsyncTask results get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static MainActivity startMain(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // startBackend empties the balance, so a non-empty value means the first fetch has reached
        // AppConfig. A null intent starts the activity the way a launcher would.
        waitFor(() -> AppConfig.balanceValue.length() > 0);
        return main;
    }

    /* taps drawer item `position`, as a user does */
    static void tapDrawerItem(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Passes a freshly built row as the clicked view, and the position as both position and
        // id, matching the ids DrawerAdapter gives.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        ShadowLooper.idleMainLooper();
    }

    static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest intent this activity started that has not been read yet,
        // or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
