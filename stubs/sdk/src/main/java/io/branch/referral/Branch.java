package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Branch SDK's entry point (io.branch.referral.Branch), with the members the app
 * calls. There is no Branch service here: a session answers once, on the main thread, with empty
 * referral data and no error ("no referral link").
 */
public class Branch {

    private static Branch instance;

    public static Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Nothing goes over the network here. */
    public void setNetworkTimeout(int timeout) {
    }

    /** Nothing goes over the network here. */
    public void setRetryCount(int retryCount) {
    }

    public void closeSession() {
    }

    public void initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(new JSONObject(), null);
            }
        });
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
