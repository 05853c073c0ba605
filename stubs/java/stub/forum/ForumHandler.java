// Stand-in forum server for the app's tests and start command, replacing the real forum's XML-RPC API.
// ForumHandler: the XML-RPC methods of handler "forum" (forum.getConfig, forum.login, ...), answered from ForumState.
package stub.forum;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stub.forum.ForumState.Conversation;
import stub.forum.ForumState.Forum;
import stub.forum.ForumState.Post;
import stub.forum.ForumState.Topic;
import stub.forum.ForumState.User;

/** Every public method is an XML-RPC method; all of them lock the shared state. */
public class ForumHandler {
    private static final String SIGN_IN = "Please sign in.";
    private static final Comparator<Topic> NEWEST = new Comparator<Topic>() {
        public int compare(Topic a, Topic b) {
            int c = Long.compare(b.lastTime(), a.lastTime());
            return c != 0 ? c : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
        }
    };
    private static final Comparator<Conversation> NEWEST_CONV = new Comparator<Conversation>() {
        public int compare(Conversation a, Conversation b) { return Long.compare(b.last().time, a.last().time); }
    };

    private final ForumState s;

    public ForumHandler(ForumState state) { this.s = state; }

    // ---- helpers ----

    private static Map<String, Object> ok() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("result", Boolean.TRUE);
        return m;
    }

    private static Map<String, Object> okText() {
        Map<String, Object> m = ok();
        m.put("result_text", "");
        return m;
    }

    private static Map<String, Object> refuse(String text) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("result", Boolean.FALSE);
        m.put("result_text", text);
        return m;
    }

    private static String cut(String text) { return text.length() <= 100 ? text : text.substring(0, 100); }

    /** The signed-in caller, or null for a guest ("") or an unknown id. */
    private User caller(String userId) { return s.users.get(userId); }

    /** User by id when userId is not "", else by name; null when not found. */
    private User lookup(String userName, String userId) {
        return userId.isEmpty() ? s.userByName(userName) : s.users.get(userId);
    }

    private Map<String, Object> topic(Topic t, User u) {
        User author = s.users.get(t.first().authorId);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("topic_id", t.id);
        m.put("forum_id", t.forumId);
        m.put("title", t.title);
        m.put("author_name", author.name);
        m.put("post_time", new Date(t.first().time));
        m.put("last_reply_time", new Date(t.lastTime()));
        m.put("reply_count", t.posts.size() - 1);
        m.put("view_count", t.views);
        m.put("like_count", t.likes);
        m.put("short_content", cut(t.first().content));
        m.put("icon_url", author.iconUrl);
        m.put("is_subscribed", u != null && ForumState.setFor(s.topicSubs, u.id).contains(t.id));
        m.put("is_closed", t.closed);
        m.put("is_deleted", t.deleted);
        m.put("new_post", u != null && s.isUnread(u.id, t));
        return m;
    }

    private Map<String, Object> forum(Forum f, User u) {
        boolean unread = false;
        for (Topic t : s.topics.values()) {
            if (t.deleted || !s.isUnder(t.forumId, f.id)) continue;
            unread |= u != null && s.isUnread(u.id, t);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("forum_id", f.id);
        m.put("forum_name", f.name);
        m.put("parent_id", f.parentId);
        m.put("sub_only", f.subOnly);
        m.put("new_post", unread);
        return m;
    }

    private static <T> List<T> slice(List<T> list, int start, int limit) {
        int from = Math.min(Math.max(start, 0), list.size());
        int to = Math.min(from + Math.max(limit, 0), list.size());
        return list.subList(from, to);
    }

    /** {result, total, topics} for one page of the list, newest activity first. */
    private Map<String, Object> page(List<Topic> list, User u, int start, int limit) {
        Map<String, Object> m = ok();
        m.put("total", list.size());
        m.put("topics", topics(list, u, start, limit));
        return m;
    }

    private Object[] topics(List<Topic> list, User u, int start, int limit) {
        Collections.sort(list, NEWEST);
        List<Object> out = new ArrayList<Object>();
        for (Topic t : slice(list, start, limit)) out.add(topic(t, u));
        return out.toArray();
    }

    /** Topics (not deleted) with a post by the user: as first post when starter, else among the replies. */
    private List<Topic> byUser(User u, boolean started, boolean replied) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : s.topics.values()) {
            if (t.deleted) continue;
            boolean hit = started && t.first().authorId.equals(u.id);
            for (int i = 1; i < t.posts.size() && replied && !hit; i++) hit = t.posts.get(i).authorId.equals(u.id);
            if (hit) list.add(t);
        }
        return list;
    }

    // ---- XML-RPC methods ----

    public Map<String, Object> getConfig() {
        synchronized (s) {
            Map<String, Object> m = ok();
            m.put("guest_search", s.guestSearch);
            m.put("unread_supported", s.unreadSupported);
            return m;
        }
    }

    public Map<String, Object> login(String name, String password) {
        synchronized (s) {
            User u = s.userByName(name);
            if (u == null || !u.password.equals(password)) return refuse("Wrong user name or password.");
            Map<String, Object> m = okText();
            m.put("user_id", u.id);
            m.put("user_name", u.name);
            return m;
        }
    }

    public Map<String, Object> getUserInfo(String userId) {
        synchronized (s) {
            User u = s.users.get(userId);
            if (u == null) return refuse("User not found.");
            Map<String, Object> m = ok();
            m.put("user_id", u.id);
            m.put("user_name", u.name);
            m.put("icon_url", u.iconUrl);
            return m;
        }
    }

    public Map<String, Object> getForums(String userId) {
        synchronized (s) {
            User u = caller(userId);
            List<Object> out = new ArrayList<Object>();
            for (Forum f : s.forums.values()) out.add(forum(f, u));
            Map<String, Object> m = ok();
            m.put("forums", out.toArray());
            return m;
        }
    }

    public Map<String, Object> getTopics(String userId, String forumId, int start, int limit, String mode) {
        synchronized (s) {
            if (!s.forums.containsKey(forumId)) return refuse("Unknown forum.");
            if (!mode.equals("") && !mode.equals("TOP") && !mode.equals("ANN")) return refuse("Unknown mode.");
            List<Topic> list = new ArrayList<Topic>();
            for (Topic t : s.topics.values()) if (t.forumId.equals(forumId) && t.mode.equals(mode)) list.add(t);
            return page(list, caller(userId), start, limit);
        }
    }

    public Map<String, Object> getSubscribedTopics(String userId, int start, int limit) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            List<Topic> list = new ArrayList<Topic>();
            for (String id : ForumState.setFor(s.topicSubs, u.id)) if (!s.topics.get(id).deleted) list.add(s.topics.get(id));
            return page(list, u, start, limit);
        }
    }

    public Map<String, Object> getSubscribedForums(String userId) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            List<Object> out = new ArrayList<Object>();
            Set<String> subs = ForumState.setFor(s.forumSubs, u.id);
            for (Forum f : s.forums.values()) if (subs.contains(f.id)) out.add(forum(f, u));
            Map<String, Object> m = ok();
            m.put("forums", out.toArray());
            return m;
        }
    }

    public Map<String, Object> getParticipatedTopics(String userName, String userId, int start, int limit) {
        synchronized (s) {
            User who = lookup(userName, userId);
            if (who == null) return refuse("User not found.");
            return page(byUser(who, true, true), caller(userId), start, limit);
        }
    }

    public Map<String, Object> getUnreadTopics(String userId, int start, int limit) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            List<Topic> list = new ArrayList<Topic>();
            for (Topic t : s.topics.values()) if (!t.deleted && s.isUnread(u.id, t)) list.add(t);
            return page(list, u, start, limit);
        }
    }

    public Map<String, Object> getLatestTopics(String userId, int start, int limit) {
        synchronized (s) {
            List<Topic> list = new ArrayList<Topic>();
            for (Topic t : s.topics.values()) if (!t.deleted) list.add(t);
            return page(list, caller(userId), start, limit);
        }
    }

    public Map<String, Object> getUserTopics(String userName, String userId) {
        return userTopics(userName, userId, true);
    }

    public Map<String, Object> getUserReplies(String userName, String userId) {
        return userTopics(userName, userId, false);
    }

    /** Topics the user started (started) or replied to (!started), newest first, at most 50. */
    private Map<String, Object> userTopics(String userName, String userId, boolean started) {
        synchronized (s) {
            User who = lookup(userName, userId);
            if (who == null) return refuse("User not found.");
            Map<String, Object> m = okText();
            m.put("topics", topics(byUser(who, started, !started), caller(userId), 0, 50));
            return m;
        }
    }

    public Map<String, Object> searchTopics(String userId, String query, int start, int limit) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null && !s.guestSearch) return refuse("Please sign in to search.");
            String q = query.toLowerCase(Locale.ROOT);
            List<Topic> list = new ArrayList<Topic>();
            for (Topic t : s.topics.values()) {
                if (t.deleted) continue;
                boolean hit = t.title.toLowerCase(Locale.ROOT).contains(q);
                for (int i = 0; i < t.posts.size() && !hit; i++) hit = t.posts.get(i).content.toLowerCase(Locale.ROOT).contains(q);
                if (hit) list.add(t);
            }
            return page(list, u, start, limit);
        }
    }

    public Map<String, Object> subscribeTopic(String userId, String topicId) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            if (!s.topics.containsKey(topicId)) return refuse("Unknown topic.");
            ForumState.setFor(s.topicSubs, u.id).add(topicId);
            return okText();
        }
    }

    public Map<String, Object> unsubscribeTopic(String userId, String topicId) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            if (!s.topics.containsKey(topicId)) return refuse("Unknown topic.");
            ForumState.setFor(s.topicSubs, u.id).remove(topicId);
            return okText();
        }
    }

    public Map<String, Object> newTopic(String userId, String forumId, String subject, String body) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            Forum f = s.forums.get(forumId);
            if (f == null) return refuse("Unknown forum.");
            if (f.subOnly) return refuse("This forum is a category; topics cannot be posted here.");
            if (f.closed) return refuse("This forum is closed.");
            if (subject.trim().isEmpty() || body.trim().isEmpty()) return refuse("Subject and message must not be empty.");
            Topic t = s.addTopic(forumId, "", subject.trim(), u.id, System.currentTimeMillis(), body);
            s.markRead(u.id, t, t.lastTime());
            Map<String, Object> m = okText();
            m.put("topic_id", t.id);
            return m;
        }
    }

    public Map<String, Object> getConversations(String userId, int start, int limit) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            List<Conversation> mine = new ArrayList<Conversation>();
            for (Conversation c : s.conversations) if (c.members.contains(u.id)) mine.add(c);
            Collections.sort(mine, NEWEST_CONV);
            List<Object> out = new ArrayList<Object>();
            Map<String, Object> participants = new HashMap<String, Object>();
            for (Conversation c : slice(mine, start, limit)) {
                User starter = s.users.get(c.starterId);
                Post last = c.last();
                Map<String, Object> cm = new HashMap<String, Object>();
                cm.put("conv_id", c.id);
                cm.put("title", c.title);
                cm.put("author_name", starter.name);
                cm.put("last_time", new Date(last.time));
                cm.put("short_content", cut(last.content));
                out.add(cm);
                Map<String, Object> p = new HashMap<String, Object>();
                p.put("username", starter.name.getBytes(Charset.forName("UTF-8")));
                p.put("icon_url", starter.iconUrl);
                participants.put(starter.name, p);
            }
            Map<String, Object> m = okText();
            m.put("total", mine.size());
            m.put("conversations", out.toArray());
            m.put("participants", participants);
            return m;
        }
    }

    public Map<String, Object> newConversation(String userId, String recipientName, String subject, String body) {
        synchronized (s) {
            User u = caller(userId);
            if (u == null) return refuse(SIGN_IN);
            User to = s.userByName(recipientName);
            if (to == null) return refuse("Unknown recipient.");
            Conversation c = new Conversation(s.newId(), subject, u.id);
            c.members.add(u.id);
            c.members.add(to.id);
            c.messages.add(new Post(u.id, System.currentTimeMillis(), body));
            s.conversations.add(c);
            Map<String, Object> m = okText();
            m.put("conv_id", c.id);
            return m;
        }
    }
}
