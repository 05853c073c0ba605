/*
 * Robolectric tests of the forum topic lists. They cover ordering and paging within a forum,
 * refresh, and a page load that finishes while the list is off screen. They also match the
 * bottom-bar lists against the test server's own answers, and cover long-press subscribe and share
 * and the error toasts. serverTitles reads one string field from each entry of a server answer, so
 * the same helper yields titles, forum names or topic ids. The tests build a ForumHandler over the
 * running server's state to read and change the data the app sees. longPress drives the row menu,
 * while holdTasks and release keep background work pending so a test can change screens before it
 * completes.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.forum.ForumHandler;

@RunWith(RobolectricTestRunner.class)
public class TopicListTest extends AppTest {

    /**
     * The titles of a list the server answers with.
     */
    @SuppressWarnings("unchecked")
    public static List<String> serverTitles(Map<String, Object> answer, String key, String titleKey) {
        // The answer must map key to an Object[] of maps: another shape fails with a
        // ClassCastException, and a missing key with a NullPointerException in the loop. Values
        // keep the server's order.
        List<String> titles = new ArrayList<String>();
        for (Object o : (Object[]) answer.get(key)) {
            titles.add((String) ((Map<String, Object>) o).get(titleKey));
        }
        return titles;
    }

    public static List<String> serverTitles(Map<String, Object> answer) {
        // Defaults to a topic list's "topics" array and each entry's "title".
        return serverTitles(answer, "topics", "title");
    }

    public ForumTopicFragment openNews(final MainActivity activity) throws Exception {
        // News is a sub-forum of General ("10"), so the category must first show its two
        // sub-forums.
        clickRow(browse(activity).listView, "General");
        waitFor(() -> "10".equals(browse(activity).forumId) && browse(activity).forums.size() == 2);
        clickRow(browse(activity).listView, "News");
        return loaded(activity);
    }

    @Test
    public void aForumListsAnnouncementsPinnedThenTopicsAndPagesToTheEndAgainAfterRefresh() throws Exception {
        MainActivity activity = startMain();
        final ForumTopicFragment news = openNews(activity);
        List<String> titles = titles(news);
        // The first five rows are announcements, then pinned topics, then ordinary topics. The
        // first load holds 24 rows plus a footer.
        assertEquals(Arrays.asList("Welcome to the forum", "Scheduled downtime", "Forum rules", "How to post news", "Release notes #1"), titles.subList(0, 5));
        assertEquals(24, titles.size());
        assertEquals(1, news.listView.getFooterViewsCount());

        // Paging to the end reaches 49 rows and removes the footer.
        scrollToEnd(news.listView, () -> !news.hasMore && finished(news.loadTask));
        assertEquals(49, news.adapter.getCount());
        assertEquals(0, news.listView.getFooterViewsCount());

        // Refresh resets to the first 24 rows and brings the footer back. Paging again reaches the
        // same 49, so no page is skipped or loaded twice.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> finished(news.loadTask) && news.adapter.getCount() == 24);
        assertEquals(1, news.listView.getFooterViewsCount());
        scrollToEnd(news.listView, () -> !news.hasMore && finished(news.loadTask));
        assertEquals(49, news.adapter.getCount());

        // The deleted topic "Weekly digest #5" is drawn with strike-through, and the row after it
        // without.
        int deleted = titles(news).indexOf("Weekly digest #5");
        TextView title = (TextView) news.adapter.getView(deleted, null, news.listView).findViewById(R.id.topictitle);
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        title = (TextView) news.adapter.getView(deleted + 1, null, news.listView).findViewById(R.id.topictitle);
        assertEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void aPageStillLoadingWhenAnotherListOpensLoadsOnceTheListIsBack() throws Exception {
        MainActivity activity = startMain();
        final ForumTopicFragment news = openNews(activity);
        // The next page's load is held while the timeline list replaces News. It is released only
        // once News is detached, so it completes with the fragment off screen.
        List<Runnable> held = holdTasks();
        scrollToEnd(news.listView, () -> !held.isEmpty());
        activity.findViewById(R.id.bottom_timeline).performClick();
        waitFor(() -> !news.isAdded());
        release(held);
        waitFor(() -> finished(news.loadTask));

        // Back resumes News, and paging to the end must still reach 49, so the page loaded while
        // away is neither lost nor repeated.
        activity.onBackPressed();
        waitFor(() -> news.isResumed());
        scrollToEnd(news.listView, () -> !news.hasMore && finished(news.loadTask));
        assertEquals(49, news.adapter.getCount());
    }

    @Test
    public void eachListShowsWhatTheServerHoldsForTheUser() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        ForumHandler server = new ForumHandler(this.server.state);
        // The subscribed list shows subscribed forums first, by forum_name, then subscribed
        // topics, with Help at the top. Every other list must match the server's answer for the
        // same user, first page of 20 where the server pages.
        List<String> subscribed = serverTitles(server.getSubscribedForums("1"), "forums", "forum_name");
        subscribed.addAll(serverTitles(server.getSubscribedTopics("1", 0, 20)));
        assertEquals(Arrays.asList("Help"), subscribed.subList(0, 1));
        assertEquals(subscribed, titles(open(activity, R.id.bottom_subscribed)));
        assertEquals(serverTitles(server.getUnreadTopics("1", 0, 20)), titles(open(activity, R.id.bottom_unread)));
        assertEquals(serverTitles(server.getParticipatedTopics("alice", "1", 0, 20)), titles(open(activity, R.id.bottom_participated)));
        assertEquals(serverTitles(server.getLatestTopics("1", 0, 20)), titles(open(activity, R.id.bottom_timeline)));
        assertEquals(serverTitles(server.getUserTopics("alice", "1")), titles(open(activity, R.id.bottom_my_topics)));
        assertEquals(serverTitles(server.getUserReplies("alice", "1")), titles(open(activity, R.id.bottom_my_replies)));
    }

    @Test
    public void refreshReloadsFromTheFirstPageAndAsksTheServerAgainForSubscriptions() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        final ForumTopicFragment subscribed = open(activity, R.id.bottom_subscribed);
        final int count = subscribed.adapter.getCount();
        ForumHandler server = new ForumHandler(this.server.state);
        // The topic_id of the eleventh latest topic, read through serverTitles. Subscribing to it
        // on the server must add one row after a refresh, and the refresh must also return to page
        // 0.
        String other = serverTitles(server.getLatestTopics("1", 0, 20), "topics", "topic_id").get(10);
        server.subscribeTopic("1", other);

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> finished(subscribed.loadTask) && subscribed.adapter.getCount() == count + 1);
        assertEquals(0, subscribed.page);

        // Unsubscribing and then calling onRefresh must drop the row again, so refresh asks the
        // server instead of reusing subscriptions held from before.
        server.unsubscribeTopic("1", other);
        subscribed.onRefresh();
        waitFor(() -> finished(subscribed.loadTask) && subscribed.adapter.getCount() == count);
    }

    /**
     * Long-presses the list row of the given adapter index and picks the menu entry of that
     * title; returns the entries the menu offered.
     */
    public static List<String> longPress(ForumTopicFragment list, int index, String entry) throws Exception {
        // Selecting scrolls the row into view. Child positions count the header rows, so the row
        // is looked up at index + headerCount.
        list.listView.setSelection(index);
        waitFor(() -> list.getChildViewAt(index + list.headerCount) != null);
        list.getChildViewAt(index + list.headerCount).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            entries.add(menu.getListView().getItemAtPosition(i).toString());
        }
        // With a null entry nothing is clicked and the dialog stays open, so a caller can read the
        // offered entries alone.
        if (entry != null) {
            shadowOf(menu).clickOnItem(entries.indexOf(entry));
        }
        return entries;
    }

    @Test
    public void longPressSubscribesThePressedTopicOnTheServerAndSharesIt() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        final ForumTopicFragment timeline = open(activity, R.id.bottom_timeline);
        // Picks the first topic not yet subscribed; the loop needs at least one such topic among
        // the loaded items.
        int first = 0;
        while (timeline.adapter.getItem(first).isSubscribed) {
            first++;
        }
        final int index = first;
        String topicId = timeline.adapter.getItem(index).topicId;

        longPress(timeline, index, app.getString(R.string.subscribe_toggle));
        // First the row's flag changes in the list. Then the server's subscribed topics, read as
        // ids with a page of 50, must contain the topic.
        waitFor(() -> timeline.adapter.getItem(index).isSubscribed);
        ForumHandler server = new ForumHandler(this.server.state);
        waitFor(() -> serverTitles(server.getSubscribedTopics("1", 0, 50), "topics", "topic_id").contains(topicId));

        longPress(timeline, index, app.getString(R.string.share));
        // The started activity is a chooser whose EXTRA_INTENT holds the share intent; its text
        // must end with the topic's path.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/topic/" + topicId));
    }

    @Test
    public void aSubscribeThatFailsAfterTheListIsLeftShowsTheStandardError() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        final ForumTopicFragment timeline = open(activity, R.id.bottom_timeline);
        List<Runnable> held = holdTasks();
        // The subscribe request stays held while the user leaves the list, and the server stops
        // before release. The failure must still show the standard error toast although the
        // fragment has no activity.
        longPress(timeline, 0, app.getString(R.string.subscribe_toggle));
        activity.onBackPressed();
        waitFor(() -> timeline.getActivity() == null);
        server.stop();
        release(held);
        waitFor(() -> app.getString(R.string.standard_error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGuestIsNotOfferedSubscribe() throws Exception {
        MainActivity activity = startMain();
        // A guest's menu offers only share.
        assertEquals(Arrays.asList(app.getString(R.string.share)), longPress(open(activity, R.id.bottom_timeline), 0, null));
    }

    @Test
    public void aStoppedServerShowsTheStandardErrorAndARefusalTheServersMessage() throws Exception {
        MainActivity activity = startMain();
        ForumTopicFragment mine = open(activity, R.id.bottom_my_topics);
        // As a guest, My topics is refused by the server. Its message "User not found." is shown
        // as is, and the empty view appears.
        assertEquals("User not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mine.emptyView.getVisibility());

        // With the server stopped, the failure shows the app's standard error message instead,
        // with the empty view shown and the list gone.
        server.stop();
        ForumTopicFragment timeline = open(activity, R.id.bottom_timeline);
        assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, timeline.emptyView.getVisibility());
        assertEquals(View.GONE, timeline.listView.getVisibility());
    }
}
