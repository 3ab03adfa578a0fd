/*
 * Lists acknowledgements, each row showing delivery date, order id, rupee-formatted total,
 * delivery time and item count, plus a reply section. A single index, selected, decides which row
 * shows that section. A click listener toggles it or handles submit, and a checked-change listener
 * records a happy or sad verdict that submit checks. Both listeners and this adapter, acting as
 * touch listener, read the touched view's tag. Whoever attaches them must tag each view with its
 * position, its "happy"/"sad" name or its row's ViewHolder.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.services.model.Acknowledgement;

import java.util.ArrayList;

public class AdapterAcknowledgement extends BaseAdapter implements View.OnTouchListener {

    private Context context;
    private boolean next = false;
    private LayoutInflater layoutInflater;
    /**
     * Position of the row whose reply section is open; -1 means none is open.
     */
    private int selected = -1;
    ArrayList<Acknowledgement> acknowledgements = new ArrayList<>();

    /**
     * Last verdict from the radio buttons, true for happy and false for sad; it counts only while
     * statusChanged is true.
     */
    private boolean status;
    /**
     * Whether a verdict was picked since the open row last changed; submit shows a toast instead
     * while it is false.
     */
    private boolean statusChanged = false;

    public AdapterAcknowledgement(Context context, ArrayList<Acknowledgement> acknowledgements, LayoutInflater inflater) {
        this.context = context;
        layoutInflater = inflater;
        this.acknowledgements = acknowledgements;
    }

    @Override
    public int getCount() {
        return acknowledgements.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Acknowledgement, and every row's id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found once per inflated row and kept in the tag's ViewHolder; recycled rows
        // reuse them.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.inflate_acknowledgement_item, null);
            holder = new ViewHolder();
            holder.child1 = (LinearLayout) convertView.findViewById(R.id.child1);
            holder.child2 = (RelativeLayout) convertView.findViewById(R.id.child2);

            holder.item_deliveryDate = (TextView) convertView.findViewById(R.id.ack_item_date);
            holder.item_orderId = (TextView) convertView.findViewById(R.id.ack_item_order_id);
            holder.item_totalAmount = (TextView) convertView.findViewById(R.id.ack_item_total_amount_value);

            holder.deliveryTime = (TextView) convertView.findViewById(R.id.ack_item_reply_delivery_time);
            holder.itemsCount = (TextView) convertView.findViewById(R.id.ack_item_reply_items_count);
            holder.comment = (EditText) convertView.findViewById(R.id.ack_item_reply_edittext);
            holder.submit = (Button) convertView.findViewById(R.id.ack_item_reply_submit);
            holder.happy = (RadioButton) convertView.findViewById(R.id.ack_item_reply_happy);
            holder.sad = (RadioButton) convertView.findViewById(R.id.ack_item_reply_sad);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Acknowledgement ack = acknowledgements.get(position);
        holder.item_deliveryDate.setText(ack.getDeliveryDate());
        holder.item_orderId.setText(ack.getOrderId());
        // The total goes through the rupee_format string resource with String.format, so the
        // resource's placeholder must suit getTotalAmount's type.
        holder.item_totalAmount.setText(String.format(context.getString(R.string.rupee_format), ack.getTotalAmount()));
        holder.item_orderId.setText(ack.getOrderId());
        holder.item_deliveryDate.setText(ack.getDeliveryDate());
        holder.deliveryTime.setText(ack.getDeliveryTime());
        holder.itemsCount.setText(ack.getItemsCount());

        // Only the selected row shows its reply section.
        if (selected == position) {
            // Both branches are set because a recycled view may still show the previous row's
            // state.
            holder.child1.setVisibility(View.VISIBLE);
        } else {
            holder.child1.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private LinearLayout child1;
        private RelativeLayout child2;

        private TextView item_deliveryDate;
        private TextView item_orderId;
        private TextView item_totalAmount;
        private TextView deliveryTime;
        private TextView itemsCount;
        private EditText comment;

        private RadioButton happy;
        private RadioButton sad;
        private Button submit;
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // The status is positive when "happy" is checked or "sad" is unchecked.
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Any toggle, unchecking included, marks a verdict as given. The tag, compared
            // ignoring case, tells which button fired, and a tag that is neither leaves status as
            // it was. For example, checking happy sets status true and checking sad sets it false.
            statusChanged = true;
            if (((String) button.getTag()).equalsIgnoreCase("sad")) {
                status = !button.isChecked();
            }
            if (((String) button.getTag()).equalsIgnoreCase("happy")) {
                status = button.isChecked();
            }

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The clicked view's tag must be an Integer row position; the view id then picks the
            // header toggle or the submit button.
            int position = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.child2:
                    // Clicking the open row closes it; clicking another opens it and closes the
                    // previous one. Nothing is redrawn here, so the caller must refresh the list.
                    // A happy/sad choice counts only for the row it was made on, so it is cleared
                    // here rather than on a redraw, which keeps the choice shown.
                    selected = (selected == position) ? -1 : position;
                    statusChanged = false;
                    break;
                case R.id.ack_item_reply_submit:
                    // With no verdict since the row was opened, a toast asks for one.
                    if (!statusChanged) {
                        ToastHelper.showShortToast(context, context.getString(R.string.ack_toast));
                    } else {
                        Acknowledgement acknowledgement = acknowledgements.get(position);

                    }
                    break;
            }

        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Tapping the comment box makes it focusable so it can take input. Tapping any other row
        // view removes focusability from that row's comment box, so touches elsewhere on the row
        // cannot give it focus.
        if (view instanceof EditText) {
            EditText tv = (EditText) view;
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
        } else {
            // Views other than EditText must carry their row's ViewHolder as tag, or this cast
            // fails.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.comment.setFocusable(false);
            holder.comment.setFocusableInTouchMode(false);
        }
        // Returning false leaves the touch unconsumed, so the view's normal click and focus
        // handling still runs.
        return false;
    }

}
