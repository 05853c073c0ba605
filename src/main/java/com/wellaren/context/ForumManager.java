/*
 * Facade the screens use over ForumApi. Each call looks up the module by id, builds a fresh
 * ForumApi for it and forwards the call, turning page and pageSize into a start offset. Server
 * data is cached on the ForumModule objects shared with ModuleManager. The forum list is fetched
 * once, and subscribed topics stay until cleared or until a new sign-in. signIn and isSignedIn act
 * on the active module, so callers must set it first.
 */
package com.wellaren.context;

import org.apache.xmlrpc.XmlRpcException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.common.api.ForumApi;
import lib.common.data.forum.ConversationList;
import lib.common.data.forum.Forum;
import lib.common.data.forum.ForumModule;
import lib.common.data.forum.Topic;

/**
 * Every forum call the screens make, through each module's ForumApi. What the server says of a
 * module (config, user info, forums, subscriptions) is kept in its ForumModule. Lists are paged
 * by page (0 first) and pageSize.
 */
public class ForumManager {
    public final ModuleManager moduleManager;

    public ForumManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * Returns null for an unknown id; most methods here dereference the result, so an unknown id
     * ends in a NullPointerException.
     */
    public ForumModule getForumModule(long moduleId) {
        return moduleManager.getModule(moduleId);
    }

    public ForumApi getApi(long moduleId) throws MalformedURLException {
        // A new ForumApi is built per call; its constructor is the only step here that declares
        // MalformedURLException.
        return new ForumApi(getForumModule(moduleId));
    }

    public Forum getForum(long moduleId, String forumId) {
        // Null until loadForums has run; after that a linear search by id, returning null when no
        // forum matches.
        List<Forum> forums = getForumModule(moduleId).forums;
        if (forums != null) {
            for (Forum forum : forums) {
                if (forum.id.equals(forumId)) {
                    return forum;
                }
            }
        }
        return null;
    }

    public void loadConfig(long moduleId) throws MalformedURLException, XmlRpcException {
        getForumModule(moduleId).config = getApi(moduleId).getConfig();
    }

    /**
     * Loads the module's forums once.
     */
    public List<Forum> loadForums(long moduleId) throws MalformedURLException, XmlRpcException {
        ForumModule module = getForumModule(moduleId);
        // Cached on the module after the first fetch; a failed fetch throws and leaves the list
        // null, so the next call tries again.
        if (module.forums == null) {
            module.forums = getApi(moduleId).getForums();
        }
        return module.forums;
    }

    /**
     * Whether a user is signed in to the active module.
     */
    public boolean isSignedIn() {
        // Uses activeModule rather than a module id, so it reflects whichever module
        // setActiveModule chose last.
        return moduleManager.activeModule.isLoggedIn();
    }

    /**
     * Makes the given user the active module's user; null or empty values leave a guest. The
     * user's subscriptions are fetched again.
     */
    public void signIn(String userName, String userId) {
        ForumModule module = moduleManager.activeModule;
        module.userName = userName;
        module.userId = userId;
        // Clearing both lists makes the next subscribed-topics read and subscribed-forums load
        // fetch again for the new user.
        module.subscribedTopics = null;
        module.subscribedForums = null;
    }

    /**
     * Checks a name and password with the server; the result's id is the user's.
     */
    public ForumApi.ActionResult login(long moduleId, String userName, String password) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).login(userName, password);
    }

    /**
     * The signed-in user's info from the server; a guest's is empty.
     */
    public void loadUserInfo(long moduleId) throws MalformedURLException, XmlRpcException {
        ForumModule module = getForumModule(moduleId);
        // A guest gets an empty map and no server call, so userInfo is non-null once this returns.
        module.userInfo = module.isLoggedIn() ? getApi(moduleId).getUserInfo() : new HashMap<String, Object>();
    }

    public List<Topic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws MalformedURLException, XmlRpcException {
        // page becomes a start offset: page 2 with pageSize 20 asks for 20 items from start 40.
        return getApi(moduleId).getTopics(forumId, page * pageSize, pageSize, mode);
    }

    /**
     * The user's subscribed topics are fetched once and then paged from the module's copy until
     * clearSubscribedTopics.
     */
    public List<Topic> getSubscribedTopics(long moduleId, int page, int pageSize) throws MalformedURLException, XmlRpcException {
        ForumModule module = getForumModule(moduleId);
        if (module.subscribedTopics == null) {
            // Fetched once in full (start 0, count Integer.MAX_VALUE) and then paged locally.
            module.subscribedTopics = getApi(moduleId).getSubscribedTopics(0, Integer.MAX_VALUE);
        }
        List<Topic> all = module.subscribedTopics;
        // Clamping keeps subList in range: with 45 topics and pageSize 20, page 2 gives items 40
        // to 44 and page 3 gives an empty list.
        int start = Math.min(page * pageSize, all.size());
        // The page is copied, so callers can change the returned list without touching the cache.
        return new ArrayList<Topic>(all.subList(start, Math.min(start + pageSize, all.size())));
    }

    public void clearSubscribedTopics(long moduleId) {
        getForumModule(moduleId).subscribedTopics = null;
    }

    public void loadSubscribedForums(long moduleId) throws MalformedURLException, XmlRpcException {
        getForumModule(moduleId).subscribedForums = getApi(moduleId).getSubscribedForums();
    }

    public List<Forum> getSubscribedForums(long moduleId) {
        // Null until loadSubscribedForums has run since the last signIn.
        return getForumModule(moduleId).subscribedForums;
    }

    public List<Topic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).getParticipatedTopics(userName, userId, page * pageSize, pageSize);
    }

    public List<Topic> getUnreadTopics(long moduleId, int page, int pageSize) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).getUnreadTopics(page * pageSize, pageSize);
    }

    public List<Topic> getTimelineTopics(long moduleId, int page, int pageSize) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).getLatestTopics(page * pageSize, pageSize);
    }

    public ForumApi.TopicListResult getTopicsStartedBy(long moduleId, String userName, String userId) throws MalformedURLException, XmlRpcException {
        // Not paged: the user's topics come back in one TopicListResult.
        return getApi(moduleId).getUserTopics(userName, userId);
    }

    public ForumApi.TopicListResult getTopicsRepliedBy(long moduleId, String userName, String userId) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).getUserReplies(userName, userId);
    }

    public List<Topic> searchTopics(long moduleId, int page, int pageSize, String query) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).searchTopics(query, page * pageSize, pageSize);
    }

    public ForumApi.ActionResult subscribeTopic(long moduleId, String topicId) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).subscribeTopic(topicId);
    }

    public ForumApi.ActionResult unsubscribeTopic(long moduleId, String topicId) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).unsubscribeTopic(topicId);
    }

    public ForumApi.ActionResult newTopic(long moduleId, String forumId, String subject, String message) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).newTopic(forumId, subject, message);
    }

    public ForumApi.ActionResult newConversation(long moduleId, String recipient, String subject, String message) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).newConversation(recipient, subject, message);
    }

    public ForumApi.ApiResponse<ConversationList> getConversations(long moduleId, int page, int pageSize) throws MalformedURLException, XmlRpcException {
        return getApi(moduleId).getConversations(page * pageSize, pageSize);
    }
}
