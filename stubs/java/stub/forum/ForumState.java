// Stand-in forum server for the app's tests and start command, replacing the real forum's XML-RPC API.
// ForumState: the in-memory data (forums, users, topics, subscriptions, read marks, conversations) and its seed.
package stub.forum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumState {
    /** Config flags, answered by getConfig; tests may flip them at any time. */
    public volatile boolean guestSearch = true;
    public volatile boolean unreadSupported = true;

    static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    static class User {
        final String id, name, password, iconUrl;
        User(String id, String name, String password, String iconUrl) {
            this.id = id; this.name = name; this.password = password; this.iconUrl = iconUrl;
        }
    }

    static class Forum {
        final String id, name, parentId;
        final boolean subOnly;
        boolean closed;
        Forum(String id, String name, String parentId, boolean subOnly) {
            this.id = id; this.name = name; this.parentId = parentId; this.subOnly = subOnly;
        }
    }

    static class Post {
        final String authorId, content;
        final long time;
        Post(String authorId, long time, String content) { this.authorId = authorId; this.time = time; this.content = content; }
    }

    static class Topic {
        final String id, forumId, title, mode; // mode: "" regular, "TOP" pinned, "ANN" announcement
        final List<Post> posts = new ArrayList<Post>();
        boolean closed, deleted;
        int views, likes;
        Topic(String id, String forumId, String mode, String title) {
            this.id = id; this.forumId = forumId; this.mode = mode; this.title = title;
        }
        Post first() { return posts.get(0); }
        long lastTime() { return posts.get(posts.size() - 1).time; }
    }

    static class Conversation {
        final String id, title, starterId;
        final Set<String> members = new LinkedHashSet<String>();
        final List<Post> messages = new ArrayList<Post>();
        Conversation(String id, String title, String starterId) { this.id = id; this.title = title; this.starterId = starterId; }
        Post last() { return messages.get(messages.size() - 1); }
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Forum> forums = new LinkedHashMap<String, Forum>(); // display order
    final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    final List<Conversation> conversations = new ArrayList<Conversation>();
    final Map<String, Set<String>> topicSubs = new HashMap<String, Set<String>>(); // user id -> topic ids
    final Map<String, Set<String>> forumSubs = new HashMap<String, Set<String>>(); // user id -> forum ids
    final Map<String, Map<String, Long>> readMarks = new HashMap<String, Map<String, Long>>(); // user -> topic -> time
    private int lastId = 1000;

    String newId() { return String.valueOf(++lastId); }

    User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    static <K, V> Set<V> setFor(Map<K, Set<V>> map, K key) {
        Set<V> set = map.get(key);
        if (set == null) map.put(key, set = new LinkedHashSet<V>());
        return set;
    }

    void markRead(String userId, Topic t, long time) {
        Map<String, Long> marks = readMarks.get(userId);
        if (marks == null) readMarks.put(userId, marks = new HashMap<String, Long>());
        marks.put(t.id, time);
    }

    /** A topic is unread when it has a post newer than the user's read mark (no mark: never read). */
    boolean isUnread(String userId, Topic t) {
        Map<String, Long> marks = readMarks.get(userId);
        Long mark = marks == null ? null : marks.get(t.id);
        return mark == null || t.lastTime() > mark;
    }

    /** True when forum forumId is rootId or lies below it. */
    boolean isUnder(String forumId, String rootId) {
        while (forumId != null && !forumId.equals("-1")) {
            if (forumId.equals(rootId)) return true;
            Forum f = forums.get(forumId);
            forumId = f == null ? null : f.parentId;
        }
        return false;
    }

    Topic addTopic(String forumId, String mode, String title, String authorId, long time, String body) {
        Topic t = new Topic(newId(), forumId, mode, title);
        t.posts.add(new Post(authorId, time, body));
        topics.put(t.id, t);
        return t;
    }

    private Topic seedTopic(String forumId, String mode, String title, String authorId, long time, String body,
                            int replies, int views, int likes) {
        Topic t = addTopic(forumId, mode, title, authorId, time, body);
        String other = authorId.equals("1") ? "2" : "1";
        for (int r = 0; r < replies; r++)
            t.posts.add(new Post(r % 2 == 0 ? other : authorId, time + (r + 1) * 20 * MIN,
                    "Reply " + (r + 1) + " in \"" + title + "\"."));
        t.views = views;
        t.likes = likes;
        return t;
    }

    private Conversation addConversation(String title, String starterId, String otherId) {
        Conversation c = new Conversation(newId(), title, starterId);
        c.members.add(starterId);
        c.members.add(otherId);
        conversations.add(c);
        return c;
    }

    /** Fills the state; times are relative to now. Called once the server's port is known (avatar URL). */
    void seed(int port) {
        long now = System.currentTimeMillis();
        users.put("1", new User("1", "alice", "alice-pass", "http://127.0.0.1:" + port + "/avatar/alice.png"));
        users.put("2", new User("2", "bob", "bob-pass", ""));
        forums.put("10", new Forum("10", "General", "-1", true));
        forums.put("11", new Forum("11", "News", "10", false));
        forums.put("12", new Forum("12", "Off-topic", "10", false));
        forums.put("20", new Forum("20", "Help", "-1", false));

        String[] subjects = {"Weekly digest", "Release notes", "Server maintenance", "New feature", "Community update"};
        List<Topic> news = new ArrayList<Topic>();
        for (int i = 1; i <= 45; i++) { // topic i starts i*5h ago; replies follow 20 min apart, so 1 is newest
            Topic t = seedTopic("11", "", subjects[i % 5] + " #" + i, i % 2 == 1 ? "1" : "2", now - i * 5 * HOUR,
                    "News item " + i + ": " + subjects[i % 5].toLowerCase() + " for this week. This text is long "
                            + "enough that the short content of the topic has to be cut after one hundred characters.",
                    i % 4, i % 7 == 0 ? 0 : i * 13 % 150, i % 3 == 0 ? 0 : i % 6);
            t.deleted = i == 5;
            t.closed = i == 9;
            news.add(t);
        }
        Topic rules = seedTopic("11", "TOP", "Forum rules", "1", now - 30 * DAY, "Be kind. Stay on topic.", 0, 512, 9);
        Topic howTo = seedTopic("11", "TOP", "How to post news", "2", now - 20 * DAY, "Use a clear title.", 1, 230, 4);
        Topic welcome = seedTopic("11", "ANN", "Welcome to the forum", "1", now - 40 * DAY, "Welcome, everyone!", 0, 800, 12);
        Topic downtime = seedTopic("11", "ANN", "Scheduled downtime", "2", now - 10 * DAY, "The server restarts on Sunday.", 0, 95, 0);
        downtime.closed = true;

        Topic books = seedTopic("12", "", "Favourite books", "1", now - 26 * HOUR, "What are you reading right now?", 2, 40, 3);
        seedTopic("12", "", "Weekend plans", "2", now - 50 * HOUR, "Anything fun planned?", 1, 12, 0);
        seedTopic("12", "", "Coffee or tea?", "1", now - 4 * DAY, "The eternal question.", 0, 0, 0);

        Topic login = seedTopic("20", "", "Cannot log in", "2", now - 8 * HOUR, "My password is not accepted.", 1, 33, 1);
        seedTopic("20", "", "How do I change my avatar?", "1", now - 30 * HOUR, "Where is the avatar setting?", 2, 21, 2);
        seedTopic("20", "", "Search does not find my post", "2", now - 3 * DAY, "Searching for my title finds nothing.", 0, 7, 0);
        seedTopic("20", "", "App crashes on start", "1", now - 6 * DAY, "It closes right after the splash screen.", 3, 64, 5);

        setFor(topicSubs, "1").add(news.get(0).id);
        setFor(topicSubs, "1").add(news.get(1).id);
        setFor(topicSubs, "1").add(login.id);
        setFor(forumSubs, "1").add("20");
        setFor(topicSubs, "2").add(books.id);

        // alice has read news 1..30 (those with 3 replies only up to the first post, so they are unread again),
        // the pinned topics, the announcements and "Favourite books"; bob has read nothing.
        for (int i = 1; i <= 30; i++) {
            Topic t = news.get(i - 1);
            markRead("1", t, i % 4 == 3 ? t.first().time : t.lastTime());
        }
        for (Topic t : new Topic[] {rules, howTo, welcome, downtime, books}) markRead("1", t, t.lastTime());

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long recent = Math.max(now - 2 * HOUR, day.getTimeInMillis());
        Conversation meetup = addConversation("Meetup next week", "2", "1");
        meetup.messages.add(new Post("2", recent - HOUR, "Are you coming to the meetup next week?"));
        meetup.messages.add(new Post("1", recent, "Yes, see you there!"));
        Conversation draft = addConversation("Draft for the release notes", "1", "2");
        draft.messages.add(new Post("1", now - 3 * DAY, "Could you review my draft for the release notes?"));
        draft.messages.add(new Post("2", now - 3 * DAY + HOUR, "Looks good to me."));
    }
}
