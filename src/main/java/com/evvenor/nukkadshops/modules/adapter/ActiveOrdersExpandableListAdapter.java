/*
 * Adapts a list of shop groups to an ExpandableListView of order history. Each group row shows a
 * store name and the group's order count, with an arrow turned by expansion state. Each child row
 * shows one order's total price, date-time text and status. Group rows reuse a ViewHolder kept in
 * the view's tag. Child rows look up their text views on every call and store them in adapter
 * fields, so those fields hold only the most recently bound child's views.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.services.model.ShopGroup;
import com.evvenor.nukkadshops.services.model.ShopPromotion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class ActiveOrdersExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<ShopGroup> groups;
    private Context context;
    private TextView items_totalprice_value, date_time_order_tv, order_status_tv;
    private StringTokenizer tokenizer;

    public ActiveOrdersExpandableListAdapter(Context context, ArrayList<ShopGroup> groups) {
        this.context = context;
        this.groups = groups;
    }


    // Returns the input unchanged when it cannot be parsed.
    private String convertToDateFormat(String formatprevious) {
        // Reads day.month.two-digit-year, a dash, then 12-hour time with an AM/PM marker, and
        // rewrites it as day, abbreviated month name and two-digit year, dropping the time. The US
        // locale keeps the marker and month names in English whatever the device language.
        String result = formatprevious;

        DateFormat formatPrev = new SimpleDateFormat("dd.MM.yy - hh:mm a", Locale.US);
        DateFormat formatNew = new SimpleDateFormat("dd MMM yy", Locale.US);


        ToastHelper.logInfo("Formated date-" + formatprevious);

        try {

            Date date = formatPrev.parse(formatprevious);
            // Seconds since the epoch, logged for debugging only; the returned text does not use
            // it.
            ToastHelper.logDebug("time stamp  is " + date.getTime() / 1000);

            ToastHelper.logInfo("Result date-" + formatNew.format(date));
            result = formatNew.format(date);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return result;

    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each child is an element of the group's orders list; getChildView casts it to
        // ShopPromotion, so that list must hold those.
        return groups.get(groupPosition).getOrders().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are positions within their group, and group IDs are positions in the list.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ShopPromotion shopItem = (ShopPromotion) getChild(groupPosition, childPosition);

        // Only a fresh row is inflated; a recycled convertView already carries this layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.active_orders_history_item, null);
        }

        // These lookups run on every bind, recycled rows included, and overwrite the shared
        // adapter fields.
        items_totalprice_value = (TextView) convertView.findViewById(R.id.total_price_value_inhistory);
        date_time_order_tv = (TextView) convertView.findViewById(R.id.date_time_value_inHistory);
        order_status_tv = (TextView) convertView.findViewById(R.id.order_status_value_history);


        // The price shows as the currency string resource, a space, then the amount as FormatUtils
        // formats it.
        items_totalprice_value.setText(context.getString(R.string.rs) + " " + FormatUtils.formatPrice(shopItem.getTotalAmount()));


        tokenizer = new StringTokenizer(shopItem.getDateTime(), "-");


        date_time_order_tv.setText(shopItem.getDateTime());
        order_status_tv.setText(shopItem.getStatusText());

        // Only the first child of a group shows the header row.
        convertView.findViewById(R.id.list_header).setVisibility(View.GONE);

        // Hiding first and then showing only for position 0 matters, because a recycled view may
        // come from a first child and still have its header visible.
        if (childPosition == 0) {
            convertView.findViewById(R.id.list_header).setVisibility(View.VISIBLE);
        }

        // The fade-in runs on every bind, including when a recycled row is rebound during
        // scrolling.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
        convertView.startAnimation(animation);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getOrders().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopGroup shopGroup = (ShopGroup) getGroup(groupPosition);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.history_items_list, null);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.storeName = (TextView) convertView.findViewById(R.id.store_name_label_history);
        holder.storeName.setText(shopGroup.getStoreName());

        holder.storeNameValue = (TextView) convertView.findViewById(R.id.store_name_history);
        holder.arrow_icon = (ImageView) convertView.findViewById(R.id.right_arrow_icon_history_tab);

        holder.storeNameValue.setText(shopGroup.getOrdersCount());


        // Expanded groups show the arrow at 0 degrees and collapsed ones at 180; both branches set
        // it because the view may be recycled from a group in the other state.
        if (isExpanded) {
            holder.arrow_icon.setRotation(0);
        } else {
            holder.arrow_icon.setRotation(180);
        }


        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so child clicks reach the list's child click
        // listener.
        return true;
    }


    class ViewHolder {
        private TextView storeName;
        private TextView storeNameValue;
        private ImageView arrow_icon;
    }
}
