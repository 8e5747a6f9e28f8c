/*
 * Tests the offers grid and the offer details screen. The grid leaves out offers whose package is
 * installed or in the device's download history. Each install broadcast reloads the grid until it
 * is empty and the empty message shows, and back then asks to confirm exit. The details test taps
 * a card, builds Offers_Details from the recorded intent, and checks its reward, points and the
 * store link it opens.
 */
package global.mytalktimerecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppTestBase {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /* installs a package and tells the app, as the system does */
    static void install(MainActivity main, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(info);
        // The package: data form matches what the system sends with ACTION_PACKAGE_ADDED.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    static RecyclerView loadedGrid(MainActivity main) throws InterruptedException {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void gridLeavesOutInstalledAndDownloadedApps() throws Exception {
        MainActivity main = startMain(null);
        RecyclerView grid = loadedGrid(main);
        // Step Counter is in this device's download history
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Quiz Master", text(grid.getChildAt(0), R.id.offerTitle));
        assertEquals("Daily News", text(grid.getChildAt(1), R.id.offerTitle));

        // two installs in quick succession: each reload dismisses its own dialog
        install(main, "com.example.first");
        install(main, "com.example.second");
        ShadowLooper.idleMainLooper();
        // Passes only once every progress dialog shown so far is closed, so a dialog left open by
        // either reload makes the wait time out.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // Installing the package of an offer that is shown removes it on reload: two cards become
        // one, then none, and the empty text appears.
        install(main, "com.example.dailynews");
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        install(main, "com.example.quizmaster");
        TextView empty = (TextView) main.findViewById(R.id.txtEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Apps Found To Display", empty.getText().toString());

        // Back on the main screen asks for confirmation instead of finishing straight away.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Exit?", shadowOf(exit).getMessage().toString());
    }

    @Test
    public void offerDetailsShowRewardAndOpenLink() throws Exception {
        MainActivity main = startMain(null);
        loadedGrid(main).getChildAt(1).performClick();
        Intent details = nextStarted(main);
        assertEquals(Offers_Details.class.getName(), details.getComponent().getClassName());

        Offers_Details offer = Robolectric.buildActivity(Offers_Details.class, details).setup().get();
        View screen = offer.findViewById(android.R.id.content);
        assertEquals("Daily News", text(screen, R.id.offerName));
        // The expected texts come from the Daily News entry of the backend's data file, with
        // reward and points shown separately.
        assertEquals("₹ 20", text(screen, R.id.txtReward));
        assertEquals("₹ 10", text(screen, R.id.txtfuture));
        assertEquals("30*", text(screen, R.id.offerpointstxt));
        assertEquals("Click to get 30 points", text(screen, R.id.offerClick));

        offer.findViewById(R.id.lnOffer).performClick();
        Intent link = nextStarted(offer);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.dailynews"), link.getData());
    }
}
