/*
 * Sign-in form with name and password fields. On success, send is still off the main thread when
 * it stores the name and returned id, makes the module active, applies the sign-in and reloads
 * user info. All of this happens before the result reaches the form.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.hollywood.gossip.y.news212411.R;

import lib.common.api.ForumApi;
import lib.common.data.forum.ForumModule;

/**
 * Signs a user in to a forum module; the name and id are kept for later starts.
 */
public class ForumSignInActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupForm(R.layout.forum_sign_in, R.id.sign_in, R.id.user_name, R.id.password);
    }

    @Override
    public ForumApi.ActionResult send(String... values) throws Exception {
        ForumApi.ActionResult result = appContext.forumManager.login(moduleId, values[0], values[1]);
        // If a step after a successful login throws, ForumFormActivity logs the exception and
        // shows the generic error, though the credentials may already be saved.
        if (result.success) {
            ForumModule module = appContext.forumManager.getForumModule(moduleId);
            appContext.credentialStore.save(module, values[0], result.id);
            // signIn writes to the active module and loadUserInfo checks isLoggedIn on the module,
            // so setActiveModule and signIn must come first.
            appContext.moduleManager.setActiveModule(moduleId);
            appContext.forumManager.signIn(values[0], result.id);
            appContext.forumManager.loadUserInfo(moduleId);
        }
        return result;
    }
}
