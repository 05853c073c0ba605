/*
 * Robolectric tests of the inbox screen, reached from the main screen's bottom bar: what each
 * conversation row shows, and how the list pages, refreshes and opens a conversation. openInbox
 * starts the inbox activity from the intent the main screen fires and waits for its first load.
 * row builds a fresh view for one adapter item so that each field can be read on its own. The
 * tests read the fragment's adapter, list view, paging fields and load task directly, so they
 * depend on those members staying reachable.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import lib.common.util.DateHelper;
import stub.forum.ForumHandler;

@RunWith(RobolectricTestRunner.class)
public class ConversationBoxTest extends AppTest {

    /**
     * Opens the inbox from the main screen's bottom bar and waits for its first page.
     */
    public ForumConversationBoxActivity openInbox() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.bottom_inbox).performClick();
        ForumConversationBoxActivity inbox = Robolectric.buildActivity(ForumConversationBoxActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> finished(inbox.fragment.loadTask));
        return inbox;
    }

    /**
     * Passing null as the recycled view makes the adapter inflate a new row each time, so rows
     * read in one test never share a view; index is an adapter index, not a list position.
     */
    public static View row(ForumConversationBoxFragment box, int index, int viewId) {
        return box.adapter.getView(index, null, box.listView).findViewById(viewId);
    }

    @Test
    public void conversationsShowAuthorsAvatarsAndTodaysTimeOrAnOlderDate() throws Exception {
        // The signed-in user sees two conversations. The one from bob is from today and shows a
        // clock time, while the older one shows a date. Both expected strings come from DateHelper
        // in the default time zone, so the check holds in any zone.
        signInAs("alice", "1");
        ForumConversationBoxFragment box = openInbox().fragment;
        assertEquals(2, box.adapter.getCount());
        assertEquals("Meetup next week", ((TextView) row(box, 0, R.id.conversationtitle)).getText());
        assertEquals("bob", ((TextView) row(box, 0, R.id.conversationauthor)).getText());
        assertEquals(DateHelper.formatTime(app, box.adapter.getItem(0).date, TimeZone.getDefault()), ((TextView) row(box, 0, R.id.conversationtime)).getText());
        assertEquals(DateHelper.formatDate(app, box.adapter.getItem(1).date, TimeZone.getDefault()), ((TextView) row(box, 1, R.id.conversationtime)).getText());
        // Row 1 has an avatar URL loaded by its controller, while row 0 has none and falls back to
        // the light default avatar drawable.
        assertTrue(((SimpleDraweeView) row(box, 1, R.id.usericon)).getController().toString().contains("/avatar/alice.png"));
        assertEquals(R.drawable.default_avatar_light, shadowOf(((SimpleDraweeView) row(box, 0, R.id.usericon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theInboxPagesRefreshesAndATapOpensTheConversation() throws Exception {
        signInAs("alice", "1");
        ForumHandler server = new ForumHandler(this.server.state);
        // The 25 added conversations join the two already held, giving 27: a first page of 20 and
        // a second of 7.
        for (int i = 0; i < 25; i++) {
            server.newConversation("2", "alice", "Question " + i, "Hello");
        }
        ForumConversationBoxActivity inbox = openInbox();
        final ForumConversationBoxFragment box = inbox.fragment;
        assertEquals(20, box.adapter.getCount());

        // With a keyboard, Down from the last row stays on it, as the loading row is no item, and
        // Enter opens that row's conversation.
        List<Runnable> held = holdTasks();
        box.listView.requestFocus();
        // List position 20 is the last loaded item, item 19, since position 0 is the header.
        // Selecting it starts the next page's load, which the held tasks keep pending, so the key
        // presses below act on the first 20 rows only.
        box.listView.setSelection(20);
        waitFor(() -> !held.isEmpty());
        press(inbox, KeyEvent.KEYCODE_DPAD_DOWN);
        press(inbox, KeyEvent.KEYCODE_ENTER);
        assertEquals(module.url + "/conversation/" + box.adapter.getItem(19).conversationId, shadowOf(app).getNextStartedActivity().getDataString());
        // Once released, the pending load adds the second page, and scrolling stops when no pages
        // remain: 20 + 7 = 27, with the loading footer removed.
        release(held);
        scrollToEnd(box.listView, () -> !box.hasMore && finished(box.loadTask));
        assertEquals(27, box.adapter.getCount());
        assertEquals(0, box.listView.getFooterViewsCount());

        // The 28th conversation appears only through a refresh. The refresh reloads from page 0,
        // so the list first drops back to 20 rows with the footer restored, and paging then
        // reaches 20 + 8 = 28.
        server.newConversation("2", "alice", "One more", "Hello");
        shadowOf(inbox).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> finished(box.loadTask) && box.adapter.getCount() == 20);
        assertEquals(0, box.pageIndex);
        assertEquals(1, box.listView.getFooterViewsCount());
        scrollToEnd(box.listView, () -> !box.hasMore && finished(box.loadTask));
        assertEquals(28, box.adapter.getCount());

        // List position 1 is adapter item 0 because position 0 is the header; the tap must start a
        // view intent for that conversation's URL.
        box.listView.performItemClick(null, 1, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(module.url + "/conversation/" + box.adapter.getItem(0).conversationId, page.getDataString());

        // Up from the first row stays on it too, as the header is no item.
        box.listView.setSelection(1);
        // The selection is applied asynchronously, so the key presses wait until row 1 is really
        // selected.
        waitFor(() -> box.listView.getSelectedItemPosition() == 1);
        press(inbox, KeyEvent.KEYCODE_DPAD_UP);
        press(inbox, KeyEvent.KEYCODE_ENTER);
        assertEquals(page.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
