package com.evvenor.nukkadshops.modules.user;

/**
 * Pager pages are told when they are left and when they are shown again.
 */
public interface FragmentLifeCycle {

    void onPauseFragment();

    void onResumeFragment();
}
