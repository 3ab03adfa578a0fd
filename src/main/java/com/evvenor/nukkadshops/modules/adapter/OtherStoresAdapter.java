/*
 * Lists other stores in a RecyclerView, showing each CategoryInfo's title and summary. The row
 * whose code matches the storeId saved in preferences gets a gray background. A tap on a row goes
 * through ViewHolder.onClick to the storeClickListener, which is set again on every bind.
 * onBindViewHolder installs its own listener on the info button that reports the bound position to
 * the adapter's infoClickListener. Each bind also empties the row's icon container.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.customcomponents.NSIConsTextView;
import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment.infoClickListener;
import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment.storeClickListener;
import com.evvenor.nukkadshops.services.model.CategoryInfo;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;

public class OtherStoresAdapter extends RecyclerView.Adapter
        <OtherStoresAdapter.ViewHolder> {
    public ArrayList<CategoryInfo> arrayListOfOtherStores;
    public Context context;
    public ArrayList<NSIConsTextView> textViewsForCategoryIcons;
    public LayoutInflater layoutInflater;
    private infoClickListener infoClickListener;
    private storeClickListener storeClickListener;

    public OtherStoresAdapter(ArrayList<CategoryInfo> arrayListOfOtherStores, Context context, infoClickListener infoclickListener, storeClickListener storeClickListener) {
        this.arrayListOfOtherStores = arrayListOfOtherStores;
        this.context = context;
        textViewsForCategoryIcons = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.infoClickListener = infoclickListener;
        this.storeClickListener = storeClickListener;

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (arrayListOfOtherStores != null && arrayListOfOtherStores.size() > 0) ? arrayListOfOtherStores.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public void onBindViewHolder(final OtherStoresAdapter.ViewHolder holder, final int position) {
        final CategoryInfo categoryInfo = arrayListOfOtherStores.get(position);
        //Store minimum order price
        holder.textViewMinOrderPrice.setText(categoryInfo.getSummary());

        holder.textViewForOtherStores.setText(categoryInfo.getTitle());

        String[] openingTime = FormatUtils.to12HourTime(categoryInfo.getBanner()).split(" ");
        String[] closingTime = FormatUtils.to12HourTime(categoryInfo.getIcon()).split(" ");

        // The listener is set on every bind, so each holder uses the adapter's current store
        // listener.
        holder.setStoreClickListener(storeClickListener);

        // highlight the currently selected store
        if (categoryInfo.getCode().equalsIgnoreCase(PrefsHelper.getString(context, "storeId", ""))) {
            // The title's grandparent is the row container that gets the gray background. Other
            // stores clear it, since a recycled row may have shown the selected store.
            View view = (View) holder.textViewForOtherStores.getParent().getParent();
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
        } else {
            ((View) holder.textViewForOtherStores.getParent().getParent()).setBackgroundResource(0);
        }

        // Logs the bound position for debugging.
        ToastHelper.logDebug(position + "");

        // This replaces the listener that the ViewHolder constructor set on info_button. Info
        // clicks therefore report the position captured at bind time, not getAdapterPosition.
        holder.info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoClickListener.onClick(v, position);
            }
        });


        // Clears icons added to this reused row by earlier binds.
        holder.iconSetsLinearLayout.removeAllViews();
    }

    @Override
    public OtherStoresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_for_otherstores_item, parent, false);
        return new OtherStoresAdapter.ViewHolder(view);
    }

    /**
     * Swaps the list without notifying, so the caller must call a notify method before the
     * RecyclerView shows the new data.
     */
    public void setData(ArrayList<CategoryInfo> arrayListOfOtherStores) {
        this.arrayListOfOtherStores = arrayListOfOtherStores;
    }

    /**
     * Handles clicks on the whole row and sends each one to the store listener or the info
     * listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView info_button;
        TextView textViewForOtherStores;
        TextView distanceFromStore;
        TextView textViewMinOrderPrice;
        public LinearLayout iconSetsLinearLayout;
        public storeClickListener storeClickListener;
        public infoClickListener infoClickListener;

        public ViewHolder(View view) {
            super(view);
            info_button = (ImageView) view.findViewById(R.id.info_button);
            textViewForOtherStores = (TextView)view.findViewById(R.id.other_stores_textview_for_storeName);
            textViewMinOrderPrice = (TextView) view.findViewById(R.id.otherstoreText_min_order_price);
            iconSetsLinearLayout  = (LinearLayout) view.findViewById(R.id.other_stores_icon_sets);
            distanceFromStore = (TextView)view.findViewById(R.id.distance_in_mtr);
            // The row and the info button both route to onClick, which tells them apart by view
            // id.
            view.setOnClickListener(this);
            info_button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can return NO_POSITION (-1) while a holder is being removed. Each
            // listener is called only if it is not null.
            if(v.getId() == R.id.info_button){
                if(infoClickListener != null){
                    infoClickListener.onClick(v, getAdapterPosition());
                }
            } else {
                if(storeClickListener!=null){
                    storeClickListener.onClick(v, getAdapterPosition());
                }
            }
        }

        public void setStoreClickListener(storeClickListener storeClickListener){
            this.storeClickListener = storeClickListener;
        }
    }
}
