/*
 * Base for activities that host fragments in container_body and share one progress dialog,
 * navigation helpers and error handling. onCreate takes the layout from the subclass.
 * fragmentTransaction swaps fragments with an animation chosen by a numeric code, then reports
 * each launched fragment to the subclass through fragmentLauncherObserver. The three show methods
 * and dismissProgressDialog all use one lazily built Dialog, so cancelable and message settings
 * carry over between calls. operationComplete maps failed-call error codes either to a
 * store-unavailable dialog that opens OtherStoresFragment or to a sign-out that restarts
 * MainActivity in English.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.Locale;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity {

    private Dialog progressDialog = null;
    /**
     * A new random id is generated for each activity instance, so the value does not survive
     * recreation of the activity.
     */
    String CART_Id = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses choose the layout. It must contain container_body, because
        // fragmentTransaction places fragments there.
        setContentView(setLayoutResourceIdentifier());
    }


    /* Listener  */
    protected abstract void fragmentLauncherObserver(Fragment fragment);


    /* Layout Identifier  */
    protected abstract int setLayoutResourceIdentifier();


    /* Back stack Launcher */
    public void fragmentTransaction(final String tag, final Fragment fragment,
                                    boolean addToBackStack, int animationIdentifier) {
        // A null fragment makes the whole call a no-op, and fragmentLauncherObserver is not
        // called.
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The existence check uses the fragment's simple class name, while replace and
        // addToBackStack use tag. The check therefore matches only when callers pass the simple
        // class name as tag, as alertStoreNotAvailable does.
        String simpleName = fragment.getClass().getSimpleName();
        ToastHelper.logWarning("BaseActivity:1:fragmentTransaction() : "
                + tag);

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStackImmediate with flag 0 pops back to the named entry and keeps it. If that
        // succeeds, or a fragment with that tag is already attached, no transaction is built and
        // the observer is not called.
        if (!fragmentManager.popBackStackImmediate(simpleName, 0)
                && fragmentManager.findFragmentByTag(simpleName) == null) {

            switch (animationIdentifier) {

                // Code 1 slides horizontally. Its last two animations play when this entry is
                // popped.
                case 1:
                    ft.setCustomAnimations(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_left,
                            R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_right);

                    ft.replace(R.id.container_body, fragment, tag);
                    break;

                case 0:
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.replace(R.id.container_body, fragment, tag);
                    break;

                // Code 6 pushes the new fragment up. It has no exit animation and pushes it down
                // when popped.
                case 6:
                    ft.setCustomAnimations(R.anim.anim_push_up_in, 0, R.anim.anim_push_down_out,
                            0);

                    ft.replace(R.id.container_body, fragment, tag);
                    break;

                case 3:
                    ft.setCustomAnimations(R.anim.anim_push_up_out,
                            R.anim.anim_push_up_in, R.anim.anim_push_up_in,
                            R.anim.anim_push_up_out);

                    ft.replace(R.id.container_body, fragment, tag);
                    break;

                case 4:
                    ft.setCustomAnimations(R.anim.anim_push_up_in,
                            R.anim.anim_push_up_out, R.anim.anim_push_up_out,
                            R.anim.anim_push_up_in);

                    ft.replace(R.id.container_body, fragment, tag);
                    break;
                case 7:
                    // Code 7 opens nothing while CartFragment is already in the container, so the
                    // cart cannot be stacked on itself.
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (currentFragment != null && currentFragment instanceof CartFragment) {
                        return;
                    }
                    ft.setCustomAnimations(R.anim.anim_push_up_in,
                            R.anim.abc_fade_out, R.anim.abc_fade_in,
                            R.anim.anim_push_down_out);
                    ft.replace(R.id.container_body, fragment, tag);
                    break;

                // Code 2 performs no replace. The transaction is still committed, possibly with
                // only a back stack entry, and the observer still runs.
                case 2:
                    break;

                // Any other code replaces the fragment with no custom animation.
                default:
                    ft.replace(R.id.container_body, fragment, tag);
                    break;

            }
            // tag is passed on only when addToBackStack is true.
            if (addToBackStack) {
                ft.addToBackStack(tag);
            }
            // Any exception from ft.commitAllowingStateLoss() is printed and swallowed. fragmentLauncherObserver still
            // runs afterwards.
            try {
                ToastHelper.logWarning("BaseActivity:2:fragmentTransaction() : "
                        + tag);
                // Commits even after the activity state was saved, so a call from a late callback
                // does not throw the state-loss exception.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragmentLauncherObserver(fragment);
        }

    }

    public void launchHome() {
        android.support.v4.app.FragmentManager fmgr = getSupportFragmentManager();
        // Pops back to the first back stack entry and removes it too, which returns to the
        // fragment shown before anything was stacked. It expects at least one entry, since it
        // reads entry 0.
        fmgr.popBackStack(fmgr.getBackStackEntryAt(0).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected boolean isInvalidField(EditText editText) {
        // True for empty or whitespace-only input. For example, "  " trims to "" and counts as
        // invalid.
        return editText.getText().toString().trim().isEmpty();
    }

    public void changeLanguageToEnglish() {
        Configuration conf = new Configuration(getResources()
                .getConfiguration());
        // A copy of the configuration is changed. The choice is also saved under "language" so it
        // is known after the restart.
        conf.locale = new Locale("en");
        PrefsHelper.saveString(this, "language", "en");
        getResources()
                .updateConfiguration(conf,
                        getResources().getDisplayMetrics());
        // Restarts MainActivity and finishes this activity, so screens are rebuilt with the
        // English resources.
        launchActivityAndFinish(MainActivity.class, null);
    }

    public void showProgressDialog() {
        // Built once and then reused. Blocking setup such as setCancelable(false), the cleared dim
        // and the primary-colour tint happen only at creation. If showProgressDialog(String) ran
        // first, the shared dialog stays cancelable here.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.CustomDialogAnim);
            progressDialog.setContentView(R.layout.view_progress_bar);
            progressDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.setCancelable(false);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBarLoading);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        // A finishing activity is skipped because its window can no longer host a dialog.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }


    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.CustomDialogAnim);
            progressDialog.setContentView(R.layout.view_progress_bar);
            progressDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBarLoading);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // Unlike the no-argument version, this makes the shared dialog cancelable. That setting
        // stays for later shows until showProgressDialogWithOutCancel resets it.
        progressDialog.setCancelable(true);

        TextView dialog_message = (TextView) progressDialog
                .findViewById(R.id.dialog_message);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialogWithOutCancel(String message) {
        if (progressDialog == null) {
            // If this method builds the dialog first, the background dim and the progress tint are
            // left at their defaults.
            progressDialog = new Dialog(this, R.style.CustomDialogAnim);
            progressDialog.setContentView(R.layout.view_progress_bar);
        }

        progressDialog.setCancelable(false);

        TextView popup_description = (TextView) progressDialog
                .findViewById(R.id.dialog_message);
        // Requires the dialog_message view in view_progress_bar. The text stays on the shared
        // dialog for later shows.
        popup_description.setText(message);
        if (!isFinishing()) {
            progressDialog.show();
        }

    }

    public void dismissProgressDialog() {
        // Safe to call when nothing is showing. A finishing activity is skipped to match the show
        // methods.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token. With no focused view
        // nothing happens. Focus is then cleared so the keyboard does not reopen on that field.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
            getCurrentFocus().clearFocus();
        }
    }

    public NukkadShopApplication getApp() {
        return NukkadShopApplication.getInstance();
    }

    public void launchActivity(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void launchActivityAndFinish(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_left);
        // finish runs after startActivity, so this activity is removed from the task while the
        // target opens.
        finish();
    }

    public void operationComplete(boolean status, int error_code, String message) {
        // Only failures are handled. Codes 401 and 457 sign the user out, 456 offers another
        // store, and every failure is logged.
        if (!status) {
            switch (error_code) {
                case 401:
                    alertUserNotVerified(message);

                    break;
                case 456:
                    alertStoreNotAvailable(message);

                    break;
                case 457:
                    alertUserNotVerified(message);

                    break;
                default:
                    break;
            }
            ToastHelper.logError("operationComplete");
        }

    }

    public void alertStoreNotAvailable(String message) {
        // Title and negative label are blank and the negative action is empty, so only the OK
        // button leads anywhere.
        DialogHelper.showAlertDialog(this, "", message, getString(R.string.alert_ok), null, new DialogActionCallback() {
            @Override
            public void negativeOnClick() {

            }

            @Override
            public void positiveOnClick() {
                // Clears the saved store and sets disable_back, then opens OtherStoresFragment
                // with its simple class name as tag, addToBackStack true and animation 1.
                PrefsHelper.saveString(BaseActivity.this, "storeId", "");
                PrefsHelper.saveBoolean(BaseActivity.this, "isStoreFound", false);
                PrefsHelper.saveBoolean(BaseActivity.this, "disable_back", true);
                fragmentTransaction(OtherStoresFragment.class.getSimpleName(), new OtherStoresFragment(), true, 1);
            }
        });

    }

    public void alertUserNotVerified(final String message) {
        // The stored auth key and verification flag are cleared before the restart. MainActivity
        // then starts with no saved session.
        PrefsHelper.saveString(this, "authkey", "");
        PrefsHelper.saveBoolean(this, "isMobileVerified", false);
        ToastHelper.showShortToast(this, message);
        // Also restarts MainActivity and finishes this activity.
        changeLanguageToEnglish();
    }
}
