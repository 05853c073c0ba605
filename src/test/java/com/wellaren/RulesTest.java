/*
 * Robolectric tests of small rules in helper libraries and the forum manager. They cover contrast
 * colours for menu icons, darkened button colours, same-day checks for dates, and caching of
 * subscribed topics until cleared.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import lib.common.helper.ColorShades;
import lib.common.util.ColorTools;
import lib.common.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

    @Test
    public void menuIconsAreWhiteOnDarkBarsOnly() {
        // White is expected only for the first, darker colour; both light colours get black.
        assertEquals(Color.WHITE, ColorTools.getContrastColor("#3F51B5"));
        assertEquals(Color.BLACK, ColorTools.getContrastColor("#FFFFFF"));
        assertEquals(Color.BLACK, ColorTools.getContrastColor("#FFEB3B"));
    }

    @Test
    public void thePressedButtonColourIsDarker() {
        // The expected colour is each channel times 1 − 0.2 = 0.8 with the fraction dropped: 255 →
        // 204, 64 → 51.2 → 51, 129 → 103.2 → 103.
        assertEquals(Color.rgb(204, 51, 103), ColorShades.darken(Color.rgb(255, 64, 129), 0.2));
    }

    @Test
    public void todayIsTheSameCalendarDayOnly() {
        // set keeps the current seconds and milliseconds, which cannot move any of these instants
        // across midnight, as each lies at least a minute from it.
        Calendar lateYesterday = Calendar.getInstance();
        lateYesterday.set(2026, Calendar.MARCH, 3, 23, 59);
        Calendar earlyToday = Calendar.getInstance();
        earlyToday.set(2026, Calendar.MARCH, 4, 0, 1);
        Calendar lateToday = Calendar.getInstance();
        lateToday.set(2026, Calendar.MARCH, 4, 23, 58);
        assertFalse(DateHelper.isSameDay(lateYesterday.getTime(), earlyToday.getTime()));
        assertTrue(DateHelper.isSameDay(earlyToday.getTime(), lateToday.getTime()));
    }

    @Test
    public void subscribedTopicsAreFetchedOnceUntilCleared() throws Exception {
        app.forumManager.signIn("alice", "1");
        // Page 0 of size 2 returns two topics. After the server stops, page 1 still returns the
        // remaining one, so all three were held from the first call.
        assertEquals(2, app.forumManager.getSubscribedTopics(module.id, 0, 2).size());
        server.stop();
        assertEquals(1, app.forumManager.getSubscribedTopics(module.id, 1, 2).size());
        // Once cleared, the next read has to reach the stopped server and so must throw.
        app.forumManager.clearSubscribedTopics(module.id);
        try {
            app.forumManager.getSubscribedTopics(module.id, 0, 2);
            fail();
        } catch (Exception expected) {
        }
    }
}
