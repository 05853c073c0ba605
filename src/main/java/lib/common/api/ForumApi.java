/*
 * Sends each forum request as the XML-RPC method "forum.<name>" and turns the struct answers into
 * the app's Forum, Topic and Conversation objects. Reads the app cannot do without go through
 * require, which throws XmlRpcException unless the answer's "result" is Boolean.TRUE. Writes and
 * some reads go through call instead and report success in a result object built by action,
 * topicList or the conversation parse. Most requests send userId() first, so the server answers
 * for the signed-in user or a guest. String arguments pass through text, which turns null into "".
 */
package lib.common.api;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.common.data.forum.Conversation;
import lib.common.data.forum.ConversationList;
import lib.common.data.forum.Forum;
import lib.common.data.forum.ForumModule;
import lib.common.data.forum.Topic;

/**
 * The forum's remote API for one ForumModule, over XML-RPC at the module's URL + "/xmlrpc". The
 * calling user is the module's signed-in user, or a guest ("").
 */
public class ForumApi {

    /**
     * Result of getConversations: success and message come from result and result_text; data is
     * filled only on success.
     */
    public static class ApiResponse<T> {
        public boolean success;
        public String message;
        public T data;
    }

    /**
     * Result of the user topic and reply lists; data stays null when the server refuses.
     */
    public static class TopicListResult {
        public boolean success;
        public String errorMessage;
        public List<Topic> data;
    }

    /**
     * Result of login and writes; a refusal is reported here rather than thrown.
     */
    public static class ActionResult {
        public boolean success;
        public String errorMessage;
        /**
         * The id the server gives back: the signed-in user's, the new topic's or conversation's.
         */
        public String id;
    }

    /**
     * Fixed at construction, but userId() reads its sign-in state at each request, so a later
     * sign-in takes effect without a new ForumApi.
     */
    public final ForumModule module;
    public final XmlRpcClient client = new XmlRpcClient();

    public ForumApi(ForumModule module) throws MalformedURLException {
        this.module = module;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        // new URL throws MalformedURLException for an address with no known scheme, and the
        // constructor passes it on.
        config.setServerURL(new URL(module.url + "/xmlrpc"));
        // Timeouts are in milliseconds: 10 s to connect, 30 s to wait for the reply.
        config.setConnectionTimeout(10000);
        config.setReplyTimeout(30000);
        client.setConfig(config);
    }

    /**
     * A topic's page on the forum's site.
     */
    public static String getTopicUrl(ForumModule module, String topicId, String title, String forumId, boolean isAnnouncement) {
        // E.g. forumId "3" and topicId "42", not an announcement, gives url + "/forum/3/topic/42";
        // title is not used.
        return module.url + "/forum/" + forumId + (isAnnouncement ? "/announcement/" : "/topic/") + topicId;
    }

    /**
     * A conversation's page on the forum's site.
     */
    public static String getConversationUrl(ForumModule module, String conversationId) {
        return module.url + "/conversation/" + conversationId;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String method, Object... params) throws XmlRpcException {
        // The cast assumes every forum method answers with a struct; any other answer throws
        // ClassCastException.
        return (Map<String, Object>) client.execute("forum." + method, params);
    }

    /**
     * The answer of a call that must succeed; a refusal throws with the server's message.
     */
    public Map<String, Object> require(String method, Object... params) throws XmlRpcException {
        Map<String, Object> answer = call(method, params);
        // Boolean.TRUE.equals treats a missing or non-boolean result as a refusal; a null
        // result_text gives an exception with no message.
        if (!Boolean.TRUE.equals(answer.get("result"))) {
            throw new XmlRpcException((String) answer.get("result_text"));
        }
        return answer;
    }

    public String userId() {
        // A guest is sent "" rather than null.
        return module.isLoggedIn() ? module.userId : "";
    }

    public static String text(String value) {
        return value == null ? "" : value;
    }

    public Map<String, Object> getConfig() throws XmlRpcException {
        return require("getConfig");
    }

    public ActionResult login(String name, String password) throws XmlRpcException {
        // Goes through call, not require, so a wrong name or password comes back as success false
        // with the server's text; id is user_id.
        return action(call("login", text(name), text(password)), "user_id");
    }

    public Map<String, Object> getUserInfo() throws XmlRpcException {
        return require("getUserInfo", userId());
    }

    public List<Forum> getForums() throws XmlRpcException {
        return forums(require("getForums", userId()));
    }

    public List<Forum> getSubscribedForums() throws XmlRpcException {
        return forums(require("getSubscribedForums", userId()));
    }

    public List<Topic> getTopics(String forumId, int start, int limit, String mode) throws XmlRpcException {
        return topics(require("getTopics", userId(), text(forumId), start, limit, text(mode)));
    }

    public List<Topic> getSubscribedTopics(int start, int limit) throws XmlRpcException {
        return topics(require("getSubscribedTopics", userId(), start, limit));
    }

    public List<Topic> getParticipatedTopics(String userName, String userId, int start, int limit) throws XmlRpcException {
        return topics(require("getParticipatedTopics", text(userName), text(userId), start, limit));
    }

    public List<Topic> getUnreadTopics(int start, int limit) throws XmlRpcException {
        return topics(require("getUnreadTopics", userId(), start, limit));
    }

    public List<Topic> getLatestTopics(int start, int limit) throws XmlRpcException {
        return topics(require("getLatestTopics", userId(), start, limit));
    }

    public List<Topic> searchTopics(String query, int start, int limit) throws XmlRpcException {
        return topics(require("searchTopics", userId(), text(query), start, limit));
    }

    public TopicListResult getUserTopics(String userName, String userId) throws XmlRpcException {
        return topicList(call("getUserTopics", text(userName), text(userId)));
    }

    public TopicListResult getUserReplies(String userName, String userId) throws XmlRpcException {
        return topicList(call("getUserReplies", text(userName), text(userId)));
    }

    public ActionResult subscribeTopic(String topicId) throws XmlRpcException {
        // No id key is given, so id stays null.
        return action(call("subscribeTopic", userId(), text(topicId)), null);
    }

    public ActionResult unsubscribeTopic(String topicId) throws XmlRpcException {
        return action(call("unsubscribeTopic", userId(), text(topicId)), null);
    }

    public ActionResult newTopic(String forumId, String subject, String body) throws XmlRpcException {
        return action(call("newTopic", userId(), text(forumId), text(subject), text(body)), "topic_id");
    }

    public ActionResult newConversation(String recipient, String subject, String body) throws XmlRpcException {
        return action(call("newConversation", userId(), text(recipient), text(subject), text(body)), "conv_id");
    }

    @SuppressWarnings("unchecked")
    public ApiResponse<ConversationList> getConversations(int start, int limit) throws XmlRpcException {
        Map<String, Object> answer = call("getConversations", userId(), start, limit);
        ApiResponse<ConversationList> response = new ApiResponse<ConversationList>();
        response.success = Boolean.TRUE.equals(answer.get("result"));
        response.message = (String) answer.get("result_text");
        if (response.success) {
            response.data = new ConversationList();
            // total is unboxed from Integer, so an answer without it throws NullPointerException.
            response.data.totalCount = (Integer) answer.get("total");
            // Every conversation on this page is given the same participants map.
            HashMap<String, Object> participants = (HashMap<String, Object>) answer.get("participants");
            // XML-RPC arrays arrive as Object[]; each element must be a struct.
            for (Object o : (Object[]) answer.get("conversations")) {
                Map<String, Object> c = (Map<String, Object>) o;
                Conversation conversation = new Conversation();
                conversation.conversationId = (String) c.get("conv_id");
                conversation.title = (String) c.get("title");
                conversation.authorName = (String) c.get("author_name");
                conversation.date = (Date) c.get("last_time");
                conversation.userInfo = participants;
                response.data.conversations.add(conversation);
            }
        }
        return response;
    }

    /**
     * Copies result and result_text, plus the value at idKey when one is given; unlike require it
     * never throws on a refusal.
     */
    public static ActionResult action(Map<String, Object> answer, String idKey) {
        ActionResult result = new ActionResult();
        result.success = Boolean.TRUE.equals(answer.get("result"));
        result.errorMessage = (String) answer.get("result_text");
        if (idKey != null) {
            result.id = (String) answer.get(idKey);
        }
        return result;
    }

    public static TopicListResult topicList(Map<String, Object> answer) {
        TopicListResult result = new TopicListResult();
        result.success = Boolean.TRUE.equals(answer.get("result"));
        result.errorMessage = (String) answer.get("result_text");
        // Topics are parsed only on success, since a refused answer may carry no topics array.
        if (result.success) {
            result.data = topics(answer);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<Topic> topics(Map<String, Object> answer) {
        List<Topic> topics = new ArrayList<Topic>();
        for (Object o : (Object[]) answer.get("topics")) {
            Map<String, Object> t = (Map<String, Object>) o;
            Topic topic = new Topic();
            topic.id = (String) t.get("topic_id");
            topic.forumId = (String) t.get("forum_id");
            topic.title = (String) t.get("title");
            topic.authorName = (String) t.get("author_name");
            topic.postTime = (Date) t.get("post_time");
            topic.lastReplyTime = (Date) t.get("last_reply_time");
            // The counts are unboxed from Integer, so each struct must carry reply_count,
            // view_count and like_count.
            topic.replyCount = (Integer) t.get("reply_count");
            topic.viewCount = (Integer) t.get("view_count");
            topic.likeCount = (Integer) t.get("like_count");
            topic.shortContent = (String) t.get("short_content");
            topic.iconUrl = (String) t.get("icon_url");
            topic.isSubscribed = Boolean.TRUE.equals(t.get("is_subscribed"));
            topic.isClosed = Boolean.TRUE.equals(t.get("is_closed"));
            topic.isDeleted = Boolean.TRUE.equals(t.get("is_deleted"));
            topic.hasNewPost = Boolean.TRUE.equals(t.get("new_post"));
            topics.add(topic);
        }
        return topics;
    }

    @SuppressWarnings("unchecked")
    public static List<Forum> forums(Map<String, Object> answer) {
        List<Forum> forums = new ArrayList<Forum>();
        // A missing forums array throws NullPointerException when the loop starts.
        for (Object o : (Object[]) answer.get("forums")) {
            Map<String, Object> f = (Map<String, Object>) o;
            Forum forum = new Forum();
            forum.id = (String) f.get("forum_id");
            forum.name = (String) f.get("forum_name");
            forum.parentId = (String) f.get("parent_id");
            forum.isSubOnly = Boolean.TRUE.equals(f.get("sub_only"));
            forum.hasNewPost = Boolean.TRUE.equals(f.get("new_post"));
            forums.add(forum);
        }
        return forums;
    }
}
