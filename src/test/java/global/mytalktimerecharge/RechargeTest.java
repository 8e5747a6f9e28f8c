/*
 * Tests the recharge flow against the backend replacement, where this device's wallet starts at
 * 40. A recharge must lower both the backend balance and AppConfig.balanceValue and appear in
 * recharge history. Back from that history must restart MainActivity with CLEAR_TOP, and a reload
 * after resume must set a new adapter instead of changing the shown one. Invalid input must be
 * refused without any request, and repeated balance fetches must not duplicate wallet history.
 */
package global.mytalktimerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends AppTestBase {

    /**
     * The form's views are found through the activity, because the fragment's view sits inside the
     * activity's content.
     */
    static void fillAndSubmit(MainActivity main, String mobile, String amount) {
        ((EditText) main.findViewById(R.id.edtMobile)).setText(mobile);
        ((EditText) main.findViewById(R.id.edtAmount)).setText(amount);
        main.findViewById(R.id.btnRecharge).performClick();
    }

    /**
     * Inflates a fresh row for the position and reads one TextView in it by id.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeLowersBalanceAndShowsInHistory() throws Exception {
        MainActivity main = startMain(null);
        tapDrawerItem(main, 2);
        fillAndSubmit(main, "9876543210", "30");
        // 40 - 30 = 10: this waits until the fetch started after the reply has brought the new
        // balance into AppConfig, then checks that the backend agrees.
        waitFor(() -> AppConfig.balanceValue.equals("10"));
        assertEquals(10, backend.balance(DEVICE_ID));
        assertEquals("Recharge of 30 to 9876543210 done", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(main, 3);
        ListView history = (ListView) main.findViewById(R.id.lstHistory);
        waitFor(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("9876543210", row(history, 0, R.id.hsMobile));
        // The operator shows in parentheses; it is the spinner's default entry, since the test
        // never changes the selection.
        assertEquals("(Airtel)", row(history, 0, R.id.hsOperator));
        assertEquals("30", row(history, 0, R.id.hsAmount));

        main.onBackPressed();
        // Back on recharge history goes through that screen's back handler, which starts
        // MainActivity with CLEAR_TOP.
        Intent back = nextStarted(main);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void historyReloadLeavesTheShownListAlone() throws Exception {
        // Builds the controller directly instead of using startMain, so the same activity can be
        // paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> AppConfig.balanceValue.length() > 0);
        tapDrawerItem(main, 3);
        ListView history = (ListView) main.findViewById(R.id.lstHistory);
        waitFor(() -> history.getAdapter() != null);
        Adapter shown = history.getAdapter();

        // The recharge is posted straight to the backend while the activity is paused, so the app
        // learns of it only through the reload on resume.
        controller.pause();
        // a recharge made meanwhile, then the screen comes back
        new HttpHelper().executeRequest(backend.url() + "earn_money/p_recharge.php", 2, Arrays.asList(
                new BasicNameValuePair("device_id", DEVICE_ID), new BasicNameValuePair("mobile_no", "9876543210"),
                new BasicNameValuePair("operator", "Airtel"), new BasicNameValuePair("recharge_amount", "10")));
        controller.resume();
        // The reload must set a new adapter, and the one captured earlier must still report the
        // empty list it showed.
        waitFor(() -> history.getAdapter() != shown);
        assertEquals("the shown list is not changed off the UI thread", 0, shown.getCount());
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void emptyFieldOrAmountAboveBalanceIsRefused() throws Exception {
        MainActivity main = startMain(null);
        tapDrawerItem(main, 2);
        // Three refused submissions in turn: empty mobile, empty amount, then 41 against a balance
        // of 40.
        fillAndSubmit(main, "", "10");
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        fillAndSubmit(main, "9876543210", "");
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        fillAndSubmit(main, "9876543210", "41");
        assertEquals("Amount is more than your wallet balance", ShadowToast.getTextOfLatestToast());

        // Waits and runs queued work so that a request, had any been sent, would have finished.
        // Exactly three toasts and a backend balance still at 40 show none was sent.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("nothing was posted", 3, ShadowToast.shownToastCount());
        assertEquals(40, backend.balance(DEVICE_ID));
    }

    @Test
    public void walletHistoryListsEachEntryOnce() throws Exception {
        MainActivity main = startMain(null);
        // a second fetch, as opening the drawer does
        AsyncTask<Void, Void, Void> fetch = main.new CreditFetchTask().execute();
        waitFor(() -> fetch.getStatus() == AsyncTask.Status.FINISHED);
        tapDrawerItem(main, 4);
        ListView wallet = (ListView) main.findViewById(R.id.lstWallet);
        // startMain's fetch and the extra one both read the history. Two rows, not four, show that
        // a fetch replaces the list instead of adding to it.
        assertEquals(2, wallet.getAdapter().getCount());
        // Rows come in the data file's order, 25 then 40, and the last one matches the current
        // balance.
        assertEquals("25", ((TextView) wallet.getAdapter().getView(0, null, wallet)).getText().toString());
        assertEquals("40", ((TextView) wallet.getAdapter().getView(1, null, wallet)).getText().toString());
    }
}
