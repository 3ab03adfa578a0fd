/*
 * Supplies the rows of a location drop-down from a list of Locality, showing each name in black. A
 * pointer icon appears only on a first row whose name matches the present-location string,
 * ignoring case. getView reuses a row's ViewHolder through the view tag. updateData swaps the list
 * and notifies observers so the drop-down redraws.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.Locality;

import java.util.ArrayList;

/**
 * Adapter which provides us the view related to the Locations drop down data i.e present location
 * and the other locations.
 */
public class LocationsDropDownListAdapter extends BaseAdapter {

    private ArrayList<Locality> locationsList;
    private Context mContext;
    /**
     * Each instance keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    public LocationsDropDownListAdapter(final ArrayList<Locality> locationsList, final Context context) {
        this.locationsList = locationsList;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so the drop-down shows nothing instead of
        // failing on size().
        return (locationsList != null && locationsList.size() > 0) ? locationsList.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return locationsList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.dropdown_item, parent, false);
            holder.locationTitle = (TextView) rowView.findViewById(R.id.drop_down_text_view);
            // The text colour is set only when a row is inflated, and a reused row keeps it.
            holder.locationTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.locationPointer = (ImageView) rowView.findViewById(R.id.locality_pointer);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;

        }

        // Only position 0 can show the pointer. INVISIBLE keeps the pointer's space, so every row
        // keeps the same layout whether the pointer shows or not.
        if (position == 0 && locationsList.get(position).getName().equalsIgnoreCase(mContext.getResources().getString(R.string.present_location))) {
            holder.locationPointer.setVisibility(View.VISIBLE);

        } else {
            holder.locationPointer.setVisibility(View.INVISIBLE);

        }
        holder.locationTitle.setText(locationsList.get(position).getName());

        return rowView;
    }


    /**
     * Holds the views of a drop down row
     */
    public static class ViewHolder {
        /**
         * Location title
         */
        TextView locationTitle;
        /**
         * Pointer shown next to the present location
         */
        ImageView locationPointer;
    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged makes the widget call
     * getCount and getView again.
     */
    public void updateData(ArrayList<Locality> localityArrayList) {
        this.locationsList = localityArrayList;
        notifyDataSetChanged();
    }
}
