/*
 * Static helpers that swap fragments inside R.id.fragment_container of an activity's support
 * FragmentManager, tagging each fragment with its class name so a later call can find it again.
 * New fragments are built by reflection through the class's no-argument constructor, given the
 * supplied arguments, and committed with commitAllowingStateLoss. A commit after the activity
 * saved its state therefore does not throw, but that change may not survive a restore. Any
 * exception while building or committing yields null.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadara.yogrt.android.sdk.R;

import java.util.List;

public class FragmentSwitcher {

    /**
     * Looks the fragment up by the class-name tag the other helpers use; the cast is unchecked, so
     * a fragment of another type under that tag fails only where the result is used.
     */
    public static <T> T getFragment(FragmentActivity activity,
                                    Class<T> t) {
        return (T) activity.getSupportFragmentManager()
                .findFragmentByTag(t.getName());
    }

    public static <T> T replaceFragment(FragmentActivity activity,
                                        Class<T> t) {
        return replaceFragment(activity, t, null);
    }

    public static <T> T replaceFragment(FragmentActivity activity,
                                        Class<T> t, Bundle bundle) {
        Fragment fragment = (Fragment) getFragment(activity, t);
        // An existing fragment with this tag is returned as is: no transaction runs and the new
        // bundle is not applied.
        if (fragment == null)
            try {

                fragment = (Fragment) t.newInstance();
                fragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, t.getName())
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                fragment = null;
            }
        return (T) fragment;
    }

    /**
     * Unlike replaceFragment, always builds a fresh instance even when one with this tag exists,
     * so the new arguments always take effect.
     */
    public static <T> T replaceFragmentToPreviousOne(FragmentActivity activity,
                                                     Class<T> t, Bundle bundle) {

        Fragment fragment = null;
        try {

            fragment = (Fragment) t.newInstance();
            fragment.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, t.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            fragment = null;
        }
        return (T) fragment;

    }

    public static void popbackFragment(FragmentActivity activity
    ) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public static <T> T addFragment(FragmentActivity activity,
                                    Class<T> t, Fragment currentFragment) {
        return addFragment(activity, t, currentFragment, null);
    }

    /**
     * Pushes a fragment on top: the current one is hidden rather than removed and the transaction
     * goes on the back stack, so popping it shows the hidden fragment again.
     */
    public static <T> T addFragment(FragmentActivity activity,
                                    Class<T> t, Fragment currentFragment, Bundle bundle) {
        Fragment fragment = null;
        List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
        // With no fragments in the manager yet, the first one is placed through replaceFragment,
        // which adds no back stack entry, so popping the back stack cannot remove it.
        if (fragmentList != null && fragmentList.size() > 0) {
            fragment = (Fragment) getFragment(activity, t);
            // A fragment already holding this tag is returned unchanged, with no hide, add or back
            // stack entry.
            if (fragment != null)
                return (T) fragment;
            try {

                fragment = (Fragment) t.newInstance();
                fragment.setArguments(bundle);
                if (currentFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .hide(currentFragment)
                            .add(R.id.fragment_container, fragment, t.getName())
                            .addToBackStack(null).commitAllowingStateLoss();
                } else {
                    activity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment, t.getName())
                            .addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                fragment = null;
            }
        } else {
            return replaceFragment(activity,
                    t, bundle);
        }
        return (T) fragment;
    }


}
