/*
 * Shows a map of address titles to addresses as a list, each row a title above its address. The
 * constructor copies the map's keys and values once into two parallel arrays, and getView and
 * getItem index those arrays by position.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ns.arief.R;

import java.util.HashMap;

public class AddressesAdapter extends BaseAdapter {

    private Context context;
    private HashMap<String, String> addresses = null;
    /**
     * Static, so every instance uses the inflater from whichever adapter was constructed last.
     */
    private static LayoutInflater inflater;
    private String[] keys;
    private String[] values;

    public AddressesAdapter(Context context, HashMap<String, String> addresses) {
        this.context = context;
        this.addresses = addresses;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A HashMap's keySet and values iterate in the same order while the map is unchanged, so
        // keys[i] and values[i] stay a matching pair. A null map leaves both arrays unset, and
        // getCount then returns 0, so no row reads them.
        if (addresses != null) {
            keys = new String[addresses.size()];
            values = new String[addresses.size()];
            addresses.keySet().toArray(keys);
            addresses.values().toArray(values);
        }

    }


    @Override
    public int getCount() {
        if (addresses != null) {
            return addresses.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The item is the address title, not the address.
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View newView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates against the parent without attaching, so the layout's root layout
            // parameters still apply.
            newView = inflater.inflate(R.layout.address_item, parent, false);
            holder.addressTitle = (TextView) newView.findViewById(R.id.address_item_header);
            holder.addressValue = (TextView) newView.findViewById(R.id.address_item_address);
            newView.setTag(holder);
        } else {
            holder = (ViewHolder) newView.getTag();
        }

        holder.addressTitle.setText(keys[position]);
        holder.addressValue.setText(values[position]);
        return newView;
    }

    public interface AddressSelectionListener {
        void onAddresSelected(String addressTitle, String address);
    }

    public static class ViewHolder {
        TextView addressTitle;
        TextView addressValue;

    }

}
