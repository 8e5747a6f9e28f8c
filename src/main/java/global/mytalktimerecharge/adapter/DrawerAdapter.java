/*
 * Supplies the navigation drawer's rows from a list of DrawerItem, each row a single title with
 * its icon drawn at the start. A row view is inflated only when the list offers none to reuse.
 * Every call sets both text and icon again, so a recycled row never keeps the previous item's
 * content.
 */
package global.mytalktimerecharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import global.mytalktimerecharge.DrawerItem;
import global.mytalktimerecharge.R;

/* The drawer's rows: the header (the account e-mail or "Hello, Guest") and the labelled items */
public class DrawerAdapter extends BaseAdapter {

    Context context;
    ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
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
        // Ids are positions, so they stay stable only while the list is not changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        DrawerItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.getTitle());
        // Passing 0 for the other three sides clears any drawables a recycled view had there. An
        // icon of 0 leaves the start side empty as well.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        return convertView;
    }
}
