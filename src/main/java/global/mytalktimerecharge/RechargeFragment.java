/*
 * Shows a recharge form for mobile number, operator and amount, checks it against the balance held
 * by MainActivity, and posts it on a background task. The server's reply message appears as a
 * toast. A new MainActivity.CreditFetchTask then re-reads the wallet so the shown balance includes
 * the deduction. When its view is created, the fragment registers itself as the activity's back
 * handler.
 */
package global.mytalktimerecharge;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/* Redeems the wallet balance as a mobile recharge */
public class RechargeFragment extends Fragment implements MainActivity.BackHandler {

    /**
     * Built when the fragment is created, from whatever offersServer holds at that moment.
     */
    private String rechargeUrl = AppConfig.offersServer + "earn_money/p_recharge.php";

    EditText mobileEdit;
    EditText amountEdit;
    Spinner operatorSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge, container, false);
        mobileEdit = (EditText) v.findViewById(R.id.edtMobile);
        operatorSpinner = (Spinner) v.findViewById(R.id.spnOperator);
        amountEdit = (EditText) v.findViewById(R.id.edtAmount);
        v.findViewById(R.id.btnRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRecharge();
            }
        });
        ((MainActivity) getActivity()).setBackHandler(this);
        return v;
    }

    void submitRecharge() {
        String mobile = mobileEdit.getText().toString().trim();
        String amount = amountEdit.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty. The empty check
        // comes before the balance check: with a balance of 40, an amount of 41 is refused and 30
        // is sent.
        if (mobile.isEmpty() || amount.isEmpty()) {
            Toast.makeText(getActivity(), "Please fill in every field", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(amount) > ((MainActivity) getActivity()).creditAmount) {
            Toast.makeText(getActivity(), "Amount is more than your wallet balance", Toast.LENGTH_SHORT).show();
        } else {
            // Values go in the order mobile, operator, amount, which are the indices
            // doInBackground reads.
            new RechargeTask().execute(mobile, operatorSpinner.getSelectedItem().toString(), amount);
        }
    }

    @Override
    public void handleBack() {
        // CLEAR_TOP finishes every activity above an existing MainActivity in the task. Without
        // SINGLE_TOP, that instance is itself recreated from this intent.
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private class RechargeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... values) {
            // device_id ties the recharge to this device's wallet on the server; the other names
            // are the form fields the endpoint reads.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("device_id", AppConfig.deviceId));
            params.add(new BasicNameValuePair("mobile_no", values[0]));
            params.add(new BasicNameValuePair("operator", values[1]));
            params.add(new BasicNameValuePair("recharge_amount", values[2]));
            // A null result is handled in onPostExecute as an unreachable server.
            return new HttpHelper().executeRequest(rechargeUrl, 2, params);
        }

        @Override
        protected void onPostExecute(String response) {
            // This default stays when the response is null or is not JSON with a message field, so
            // the user always sees a toast.
            String message = "Couldn't reach the server";
            try {
                if (response != null) {
                    message = new JSONObject(response).getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The balance is re-fetched whether or not the recharge succeeded, so the wallet
            // figure always comes fresh from the server.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).new CreditFetchTask().execute();
        }
    }
}
