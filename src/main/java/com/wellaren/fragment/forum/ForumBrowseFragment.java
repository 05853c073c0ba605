/*
 * Shows one level of a module's forum tree. onCreateView reads the arguments, builds the themed
 * list with a spacer header and starts LoadForumsTask. The task fetches or reuses the module's
 * forum list and keeps the entries whose parentId equals this level's forumId. A click goes
 * through openForum, which opens either a deeper browse list or a topic list. It commits that on
 * the parent fragment's child manager with a back-stack entry, so back returns to this level. The
 * parent's view must hold both target frames.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

import lib.common.constants.Constants;
import lib.common.data.forum.Forum;
import lib.common.helper.BackgroundTask;
import lib.common.util.DisplayUtils;
import lib.common.util.ErrorReporter;

/**
 * Lists the forums of module "ModuleId" whose parent is "ForumId" (the top level without it). A
 * forum with sub-forums, or a category, opens them in another browse list; any other forum opens
 * its topic list over the browse frame.
 */
public class ForumBrowseFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public String forumId;
    public ListView listView;
    public TextView emptyView;
    /**
     * The adapter's backing list; onPostExecute refills it in place so the adapter sees the
     * change.
     */
    public List<Forum> forums = new ArrayList<Forum>();
    public ArrayAdapter<Forum> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        // The default "-1" is the parent id that the top level is matched against.
        forumId = getArguments().getString("ForumId", "-1");
        View view = inflater.inflate(R.layout.forum_browse, container, false);
        boolean dark = appContext.themeManager.isDarkTheme();
        view.setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));
        emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setTextColor(getResources().getColor(dark ? R.color.main_text_dark : R.color.main_text_light));
        // Hidden until the load finishes, so the empty message does not flash before data arrives.
        emptyView.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.list);

        // The header keeps the first row below the app bar and its search field.
        TypedValue actionBarSize = new TypedValue();
        getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarSize, true);
        View header = new View(getActivity());
        // The spacer's height is the theme's action bar size plus 54 dp.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics()) + DisplayUtils.dpToPx(appContext, 54)));
        // The header is not selectable, and it shifts adapter positions by one, which is why the
        // click handler uses getItemAtPosition rather than indexing forums.
        listView.addHeaderView(header, null, false);
        // ArrayAdapter fills the title through toString; getView then overwrites it with the
        // forum's name.
        adapter = new ArrayAdapter<Forum>(getActivity(), dark ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, R.id.title, forums) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.title)).setText(getItem(position).name);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openForum((Forum) parent.getItemAtPosition(position));
            }
        });
        new LoadForumsTask().execute();
        return view;
    }

    public void openForum(Forum forum) {
        boolean hasSubForums = false;
        // Scans the module's full cached list, which exists because rows can only be clicked after
        // LoadForumsTask has loaded it.
        for (Forum f : appContext.forumManager.getForumModule(moduleId).forums) {
            // |= keeps the scan going; the flag ends true if any forum names this one as its
            // parent.
            hasSubForums |= f.parentId.equals(forum.id);
        }
        Fragment fragment;
        Bundle args = new Bundle();
        int frame;
        // A sub-only forum or one with children goes one level deeper in the browse frame; a leaf
        // opens its topics in the topic frame in Browse mode.
        if (forum.isSubOnly || hasSubForums) {
            fragment = new ForumBrowseFragment();
            // The two fragments read different keys: ModuleId and ForumId here, ARG_ keys for the
            // topic list.
            args.putLong("ModuleId", moduleId);
            args.putString("ForumId", forum.id);
            frame = R.id.forum_browse_root_frame;
        } else {
            fragment = new ForumTopicFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_FORUM_ID", forum.id);
            args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Browse);
            frame = R.id.forum_topic_root_frame;
        }
        fragment.setArguments(args);
        // Uses the parent's child manager, not this fragment's own, so the new fragment replaces
        // this level inside the root and back pops to it.
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.replace(frame, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Loads the module's forums (once per module) and lists this level's.
     */
    public class LoadForumsTask extends BackgroundTask<Void, Void, List<Forum>> {

        @Override
        public List<Forum> doInBackground(Void... params) {
            try {
                return appContext.forumManager.loadForums(moduleId);
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(List<Forum> all) {
            // The task can finish after the fragment is detached, when getActivity would be null,
            // so nothing is touched then.
            if (!isAdded()) {
                return;
            }
            // Null means the fetch failed; the list keeps its old rows, and the empty view shows
            // if there were none.
            if (all == null) {
                Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
            } else {
                forums.clear();
                for (Forum forum : all) {
                    // Keeps only this level's children: with forumId "5", only forums whose
                    // parentId is "5" are listed.
                    if (forum.parentId.equals(forumId)) {
                        forums.add(forum);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(forums.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
