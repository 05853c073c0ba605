package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumBrowseFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.fragment.app.Fragment;
import lib.common.data.forum.ForumListItem;
import lib.common.data.forum.ForumModule;
import stub.forum.ForumServer;

/**
 * Runs the app against the stand-in forum server, started in-process on a free port.
 */
public abstract class AppTest {
    public ForumServer server;
    public ApplicationContext app;
    public ForumModule module;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        module = app.moduleManager.modules.get(0);
        module.url = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; the app's tasks run on real threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper's clock moves on too, so that layout passes and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    public void signInAs(String name, String id) {
        app.credentialStore.save(module, name, id);
    }

    public MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> browse(activity) != null && !browse(activity).forums.isEmpty());
        return activity;
    }

    public static ForumBrowseFragment browse(MainActivity activity) {
        return (ForumBrowseFragment) activity.rootFragment.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
    }

    /**
     * Clicks a view of the main screen and waits for the topic list it opens to load.
     */
    public static ForumTopicFragment open(MainActivity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        return loaded(activity);
    }

    public static ForumTopicFragment loaded(final MainActivity activity) throws Exception {
        waitFor(() -> {
            Fragment f = activity.rootFragment.getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame);
            return f instanceof ForumTopicFragment && finished(((ForumTopicFragment) f).loadTask);
        });
        return (ForumTopicFragment) activity.rootFragment.getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame);
    }

    /**
     * Keeps the list scrolled to its end until the condition holds: its last row at the top, and
     * the loading row, if any, below it.
     */
    public static void scrollToEnd(final ListView list, final Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            return condition.call();
        });
    }

    public static boolean finished(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * The titles a topic list shows, forum rows by their names.
     */
    public static List<String> titles(ForumTopicFragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; fragment.adapter != null && i < fragment.adapter.getCount(); i++) {
            ForumListItem item = fragment.adapter.getItem(i);
            titles.add(item.type == ForumListItem.ItemType.Forum ? item.forumName : item.title);
        }
        return titles;
    }

    /**
     * Holds the app's background tasks from now on, so that the test chooses when they run.
     */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Runs the held tasks; later tasks run at once again.
     */
    public static void release(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
    }

    /**
     * Presses and lets go of a key, as on a keyboard.
     */
    public static void press(Activity activity, int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor(() -> true);
    }

    /**
     * Clicks the list row that shows the given text.
     */
    public static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && (text.equals(field(item, "title")) || text.equals(field(item, "name")) || text.equals(field(item, "forumName")))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static Object field(Object item, String name) {
        try {
            return item.getClass().getField(name).get(item);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
