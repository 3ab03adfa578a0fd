/*
 * Replaces whatever fragment sits in a container with a new one in one transaction, tagged by its
 * class's simple name and optionally added to the back stack under that name.
 */
package com.evvenor.nukkadshops.util;

import android.support.v4.app.Fragment;

public class FragmentNavigator {
    public static void replaceFragment(
            android.support.v4.app.FragmentManager fragmentManager,
            int containerId,
            Fragment fragmentToShow,
            boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragmentToShow, fragmentToShow.getClass().getSimpleName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentToShow.getClass().getSimpleName());
        }
        // commit() runs later on the main thread and throws IllegalStateException if the activity
        // has already saved its state.
        fragmentTransaction.commit();
    }
}
