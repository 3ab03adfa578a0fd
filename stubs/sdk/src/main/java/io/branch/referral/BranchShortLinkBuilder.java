package io.branch.referral;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Branch SDK's link builder (io.branch.referral.BranchShortLinkBuilder), with the
 * members the app calls. There is no Branch service here: the link is made locally, a query of the
 * builder's values, and handed to the callback on the main thread.
 */
public class BranchShortLinkBuilder {

    private final Uri.Builder link = new Uri.Builder().scheme("https").authority("app.link");

    public BranchShortLinkBuilder(Context context) {
    }

    public BranchShortLinkBuilder addParameters(String key, String value) {
        link.appendQueryParameter(key, value);
        return this;
    }

    public BranchShortLinkBuilder setChannel(String channel) {
        return addParameters("channel", channel);
    }

    public BranchShortLinkBuilder setFeature(String feature) {
        return addParameters("feature", feature);
    }

    public BranchShortLinkBuilder setStage(String stage) {
        return addParameters("stage", stage);
    }

    public void generateShortUrl(final Branch.BranchLinkCreateListener callback) {
        final String url = getShortUrl();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkCreate(url, null);
            }
        });
    }

    public String getShortUrl() {
        return link.build().toString();
    }
}
