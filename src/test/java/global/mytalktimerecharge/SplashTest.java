/*
 * Checks the launch flow of Splash under Robolectric. A first launch shows a welcome dialog that
 * only its continue button closes, and a later launch skips it. Without a network, an offline
 * alert holds the app back until Retry succeeds. Time moves only when the tests idle the main
 * looper, so each delay is checked against an exact clock.
 */
package global.mytalktimerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Idles 1900 ms and then 100 ms from the moment it is called, so nothing may start within 1.9
     * s, yet MainActivity must have started by 2.0 s; callers invoke it right when the delay
     * should begin.
     */
    static void assertMainStartsAfterTwoSeconds(Splash splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity removes the intent it returns, unlike the peek above.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsWelcomeThenMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        Button button = (Button) welcome.findViewById(R.id.btnDone);
        assertEquals("continue", button.getText().toString());
        // Five idle seconds, well past the two-second delay, show that the timer waits for the
        // welcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("nothing starts before the welcome is closed", shadowOf(splash).peekNextStartedActivity());
        welcome.onBackPressed();
        assertTrue("only continue closes the welcome", welcome.isShowing());

        // The two-second countdown is measured from this click.
        button.performClick();
        assertFalse(welcome.isShowing());
        assertMainStartsAfterTwoSeconds(splash);
    }

    @Test
    public void laterRunGoesStraightToMainAndOfflineAsksToRetry() {
        // This first launch uses up the first run and leaves its welcome as the latest dialog, so
        // the next Splash counts as a later run.
        Robolectric.buildActivity(Splash.class).setup();
        Dialog welcome = ShadowDialog.getLatestDialog();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("no welcome on a later run", welcome, ShadowDialog.getLatestDialog());
        assertMainStartsAfterTwoSeconds(splash);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for every Splash built afterwards in this
        // test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Available", shadowOf(offline).getTitle().toString());
        assertEquals("Cancel", offline.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs only the tasks already due and does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("still offline: Retry asks again", shadowOf(splash).peekNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The latest alert is fetched again because the failed Retry may have shown a fresh one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Plain idle here means MainActivity must start at once after a successful Retry, without
        // the two-second wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
