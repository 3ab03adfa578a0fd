/*
 * Checkout fragment whose layout is inflated once and reused each time the fragment's view is
 * recreated. Touching the COD icon swaps its text glyph on press and release. A click only checks
 * connectivity and shows a toast when offline. A dialog callback is also defined whose positive
 * action opens HomeFragment at the saved location.
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.HomeFragment;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;

public class FragmentCODandPaytm extends BaseFragment implements View.OnClickListener {
    /**
     * Holds HomeFragment's simple name, and positiveOnClick passes this value to
     * fragmentTransaction as the tag.
     */
    private final String TAG = HomeFragment.class.getSimpleName();
    public String store_name;
    public TextView texticon_for_cod;
    private View view;
    private Activity context;
    private Bundle bundle;
    /**
     * The positive action opens a new HomeFragment with the saved coordinates and casts context to
     * MainActivity. The negative action does nothing.
     */
    private final DialogActionCallback dialogActionCallback = new DialogActionCallback() {
        @Override
        public void positiveOnClick() {
            HomeFragment newHomeTabFragment = new HomeFragment();
            Bundle bundle = new Bundle();
            // Missing preferences fall back to "0.0" for both latitude and longitude.
            bundle.putString("latitude", PrefsHelper.getString(context, "latitude", "0.0"));
            bundle.putString("longitude", PrefsHelper.getString(context, "longitude", "0.0"));
            newHomeTabFragment.setArguments(bundle);
            ((MainActivity) context).fragmentTransaction(TAG, newHomeTabFragment, true, 1);
        }

        @Override
        public void negativeOnClick() {

        }
    };

    private void init() {
        // initViews must run before registerEvents, because registerEvents attaches listeners to
        // texticon_for_cod.
        initViews();
        registerEvents();
    }

    @Override
    protected void initViews() {
        texticon_for_cod = (TextView) view.findViewById(R.id.texticon_for_cod);
        bundle = getArguments();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is cast to MainActivity in onResume and in the dialog callback, so
        // the host must be a MainActivity.
        context = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.texticon_for_cod:
                // When a connection is present, the click does nothing further.
                if (!NetworkUtils.isConnected(context)) {
                    ToastHelper.showShortToast(context, getString(R.string.no_internet_found));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field. On a later onCreateView it is detached from its old parent
        // before being returned, because a view cannot have two parents, and init does not run
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_cod_paytm, container, false);

            init();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) context).setTitleAndMenu(getString(R.string.check_out), 1);

    }

    @Override
    protected void registerEvents() {

        texticon_for_cod.setOnClickListener(this);
        // Returns false for every action, so the event still reaches the click listener. Press
        // shows the native_icon glyph and release restores native_normal_icon.
        texticon_for_cod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    texticon_for_cod.setText(getResources().getString(R.string.native_icon));
                    return false;
                } else if (action == MotionEvent.ACTION_UP) {
                    texticon_for_cod.setText(getResources().getString(R.string.native_normal_icon));
                    return false;
                }
                return false;
            }
        });


    }

}
