package com.wellaren;

import android.net.Uri;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.common.data.forum.Forum;
import stub.forum.ForumServer;

/**
 * The app's start on this machine (the README's start command; the default test run leaves it
 * out): serves the stand-in forum at the settings' address, starts MainActivity under
 * Robolectric, waits for the first list and prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumServer server = new ForumServer(Uri.parse(app.moduleManager.modules.get(0).url).getPort());
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.waitFor(() -> AppTest.browse(activity) != null && !AppTest.browse(activity).forums.isEmpty());
            System.out.println("== " + activity.getTitle() + ": " + app.moduleManager.modules.get(0).name);
            for (Forum forum : AppTest.browse(activity).forums) {
                System.out.println("  " + forum.name);
            }
        } finally {
            server.stop();
        }
    }
}
