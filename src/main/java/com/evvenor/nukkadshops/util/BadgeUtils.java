/*
 * Adds a numeric badge to one bottom-navigation item by inflating a badge layout and attaching it
 * to that item's view.
 */
package com.evvenor.nukkadshops.util;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ns.arief.R;

public class BadgeUtils {
    public static void addBadge(Context context, BottomNavigationView navigationView,
                                int itemId, int value) {

        // If itemId is not found the lookup gives null and addView throws NullPointerException.
        BottomNavigationItemView bottomNavigationItemView = navigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context)
                .inflate(R.layout.layout_news_badge, navigationView, false);
        TextView textView = (TextView) badge.findViewById(R.id.badge_text_view);
        // From 100 up the text drops to 8sp; 99 keeps the layout's size.
        if(value > 99)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
        textView.setText(String.valueOf(value));
        // Each call attaches a new badge; any earlier badge on the item stays.
        bottomNavigationItemView.addView(badge);
    }
}
