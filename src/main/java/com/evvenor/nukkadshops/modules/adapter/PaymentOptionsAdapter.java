/*
 * Binds a list of payment options into a RecyclerView, with an icon chosen by each option's name
 * and a check or uncheck mark for the selected row. For the "cod" option outside pickup mode, the
 * row also shows three change-amount choices. Selection lives in the static selectedItem and the
 * instance field changeIndex. ViewHolder.onClick updates both and calls notifyDataSetChanged, and
 * the rebind in onBindViewHolder reports the selected row to PaymentModeListener through
 * paymentModeSelected. With no listener, rows get no click handlers and no selection mark. The
 * list, the change map and selectedItem are static, so every instance shares them and each
 * constructor call overwrites them.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.LabelInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder> {
    private static ArrayList<LabelInfo> paymentOptions;
    /**
     * -1 means no row is selected; otherwise it is an adapter position, as stored in the view
     * tags.
     */
    private static int selectedItem = -1;
    /**
     * Only the keys "1", "2" and "4" are read, one for each of the three change-amount labels.
     */
    private static HashMap<String, String> getChanges;
    PaymentModeListener paymentModeListener;
    private Context context;
    private boolean mIsPickup;
    /**
     * -1 means no change amount is chosen, and 0 to 2 pick one of the three change views. The
     * listener receives it as changeIndex + 1, so "0" means none and "1" to "3" name a choice.
     */
    public int changeIndex = -1;

    public PaymentOptionsAdapter(Context context, ArrayList<LabelInfo> paymentOptions, HashMap<String, String> getChanges, PaymentModeListener paymentModeListener, boolean mIsPickup) {
        this.context = context;
        PaymentOptionsAdapter.getChanges = getChanges;
        PaymentOptionsAdapter.paymentOptions = paymentOptions;
        this.paymentModeListener = paymentModeListener;
        // Resetting the shared static here means a new adapter starts with nothing selected, even
        // if an earlier instance had a selection.
        selectedItem = -1;
        this.mIsPickup = mIsPickup;
    }

    @Override
    public PaymentOptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item, parent, false);

        return new ViewHolder(v);
    }

    /**
     * This does not notify the adapter, so the change appears only at the next bind. That bind
     * also reports the option to the listener.
     */
    public void setSelectedPosition(int position) {
        selectedItem = position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each tag holds the row position, which onClick reads to learn which row, or which change
        // view of that row, was tapped.
        holder.parentLayout.setTag(position);
        holder.mRadioButtonChangeFor100.setTag(position);
        holder.mRadioButtonChangeFor500.setTag(position);
        holder.mRadioButtonChangeFor2000.setTag(position);
        final LabelInfo info = paymentOptions.get(position);
        holder.paymentType.setText(info.getHint());
        // Recycled rows may still show the change views from an earlier bind, so they are hidden
        // first; only the cod branch can show them again.
        holder.getChangeLayout.setVisibility(View.GONE);

        if (getChanges != null) {
            holder.mRadioButtonChangeFor100.setText(" " + context.getResources().getString(R.string.Rs) + " " + getChanges.get("1"));
            holder.mRadioButtonChangeFor500.setText(" " + context.getResources().getString(R.string.Rs) + " " + getChanges.get("2"));
            holder.mRadioButtonChangeFor2000.setText(" " + context.getResources().getString(R.string.Rs) + " " + getChanges.get("4"));
        }
        if (paymentModeListener == null) {
            holder.selection.setVisibility(View.GONE);
        } else {
            holder.selection.setVisibility(View.VISIBLE);
        }

        switch (info.getName()) {
            case "sd": //sodexo
                holder.imageView.setImageResource(R.drawable.sodexo);
                break;
            case "cod":  //cod
                holder.imageView.setImageResource(R.drawable.cash_on_delivery);
                if (mIsPickup) {
                    holder.getChangeLayout.setVisibility(View.GONE);
                } else {
                    if (paymentModeListener != null) {
                        holder.getChangeLayout.setVisibility(View.VISIBLE);
                        // All three are reset to unchecked and then only the one matching
                        // changeIndex is checked, so a changeIndex of -1 leaves all three
                        // unchecked.
                        holder.mRadioButtonChangeFor100.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
                        holder.mRadioButtonChangeFor500.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
                        holder.mRadioButtonChangeFor2000.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
                        TextView radioButton = null;
                        switch (changeIndex) {
                            case 0:
                                radioButton = holder.mRadioButtonChangeFor100;
                                break;
                            case 1:
                                radioButton = holder.mRadioButtonChangeFor500;
                                break;
                            case 2:
                                radioButton = holder.mRadioButtonChangeFor2000;
                                break;
                        }
                        if (radioButton != null) {
                            radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        }
                    }
                }
                break;
            case "tr":  //ticket restaurant
                holder.imageView.setImageResource(R.drawable.ticket_restaurant);
                break;
            case "pw": //paytm
                holder.imageView.setImageResource(R.drawable.paytm);
                break;
            case "dc": //debit card
                holder.imageView.setImageResource(R.drawable.debit_card);
                break;
            case "cc": //credit-card
                holder.imageView.setImageResource(R.drawable.credit_card);
                break;
            case "nb": //netbanking
                holder.imageView.setImageResource(R.drawable.net_banking);
                break;
            case "razorpay":
                holder.imageView.setImageResource(R.drawable.razor_pay);
                break;
            default:
                holder.imageView.setImageResource(R.drawable.cash_on_delivery);
                break;
        }

        // The selected row is reported to the listener again on every bind, so each
        // notifyDataSetChanged repeats the report. A razorpay row is marked but not reported from
        // here.
        if (position == selectedItem) {
            ((View) holder.imageView.getParent()).setSelected(true);
            if (!info.getName().equalsIgnoreCase("razorpay")) {
                // paymentModeSelected runs while binding, so selecting any option other than cod
                // also clears changeIndex at this point.
                paymentModeSelected(selectedItem);
            }
            holder.selection.setImageResource(R.drawable.check);
        } else {
            holder.selection.setImageResource(R.drawable.uncheck);
            ((View) holder.imageView.getParent()).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        if (paymentOptions != null)
            return paymentOptions.size();
        return 0;
    }

    /**
     * Sends the selected payment mode
     */
    private void paymentModeSelected(int position) {
        if (paymentModeListener != null) {
            LabelInfo info = paymentOptions.get(position);
            // The option name is passed as both type and name. The third argument is the change
            // choice as text, for example changeIndex 1 gives "2".
            paymentModeListener.onPaymentModeSelected(info.getName(),
                    info.getName(),
                    String.valueOf(changeIndex + 1));
            // A change amount is kept only while cash on delivery is chosen; choosing any other
            // option drops it.
            if (!info.getName().equalsIgnoreCase("cod")) {
                changeIndex = -1;
            }
        }
    }

    public interface PaymentModeListener {
        void onPaymentModeSelected(String type, String name, String devName);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout parentLayout, mGetChangeRadioGroup, getChangeLayout;
        ImageView imageView, selection;
        TextView paymentType, mRadioButtonChangeFor100, mRadioButtonChangeFor500, mRadioButtonChangeFor2000;
        RelativeLayout mRelativeLyt;

        public ViewHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.payment_item_parent);
            imageView = (ImageView) itemView.findViewById(R.id.payment_item_image);
            paymentType = (TextView) itemView.findViewById(R.id.payment_item_text);
            ((View) imageView.getParent()).setSelected(false);
            getChangeLayout = (LinearLayout) itemView.findViewById(R.id.payment_item_get_change_layout);
            mGetChangeRadioGroup = (LinearLayout) itemView.findViewById(R.id.radioGroupChnageForCOD);
            mRadioButtonChangeFor100 = (TextView) itemView.findViewById(R.id.radioButtonChangeFor100);
            mRadioButtonChangeFor500 = (TextView) itemView.findViewById(R.id.radioButtonChangeFor500);
            mRadioButtonChangeFor2000 = (TextView) itemView.findViewById(R.id.radioButtonChangeFor2000);
            selection = (ImageView) itemView.findViewById(R.id.selection);
            mRelativeLyt = (RelativeLayout) itemView.findViewById(R.id.selector_view);

            // Handlers are attached only when a listener exists at creation, which leaves the rows
            // inert in display-only use.
            if (paymentModeListener != null) {
                parentLayout.setOnClickListener(this);
                mRadioButtonChangeFor100.setOnClickListener(this);
                mRadioButtonChangeFor500.setOnClickListener(this);
                mRadioButtonChangeFor2000.setOnClickListener(this);

            }
        }

        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (paymentModeListener != null) {
                    selectedItem = getAdapterPosition();
                    if (selectedItem == -1)
                        selectedItem = 0;
                    LabelInfo info = paymentOptions.get(getAdapterPosition());
                    paymentModeListener.onPaymentModeSelected(info.getName(),
                            info.getValue(),
                            String.valueOf(changeIndex + 1));
                    notifyDataSetChanged();
                }
            }
        };

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            // without getChange view display
            if (selectedItem == tag) {
                if (paymentModeListener != null) {
                    paymentModeListener.onPaymentModeSelected("", "", "");
                }
                selectedItem = -1;
            } else {
                selectedItem = (Integer) (v.getTag());
                // This reports at once, and the rebind caused by notifyDataSetChanged reports the
                // same row again.
                paymentModeSelected(selectedItem);
            }
            //if change for view is selected
            int index = -1;
            switch (v.getId()) {
                case R.id.radioButtonChangeFor100:
                    index = 0;
                    break;
                case R.id.radioButtonChangeFor500:
                    index = 1;
                    break;
                case R.id.radioButtonChangeFor2000:
                    index = 2;
                    break;
            }
            if (index > -1)
                selectedItem = tag; //make payment item selected
            // Tapping the chosen change view again clears it. A tap on the row body has index -1,
            // so it clears any earlier change choice.
            if (index == changeIndex)
                changeIndex = -1;
            else
                changeIndex = index;
            // A full rebind is needed so the previously checked row and change view are unchecked
            // and the new selection is reported.
            notifyDataSetChanged();

        }
    }
}
