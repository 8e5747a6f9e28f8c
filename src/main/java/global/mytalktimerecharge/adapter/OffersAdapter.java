/*
 * Binds each AppItem to an offer card in a RecyclerView, showing its name, its display points and
 * an icon that Glide loads. A tap copies that offer's fields into AppConfig and starts
 * Offers_Details with an intent that carries no extras. The details screen therefore depends on
 * those static fields being set just before it starts.
 */
package global.mytalktimerecharge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import global.mytalktimerecharge.AppConfig;
import global.mytalktimerecharge.AppItem;
import global.mytalktimerecharge.Offers_Details;
import global.mytalktimerecharge.R;

/* The offers grid: icon, name and points of each offer; a tap opens its details */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferHolder> {

    Context context;
    ArrayList<AppItem> apps;

    public OffersAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferHolder(LayoutInflater.from(context).inflate(R.layout.offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OfferHolder holder, int position) {
        // Final so the click listener captures the offer at this position; when a recycled holder
        // is bound again, it gets a new listener for its new item.
        final AppItem item = apps.get(position);
        holder.name.setText(item.getName());
        // The card shows getDispAmount as points, while getAmount is passed to the details screen
        // separately as offerReward.
        holder.amount.setText(item.getDispAmount() + " points");
        // Glide loads the image off the main thread, and it drops any earlier load aimed at the
        // same view when a recycled holder is bound again.
        Glide.with(context).load(item.getIcon()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.offerName = item.getName();
                AppConfig.offerDescription = item.getDescription();
                AppConfig.offerImageUrl = item.getIcon();
                AppConfig.offerUrl = item.getLink();
                AppConfig.offerPoints = item.getDispAmount();
                AppConfig.offerReward = item.getAmount();
                context.startActivity(new Intent(context, Offers_Details.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the three views once per inflated card, so binding does no view searches.
     */
    static class OfferHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, amount;

        OfferHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.offerIcon);
            name = (TextView) v.findViewById(R.id.offerTitle);
            amount = (TextView) v.findViewById(R.id.offerAmount);
        }
    }
}
