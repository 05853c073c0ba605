/*
 * Shows search results by hosting a ForumTopicFragment in Search mode, with the query and module
 * id taken from the intent, and uses the query as the screen title. A picked topic opens its web
 * page through MainActivity.openTopicPage.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import lib.common.constants.Constants;

/**
 * The search results of one forum module, as a topic list in Search mode.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.ForumTopicListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        // After a recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start; the title is set every time.
        if (savedInstanceState == null) {
            ForumTopicFragment fragment = new ForumTopicFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            args.putString("ARG_SEARCH_QUERY", query);
            args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Search);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        // openTopicPage reads the session's selected topic, so this relies on the same state as
        // the main screen.
        MainActivity.openTopicPage(this, moduleId, forumId, topicId);
    }
}
