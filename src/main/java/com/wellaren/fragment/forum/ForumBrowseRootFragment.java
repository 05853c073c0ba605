/*
 * Places a ForumBrowseFragment into this fragment's root frame and passes it the module id.
 * onCreateView reads the id from the arguments before onActivityCreated posts the child setup, so
 * the child gets that value. The child is found by tag first, so an existing one is kept rather
 * than replaced. On each resume, the host activity gets a NavigationCallback built from itself and
 * this fragment.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellaren.activity.MainActivity;
import com.hollywood.gossip.y.news212411.R;

import app.common.callback.NavigationCallback;
import lib.common.util.ErrorReporter;

public class ForumBrowseRootFragment extends Fragment {

    /**
     * Filled from the "ModuleId" argument and forwarded to the child under the same key.
     */
    public long moduleId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            Handler handler = new Handler();
            // A zero delay still defers the child transaction to a later message on this thread's
            // queue instead of running it inside onActivityCreated.
            handler.postDelayed(new Runnable() {
                public void run() {

                    // The fragment may be detached by the time the posted message runs, so setup
                    // is skipped.
                    if (!isAdded()) {
                        return;
                    }

                    Fragment newFragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");

                    if (newFragment == null) {
                        // Create new fragment and transaction
                        newFragment = new ForumBrowseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("ModuleId", moduleId);
                        newFragment.setArguments(bundle);
                        newFragment.setRetainInstance(true);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                        // Replace whatever is in the root frame with this fragment
                        transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                        transaction.commit();
                    }

                }
            }, 0);

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set; a missing key yields 0.
        this.moduleId = getArguments().getLong("ModuleId");
        View rootView = inflater.inflate(R.layout.forum_browse_root, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            this.setMenuVisibility(true);

            // Assumes the host is MainActivity; a failed cast is caught and logged below.
            final MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setNavigationCallback(new NavigationCallback(mainActivity, this));

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }
}
