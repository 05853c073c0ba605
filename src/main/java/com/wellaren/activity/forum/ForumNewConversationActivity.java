/*
 * Form for a new private conversation: the recipient, subject and message fields become values 0
 * to 2 of send, which passes them to the forum manager for the intent's module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.hollywood.gossip.y.news212411.R;

import lib.common.api.ForumApi;

/**
 * Starts a conversation with another user of the forum.
 */
public class ForumNewConversationActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupForm(R.layout.forum_new_conversation, R.id.send, R.id.recipient, R.id.subject, R.id.message);
    }

    @Override
    public ForumApi.ActionResult send(String... values) throws Exception {
        return appContext.forumManager.newConversation(moduleId, values[0], values[1], values[2]);
    }
}
