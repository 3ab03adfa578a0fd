package com.evvenor.nukkadshops.modules.stores;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.services.NukkadShopApplication;

/**
 * Base for every screen fragment. Subclasses call initViews and registerEvents themselves. The
 * dialog, keyboard and transaction members hand on to the host, which must be a BaseActivity. The
 * host is kept from onAttach, so answers that arrive after the screen was left still reach it.
 */
public abstract class BaseFragment extends Fragment {
    private BaseActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (BaseActivity) context;
    }

    protected abstract void initViews();

    protected abstract void registerEvents();

    /**
     * Usable before the fragment is attached, e.g. in field initializers.
     */
    public NukkadShopApplication getApp() {
        return NukkadShopApplication.getInstance();
    }

    public void showProgressDialog() {
        host.showProgressDialog();
    }

    public void showProgressDialog(String message) {
        host.showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        host.dismissProgressDialog();
    }

    public void hideSoftKeyboard() {
        host.hideSoftKeyboard();
    }

    /**
     * Focuses the first focusable view of this screen and opens the keyboard for it.
     */
    public void showKeyboard() {
        View view = getView();
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view.findFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected boolean isInvalidField(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public void fragmentTransaction(String tag, Fragment fragment, boolean addToBackStack, int animationIdentifier) {
        host.fragmentTransaction(tag, fragment, addToBackStack, animationIdentifier);
    }

    public void popBackStack() {
        getFragmentManager().popBackStack();
    }
}
