/*
 * Robolectric tests of sign-in and posting. A guest who tries to post or start a conversation is
 * sent to sign-in, and sign-in rejects blank and wrong passwords. Once signed in, a new topic or
 * conversation is posted and appears at the head of its list. submit fills and sends a form and
 * waits for it to close or show a toast; started checks which activity was launched; openHelp
 * opens the forum used for posting. The posting screens' results are handed back to the calling
 * activity by hand with receiveResult, after which the tests wait for the list to reload.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Fills the form's fields in order, presses its button and waits for its answer.
     */
    public static void submit(final Activity form, int buttonId, int[] fieldIds, String... values) throws Exception {
        // values is read by the same index as fieldIds, so it needs at least as many entries;
        // extra values are ignored.
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) form.findViewById(fieldIds[i])).setText(values[i]);
        }
        // Resetting first means the wait below ends only on a toast from this press, not one left
        // over from an earlier submit.
        ShadowToast.reset();
        form.findViewById(buttonId).performClick();
        // Success shows as the form finishing, a refusal as a toast.
        waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    public ForumTopicFragment openHelp(MainActivity activity) throws Exception {
        clickRow(browse(activity).listView, "Help");
        return loaded(activity);
    }

    public Intent started(Class<?> activity) {
        // Each call takes the next started intent, so calls must follow the order in which
        // activities were started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aGuestIsSentToSignInByTheButtonAndTheNewItems() throws Exception {
        MainActivity activity = startMain();
        ForumTopicFragment help = openHelp(activity);
        help.fab.performClick();
        // The sign-in intent from the button carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started(ForumSignInActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(activity).clickMenuItem(R.id.menu_new_thread);
        started(ForumSignInActivity.class);

        activity.findViewById(R.id.bottom_inbox).performClick();
        // A guest can still open the inbox, but its new-conversation item also leads to sign-in.
        ForumConversationBoxActivity inbox = Robolectric.buildActivity(ForumConversationBoxActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(inbox).clickMenuItem(R.id.menu_new_conversation);
        started(ForumSignInActivity.class);
    }

    @Test
    public void signInRefusesEmptyAndWrongThenPostsANewTopicThatLeadsTheForum() throws Exception {
        MainActivity activity = startMain();
        final ForumTopicFragment help = openHelp(activity);
        help.fab.performClick();
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started(ForumSignInActivity.class)).setup().get();
        int[] fields = {R.id.user_name, R.id.password};
        // A password of a single space counts as empty and is refused with the empty_field
        // message. A wrong password shows the server's own message and keeps the form open.
        submit(signIn, R.id.sign_in, fields, "alice", " ");
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        submit(signIn, R.id.sign_in, fields, "alice", "wrong");
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        // The right password closes the form, stores user id "1" for the module and marks it
        // signed in.
        submit(signIn, R.id.sign_in, fields, "alice", "alice-pass");
        assertTrue(signIn.isFinishing());
        assertEquals("1", app.credentialStore.getUserId(module));
        assertTrue(module.isLoggedIn());

        // Now signed in, the same button opens the new-topic form for forum "20", the Help forum.
        help.fab.performClick();
        Intent post = started(ForumNewTopicActivity.class);
        assertEquals("20", post.getStringExtra("ARG_FORUM_ID"));
        ForumNewTopicActivity newTopic = Robolectric.buildActivity(ForumNewTopicActivity.class, post).setup().get();
        submit(newTopic, R.id.post, new int[]{R.id.subject, R.id.message}, "Where is the manual?", "I cannot find it.");
        // Result code 1 is the form's success answer. Passed back to the main activity, it makes
        // the Help list reload to five topics with the new one first.
        assertEquals(1, shadowOf(newTopic).getResultCode());
        shadowOf(activity).receiveResult(post, 1, null);
        waitFor(() -> finished(help.loadTask) && help.adapter.getCount() == 5);
        assertEquals("Where is the manual?", help.adapter.getItem(0).title);
    }

    @Test
    public void aNewConversationIsSentAndListed() throws Exception {
        signInAs("alice", "1");
        MainActivity activity = startMain();
        activity.findViewById(R.id.bottom_inbox).performClick();
        final ForumConversationBoxActivity inbox = Robolectric.buildActivity(ForumConversationBoxActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> finished(inbox.fragment.loadTask));
        shadowOf(inbox).clickMenuItem(R.id.menu_new_conversation);
        Intent send = started(ForumNewConversationActivity.class);
        ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, send).setup().get();
        int[] fields = {R.id.recipient, R.id.subject, R.id.message};
        // An unknown recipient is refused with a toast, and the same form is then submitted again
        // with a valid recipient.
        submit(form, R.id.send, fields, "nobody", "Lunch", "Lunch tomorrow?");
        assertEquals("Unknown recipient.", ShadowToast.getTextOfLatestToast());
        submit(form, R.id.send, fields, "bob", "Lunch", "Lunch tomorrow?");
        assertEquals(1, shadowOf(form).getResultCode());
        // After result 1 is passed back to the inbox, its list reloads from two to three
        // conversations with the new one on top.
        shadowOf(inbox).receiveResult(send, 1, null);
        waitFor(() -> finished(inbox.fragment.loadTask) && inbox.fragment.adapter.getCount() == 3);
        assertEquals("Lunch", inbox.fragment.adapter.getItem(0).title);
    }
}
