/*
 * Robolectric tests of the main screen. They cover browsing forums down from the top level and
 * back out, the bottom bar's six topic lists and inbox, search, and opening topics by tap and by
 * keyboard. They also cover the bars that slide away on scrolling and the dark-theme colours. Each
 * test starts from startMain, drives views by clicks, key presses or synthetic touches, and checks
 * fragment fields, view state and the intents the app starts. drag supplies the touch gestures and
 * lets the main looper run, so bar animations have settled before the assertions.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import lib.common.constants.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheTopLevelForums() throws Exception {
        MainActivity activity = startMain();
        // The top level holds two forums, "General" then "Help"; the title is read from a freshly
        // built row view.
        assertEquals("General", ((TextView) browse(activity).adapter.getView(0, null, browse(activity).listView).findViewById(R.id.title)).getText());
        assertEquals(2, browse(activity).adapter.getCount());
        assertEquals("Help", browse(activity).adapter.getItem(1).name);
    }

    @Test
    public void categoryOpensSubForumsForumOpensTopicsAndBackStepsOut() throws Exception {
        final MainActivity activity = startMain();
        // Opening a category changes the forum list in place: forumId becomes "10" and the list
        // holds its two sub-forums. A forum with topics instead puts a topic fragment in
        // forum_topic_root_frame.
        clickRow(browse(activity).listView, "General");
        waitFor(() -> "10".equals(browse(activity).forumId) && browse(activity).forums.size() == 2);
        clickRow(browse(activity).listView, "Off-topic");
        ForumTopicFragment topics = loaded(activity);
        assertEquals(Arrays.asList("Favourite books", "Weekend plans", "Coffee or tea?"), titles(topics));

        // Back steps out one level at a time: from the topic list to forum "10", then to the top
        // level, whose id is "-1". Only the third press finishes the activity.
        activity.onBackPressed();
        waitFor(() -> activity.rootFragment.getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame) == null);
        assertEquals("10", browse(activity).forumId);
        activity.onBackPressed();
        waitFor(() -> "-1".equals(browse(activity).forumId));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBarOpensEachListAndTheInbox() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        // buttons and modes are paired by index, so both arrays must keep the same order and
        // length. Each list is opened for the signed-in user and must not be empty.
        int[] buttons = {R.id.bottom_subscribed, R.id.bottom_unread, R.id.bottom_participated, R.id.bottom_timeline, R.id.bottom_my_topics, R.id.bottom_my_replies};
        Constants.DisplayMode[] modes = {Constants.DisplayMode.Subscribed, Constants.DisplayMode.Unread, Constants.DisplayMode.Participated,
                Constants.DisplayMode.Timeline, Constants.DisplayMode.StartedBy, Constants.DisplayMode.RepliedBy};
        for (int i = 0; i < buttons.length; i++) {
            ForumTopicFragment list = open(activity, buttons[i]);
            assertEquals(modes[i], list.displayMode);
            assertEquals("alice", list.userName);
            assertFalse(titles(list).isEmpty());
        }
        activity.findViewById(R.id.bottom_inbox).performClick();
        Intent inbox = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumConversationBoxActivity.class.getName(), inbox.getComponent().getClassName());
        // getLongExtra returns 0 when the extra is missing, so the check fails unless the intent
        // carries the module's id under ARG_MODULE_ID.
        assertEquals(module.id, inbox.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void searchOpensResultsAndATapOpensTheTopic() throws Exception {
        MainActivity activity = startMain();
        ForumTopicFragment timeline = open(activity, R.id.bottom_timeline);
        assertTrue(timeline.searchMenuItem.isVisible());
        activity.findViewById(R.id.app_bar_search).performClick();
        // Submitting the query (second argument true) starts the search activity; the test then
        // builds that activity from the captured intent.
        timeline.searchView.setQuery("avatar", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());

        ForumSearchActivity results = Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get();
        // The results fragment is found in fragment_container and must finish its load before its
        // single result is read.
        final ForumTopicFragment list = (ForumTopicFragment) results.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> finished(list.loadTask));
        assertEquals(Arrays.asList("How do I change my avatar?"), titles(list));
        // Position 1 is the first result, as position 0 is the header; the result lies in forum
        // 20, so its URL is module URL + /forum/20/topic/ + id.
        list.listView.performItemClick(null, 1, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(module.url + "/forum/20/topic/" + list.adapter.getItem(0).topicId, page.getDataString());
    }

    @Test
    public void searchIsHiddenFromGuestsWhereTheForumForbidsIt() throws Exception {
        // Turning guestSearch off on the test server before start must hide the search item for a
        // user who is not signed in.
        server.state.guestSearch = false;
        MainActivity activity = startMain();
        assertFalse(open(activity, R.id.bottom_timeline).searchMenuItem.isVisible());
    }

    @Test
    public void aTapOnATopicOpensItsPage() throws Exception {
        MainActivity activity = startMain();
        clickRow(browse(activity).listView, "Help");
        ForumTopicFragment topics = loaded(activity);
        clickRow(topics.listView, "Cannot log in");
        Intent page = shadowOf(app).getNextStartedActivity();
        // The page URL must match the topic the session holds as selected after the tap.
        assertEquals(module.url + "/forum/20/topic/" + app.forumSession.selectedTopic.topicId, page.getDataString());

        // With a keyboard, Up from the first row stays on it, as the header is no item.
        topics.listView.requestFocus();
        topics.listView.setSelection(1);
        waitFor(() -> topics.listView.getSelectedItemPosition() == 1);
        // Up from row 1 followed by Enter must select adapter item 0, the first topic, not the
        // header.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(topics.adapter.getItem(0).topicId, app.forumSession.selectedTopic.topicId);
    }

    @Test
    public void scrollingUpHidesTheBarsAndTheButtonScrollingDownShowsThem() throws Exception {
        MainActivity activity = startMain();
        clickRow(browse(activity).listView, "General");
        waitFor(() -> "10".equals(browse(activity).forumId) && browse(activity).forums.size() == 2);
        clickRow(browse(activity).listView, "News");
        ForumTopicFragment news = loaded(activity);
        // At the top of the list the swipe-refresh layout reports that its child cannot scroll up.
        assertFalse(news.swipeRefreshLayout.canChildScrollUp());

        // A drag with no movement, 200 to 200, leaves the bars shown. A 300-pixel drag upward then
        // hides them: the bottom bar moves down (positive translation), the app bar moves up
        // (negative), the button hides and the list is no longer at its top.
        drag(news.listView, 200, 200);
        assertTrue(activity.isToolbarVisible());
        drag(news.listView, 400, 100);
        assertFalse(activity.isToolbarVisible());
        assertTrue(news.fab.isHidden());
        assertTrue(app.bottomBar.getTranslationY() > 0);
        assertTrue(activity.appBar.getTranslationY() < 0);
        assertTrue(news.swipeRefreshLayout.canChildScrollUp());

        // Dragging back down by 300 pixels shows everything again and returns the bottom bar to
        // translation 0.
        drag(news.listView, 100, 400);
        assertTrue(activity.isToolbarVisible());
        assertFalse(news.fab.isHidden());
        assertEquals(0, app.bottomBar.getTranslationY(), 0);
    }

    @Test
    public void theDarkThemeColoursTheListsAndTheButton() throws Exception {
        // The dark flag is set before startMain, so the screens built afterwards use the dark
        // colours.
        app.themeManager.dark = true;
        MainActivity activity = startMain();
        assertEquals(app.getColor(R.color.main_background_dark), ((ColorDrawable) browse(activity).getView().getBackground()).getColor());
        clickRow(browse(activity).listView, "Help");
        ForumTopicFragment topics = loaded(activity);
        assertEquals(app.getColor(R.color.main_background_dark), ((ColorDrawable) topics.swipeRefreshLayout.getBackground()).getColor());
        // Colours are checked on a freshly built view for item 0; the author text uses the dark
        // footer colour.
        View row = topics.adapter.getView(0, null, topics.listView);
        assertEquals(app.getColor(R.color.theme_dark_footer), ((TextView) row.findViewById(R.id.topicauthor)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF4081"), topics.fab.getColorNormal());
    }

    /**
     * A finger drag over the view, then the bars' slide.
     */
    public static void drag(View view, float fromY, float toY) {
        // Every event shares the same down time. The ten MOVE events step evenly, 10 ms apart,
        // from fromY to toY at x = 100. For 400 to 100 they land at 370, 340, … 100, then UP
        // follows at 110 ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        // Idling the main looper for one second lets queued work and timed animations run, so the
        // bars' slide has finished before the caller checks translations.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
