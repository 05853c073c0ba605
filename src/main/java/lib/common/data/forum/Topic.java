/*
 * Holds one topic as filled by ForumApi.topics. Only some fields are read from the server's answer
 * there; the rest keep Java defaults (false, 0, null).
 */
package lib.common.data.forum;

import java.util.Date;

public class Topic {
    public String id;
    public String forumId;
    public String title;
    /**
     * isSticky and isAnnouncement are not read by ForumApi.topics, so they stay false after a
     * fetch.
     */
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean isSubscribed;
    public boolean hasNewPost;
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public String authorDisplayName;
    public String postAuthorName;
    public String authorName;
    public Date lastReplyTime;
    public Date postTime;
    public String shortContent;
    public String iconUrl;
    public boolean canDelete;
    public boolean canClose;
    public boolean canStick;
    public boolean canMove;
    public boolean canRename;
    public boolean canMerge;
    public boolean canBan;
}
