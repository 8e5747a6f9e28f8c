/*
 * Hosts the app's navigation drawer and swaps a screen into R.id.frame_container when a drawer row
 * is picked. Row 0 is a header showing the device's Google account email or a guest greeting.
 * onCreate stores that email, the device ANDROID_ID and the wallet history URL, builds the drawer,
 * then shows row 1 on first creation. CreditFetchTask runs on every onStart and each drawer
 * opening; it downloads wallet entries into the static historyList, AppConfig.balanceValue and the
 * "credit" preference, which onCreateOptionsMenu shows in the action bar. Back presses go to a
 * BackHandler registered through setBackHandler, or else to the default behaviour.
 */
package global.mytalktimerecharge;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import global.mytalktimerecharge.adapter.DrawerAdapter;
import global.mytalktimerecharge.DrawerItem;

public class MainActivity extends AppCompatActivity {

    /**
     * Default shared preferences; creditPrefs below points to the same store.
     */
    SharedPreferences defaultPrefs;
    // Constant
    static String DATA_KEY = "data";
    /**
     * Key read from each wallet entry in the response, and also the key used in the historyList
     * maps.
     */
    static String WALLET_AMOUNT_KEY = "wallet_amount";
    /**
     * Created in CreditFetchTask.onPreExecute and dismissed in onPostExecute, once per fetch.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so it outlives this instance; onCreate replaces it with a new empty list, and each
     * CreditFetchTask clears and refills it with one map per wallet entry.
     */
    public static ArrayList<HashMap<String, String>> historyList;
    /**
     * Set by a screen through setBackHandler; while non-null it receives every back press, and
     * onDestroy clears it.
     */
    protected BackHandler backHandler;

    String creditText;
    SharedPreferences creditPrefs;
    SharedPreferences.Editor creditEditor;
    /**
     * Parsed from AppConfig.balanceValue when drawer row 2 is chosen; an empty balance gives 0.
     */
    int creditAmount;
    /**
     * Action bar item that shows the stored credit; its title is reset each time the menu is
     * rebuilt.
     */
    MenuItem creditMenuItem;
    Dialog helpDialog;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Title shown when the drawer closes; the overridden setTitle also writes here.
     */
    private CharSequence closedTitle;
    private CharSequence openedTitle;
    /**
     * Action bar titles indexed by drawer position with the header row included, so
     * navTitles[position] lines up with the chosen row.
     */
    private String[] navTitles;
    /**
     * Labels for rows 1 to 7; navLabels[0] labels row 1 because row 0 is the account header.
     */
    private String[] navLabels;
    private TypedArray navIcons;
    private ArrayList<DrawerItem> drawerItems;
    private ArrayList<DrawerItem> extraItems;
    private DrawerAdapter drawerAdapter;
    /**
     * Built in onCreate from AppConfig.rewardsHost and the device id, so it is null until then.
     */
    private String walletHistoryUrl;
    String storagePermissionMessage = "Storage Permission required for this app";
    JSONArray dataArray = null;
    HashMap<String, String> walletMap = new HashMap<String, String>();

    /**
     * Maps a drawer row to an action: rows 1 to 4 build a fragment, rows 5 and 7 open a URL in
     * another app, and row 6 shows the help dialog. Row 0 (the header) and any other row do
     * nothing. Only a non-null fragment replaces the content and updates the checked row, the
     * title and the drawer. Rows 0 and 5 to 7 leave fragment null, so they reach the else branch,
     * which logs an error and leaves the drawer open.
     */
    private void selectItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 1:

                try {
                    fragment = new HomeFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:

                try {
                    // An empty balance counts as 0. A non-numeric balance makes parseInt throw;
                    // the catch then skips creating the fragment, so the screen does not change.
                    if (!AppConfig.balanceValue.matches(""))
                        creditAmount = Integer.parseInt(AppConfig.balanceValue);
                    else
                        creditAmount = 0;

                    fragment = new RechargeFragment();
                    // The interstitial is shown only if it has finished loading; otherwise the
                    // recharge screen opens without it.
                    if (AppConfig.interstitialAd.isLoaded()) {
                        AppConfig.interstitialAd.show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {

                    fragment = new RechargeHistoryFragment();


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 4:
                try {
                    fragment = new WalletHistoryFragment();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {

                    // An empty market URL makes this row do nothing.
                    if (!AppConfig.marketUrl.isEmpty()) {
                        Uri appUri = Uri.parse(AppConfig.marketUrl);
                        Intent intentapp = new Intent(Intent.ACTION_VIEW, appUri);
                        try {
                            // ActivityNotFoundException means no installed app handles the URI, so
                            // the user gets a toast instead of a crash.
                            startActivity(intentapp);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    // A new dialog is built on each selection and kept in helpDialog so the Done
                    // listener can dismiss it.
                    helpDialog = new Dialog(MainActivity.this);
                    helpDialog.setContentView(R.layout.help_activity);
                    // The transparent window background means only the help layout's own drawing
                    // shows, stretched to fill the screen below.
                    helpDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    Window window = helpDialog.getWindow();

                    window.setGravity(Gravity.CENTER);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);

                    Button btnDone=(Button)helpDialog.findViewById(R.id.btnDone);
                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpDialog.dismiss();
                        }
                    });
                    helpDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // Unlike row 5 there is no empty check here, so any value is parsed and handed
                    // to startActivity.
                    Uri appUri = Uri.parse(AppConfig.privacyPolicyUrl);
                    Intent intentapp = new Intent(Intent.ACTION_VIEW, appUri);
                    try {
                        startActivity(intentapp);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // replace drops whatever fragment is in frame_container, and the transaction is not
            // added to the back stack.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

            // update selected item and title, then close the drawer
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
            // Sets the action bar title directly, bypassing the overridden setTitle, so
            // closedTitle is not changed here.
            getSupportActionBar().setTitle(navTitles[position]);
            drawerLayout.closeDrawer(drawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    private void requestAccountPermission() {
        // Request code 1 is the code onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Checks GET_ACCOUNTS at runtime; onCreate requests the permission when this returns false.
     */
    public boolean hasAccountPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.GET_ACCOUNTS);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A registered handler fully replaces the default action, so it must pop or finish itself
        // if that is wanted.
        if (backHandler != null) {
            backHandler.handleBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so it can redraw its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Each Google account whose name matches the email pattern is assigned in turn, so the
        // last match is kept. With no match, accountEmail keeps whatever value it already held.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                AppConfig.accountEmail = account.name;
            }
        }
        // Starts loading the interstitial that row 2 shows once it is loaded.
        AppConfig.loadInterstitial(this, AppConfig.interstitialAdUnitId);
        creditPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        creditEditor = creditPrefs.edit();
        historyList = new ArrayList<HashMap<String, String>>();
        // deviceId must be set before walletHistoryUrl is built, because the URL embeds it as the
        // device_id query parameter.
        AppConfig.deviceId =
                Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        walletHistoryUrl = AppConfig.rewardsHost + "earn_money/p_wall_history_earn.php?device_id=" + AppConfig.deviceId;

        closedTitle = openedTitle = getTitle();
        // load Slide Menu items
        navTitles = getResources().getStringArray(R.array.nav_drawer_items1);
        // nav drawer labels
        navLabels = getResources().getStringArray(R.array.nav_drawer_items);
        // nav drawer icons from resources
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        drawerItems = new ArrayList<>();
        extraItems = new ArrayList<>();

        // The header row needs accountEmail, which is why the account scan runs first; the stored
        // initial is the first character, uppercased.
        if (AppConfig.accountEmail != null && !AppConfig.accountEmail.isEmpty()) {
            drawerItems.add(new DrawerItem(AppConfig.accountEmail, R.drawable.user));
            AppConfig.accountInitial = AppConfig.accountEmail.substring(0, 1).toUpperCase();
        } else {
            drawerItems.add(new DrawerItem("Hello, Guest", R.drawable.user));
        }

        // Rows 1 to 7 take label i and icon i for i from 0 to 6; a missing icon gives -1.
        drawerItems.add(new DrawerItem(navLabels[0], navIcons.getResourceId(0, -1)));
        drawerItems.add(new DrawerItem(navLabels[1], navIcons.getResourceId(1, -1)));
        drawerItems.add(new DrawerItem(navLabels[2], navIcons.getResourceId(2, -1)));
        drawerItems.add(new DrawerItem(navLabels[3], navIcons.getResourceId(3, -1)));
        drawerItems.add(new DrawerItem(navLabels[4], navIcons.getResourceId(4, -1)));
        drawerItems.add(new DrawerItem(navLabels[5], navIcons.getResourceId(5, -1)));
        drawerItems.add(new DrawerItem(navLabels[6], navIcons.getResourceId(6, -1)));

        // The TypedArray is recycled only after all resource ids have been read, and it must not
        // be used afterwards.
        navIcons.recycle();


        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
        drawerList.setAdapter(drawerAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Both text resources are the app name. The callbacks reapply the bar colour and rebuild
        // the menu so that onPrepareOptionsMenu can hide the credit items.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                setTitle(closedTitle);

                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.counter_text_color1));
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                setTitle(openedTitle);

                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.counter_text_color1));
                // Each opening starts a fresh wallet fetch. The menu rebuilt just below still
                // shows the previously stored credit, since the fetch finishes later.
                new CreditFetchTask().execute();
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the indicator with the drawer's current state; onPostCreate repeats this after
        // any restored state has been applied.
        drawerToggle.syncState();

        // On recreation the fragment manager restores the previous fragment, so row 1 is forced
        // only on first creation.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            selectItem(1);
        }
        // The prompt comes after the account scan, so accounts allowed by granting it are read
        // only on a later onCreate.
        if (!hasAccountPermission()) {
            requestAccountPermission();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_settings);
        creditMenuItem = menu.findItem(R.id.action_settings1);


        // Reads the value CreditFetchTask stored; an empty or missing value shows as 0.
        creditText = creditPrefs.getString("credit", "");
        if (creditText.isEmpty()) {
            creditMenuItem.setTitle("0");
        } else {
            creditMenuItem.setTitle(creditText);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the registered handler so it is not held past destruction.
        backHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...


        switch (item.getItemId()) {
            // The settings item is consumed without any action.
            case R.id.action_settings:

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If the nav drawer is open, hide action drawer items

        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        // Both action items, the credit display included, are hidden while the drawer is open.
        menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
        menu.findItem(R.id.action_settings1).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 (GET_ACCOUNTS) is handled; a denial or an empty result is ignored
        // silently.
        switch (requestCode) {

            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Refreshes wallet data each time the activity becomes visible, including when returning
        // from another app.
        new CreditFetchTask().execute();


    }


    @Override
    public void setTitle(CharSequence title) {
        // Stores the title so onDrawerClosed can restore it, then shows it in a white HTML font
        // after two leading spaces.
        closedTitle = title;

        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>  " + closedTitle + "</font>"));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.counter_text_color1));

    }

    /**
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for selected nav drawer item
            selectItem(position);
        }
    }

    /**
     * Fetches wallet history on a background thread; AsyncTask runs onPreExecute and onPostExecute
     * on the UI thread around doInBackground.
     */
    public class CreditFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHelper httpHelper = new HttpHelper();
            // making a request to url and getting response
            String httpResponse = httpHelper.request(walletHistoryUrl, 1);
            Log.d("Response: ", "> " + httpResponse);

            // A null response skips parsing and keeps the previous list and balance.
            if (httpResponse != null) {
                try {

                    // Expects an object holding a data array of entries, each with wallet_amount.
                    // For example, {"data":[{"wallet_amount":"10"},{"wallet_amount":"25"}]} gives
                    // two maps in historyList and a stored credit of "25", because every entry
                    // overwrites the balance and the last one wins.
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    dataArray = jsonObject.getJSONArray(DATA_KEY);
                    // The list is cleared before entries are parsed, so a JSONException midway,
                    // such as an entry missing wallet_amount, leaves only the entries read so far.
                    historyList.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject entryObject = dataArray.getJSONObject(i);
                        HashMap<String, String> entryMap = new HashMap<String, String>();

                        entryMap.put(WALLET_AMOUNT_KEY, entryObject.getString(WALLET_AMOUNT_KEY));
                        historyList.add(entryMap);
                        AppConfig.balanceValue = entryObject.getString(WALLET_AMOUNT_KEY);
                        creditEditor.putString("credit", AppConfig.balanceValue);
                        // commit blocks until the value is written; this runs on the background
                        // thread, so the UI thread does not wait.
                        creditEditor.commit();


                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                Log.e("ss", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog made in onPreExecute of this same task.
            progressDialog.dismiss();
        }
    }

    /**
     * Implemented by a screen that takes over the back button; see setBackHandler.
     */
    public interface BackHandler {
        void handleBack();
    }
}
