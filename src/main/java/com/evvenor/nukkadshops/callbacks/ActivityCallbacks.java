package com.evvenor.nukkadshops.callbacks;

import android.support.v4.app.Fragment;

import com.evvenor.nukkadshops.modules.activity.MainActivity;

/**
 * What the screens ask of their host activity (MainActivity): toolbar, retry page, back stack and
 * bottom bar.
 */
public interface ActivityCallbacks {

    void setTitleAndMenu(String title, int menuType);

    void canToolBarClickable(boolean clickable);

    void setLocationChangeViewVisiblity(int visibility);

    void popupBackStack(Fragment fragment);

    void operationComplete(boolean status, int code, String message);

    void setFragmentPageListener(MainActivity.ReloadListener listener);

    void setFragmentPageListener(MainActivity.ReloadListener listener, int pageState);

    void resetBackStack();

    void hideEniteBottomBarWithCartPayProceed(boolean show);
}
