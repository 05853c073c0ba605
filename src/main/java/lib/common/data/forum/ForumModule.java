package lib.common.data.forum;

import java.util.List;
import java.util.Map;

/**
 * One forum from the app's settings, with what ForumManager has learned of it: the server's config,
 * the signed-in user, its forums and the subscription cache.
 */
public class ForumModule {
    public long id;
    public String name;
    /**
     * The forum's site address; the API lives under it.
     */
    public String url;

    public Map<String, Object> config;
    public Map<String, Object> userInfo;
    public List<Forum> forums;
    public List<Forum> subscribedForums;
    public List<Topic> subscribedTopics;

    /**
     * The signed-in user, or null for a guest.
     */
    public String userName;
    public String userId;

    public boolean isLoggedIn() {
        return userId != null && userId.length() > 0;
    }

    public boolean canGuestSearch() {
        return config != null && Boolean.TRUE.equals(config.get("guest_search"));
    }

    public boolean isUnreadSupported() {
        return config != null && Boolean.TRUE.equals(config.get("unread_supported"));
    }
}
