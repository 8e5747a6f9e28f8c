/*
 * Lists each wallet history entry from MainActivity.historyList, showing the value that each map
 * holds under MainActivity.WALLET_AMOUNT_KEY in a one-line row. Like the recharge form, it
 * registers as the activity's back handler, and back starts MainActivity with the stack above it
 * cleared.
 */
package global.mytalktimerecharge;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

/* The wallet history that MainActivity.CreditFetchTask fetched: the balance after each entry */
public class WalletHistoryFragment extends Fragment implements MainActivity.BackHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the ListView itself, so the inflated view is cast directly and
        // also returned as the fragment's view.
        ListView walletList = (ListView) inflater.inflate(R.layout.fragment_wallet_history, container, false);
        // a copy: the next fetch refills historyList on its own thread
        walletList.setAdapter(new SimpleAdapter(getActivity(), new ArrayList<>(MainActivity.historyList),
                android.R.layout.simple_list_item_1, new String[]{MainActivity.WALLET_AMOUNT_KEY},
                new int[]{android.R.id.text1}));
        ((MainActivity) getActivity()).setBackHandler(this);
        return walletList;
    }

    @Override
    public void handleBack() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
