package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * An ImageView that loads its picture from a URL through Picasso. A callback set with setCallBack
 * hears about the loads started after it.
 */
public class NSNetworkImage extends ImageView {
    private Callback callBack;

    public NSNetworkImage(Context context) {
        super(context);
    }

    public NSNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty URL loads nothing, so whatever the caller set stays.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(getContext()).load(url).into(this, callBack);
    }

    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }
}
