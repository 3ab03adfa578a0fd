/*
 * Shows the invite screen and shares an invite with the app the user picks. When the view is first
 * created it fetches invite details through the hub, fills the coupon and message text, downloads
 * the invite image off the main thread, and then restores or builds a Branch short referral link.
 * The progress dialog stays up until that chain ends. Tapping invite checks write-storage
 * permission, writes the image to external storage as a PNG, and opens a dialog whose grid lists
 * the activities that accept an image send intent. inviteUserModel, sharePic and urlLink are set
 * by these callbacks and read when a share target is tapped.
 */
package com.evvenor.nukkadshops.modules.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.EventParams;
import com.evvenor.nukkadshops.analytics.EventTracker;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.ShopContact;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InviteUserFragment extends BaseFragment implements FragmentLifeCycle {
    /**
     * Referral data from the hub, assigned in initObjects. getEmail() serves as the coupon and
     * referral code, getFax() as the message, getLandmark() as the image url, getWebsite() as the
     * share text, getRegion() as the subject and getCountry() as the ambassador value.
     */
    ShopContact inviteUserModel;
    private Activity mContext;
    private View rootView;
    private TextView inviteButton, textInvite, couponTextView, mAmbassador;
    String eventId = "";
    /**
     * Null until ImageDownloader finishes, and still null if the download fails; while null,
     * accessFileStorage returns before showing the picker.
     */
    private Bitmap sharePic;
    private static final int PERMISSION_REQUEST_CODE = 204;
    Animation animation;
    /**
     * Text appended to every share after a newline. onPostExecute restores it from the
     * "couponLink" preference, where it defaults to an empty string, and prepareReferralUrl
     * replaces it when a new link is built.
     */
    private String urlLink;
    /**
     * Kept as a field so the link callback can read the generated short url back from the builder.
     */
    BranchShortLinkBuilder shortUrlBuilder;
    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.invite: {
                    // If write permission is already held, the image is written and the picker
                    // opens at once; otherwise the system prompt is raised and
                    // onRequestPermissionsResult carries on.
                    if (checkPermission()) {
                        // Your Permission granted already .Do next code
                        accessFileStorage();
                    } else {
                        requestPermission(); // Code for permission
                    }

                }
                break;
                case R.id.ambassador: {
                    // Saves the getCountry() value under "ambassadorUrl", then switches to
                    // AmbassadorFragment, tagged with this class's simple name.
                    PrefsHelper.saveString(mContext, "ambassadorUrl", inviteUserModel.getCountry());
                    fragmentTransaction(InviteUserFragment.class.getSimpleName(), new AmbassadorFragment(), true, 1);
                }
                break;
            }

        }
    };

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted to the host activity.
     */
    private boolean checkPermission() {
        boolean flag = false;
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            flag = true;
        return flag;

    }

    /**
     * Returns the written file's Uri. It returns null early when sharePic is null, in which case
     * no dialog is shown and no adapter is set. If the file cannot be opened, the exception is
     * logged, the adapter is set with a null Uri and the dialog stays hidden.
     */
    private Uri accessFileStorage() {
        final Dialog mAlertDialog = new Dialog(mContext, R.style.PickerDialogStyleForDescription);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setContentView(R.layout.sharepicker);
        mAlertDialog.findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        GridView gridView = (GridView) mAlertDialog.findViewById(R.id.grid_share);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        List<ResolveInfo> resInfo = getApp().getPackageManager().queryIntentActivities(share, 0);
        Uri uri = null;

        try {

            String filepath = Environment.getExternalStorageDirectory().toString();

            File imageFile = new File(filepath, "invite_image" + ".PNG");

            FileOutputStream fos = new FileOutputStream(imageFile);
            if (sharePic == null) {
                return null;
            }
            // PNG is lossless, so the quality argument of 100 does not change the output.
            sharePic.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // A failure to flush or close is only logged; the Uri is still built and the dialog
            // still shown.
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uri = Uri.fromFile(imageFile);
            mAlertDialog.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LayoutInflater inflater;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every grid cell gets the same Uri, which is null if the file could not be written.
        gridView.setAdapter(new ShareAdapter(inflater, resInfo, uri));
        return uri;

    }

    private void requestPermission() { // Code for requesting permission to write external storage
        // The answer comes back with code 204, which onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) { // following method contains all the actions for permission granted and denied.

            case PERMISSION_REQUEST_CODE:
                // An empty result array skips the picker. Otherwise the picker opens whether or
                // not the permission was granted; only the snackbar depends on the grant.
                if (grantResults.length > 0) {
                    boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (writeGranted) {
                        Snackbar.make(rootView, "Permission Granted, Now you can access phone.", Snackbar.LENGTH_LONG).show();
                    }
                    accessFileStorage();
                }
                break;
        }
    }

    /**
     * Grid adapter over the resolved share targets. Each cell shows the target's icon and label
     * and, when tapped, logs an invite event and starts a send aimed at that target's package.
     */
    class ShareAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ResolveInfo> intents;
        private Uri uri;

        ShareAdapter(LayoutInflater inflater, List<ResolveInfo> intents, Uri uri) {
            this.inflater = inflater;
            this.intents = intents;
            this.uri = uri;
        }

        @Override
        public int getCount() {
            return intents.size();
        }

        @Override
        public Object getItem(int position) {
            return intents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every item reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A cell is inflated only when there is nothing to recycle; the ViewHolder kept in the
            // tag spares repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                holder.title = (TextView) convertView.findViewById(R.id.share_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResolveInfo ri = (ResolveInfo) getItem(position);
            final PackageManager packageManager = mContext.getPackageManager();
            holder.icon.setImageDrawable(ri.loadIcon(packageManager));
            holder.title.setText(ri.loadLabel(packageManager));
            // The listener is set again on every bind, so a recycled cell sends to the target at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo ri = intents.get(position);
                    String label = intents.get(position).loadLabel(packageManager).toString();
                    // Package name of the system's default SMS app, read from secure settings; it
                    // can be null, which both checks below guard against.
                    String defaultSMSPackageName = Settings.Secure.getString(mContext.getContentResolver(),
                            "sms_default_application");
                    String packageName = ri.activityInfo.packageName;
                    // Known package names, matched by substring, get fixed analytics labels, and
                    // other apps keep their own label. The default-SMS check runs last, so its
                    // "Message" label wins over the others.
                    if (packageName.contains("com.whatsapp")) {
                        label = "Whatsapp";
                    }
                    if (packageName.contains("com.google.android.gm")) {
                        label = "Mail";
                    }
                    if (packageName.contains("com.facebook.orca")) {
                        label = "FbMessenger";
                    }

                    if (defaultSMSPackageName != null && defaultSMSPackageName.equalsIgnoreCase(packageName)) {
                        label = "Message";
                    }
                    // The event records the label, the getEmail() code and the package name under
                    // event type 12.
                    EventParams params = new EventParams();
                    params.put("inviteVia", label);
                    params.put("promoCode", inviteUserModel.getEmail());
                    params.put("packageName", packageName);
                    EventTracker.trackEvent(params, 12);

                    // A package containing "com.facebook" is only logged: no intent is started for
                    // it, so for "com.facebook.orca" only the "FbMessenger" label is recorded.
                    if (!packageName.contains("com.facebook")) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The default SMS app gets plain text only: the getWebsite() text, a
                        // newline and urlLink. Every other target also gets the image Uri when it
                        // exists, read permission on it and the getRegion() subject.
                        if (defaultSMSPackageName != null && defaultSMSPackageName.equalsIgnoreCase(packageName)) {
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, inviteUserModel.getWebsite().concat("\n" + urlLink));
                        } else {
                            shareIntent.setType("image/*");
                            if (uri != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, inviteUserModel.getRegion());
                            shareIntent.putExtra(Intent.EXTRA_TEXT, inviteUserModel.getWebsite().concat("\n" + urlLink));
                        }
                        // Setting the package sends straight to the chosen app, without the system
                        // chooser; MainActivity starts the intent with request code 5555.
                        shareIntent.setPackage(packageName);
                        ((MainActivity) mContext).startActivityForResult(shareIntent, 5555);
                    }
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }


    /**
     * Loads the invite details. On success it fills the coupon and message views, saves the image
     * url and starts the download. The progress dialog stays up until the download path closes it;
     * a failure closes it at once. When offline, or on errorCode -1, it registers a reload listener
     * that calls this method again.
     */
    private void getInviteApi() {
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            getApp().getHub().inviteFriends(new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int errorCode, final String errorMessage) {
                    // View updates are posted to the UI thread because they are made from the
                    // hub's callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "refresh_checkout" flag is cleared on every result, success or
                            // failure.
                            PrefsHelper.saveBoolean(mContext, "refresh_checkout", false);
                            if (status) {
                                couponTextView.setText(inviteUserModel.getEmail());
                                textInvite.setText(inviteUserModel.getFax());
                                PrefsHelper.saveString(mContext, "image_invite_url", inviteUserModel.getLandmark());
                                new ImageDownloader().execute(inviteUserModel.getLandmark());
                            } else {
                                dismissProgressDialog();
                                // Other error codes close the dialog and register no retry.
                                if (errorCode == -1) {
                                    ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                        @Override
                                        public void reload(View view) {
                                            getInviteApi();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getInviteApi();
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation, so init and the fetch run only for the first view. On
        // later calls the kept view is detached from its old parent before it is returned, because
        // a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invite_user, container, false);
            init();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(rootView);
        }
        return rootView;
    }

    private void init() {
        // The request starts before initViews and initObjects run, and its result handler reads
        // couponTextView, textInvite and inviteUserModel, which those calls assign.
        getInviteApi();
        initViews();
        registerEvents();
        initObjects();
    }

    private void initObjects() {
        inviteUserModel = getApp().getHub().getReferral();
        animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_anim);
    }

    /**
     * Builds a Branch short link carrying the getEmail() code as referralCode, with fixed
     * campaign, channel, feature and stage values.
     */
    private void prepareReferralUrl() {
        shortUrlBuilder = new BranchShortLinkBuilder(mContext).addParameters("deeplinkType", "Invite").addParameters("referralCode", inviteUserModel.getEmail())
                .addParameters("~campaign", "Invite Campaign")
                .setChannel("facebook")
                .setFeature("Invite")
                .setStage("Consumer marketing");
        shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                ToastHelper.logInfo("Got a Branch URL " + url);
                // The link is read back from the builder, not from the callback's url argument. It
                // is cached together with its code only when non-empty, and the dialog closes in
                // every case, error or not.
                String shortUrl = shortUrlBuilder.getShortUrl();

                if (shortUrl != null && !shortUrl.isEmpty()) {
                    urlLink = shortUrl;
                    PrefsHelper.saveString(mContext, "couponLink", urlLink);
                    PrefsHelper.saveString(mContext, "coupon", inviteUserModel.getEmail());
                }
                dismissProgressDialog();
            }
        });

    }


    @Override
    protected void initViews() {
        inviteButton = (TextView) rootView.findViewById(R.id.invite);
        textInvite = (TextView) rootView.findViewById(R.id.text_invite_earn);
        couponTextView = (TextView) rootView.findViewById(R.id.msg_body);
        mAmbassador = (TextView) rootView.findViewById(R.id.ambassador);
    }

    @Override
    protected void registerEvents() {
        inviteButton.setOnClickListener(clickListener);
        mAmbassador.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        // Resets the host's title and menu to the invite screen on every resume.
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(getString(R.string.invite_friends), 1);

    }


    /**
     * onResumeFragment and onPauseFragment are left empty.
     */
    @Override
    public void onResumeFragment() {

    }

    /**
     * Downloads the invite image off the main thread. onPostExecute stores the result in sharePic,
     * which stays null on any failure, and then readies the referral link.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first url passed to execute is used.
            String url = params[0];
            return downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            sharePic = bmp;
            // Whether or not the image came (a non-200 answer, no connection), this restores the
            // cached link and rebuilds it only when the cached coupon differs from the current
            // code, for example a cached "A1" against a current "B2". Otherwise the progress
            // dialog is closed here.
            urlLink = PrefsHelper.getString(mContext, "couponLink", "");
            String coupon = PrefsHelper.getString(mContext, "coupon", "");
            if (!coupon.equalsIgnoreCase(inviteUserModel.getEmail())) {
                prepareReferralUrl();
            } else {
                dismissProgressDialog();
            }
        }

        /**
         * Returns null on a non-200 status, a missing entity, a body that cannot be decoded, or
         * any exception, in which case the request is aborted. The finally block closes the stream
         * and consumes the entity even though decoding returns from inside the try.
         */
        private Bitmap downloadBitmap(String url) {
            // initilize the default HTTP client object
            final DefaultHttpClient client = new DefaultHttpClient();

            //forming a HttpGet request
            final HttpGet getRequest = new HttpGet(url);
            try {

                HttpResponse response = client.execute(getRequest);

                //check 200 OK for success
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    ToastHelper.logInfo("ImageDownloader Error " + statusCode + " while retrieving bitmap from " + url);
                    return null;
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                getRequest.abort();
                ToastHelper.logDebug("ImageDownloader Something went wrong while" +
                        " retrieving bitmap from " + url + e.toString());

            }

            return null;
        }
    }

    @Override
    public void onPauseFragment() {

    }
}
