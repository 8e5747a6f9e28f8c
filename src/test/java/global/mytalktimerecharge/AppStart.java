/*
 * Walks through the app as a first-time user would, against the backend replacement, and prints
 * what each screen shows instead of asserting on it. It dismisses the splash welcome dialog, waits
 * for MainActivity's balance and offers grid, and opens an offer's details. Then it submits a
 * recharge, waits until AppConfig's balance matches the backend's, and opens both history screens.
 * Robolectric records started activities but does not launch them, so each next screen is built
 * from the intent taken from its starter's shadow.
 */
package global.mytalktimerecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/* The start: launches Splash as a new user would, with the backend replacement running, and prints each screen */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    static void show(String line) {
        System.out.println(line);
    }

    /**
     * Asks the adapter for a fresh view at every position instead of reading laid-out children, so
     * rows off screen are included; with no adapter, the result is an empty string.
     */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append("\n    ").append(texts(adapter.getView(i, null, list)));
        }
        return text.toString();
    }

    /**
     * Collects text depth first. A TextView, including an EditText, gives its text plus a space, a
     * group joins its children's text, and any other view gives nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * The drawer is opened and closed, with the looper idled after each step so drawer callbacks
     * run. The second line therefore shows the title and balance item as they stand once the
     * drawer is closed.
     */
    static void showMain(MainActivity main) {
        show("MainActivity: title '" + main.getSupportActionBar().getTitle() + "'; the drawer opens and closes");
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(main.findViewById(R.id.list_slidermenu), false);
        ShadowLooper.idleMainLooper();
        drawerLayout.closeDrawer(main.findViewById(R.id.list_slidermenu), false);
        ShadowLooper.idleMainLooper();
        show("  title '" + main.getSupportActionBar().getTitle() + "', wallet balance in the action bar: "
                + main.creditMenuItem.getTitle());
    }

    @Test
    public void start() throws Exception {
        show("Backend replacement on " + backend.url() + ", device id " + DEVICE_ID);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        Button button = (Button) welcome.findViewById(R.id.btnDone);
        show("Splash: welcome dialog: " + texts(welcome.getWindow().getDecorView()));
        button.performClick();
        // Advances the main looper's clock by two seconds so any delayed work the splash posted
        // after the button runs. The activity it started is then read from its shadow.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = startMain(nextStarted(splash));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // The grid gets its adapter only after the offers arrive from the backend on a background
        // task, so the test polls for it.
        waitFor(() -> grid.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        showMain(main);
        show("  drawer:" + rows((ListView) main.findViewById(R.id.list_slidermenu)));
        StringBuilder offers = new StringBuilder();
        // Reads only the cards the RecyclerView has laid out, unlike rows, which asks the adapter
        // for every position.
        for (int i = 0; i < grid.getChildCount(); i++) {
            offers.append("\n    ").append(texts(grid.getChildAt(i)));
        }
        show("  offers grid:" + offers);

        // Tapping the first card stores its fields in AppConfig and records an Offers_Details
        // intent, which is then built as a separate activity.
        grid.getChildAt(0).performClick();
        Intent details = nextStarted(main);
        Offers_Details offer = Robolectric.buildActivity(Offers_Details.class, details).setup().get();
        show("Offers_Details: " + texts(offer.findViewById(android.R.id.content)));

        // Position 2 is Recharge, because position 0 is the account header.
        tapDrawerItem(main, 2);
        View form = main.findViewById(R.id.edtMobile).getRootView();
        ((EditText) form.findViewById(R.id.edtMobile)).setText("9876543210");
        ((EditText) form.findViewById(R.id.edtAmount)).setText("30");
        show("Recharge: 9876543210, " + texts(form.findViewById(R.id.spnOperator)) + ", 30");
        form.findViewById(R.id.btnRecharge).performClick();
        // Waits for both the reply toast and the re-fetched balance, so the output reflects the
        // wallet after the recharge. Comparing with backend.balance avoids hard-coding the amount
        // left.
        waitFor(() -> ShadowToast.getLatestToast() != null && AppConfig.balanceValue.equals(String.valueOf(backend.balance(DEVICE_ID))));
        show("  answer: " + ShadowToast.getTextOfLatestToast());
        showMain(main);

        // Recharge History loads from the backend, so its adapter is awaited. Wallet History uses
        // the list fetched along with the balance, so it is printed at once.
        tapDrawerItem(main, 3);
        ListView history = (ListView) main.findViewById(R.id.lstHistory);
        waitFor(() -> history.getAdapter() != null);
        show("Recharge History:" + rows(history));
        tapDrawerItem(main, 4);
        show("Wallet History:" + rows((ListView) main.findViewById(R.id.lstWallet)));
    }
}
