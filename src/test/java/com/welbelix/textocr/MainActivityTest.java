/*
 * Checks that each home-screen button opens its screen. Scan opens ImagesSelectActivity with an
 * empty page list and counts one use for today; history and settings just start their activities.
 */
package com.welbelix.textocr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_scan).performClick();
        ImagesSelectActivity select = TestSupport.startNext(main, ImagesSelectActivity.class);
        assertEquals(0, ImagesSelectActivity.g_pages.size());
        // reset() clears the counter, so this single scan gives todayTime() of exactly 1.
        assertEquals(1, DataManager.sharedManager().todayTime());

        main.findViewById(R.id.btn_history).performClick();
        assertTrue(TestSupport.startNext(main, HistoryActivity.class) != null);

        main.findViewById(R.id.btn_settings).performClick();
        assertTrue(TestSupport.startNext(main, SettingsActivity.class) != null);
    }
}
