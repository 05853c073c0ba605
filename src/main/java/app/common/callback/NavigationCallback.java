package app.common.callback;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back navigation inside a root fragment: back pops the fragment's child stack while it has entries.
 */
public class NavigationCallback {
    public final Activity activity;
    public final Fragment rootFragment;

    public NavigationCallback(Activity activity, Fragment rootFragment) {
        this.activity = activity;
        this.rootFragment = rootFragment;
    }

    /**
     * Returns false when there is nothing to pop, so the activity goes back as usual.
     */
    public boolean onBackPressed() {
        FragmentManager children = rootFragment.getChildFragmentManager();
        if (children.getBackStackEntryCount() > 0) {
            children.popBackStack();
            return true;
        }
        return false;
    }
}
