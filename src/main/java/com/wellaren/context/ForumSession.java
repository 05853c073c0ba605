package com.wellaren.context;

import lib.common.data.forum.Conversation;
import lib.common.data.forum.ForumListItem;

/**
 * What the user last picked, for the screen that opens it.
 */
public class ForumSession {
    public ForumListItem selectedTopic;
    public Conversation selectedConversation;
}
