/*
 * Shows this device's recharge history from the offers server in a list. Each time the fragment
 * resumes with a network connection, a background task fetches the JSON history, turns it into
 * RechargePlan items and binds them through the inner adapter. Without a connection it only shows
 * a toast and leaves the list as it was. Back returns to MainActivity instead of leaving the app.
 */
package global.mytalktimerecharge;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryFragment extends Fragment implements MainActivity.BackHandler {

    RechargeAdapter adapter;

    /**
     * Unlike the offers screen, the caller applies the transparent background after this returns.
     * show() comes first so the custom layout replaces the dialog's built-in content, and a
     * BadTokenException from a window that is gone is ignored.
     */
    public ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText("History is Loading...");
        return dialog;
    }

    /**
     * The device_id is fixed from AppConfig.deviceId when the fragment is constructed.
     */
    private String historyUrl = AppConfig.offersServer + "earn_money/p_recharge_history.php?device_id=" + AppConfig.deviceId;

    static String KEY_DATA = "data";
    static String KEY_DEVICE_ID = "device_id";
    static String KEY_MOBILE_NO = "mobile_no";
    static String KEY_OPERATOR = "operator";
    static String KEY_RECHARGE_AMOUNT = "recharge_amount";
    static String KEY_RECHARGE_DATE = "recharge_date";

    JSONArray historyArray = null;
    /**
     * Starts empty, so a failed first load binds an empty adapter instead of null.
     */
    ArrayList<RechargePlan> recharges = new ArrayList<>();


    TextView mobileView;
    TextView operatorView;
    TextView amountView;
    ListView historyList;




    /**
     * Started from every onResume; each run builds a new adapter from whatever recharges holds
     * when it finishes.
     */
    private class RechargeLoadTask extends AsyncTask<Void, Void, Void> {
        // each load shows and dismisses its own dialog
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createProgressDialog(getActivity());
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            progressDialog.setCancelable(false);


        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchHistory(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showHistory(result);
        }

        /**
         * A missing key in any entry throws JSONException and ends the loop, leaving recharges at
         * its earlier value. By then RechargePlan.setItems has already been given the entries
         * parsed so far.
         */
        protected Void fetchHistory(Void... arg0) {


            HttpHelper httpHelper = new HttpHelper();


            String jsonStr = httpHelper.request(historyUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    // filled here, handed to the list whole: the shown list is not changed off the UI thread
                    ArrayList<RechargePlan> loaded = new ArrayList<>();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    historyArray = jsonObj.getJSONArray(KEY_DATA);

                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject c = historyArray.getJSONObject(i);

                        String deviceId = c.getString(KEY_DEVICE_ID);
                        String mobileNo = c.getString(KEY_MOBILE_NO);
                        String operator = c.getString(KEY_OPERATOR);
                        String rechargeAmt = c.getString(KEY_RECHARGE_AMOUNT);
                        String rechargeDate = c.getString(KEY_RECHARGE_DATE);


                        RechargePlan item = new RechargePlan();
                        item.setDeviceId(deviceId);
                        item.setMobileNo(mobileNo);
                        item.setOperator(operator);
                        item.setRechargeAmount(rechargeAmt);
                        item.setRechargeDate(rechargeDate);

                        loaded.add(item);
                        RechargePlan.setItems(loaded);

                    }
                    recharges = loaded;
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

        /**
         * Always rebinds, even when the fetch failed, so a failed refresh shows the last
         * successful list again, or an empty one.
         */
        protected void showHistory(Void result) {

            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                try {
                    adapter = new RechargeAdapter(getActivity(), recharges);
                    historyList.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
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

        View v = inflater.inflate(R.layout.fragment_recharge_history, container, false);
        mobileView = (TextView) v.findViewById(R.id.txtMobNo);
        operatorView = (TextView) v.findViewById(R.id.txtOperatorName);
        amountView = (TextView) v.findViewById(R.id.txtAmount);
        historyList = (ListView) v.findViewById(R.id.lstHistory);


        ((MainActivity) getActivity()).setBackHandler(this);

        AppConfig.loadBanner(getActivity(), (RelativeLayout) v.findViewById(R.id.adViewContainer_Banner));



        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable()) {
            // Reloads on every resume, including a return from another screen, so the list follows
            // the server each time.
            new RechargeLoadTask().execute();
        } else {
            Toast.makeText(getActivity(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleBack() {
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead of
        // piling a new one on top.
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as offline; a network still connecting counts as online.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Binds RechargePlan items to list rows. It keeps the list it was given by reference, so its
     * count follows that list.
     */
    public class RechargeAdapter extends BaseAdapter {

        Context context;
        ArrayList<RechargePlan> items;
        LayoutInflater inflater;

        public RechargeAdapter(Context mContext, ArrayList<RechargePlan> items) {
            this.context = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay the same across reloads.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, which is why the
            // ViewHolder lint warning is suppressed.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.recharge_history_item, parent, false);
            RechargePlan item = items.get(position);

            try {
                TextView mobile = (TextView) v.findViewById(R.id.hsMobile);
                TextView operator = (TextView) v.findViewById(R.id.hsOperator);
                TextView amount = (TextView) v.findViewById(R.id.hsAmount);
                TextView date = (TextView) v.findViewById(R.id.hsDate);

                mobile.setText(item.getMobileNo());
                // The operator appears in parentheses, so an operator value X is shown as (X).
                operator.setText("(" + item.getOperator() + ")");
                amount.setText(item.getRechargeAmount());
                date.setText(item.getRechargeDate());

            } catch (Exception e) {

            }
            return v;
        }
    }
}
