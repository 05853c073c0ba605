/*
 * Form for a new topic with subject and message fields; send adds the forum id from the
 * ARG_FORUM_ID extra and posts through the forum manager.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.hollywood.gossip.y.news212411.R;

import lib.common.api.ForumApi;

/**
 * Posts a new topic to the forum ARG_FORUM_ID.
 */
public class ForumNewTopicActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupForm(R.layout.forum_new_topic, R.id.post, R.id.subject, R.id.message);
    }

    @Override
    public ForumApi.ActionResult send(String... values) throws Exception {
        // The forum id comes from the intent on each send, not from a field, so the blank check in
        // submit does not cover it.
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[0], values[1]);
    }
}
