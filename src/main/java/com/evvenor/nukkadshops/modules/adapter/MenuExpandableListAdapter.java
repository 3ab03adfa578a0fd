/*
 * Drives an expandable menu in which each group is a MenuSection header with an icon, a
 * description and an arrow. Each group has exactly one child, a grid of that section's items. A
 * single SideMenuCategoryGridAdapter serves every child: getChildView points it at the group being
 * drawn and attaches it to that group's grid again. The caller sets the expanded group index
 * through setExpandedIndex, and the adapter uses that index only to turn the header arrow.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.customcomponents.NSIConsTextView;
import com.evvenor.nukkadshops.modules.customcomponents.ScrollableGridView;
import com.evvenor.nukkadshops.services.model.MenuSection;

import java.util.ArrayList;

/**
 * An ExpandableListAdapter that manages all the category sections; each
 * expanded section shows a grid of the items of its MenuSection.
 */
public class MenuExpandableListAdapter extends BaseExpandableListAdapter {

    private Resources resources;
    /**
     * IMPORTANT: Provides the arrangement of menu categories.
     */
    private ArrayList<MenuSection> arrayofCategories;
    /**
     * Used to store the {@link SideMenuCategoryGridAdapter}
     * that provides list of items
     * belongs to each category.
     */
    private SideMenuCategoryGridAdapter mCategoryGridAdapter;

    /**
     * The value -1 means no group is marked as expanded. getGroupView compares this value with
     * each groupPosition.
     */
    private int expandedPosition = -1;
    private LayoutInflater inflater;

    /**
     * Constructor that initializes the expandable list adapter
     */
    public MenuExpandableListAdapter(Context context, ArrayList<MenuSection> categories) {
        resources = context.getResources();
        // This grid adapter is shared by every group's child view.
        mCategoryGridAdapter = new SideMenuCategoryGridAdapter(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayofCategories = categories;
    }

    /**
     * To check whether the items are enabled/disabled.
     *
     * @return boolean
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * get the child in given group path.
     *
     * @return Object
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * get the childId against childPosition.
     *
     * @return long
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * get the child view.
     *
     * @return View
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inventory_category_item_grid, parent, false);
        }

        ScrollableGridView categoryGridView = (ScrollableGridView) convertView.findViewById(R.id.category_item_grid);

        // The grid is set to its expanded mode each time the child view is drawn.
        categoryGridView.setExpanded(true);
        // The shared grid adapter is given this group's position and items each time, replacing
        // whatever an earlier call gave it.
        mCategoryGridAdapter.setExpandedPosition(groupPosition);
        mCategoryGridAdapter.setData(arrayofCategories.get(groupPosition).getItems());

        categoryGridView.setAdapter(mCategoryGridAdapter);
        // The child fades in over 250 ms each time getChildView runs, including when the list
        // rebinds it.
        ObjectAnimator anim = ObjectAnimator.ofFloat(convertView, "alpha", 0f, 1f);
        anim.setDuration(250);
        anim.start();

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the grid that holds all of its items.
        return 1;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    public int getExpandedIndex() {
        return expandedPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return arrayofCategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.inventory_category_item, parent, false);

            holder = new ViewHolder();
            holder.arrowTv = (TextView) convertView.findViewById(R.id.category_item_expand_icon);
            holder.name = (TextView) convertView.findViewById(R.id.category_item_name);
            holder.itemIcon = (NSIConsTextView) convertView.findViewById(R.id.category_item_icon);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // An exception while the description is set is only logged, so the header is still
            // drawn.
            holder.name.setText(arrayofCategories.get(groupPosition).getDescription());

        } catch (Exception e) {
            e.printStackTrace();
        }

        String unicode = arrayofCategories.get(groupPosition).getHint();
        holder.itemIcon.setText("\\u" + unicode);

        int code = 0;

        // the icon is a hex code point following a two-character prefix
        try {

            // A hint shorter than three characters, a null hint or one that is not hex leaves 0.
            // For example, a hint of "0x41" parses to 65.
            code = Integer.parseInt(arrayofCategories.get(groupPosition).getHint().substring(2), 16);

        } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            code = 0;
        }

        // A code of 0 clears the icon. Character.toChars returns two chars for code points above
        // 0xFFFF, and only the first is kept.
        if (code == 0) {
            holder.itemIcon.setText("");
        } else {
            holder.itemIcon.setText(String.valueOf(Character.toChars(code)[0]));
        }

        // The expanded group's arrow is turned 90 degrees and every other arrow is turned -90
        // degrees.
        if (expandedPosition == groupPosition) {
            holder.arrowTv.setRotation(90f);
        } else {
            holder.arrowTv.setRotation(-90f);
        }

        convertView.setEnabled(true);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids here are 0 or child positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // The adapter reports itself as not empty even when it holds no categories.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Only marks which header shows the expanded arrow, and getGroupView applies it on the next
     * redraw. The list's own expand state is not changed.
     */
    public void setExpandedIndex(int expanded) {
        expandedPosition = expanded;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    class ViewHolder {
        private TextView arrowTv;
        private NSIConsTextView itemIcon;
        private TextView name;
    }
}
