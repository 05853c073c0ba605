/*
 * Hosts the conversation box fragment for the module id in its intent, adding it once and finding
 * it by tag after a recreation. The activity passes the new-conversation result on to the fragment
 * and turns a selected conversation into a view intent for its web page. The up button just
 * finishes.
 */
package com.wellaren.activity.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;

import lib.common.api.ForumApi;

/**
 * Hosts the conversation box of one forum module.
 */
public class ForumConversationBoxActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    public ForumConversationBoxFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        // The tag lookup avoids a duplicate fragment when the activity is recreated.
        fragment = (ForumConversationBoxFragment) getSupportFragmentManager().findFragmentByTag("ForumConversationBoxFragment");
        if (fragment == null) {
            fragment = new ForumConversationBoxFragment();
            Bundle args = new Bundle();
            // A missing extra gives 0, which finds a module only if one in the settings has id 0.
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "ForumConversationBoxFragment").commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The fragment starts the new-conversation screen through this activity, so its result
     * (request 8) is passed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to super.
        if (requestCode == 8) {
            // fragment is always set by onCreate, whether it was found or newly created.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // The URL is built from the module's data and opened by an outside viewer, not inside the
        // app.
        String url = ForumApi.getConversationUrl(appContext.forumManager.getForumModule(moduleId), conversationId);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
