/*
 * Shows one forum module's topics as a paged list, plus subscribed forums in some modes. Each page
 * is fetched on a background task and appended to an ArrayAdapter. onActivityCreated reads the
 * fragment arguments (module, display mode, forum, user, search query), builds the list, spacer
 * header, loading footer and floating button, and starts the first LoadTopicsTask. After that,
 * reaching the last row, swipe refresh, the refresh menu item and a result from the new-topic
 * screen start further loads. The fragment and its task share page, hasMore, loading and loadTask:
 * page is the last page appended, and a reset sets it to -1 so the next load asks for page 0.
 * Tapping a row opens a sub-forum or passes the topic to the host activity's ForumTopicListener,
 * long-pressing subscribes to or shares a topic, and scroll gestures hide or show the button and,
 * inside MainActivity, the toolbar and bottom bar.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.observablescrollview.ObservableListView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.hollywood.gossip.y.news212411.R;

import lib.common.api.ForumApi;
import lib.common.constants.Constants;
import lib.common.data.forum.Forum;
import lib.common.data.forum.ForumListItem;
import lib.common.data.forum.ForumModule;
import lib.common.data.forum.Topic;
import lib.common.helper.BackgroundTask;
import lib.common.helper.ColorShades;
import lib.common.helper.MenuIconTinter;
import lib.common.util.ColorTools;
import lib.common.util.DateHelper;
import lib.common.util.DisplayUtils;
import lib.common.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The host activity must implement ForumTopicListener, which onAttach enforces. Opening a
 * sub-forum goes through getParentFragment().getChildFragmentManager(), so that path needs this
 * fragment to be nested inside a parent fragment.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
    /**
     * The most recent page load, null until onActivityCreated starts the first one. onScroll,
     * onRefresh and the refresh item start a new load only when this one is null or FINISHED, so
     * it is also the guard against overlapping page requests.
     */
    public LoadTopicsTask loadTask;
    public MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Bound to the thread that builds the fragment. Its only use is ending the swipe-refresh
     * spinner after a fixed delay.
     */
    public final Handler handler = new Handler();
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    /**
     * Read from ARG_MODULE_ID and passed to every forumManager call and to the sign-in, new-topic
     * and search screens.
     */
    public long moduleId;

    public ForumTopicAdapter adapter;
    public FloatingActionButton fab;
    public ObservableListView listView;
    public TextView emptyView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onQueryTextSubmit checks it before
     * collapsing the search view.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView;

    public View headerView;
    /**
     * True while another page may exist. It goes false when a page returns fewer than pageSize
     * topics, and in StartedBy and RepliedBy modes, which fetch everything in one call. Each
     * reload sets it back to true.
     */
    public boolean hasMore = true;
    /**
     * Set in LoadTopicsTask.onPreExecute and cleared first thing in onPostExecute. onScroll starts
     * no load while it is set.
     */
    public boolean loading = false;
    /**
     * Index of the last page appended, or -1 when none is. The task asks for page + 1 and
     * increments page only after a successful page arrives. For example, after pages 0 and 1 have
     * loaded, page is 1 and the next scroll load requests page 2.
     */
    public int page = -1;
    /**
     * Number of topics requested per call. A page that comes back shorter than this ends paging.
     */
    public int pageSize = 20;
    /**
     * The inflated loading row. It is added in onActivityCreated while hasMore is true, removed
     * once paging ends, and re-added by each reload if it was removed.
     */
    public View footerView;

    public ForumTopicListener listener;
    public ForumModule forumInfo;
    public String userName;
    public String userId;
    public String forumId;
    /**
     * Read from ARG_SEARCH_QUERY. It is used only by the Search display mode.
     */
    public String searchQuery;
    /**
     * Chooses which forumManager query doInBackground runs. It also decides whether the new-topic
     * item and floating button show (Browse only) and whether a refresh first clears the cached
     * subscribed topics (Subscribed only).
     */
    public Constants.DisplayMode displayMode;
    /**
     * 1 when a spacer header sits above the rows (host is ForumSearchActivity or MainActivity),
     * otherwise 0. ListView positions include the header, so subtract this to get adapter
     * positions. With headerCount 1, list position 3 is adapter item 2.
     */
    public int headerCount;
    /**
     * Set from displayMode in onCreateOptionsMenu. onActivityCreated and onUpOrCancelMotionEvent
     * move the button only when it is true.
     */
    public boolean fabVisible = false;

    /**
     * Implemented by the host activity. It receives the module, forum and topic ids when the user
     * taps a topic row.
     */
    public static interface ForumTopicListener {
        public void onTopicSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * Returns the theme's actionBarSize attribute in pixels, or -1 when the attribute is absent,
     * because -1 is the default passed to getDimensionPixelSize. It needs an attached activity,
     * since the attributes are resolved through getActivity().
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarSize = 0;
        int[] attrs = new int[]{com.just.agentweb.R.attr.actionBarSize};
        TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, attrs);
        actionBarSize = typedArray.getDimensionPixelSize(0, -1);
        // A TypedArray has to be recycled once read; the pixel size is already stored in
        // actionBarSize.
        typedArray.recycle();
        return actionBarSize;
    }

    /**
     * Maps an absolute list position (header included) to the child view currently on screen, or
     * returns null when that row is scrolled out of view. For example, with the first visible
     * position 5, position 7 is child index 2 and position 4 returns null.
     */
    public final View getChildViewAt(int position) {
        try {
            if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
                return null;
            }
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return null;
        }
    }

    /**
     * Plays the fast fade-out on the progress bar. ProgressFadeListener sets the bar to GONE when
     * the fade ends, so the bar stays in the layout until then. It does nothing once the
     * fragment's view is gone.
     */
    public final void fadeOutProgressBar() {
        try {
            if (getView() != null) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new ProgressFadeListener(progress));
                progress.startAnimation(fadeOut);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Opens a topic list when the forum can hold topics (not isSubOnly) and no forum in the module
     * names it as parent, or when subForumId == currentForumId. Otherwise it opens a
     * ForumBrowseFragment to browse the children. Either way the new fragment replaces a frame in
     * the parent fragment's child manager and goes on its back stack. An id that getForum cannot
     * find returns without opening anything.
     */
    public void openSubForum(Long subModuleId, String subForumId, String currentForumId) {
        try {
            final ForumModule forumInfo = appContext.forumManager.getForumModule(subModuleId);
            final Forum forum = appContext.forumManager.getForum(subModuleId, subForumId);
            if (forum == null)
                return;
            // Set only for forums that are not isSubOnly. It becomes true when any forum in the
            // module has subForumId as its parentId.
            boolean isMoreSubForum = false;
            if (!forum.isSubOnly) {
                for (Forum f : forumInfo.forums) {
                    if (f.parentId.equals(subForumId)) {
                        isMoreSubForum = true;
                        break;
                    }
                }
            }
            // Forums without children open their topic list, everything else is browsed
            if (!forum.isSubOnly && !isMoreSubForum || subForumId == currentForumId) {
                Fragment newFragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putString("ARG_FORUM_ID", subForumId);
                args.putLong("ARG_MODULE_ID", subModuleId);
                // The nested topic list always opens in Browse mode, whatever mode this fragment
                // shows. That is what enables the new-topic item and the floating button there.
                args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Browse);
                newFragment.setArguments(args);
                // getParentFragment() must be non-null here; otherwise the exception is caught and
                // logged and nothing opens.
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();

                transaction.replace(R.id.forum_topic_root_frame, newFragment,
                        ForumTopicFragment.class.getSimpleName());
                transaction.addToBackStack(ForumTopicFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commitAllowingStateLoss lets the transaction run even after the activity saved
                // its state, at the cost of possibly losing it on restore.
                transaction.commitAllowingStateLoss();
            } else {
                Fragment newFragment = new ForumBrowseFragment();

                Bundle args = new Bundle();
                // ForumBrowseFragment reads "ForumId" and "ModuleId", not the ARG_ keys this
                // fragment uses, so the two sets of keys must not be mixed.
                args.putString("ForumId", subForumId);
                args.putLong("ModuleId", subModuleId);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();

                transaction.replace(R.id.forum_browse_root_frame, newFragment,
                        ForumBrowseFragment.class.getSimpleName());
                transaction.addToBackStack(ForumBrowseFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Takes an adapter position, because the click handler has already subtracted headerCount.
     * Passing "-1" as the current forum id leaves the choice between list and browse to the
     * child-forum check in openSubForum.
     */
    public final void openForum(int position) {
        try {
            ForumListItem feedItem = adapter.getItem(position);
            openSubForum(moduleId, feedItem.forumId, "-1");
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Takes an adapter position. Null items and forum rows are ignored. The row is stored in
     * forumSession.selectedTopic before the listener is called, so whatever the listener opens can
     * read the full row rather than just its ids.
     */
    public final void openTopic(int position) {
        try {
            ForumListItem feedItem = adapter.getItem(position);
            if (feedItem == null || feedItem.type != ForumListItem.ItemType.Topic)
                return;

            appContext.forumSession.selectedTopic = feedItem;
            listener.onTopicSelected(moduleId, feedItem.forumId, feedItem.topicId);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Configures the search action view taken from the search menu item and registers this
     * fragment for query submits and closes. Searchable info is set from the host activity's
     * component only when the search system service is available.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) appContext
                    .getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            // Submitting a query goes to onQueryTextSubmit, which opens ForumSearchActivity.
            // onQueryTextChange returns false, so typing alone triggers nothing here.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Takes an adapter position and shares only topic rows. The plain-text message is the title, a
     * blank line, then the link from ForumApi.getTopicUrl; the title is also the subject, and the
     * user picks the target in a chooser.
     */
    public final void shareTopic(int position) {
        try {
            ForumListItem feedItem = adapter.getItem(position);
            if (feedItem == null)
                return;

            if (feedItem.type != ForumListItem.ItemType.Topic)
                return;

            String link = ForumApi.getTopicUrl(forumInfo, feedItem.topicId, feedItem.title, feedItem.forumId, feedItem.isAnnouncement);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, feedItem.title);
            share.putExtra(Intent.EXTRA_TEXT, feedItem.title + "\n" + "\n" + link);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } catch (Error e) {
            ErrorReporter.logError(e);
        }
    }

    /**
     * Makes the progress bar visible. If the view is already gone, the resulting exception is
     * caught and logged.
     */
    public final void showProgressBar() {
        try {
            ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * localPosition is the raw list position, header included. It is used as-is for
     * getChildViewAt, while the data item and SubscribeTask get localPosition - headerCount. The
     * icon switches at once based on the current isSubscribed flag; SubscribeTask then flips the
     * flag and calls the server. For example, with headerCount 1, long-pressing list position 3
     * flips item 2's icon and subscribes or unsubscribes item 2.
     */
    public final void toggleSubscribe(int localPosition) {
        try {
            ForumListItem feedItem = adapter.getItem(localPosition - headerCount);
            if (feedItem.isSubscribed) {
                ((ImageView) getChildViewAt(localPosition).findViewById(R.id.subscribe_icon)).setVisibility(View.GONE);
            } else {
                ((ImageView) getChildViewAt(localPosition).findViewById(R.id.subscribe_icon)).setVisibility(View.VISIBLE);
            }
            // The flag itself changes in SubscribeTask.doInBackground, so at this point the icon
            // already shows the new state and the data still holds the old one.
            new SubscribeTask(localPosition - headerCount).execute();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } catch (Error e) {
            ErrorReporter.logError(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle args = getArguments();
            // getArguments() must be non-null. Missing keys read as 0 or null, and a missing
            // ARG_FORUM_ID leaves forumId unchanged.
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");
            // The module is marked active before forumInfo is looked up from the same id.
            appContext.moduleManager.setActiveModule(moduleId);

            forumInfo = appContext.forumManager.getForumModule(moduleId);
            // If ARG_DISPLAY_MODE is missing, displayMode is null: doInBackground then matches no
            // branch, topics stays null, and the empty view shows.
            displayMode = (Constants.DisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID")) {
                forumId = args.getString("ARG_FORUM_ID");
            }

            final View rootView = getView();

            // Setup empty view
            emptyView = (TextView) rootView.findViewById(R.id.empty);

            // Setup list view
            listView = (ObservableListView) rootView.findViewById(R.id.list);
            // The header is a blank spacer that keeps the first row below the overlaid action bar.
            // Its height is the action bar height plus 54dp inside MainActivity (50dp plus 4dp) or
            // plus 4dp inside ForumSearchActivity. For a 56dp action bar in MainActivity that
            // makes 110dp of space.
            headerCount = 0;
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;
                int bottomExtraMargin = 0;
                if (getActivity() instanceof MainActivity)
                    bottomExtraMargin = 50 + 4;
                else
                    bottomExtraMargin = 0 + 4;

                headerView = new View(getActivity());
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight()
                        + DisplayUtils.dpToPx(appContext, bottomExtraMargin)));
                // The minimum height is the action bar height alone, without the extra margin.
                headerView.setMinimumHeight(getActionBarHeight());
                headerView.setClickable(true);
                // The header is added with no data and isSelectable false, so taps on it are not
                // reported as item clicks. It is added before any setAdapter call below.
                listView.addHeaderView(headerView, null, false);
            }

            // The observable list reports the direction of each finished gesture to
            // onUpOrCancelMotionEvent.
            listView.setScrollViewCallbacks(this);

            fab = (FloatingActionButton) rootView.findViewById(R.id.float_action_button);
            // Color.parseColor throws on a malformed theme color. That failure is logged and the
            // button keeps its default colors, without stopping the rest of the setup.
            try {
                fab.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
                // The pressed color is the normal color darkened by a factor of 0.2.
                fab.setColorPressed(ColorShades.darken(
                        Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2));
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            // fabVisible is assigned only in onCreateOptionsMenu, which also shows or hides the
            // button, so whichever of the two runs later decides the final state.
            if (fabVisible) {
                fab.setVisibility(View.VISIBLE);
                fab.show(false);
            } else {
                fab.setVisibility(View.GONE);
                fab.hide(false);
            }
            // Guests are sent to the sign-in screen, started from the application context, so no
            // result comes back. Signed-in users open the new-topic screen for forumId with
            // request code 4.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!forumInfo.isLoggedIn()) {
                        Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        appContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_FORUM_ID", forumId);
                        // Request code 4 is answered in onActivityResult, where RESULT_FIRST_USER
                        // reloads the list from the first page.
                        startActivityForResult(intent, 4);
                    }
                }
            });

            // Both views stay hidden until a load decides which to show; the progress bar covers
            // the gap.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // A long press on a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(listView);

            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            // getItemAtPosition goes through the list's header-wrapped adapter, so it returns the
            // data row for the full position. The openForum and openTopic calls then take adapter
            // positions.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ForumListItem feedItem = (ForumListItem) parent.getItemAtPosition(position);
                    if (feedItem.type == ForumListItem.ItemType.Forum) {
                        openForum(position - headerCount);
                    } else {
                        openTopic(position - headerCount);
                    }
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Starts the next page when the last row, counted with the header and footer,
                    // is on screen. For example, 1 header + 20 rows + 1 footer gives
                    // totalItemCount 22; with firstVisibleItem 15 and 7 visible rows, 15 + 7 = 22,
                    // so page + 1 is requested. Because loadTask must already exist, this path
                    // never starts the first load.
                    if (hasMore &&
                            visibleItemCount > 0 &&
                            totalItemCount > 0 &&
                            firstVisibleItem + visibleItemCount == totalItemCount
                            && !loading
                            && loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                        loadTask = new LoadTopicsTask();
                        loadTask.execute();
                    }
                }
            });

            // On a re-created view after paging has ended, no footer is added.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // A null task means the fragment is new, so page 0 (page + 1 from -1) is requested.
            if (loadTask == null) {
                loadTask = new LoadTopicsTask();
                loadTask.execute();
            } else {
                if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // adapter is null here, so the list has no rows and only the empty view
                        // shows.
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                // The list is cleared and hidden, then reloaded from page 0.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    hasMore = true;
                    // getFooterViewsCount() is 0 only after an earlier load ended paging and
                    // removed the footer. Without re-adding it, the reset list would have no
                    // loading row and onScroll's end-of-list check would land on the last data row
                    // instead.
                    if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView, null, false);
                    loadTask = new LoadTopicsTask();
                    loadTask.execute();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ForumTopicFragment.ForumTopicListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ForumTopicListener");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A context item selection is offered to each added fragment in turn until one returns
        // true. A fragment not shown to the user returns false so the item reaches the fragment
        // whose menu it is.
        if (this.getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                if (item.getItemId() == R.id.menu_toggle_subscribe) {
                    // toggleSubscribe gets the raw list position because it also looks up the
                    // on-screen row. shareTopic gets the adapter position.
                    toggleSubscribe(info.position);
                    return true;
                } else if (item.getItemId() == R.id.menu_share) {
                    shareTopic(info.position - headerCount);
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_original_post) {
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
                    return true;
                } else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
                    return true;
                } else {
                    return super.onContextItemSelected(item);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return super.onContextItemSelected(item);
            }
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ForumListItem feedItem = adapter.getItem(info.position - headerCount);
            if (feedItem.title != null)
                menu.setHeaderTitle(feedItem.title);

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.forum_topic_context_menu, menu);
            MenuItem toggle = menu.findItem(R.id.menu_toggle_subscribe);

            if (!forumInfo.isLoggedIn()) {
                toggle.setVisible(false);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);
        try {
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Outside MainActivity the search item is hidden even when searching is allowed, and
            // its action view is never set up.
            if (forumInfo.isLoggedIn() || forumInfo.canGuestSearch()) {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            MenuItem newThread = menu.findItem(R.id.menu_new_thread);
            newThread.setVisible(displayMode == Constants.DisplayMode.Browse);
            // Both the menu item and the button follow the same Browse-only rule, so the button
            // appears exactly when the new-topic item does.
            fabVisible = displayMode == Constants.DisplayMode.Browse;
            if (fabVisible) {
                fab.show(false);
            } else {
                fab.hide(false);
            }
            // When ColorTools picks white as the contrast color for the action bar background, all
            // three icons are tinted white; otherwise they are tinted grey600.
            if (ColorTools.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refresh, com.just.agentweb.R.color.white);
                newThread.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newThread, com.just.agentweb.R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
            } else {
                refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refresh, R.color.grey600);
                newThread.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newThread, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }

            // Subscribing is offered only per topic through the context menu, so the options menu
            // always hides this item.
            menu.findItem(R.id.menu_toggle_subscribe).setVisible(false);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_topic_card, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // New-topic follows the same sign-in or create path as the floating button. Refresh resets
        // paging and reloads from page 0, but only when no load is in flight.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_new_thread:
                if (!forumInfo.isLoggedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    appContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    intent.putExtra("ARG_FORUM_ID", forumId);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.menu_refresh:
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (displayMode == Constants.DisplayMode.Subscribed) {
                        // Subscribed mode drops the cached subscribed topics so the reload does
                        // not reuse the old list.
                        appContext.forumManager.clearSubscribedTopics(moduleId);
                    }
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    hasMore = true;
                    if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView, null, false);
                    loadTask = new LoadTopicsTask();
                    loadTask.execute();
                }

                break;
        }

        // Every item, handled or not, is passed on to the superclass, and its return value is what
        // this method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The refresh item is enabled each time the menu is prepared.
        menu.findItem(R.id.menu_refresh).setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
        if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
            if (displayMode == Constants.DisplayMode.Subscribed) {
                appContext.forumManager.clearSubscribedTopics(moduleId);
            }
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            page = -1;
            hasMore = true;
            if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView, null, false);
            loadTask = new LoadTopicsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        appContext.analytics.trackScreen(Constants.Screen.FeedArticleView);

        TextView searchText = (TextView) getActivity().findViewById(R.id.app_bar_search);
        if (searchText != null) {
            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMenuItem.expandActionView();
                }
            });
            searchText.setVisibility(View.VISIBLE);
        }

        setMenuVisibility(true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        // The spinner starts below the action bar plus 50dp. For instance, at 3x density with a
        // 168px action bar, the 50dp adds 150px, giving a base of 318px before the start and end
        // margins are added.
        int actionBarHeight = getActionBarHeight() + DisplayUtils.dpToPx(getContext(), 50);
        swipeRefreshLayout.setProgressViewOffset(false,
                actionBarHeight + progressBarStartMargin,
                actionBarHeight + progressBarEndMargin);
        // Both ids are registered so a pull on the empty view refreshes too, not only a pull on
        // the list.
        swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

        if (appContext.themeManager.isDarkTheme()) {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (fabVisible && !fab.isHidden()) {
                fab.hide(true);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (fabVisible && fab.isHidden()) {
                fab.show(true);
            }
        }
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarVisible()) {
                    mainActivity.hideToolbar(null);
                    appContext.bottomBar.hide();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isToolbarVisible()) {
                    mainActivity.showToolbar(null);
                    appContext.bottomBar.show();
                }
            }
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Fetches page + 1 for the current displayMode into the fields below, then builds
     * ForumListItem rows on the UI thread and appends them to the adapter. success and
     * errorMessage are set only by the StartedBy and RepliedBy results, so success stays true in
     * every other mode.
     */
    public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
        public boolean success = true;
        public String errorMessage;
        public List<Topic> topics;
        public List<Topic> pinnedTopics;
        public List<Topic> announcements;
        public List<Forum> forums;

        public LoadTopicsTask() {

        }

        @Override
        public void onPreExecute() {
            // The full-screen progress bar appears only when the list is empty. Later pages rely
            // on the footer row instead.
            loading = true;
            if (adapter == null || adapter.getCount() == 0) {
                showProgressBar();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // nextPage is fixed when the task starts. page advances only in onPostExecute
                // after data arrives, so a failed load asks for the same page again next time.
                final int nextPage = page + 1;
                // Module config and user info are loaded lazily on first need. If no one is signed
                // in, the stored name and id for this module are used to sign in before user info
                // is loaded.
                if (forumInfo.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                if (forumInfo.userInfo == null) {
                    if (!appContext.forumManager.isSignedIn()) {
                        String userName = appContext.credentialStore.getUserName(forumInfo);
                        String userId = appContext.credentialStore.getUserId(forumInfo);
                        appContext.forumManager.signIn(userName, userId);
                    }
                    appContext.forumManager.loadUserInfo(moduleId);
                }

                // In Browse mode, page 0 also fetches the "TOP" (pinned) and "ANN" (announcement)
                // lists, each with the same page size. Later pages fetch only ordinary topics.
                if (displayMode == Constants.DisplayMode.Browse) {
                    if (nextPage == 0) {
                        pinnedTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "TOP");
                        announcements = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "ANN");
                    }
                    topics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "");
                } else if (displayMode == Constants.DisplayMode.Subscribed) {
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, nextPage, pageSize);
                    // On page 0 the subscribed forums are reloaded and kept, so they appear as
                    // forum rows above the topics. Later pages add only topics.
                    if (nextPage == 0) {
                        appContext.forumManager.loadSubscribedForums(moduleId);
                        forums = appContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == Constants.DisplayMode.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, nextPage, pageSize, userName, userId);
                } else if (displayMode == Constants.DisplayMode.Unread) {
                    topics = appContext.forumManager.getUnreadTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == Constants.DisplayMode.Timeline) {
                    topics = appContext.forumManager.getTimelineTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == Constants.DisplayMode.StartedBy) {
                    // A single unpaged call. A null result leaves topics null, and setting hasMore
                    // false stops onScroll from asking for more.
                    ForumApi.TopicListResult result = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
                    if (result != null) {
                        topics = result.data;
                        success = result.success;
                        errorMessage = result.errorMessage;
                    }
                    hasMore = false;
                } else if (displayMode == Constants.DisplayMode.RepliedBy) {
                    ForumApi.TopicListResult result = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
                    if (result != null) {
                        topics = result.data;
                        success = result.success;
                        errorMessage = result.errorMessage;
                    }
                    hasMore = false;
                } else if (displayMode == Constants.DisplayMode.Search) {
                    // Each Search page is queried with the searchQuery the fragment was created
                    // with.
                    topics = appContext.forumManager.searchTopics(moduleId, nextPage, pageSize, searchQuery);
                }

            } catch (Exception e) {
                ErrorReporter.logException(e);
                // Returning false makes onPostExecute show the generic error toast and hide the
                // list, unless success was already set false.
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                // Every outcome clears the loading flag, so onScroll can request a page again even
                // after a failure or a detach.
                loading = false;
                // After the fragment is detached the results are dropped, since the views and
                // resources below need it attached.
                if (!isAdded())
                    return;

                // Only the StartedBy and RepliedBy calls can set success false. The server's
                // message is shown when present, and rows already loaded stay visible.
                if (!success) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    if (adapter == null || adapter.getCount() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    fadeOutProgressBar();
                } else if (result != null && result) {

                    // With nothing returned, the empty view shows and page is not advanced, so the
                    // same page is requested next time.
                    if (topics == null && forums == null) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        fadeOutProgressBar();
                        return;
                    }

                    page++;

                    // Inserting at index 0 reverses each list and puts announcements above pinned
                    // topics. For example, pinned [P1, P2], announcements [A1, A2] and topics [T1]
                    // give [P2, P1, T1] after the first loop and [A2, A1, P2, P1, T1] after the
                    // second. Deleted entries are skipped.
                    if (page == 0) {
                        if (pinnedTopics != null && pinnedTopics.size() > 0) {
                            for (Topic tp : pinnedTopics) {
                                if (tp.isDeleted)
                                    continue;
                                tp.isSticky = true;
                                topics.add(0, tp);
                            }
                        }
                        if (announcements != null && announcements.size() > 0) {
                            for (Topic tp : announcements) {
                                if (tp.isDeleted)
                                    continue;
                                tp.isAnnouncement = true;
                                topics.add(0, tp);
                            }
                        }
                    }

                    // Forum rows come before topic rows within a page, and only page 0 in
                    // Subscribed mode has forums.
                    List<ForumListItem> items = new ArrayList<ForumListItem>();

                    if (forums != null && forums.size() > 0) {
                        for (Forum f : forums) {
                            ForumListItem item = new ForumListItem();
                            item.type = ForumListItem.ItemType.Forum;
                            item.forumId = f.id;
                            item.forumName = f.name;
                            item.hasNewPost = f.hasNewPost;

                            items.add(item);
                        }

                    }

                    // Each Topic is copied field by field into a row, so the adapter never holds
                    // Topic objects.
                    for (Topic topic : topics) {
                        ForumListItem item = new ForumListItem();
                        item.type = ForumListItem.ItemType.Topic;
                        item.forumId = topic.forumId;
                        item.topicId = topic.id;
                        item.title = topic.title;
                        item.isSticky = topic.isSticky;
                        item.isAnnouncement = topic.isAnnouncement;
                        item.isClosed = topic.isClosed;
                        item.isDeleted = topic.isDeleted;
                        item.replyCount = topic.replyCount;
                        item.hasNewPost = topic.hasNewPost;
                        item.viewCount = topic.viewCount;
                        item.authorDisplayName = topic.authorDisplayName;
                        item.postAuthorName = topic.postAuthorName;
                        item.authorName = topic.authorName;
                        item.likeCount = topic.likeCount;
                        item.lastReplyTime = topic.lastReplyTime;
                        item.postTime = topic.postTime;
                        item.shortContent = topic.shortContent;
                        item.iconUrl = topic.iconUrl;
                        item.isSubscribed = topic.isSubscribed;
                        item.canDelete = topic.canDelete;
                        item.canClose = topic.canClose;
                        item.canStick = topic.canStick;
                        item.canMove = topic.canMove;
                        item.canRename = topic.canRename;
                        item.canMerge = topic.canMerge;
                        item.canBan = topic.canBan;

                        items.add(item);
                    }

                    // The first successful page creates the adapter with the dark or light topic
                    // card layout. Later pages append through addAll, which refreshes the list,
                    // and reattach the adapter if the list lost it.
                    if (adapter == null) {
                        if (appContext.themeManager.isDarkTheme())
                            adapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_dark);
                        else
                            adapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_light);

                        listView.setAdapter(adapter);
                    } else {
                        adapter.addAll(items);
                        if (listView.getAdapter() == null)
                            listView.setAdapter(adapter);
                    }

                    // The count includes the pinned and announcement topics added on page 0. For
                    // example, 18 ordinary plus 3 pinned topics makes 21, which is not below 20,
                    // so hasMore stays true.
                    if (topics.size() < pageSize) {
                        hasMore = false;
                    }

                    // The footer goes once hasMore is false; a reload from page 0 adds it back.
                    if (!hasMore) {
                        listView.removeFooterView(footerView);
                    }

                    // The final visibility depends on the whole adapter, so a short later page
                    // never hides rows that were loaded earlier.
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    // A fresh first page scrolls to the first row below the header.
                    if (page == 0) {
                        listView.setSelectionAfterHeaderView();
                    }
                    fadeOutProgressBar();
                } else {
                    // Reached when doInBackground returned false. The list is hidden even if
                    // earlier pages had filled it.
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    fadeOutProgressBar();
                }


            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Binds two row kinds: forum rows on a browse card picked by theme, and topic rows on
     * viewResId. Each inflated view keeps a ViewHolder in its tag, so recycled views skip the
     * findViewById lookups.
     */
    public class ForumTopicAdapter extends ArrayAdapter<ForumListItem> {
        public ApplicationContext appContext;
        public LayoutInflater inflater;
        public int viewResId;

        public ForumTopicAdapter(Context context,
                                 int textViewResourceId,
                                 List<ForumListItem> objects,
                                 int viewResId) {
            super(context, textViewResourceId, objects);
            appContext = (ApplicationContext) context.getApplicationContext();
            this.viewResId = viewResId;
            inflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Every ItemType ordinal must stay below this count, because ListView rejects a view
            // type outside the range.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItem(position).type.ordinal();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;

            // Recycled views come only from rows of the same view type, so a reused convertView
            // here already carries the holder fields for its kind.
            if (getItemViewType(position) == ForumListItem.ItemType.Forum.ordinal()) {
                try {
                    ViewHolder holder = null;
                    if (view == null) {
                        if (appContext.themeManager.isDarkTheme())
                            view = inflater.inflate(R.layout.forum_browse_item_card_dark,
                                    null, false);
                        else
                            view = inflater.inflate(R.layout.forum_browse_item_card_light,
                                    null, false);

                        holder = new ViewHolder();
                        holder.browseIcon = (ImageView) view.findViewById(androidx.media.R.id.icon);
                        holder.browseTitle = (TextView) view.findViewById(androidx.media.R.id.title);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    ForumListItem p = adapter.getItem(position);
                    holder.browseTitle.setText(p.forumName);
                    if (appContext.themeManager.isDarkTheme()) {
                        // A forum row is dimmed to the footer color only when the module supports
                        // unread tracking, the user is logged in and the row has no new posts. In
                        // every other case it uses the title color.
                        if (forumInfo.isUnreadSupported() && forumInfo.isLoggedIn() && !p.hasNewPost) {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumInfo.isUnreadSupported() && forumInfo.isLoggedIn() && !p.hasNewPost) {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }


                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else {
                try {
                    ViewHolder holder = null;
                    if (view == null) {
                        view = inflater.inflate(viewResId, null, false);
                        holder = new ViewHolder();
                        holder.topicTitle = (TextView) view.findViewById(R.id.topictitle);
                        holder.replyCount = (TextView) view.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) view.findViewById(R.id.reply_icon);
                        holder.breaker1 = (ImageView) view.findViewById(R.id.breaker);
                        holder.likeCount = (TextView) view.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
                        holder.breaker3 = (ImageView) view.findViewById(R.id.breaker3);
                        holder.viewCount = (TextView) view.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) view.findViewById(R.id.view_icon);
                        holder.breaker2 = (ImageView) view.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) view.findViewById(R.id.subscribe_icon);
                        holder.authorName = (TextView) view.findViewById(R.id.topicauthor);
                        holder.shortContent = (TextView) view.findViewById(R.id.shortcontent);
                        holder.topicTime = (TextView) view.findViewById(R.id.topictime);
                        holder.avatar = (SimpleDraweeView) view.findViewById(R.id.usericon);
                        holder.stickyIcon = (ImageView) view.findViewById(R.id.topic_sticky);
                        holder.announceIcon = (ImageView) view.findViewById(R.id.topic_ann);
                        holder.closeIcon = (ImageView) view.findViewById(R.id.close);
                        holder.forumTitleLayout = (RelativeLayout) view.findViewById(R.id.forumtitle_lay);
                        holder.forumTitle = (TextView) view.findViewById(R.id.forumtitle);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    ForumListItem p = adapter.getItem(position);
                    if (appContext.themeManager.isDarkTheme()) {
                        // The same dimming rule as forum rows applies to the topic title color.
                        if (forumInfo.isUnreadSupported() && forumInfo.isLoggedIn() && !p.hasNewPost)
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        else
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        if (forumInfo.isUnreadSupported() && forumInfo.isLoggedIn() && !p.hasNewPost)
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        else
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }

                    // The strike-through flag is both set and cleared because recycled views keep
                    // the paint flags of the row they last showed.
                    if (p.isDeleted) {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    holder.topicTitle.setText(p.title);

                    if (appContext.themeManager.isDarkTheme()) {
                        holder.authorName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.authorName.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // The shown author falls back from authorDisplayName to postAuthorName to
                    // authorName, and is blank when all three are null.
                    String authorName = p.authorDisplayName;
                    if (authorName == null)
                        authorName = p.postAuthorName;
                    if (authorName == null)
                        authorName = p.authorName;
                    if (authorName == null) {
                        holder.authorName.setText("");
                    } else {
                        holder.authorName.setText(authorName);
                    }

                    // Each counter and its icon are shown only for values above 0; the like
                    // counter also hides its own separator.
                    if (p.viewCount > 0) {
                        holder.viewCount.setText(String.valueOf(p.viewCount));
                        holder.viewCount.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCount.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }

                    if (p.replyCount > 0) {
                        holder.replyCount.setText(String.valueOf(p.replyCount));
                        holder.replyCount.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyCount.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }

                    if (p.likeCount > 0) {
                        holder.likeCount.setText(String.valueOf(p.likeCount));
                        holder.likeCount.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCount.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.breaker3.setVisibility(View.GONE);
                    }

                    // Shows lastReplyTime, or postTime when there is none, in the device time
                    // zone: only the time if the date is today, otherwise the date.
                    Date d = p.lastReplyTime;
                    if (d == null)
                        d = p.postTime;
                    if (d != null) {
                        holder.topicTime.setVisibility(View.VISIBLE);
                        if (DateHelper.isSameDay(d, new Date()))
                            holder.topicTime.setText(DateHelper.formatTime(appContext, d, TimeZone.getDefault()));
                        else
                            holder.topicTime.setText(DateHelper.formatDate(appContext, d, TimeZone.getDefault()));
                    } else {
                        // With no date the time field stays visible but empty, so the separator
                        // count below still treats it as visible.
                        holder.topicTime.setVisibility(View.VISIBLE);
                        holder.topicTime.setText("");
                    }

                    if (p.shortContent != null && p.shortContent.length() > 0) {
                        holder.shortContent.setText(p.shortContent);
                        holder.shortContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContent.setVisibility(View.GONE);
                    }

                    // A non-empty iconUrl is loaded as the avatar; otherwise the theme's default
                    // avatar drawable is shown.
                    if (p.iconUrl != null && p.iconUrl.length() > 0) {
                        Uri uri = Uri.parse(p.iconUrl);
                        holder.avatar.setImageURI(uri);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.avatar.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.avatar.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    if (p.isClosed) {
                        holder.closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.GONE);
                    }

                    if (p.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }

                    if (p.isAnnouncement) {
                        holder.announceIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announceIcon.setVisibility(View.GONE);
                    }

                    // Separators are shown only between visible counters
                    holder.breaker1.setVisibility(View.GONE);
                    holder.breaker2.setVisibility(View.GONE);
                    // visibleCount counts which of reply count, view count and time are visible.
                    // With three visible, both separators show. With two, one separator shows:
                    // breaker1 only when reply and view count are the pair, otherwise breaker2.
                    // With one or none, no separator shows.
                    int visibleCount = 0;
                    if (holder.replyCount.getVisibility() == View.VISIBLE)
                        visibleCount++;
                    if (holder.viewCount.getVisibility() == View.VISIBLE)
                        visibleCount++;
                    if (holder.topicTime.getVisibility() == View.VISIBLE)
                        visibleCount++;

                    // For example, 5 replies, 0 views and a date give visibleCount 2 with reply
                    // and time as the pair, so only breaker2 shows.
                    if (visibleCount == 3) {
                        holder.breaker1.setVisibility(View.VISIBLE);
                        holder.breaker2.setVisibility(View.VISIBLE);
                    } else if (visibleCount == 2) {
                        if (holder.replyCount.getVisibility() == View.VISIBLE && holder.viewCount.getVisibility() == View.VISIBLE
                                && holder.topicTime.getVisibility() == View.GONE) {
                            holder.breaker1.setVisibility(View.VISIBLE);
                            holder.breaker2.setVisibility(View.GONE);
                        } else {
                            holder.breaker1.setVisibility(View.GONE);
                            holder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }

                    // The icon is reset on every bind so a recycled view cannot keep another
                    // topic's subscription mark.
                    if (p.isSubscribed) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            return view;
        }
    }

    /**
     * Subscribes to or unsubscribes from the topic at an adapter position, with the progress bar
     * showing for the duration. The item's isSubscribed flag is flipped before the server call,
     * and a toast reports a failed or missing result.
     */
    public class SubscribeTask extends BackgroundTask<Void, Void, ForumApi.ActionResult> {
        public int itemPosition;
        public ForumListItem topicItem;

        public SubscribeTask(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
            try {
                // The row is read on the UI thread. Forum rows and missing items are cancelled
                // here.
                topicItem = adapter.getItem(itemPosition);
                if (topicItem == null || topicItem.type != ForumListItem.ItemType.Topic) {
                    cancel(false);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public ForumApi.ActionResult doInBackground(Void... params) {
            try {
                // The flag is flipped before the request, so the data matches the icon
                // toggleSubscribe already changed.
                if (topicItem.isSubscribed) {
                    topicItem.isSubscribed = false;
                    return appContext.forumManager.unsubscribeTopic(moduleId, topicItem.topicId);
                } else {
                    topicItem.isSubscribed = true;
                    return appContext.forumManager.subscribeTopic(moduleId, topicItem.topicId);
                }

            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(ForumApi.ActionResult result) {
            // On failure, the server's own message is shown when it has one, otherwise the
            // standard error text.
            fadeOutProgressBar();
            if (result == null || !result.success) {
                if (result != null && !TextUtils.isEmpty(result.errorMessage)) {
                    Toast.makeText(appContext, result.errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * One holder class serves both row kinds: forum rows fill browseIcon and browseTitle, and
     * topic rows fill the other fields.
     */
    public class ViewHolder {
        public ImageView browseIcon;
        public TextView browseTitle;
        public TextView topicTitle;
        public TextView authorName;
        public TextView replyCount;
        public ImageView replyIcon;
        public ImageView breaker1;
        public TextView viewCount;
        public ImageView viewIcon;
        public ImageView breaker2;
        public TextView likeCount;
        public ImageView likeIcon;
        public ImageView breaker3;
        public ImageView subscribeIcon;
        public TextView shortContent;
        public TextView topicTime;
        public SimpleDraweeView avatar;
        public ImageView stickyIcon;
        public ImageView announceIcon;
        public ImageView closeIcon;
        public RelativeLayout forumTitleLayout;
        public TextView forumTitle;
    }

    /**
     * Hides the progress bar when its fade-out finishes, because a view animation alone does not
     * change the view's visibility.
     */
    public class ProgressFadeListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progress) {
            progressBar = progress;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

}
