/*
 * Application subclass created before any screen. It starts Fresco, then reads the raw settings
 * JSON and builds the module and theme managers from it. After those it creates the forum manager,
 * session, credential store and analytics. Screens reach all of these by casting
 * getApplicationContext to this class.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.hollywood.gossip.y.news212411.R;
import com.wellaren.view.BottomBar;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's Application: creates the managers the screens share, from the settings file.
 */
public class ApplicationContext extends Application {
    public ModuleManager moduleManager;
    public ForumManager forumManager;
    public ForumSession forumSession;
    public ThemeManager themeManager;
    public CredentialStore credentialStore;
    public Analytics analytics;
    /**
     * Set by MainActivity.
     */
    public BottomBar bottomBar;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialised before any of its image views are inflated; this
        // configuration has its pool use buffer memory chunks.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            moduleManager = new ModuleManager(settings.getJSONArray("modules"));
            themeManager = new ThemeManager(settings.getJSONObject("theme"));
        } catch (Exception e) {
            // Any read or parse error stops the app at start, because every screen depends on
            // these managers.
            throw new IllegalStateException("The settings file cannot be read", e);
        }
        // ForumManager needs the module manager, so it is built only after the settings have been
        // read.
        forumManager = new ForumManager(moduleManager);
        forumSession = new ForumSession();
        credentialStore = new CredentialStore(this);
        analytics = new Analytics();
    }

    /**
     * Screens start activities from this context too, so each start opens in a new task, which
     * Android requires outside an activity.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
