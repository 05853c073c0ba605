/*
 * Launcher screen: onCreate takes the first module from the settings, makes it active and restores
 * its stored sign-in into the forum manager. It then attaches the browse root fragment once and
 * wires the bottom bar. Each list button pushes a topic list onto the root fragment's child back
 * stack. Back presses go to a registered NavigationCallback first and reach the activity only when
 * it declines. Topic picks from hosted topic lists arrive in onTopicSelected and open the topic's
 * web page. Callers drive the toolbar through hideToolbar and showToolbar.
 */
package com.wellaren.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumBrowseRootFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.common.callback.NavigationCallback;
import lib.common.api.ForumApi;
import lib.common.constants.Constants;
import lib.common.data.forum.ForumListItem;
import lib.common.data.forum.ForumModule;

/**
 * The launcher: the first forum module's browse root under a toolbar with the search field, and
 * a bottom bar that opens the lists of the signed-in user and the inbox.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.ForumTopicListener {
    /**
     * Assigned in onCreate, so the click handlers below rely on onCreate having run first.
     */
    public ApplicationContext appContext;
    /**
     * Id of the first module in the settings; it stays fixed for the activity's life and is passed
     * to every screen opened from here.
     */
    public long moduleId;
    /**
     * Either found by tag after a recreation or newly added; the list buttons push their fragments
     * into its child fragment manager.
     */
    public ForumBrowseRootFragment rootFragment;
    /**
     * Null until some fragment registers one; onBackPressed then uses the default behaviour.
     */
    public NavigationCallback navigationCallback;
    public View appBar;
    /**
     * Set before the animation starts, so isToolbarVisible reports the target state even while the
     * bar is still moving.
     */
    public boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = (ApplicationContext) getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The colour string comes from the settings file's theme; Color.parseColor throws
        // IllegalArgumentException if it cannot be parsed.
        toolbar.setBackgroundColor(Color.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor));
        setSupportActionBar(toolbar);
        appBar = findViewById(R.id.app_bar);
        // Stored on the application object so other code can reach the bar, but it points into
        // this activity's layout.
        appContext.bottomBar = findViewById(R.id.bottom_bar);
        // ModuleManager already requires a non-empty module list when it is built, so index 0
        // exists here.
        moduleId = appContext.moduleManager.modules.get(0).id;
        // The stored sign-in outlasts a restart of the app.
        ForumModule module = appContext.forumManager.getForumModule(moduleId);
        // signIn writes into moduleManager.activeModule, so the module must be made active before
        // that call.
        appContext.moduleManager.setActiveModule(moduleId);
        // With nothing stored both values are null, which signIn treats as a guest.
        appContext.forumManager.signIn(appContext.credentialStore.getUserName(module), appContext.credentialStore.getUserId(module));

        // After a configuration change the fragment manager restores the fragment itself, so a tag
        // lookup comes first to avoid adding a second copy.
        rootFragment = (ForumBrowseRootFragment) getSupportFragmentManager().findFragmentByTag("ForumBrowseRootFragment");
        if (rootFragment == null) {
            rootFragment = new ForumBrowseRootFragment();
            Bundle args = new Bundle();
            // The browse fragments read the key "ModuleId", not the ARG_MODULE_ID key used by the
            // other screens.
            args.putLong("ModuleId", moduleId);
            rootFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, rootFragment, "ForumBrowseRootFragment").commit();
        }

        // Each button fixes only its display mode; the user name and id are read at click time, so
        // a sign-in made later is honoured.
        setListButton(R.id.bottom_subscribed, Constants.DisplayMode.Subscribed);
        setListButton(R.id.bottom_unread, Constants.DisplayMode.Unread);
        setListButton(R.id.bottom_participated, Constants.DisplayMode.Participated);
        setListButton(R.id.bottom_timeline, Constants.DisplayMode.Timeline);
        setListButton(R.id.bottom_my_topics, Constants.DisplayMode.StartedBy);
        setListButton(R.id.bottom_my_replies, Constants.DisplayMode.RepliedBy);
        findViewById(R.id.bottom_inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ForumConversationBoxActivity.class);
                // The inbox activity reads this extra and passes it on to its fragment as the
                // module id.
                intent.putExtra("ARG_MODULE_ID", moduleId);
                startActivity(intent);
            }
        });
    }

    /**
     * The button opens its list over the forums, on the root's back stack, for the signed-in user.
     */
    public void setListButton(int buttonId, final Constants.DisplayMode displayMode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumModule module = appContext.forumManager.getForumModule(moduleId);
                Fragment fragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", displayMode);
                args.putString("ARG_USER_NAME", appContext.credentialStore.getUserName(module));
                args.putString("ARG_USER_ID", appContext.credentialStore.getUserId(module));
                fragment.setArguments(args);
                // The transaction is committed on the root fragment's child manager with a
                // back-stack entry, so a NavigationCallback popping that stack returns to the
                // forums.
                FragmentTransaction transaction = rootFragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.forum_topic_root_frame, fragment, ForumTopicFragment.class.getSimpleName());
                transaction.addToBackStack(ForumTopicFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sign-in on another screen changes what the lists' menus offer.
        supportInvalidateOptionsMenu();
    }

    public void setNavigationCallback(NavigationCallback navigationCallback) {
        this.navigationCallback = navigationCallback;
    }

    @Override
    public void onBackPressed() {
        // A null callback, or false because the child stack is empty, leaves back to the activity,
        // which normally finishes.
        if (navigationCallback == null || !navigationCallback.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public void hideToolbar(Animator.AnimatorListener listener) {
        toolbarVisible = false;
        // Slides the bar up by its full measured height; getHeight is 0 before layout, so the bar
        // does not move then.
        appBar.animate().translationY(-appBar.getHeight()).setListener(listener);
    }

    public void showToolbar(Animator.AnimatorListener listener) {
        toolbarVisible = true;
        // Moves the bar back to its layout position; setting the listener replaces any listener
        // left from an earlier hide.
        appBar.animate().translationY(0).setListener(listener);
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        openTopicPage(this, moduleId, forumId, topicId);
    }

    /**
     * Opens the selected topic's page on the forum's site.
     */
    public static void openTopicPage(Activity activity, long moduleId, String forumId, String topicId) {
        // Static so ForumSearchActivity can reuse it. Only topicId is passed in; the title and
        // announcement flag come from forumSession.selectedTopic, so the caller must set that to
        // the same topic first.
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        ForumListItem topic = appContext.forumSession.selectedTopic;
        String url = ForumApi.getTopicUrl(appContext.forumManager.getForumModule(moduleId), topicId, topic.title, forumId, topic.isAnnouncement);
        // ACTION_VIEW hands the URL to whichever installed app handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
