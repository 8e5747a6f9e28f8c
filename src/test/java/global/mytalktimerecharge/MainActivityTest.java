/*
 * Tests the MainActivity drawer, action bar and link items against the backend replacement. They
 * cover the guest or account header, seven labelled items with icons, and the GET_ACCOUNTS
 * permission request. They also cover the balance item hiding while the drawer is open, the store
 * and privacy links, the toast shown when no app can open the store link, and the help dialog's
 * close button.
 */
package global.mytalktimerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Builds the row straight from the adapter; the cast holds only while each drawer row's root
     * view is a TextView.
     */
    static TextView drawerRow(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        return (TextView) drawer.getAdapter().getView(position, null, drawer);
    }

    @Test
    public void drawerShowsAccountOrGuestAndSevenItems() throws Exception {
        MainActivity main = startMain(null);
        assertEquals("Offers", main.getSupportActionBar().getTitle().toString());
        assertEquals("Hello, Guest", drawerRow(main, 0).getText().toString());
        String[] labels = {"Home", "Recharge", "Recharge History", "Wallet History", "Rate Us", "Help", "Privacy Policy"};
        // Eight rows means the header plus seven items, so item labels start at position 1.
        assertEquals(8, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], drawerRow(main, i + 1).getText().toString());
            assertNotNull(drawerRow(main, i + 1).getCompoundDrawables()[0]);
        }
        // Only the first permission in the last request is checked.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A second MainActivity, started after an account is added, shows that account's name in
        // place of the guest greeting.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("asha@example.com", "com.google"));
        assertEquals("asha@example.com", drawerRow(startMain(null), 0).getText().toString());
    }

    @Test
    public void walletBalanceShowsInActionBar() throws Exception {
        MainActivity main = startMain(null);
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(main.findViewById(R.id.list_slidermenu), false);
        ShadowLooper.idleMainLooper();
        // The data file gives this device 40, which is the title the balance item shows again once
        // the drawer has closed.
        assertFalse("hidden while the drawer is open", main.creditMenuItem.isVisible());
        drawerLayout.closeDrawer(main.findViewById(R.id.list_slidermenu), false);
        ShadowLooper.idleMainLooper();
        assertEquals("40", main.creditMenuItem.getTitle().toString());
        assertTrue(main.creditMenuItem.isVisible());
    }

    @Test
    public void rateAndPrivacyOpenTheirLinks() throws Exception {
        MainActivity main = startMain(null);
        tapDrawerItem(main, 5);
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(AppConfig.marketUrl), rate.getData());
        tapDrawerItem(main, 7);
        assertEquals(Uri.parse(AppConfig.privacyPolicyUrl), nextStarted(main).getData());

        // With activity checking on, starting an intent that no known activity handles throws, and
        // the app answers with a toast. The expected text keeps its leading space.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapDrawerItem(main, 5);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpDialogClosesWithItsButton() throws Exception {
        MainActivity main = startMain(null);
        // Position 6 is Help; its dialog's btnDone dismisses it.
        tapDrawerItem(main, 6);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnDone).performClick();
        assertFalse(help.isShowing());
    }
}
