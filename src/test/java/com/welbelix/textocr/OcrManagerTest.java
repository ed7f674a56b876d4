/*
 * Tests two parts of OcrManager. The private combineLines is called by reflection on word lists
 * with their boxes, to check how recognized lines are joined by their position on the page.
 * detectImage is run end to end through its OcrFinishObserver, for a file that does not exist and
 * for the path taken when the Baidu setting is off.
 */
package com.welbelix.textocr;

import android.graphics.Rect;

import com.welbelix.lib.RemoteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OcrManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Lines as (text, left, top, width, height), joined by OcrManager's rules.
     */
    private String combine(Object... lines) throws Exception {
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<Rect> rects = new ArrayList<Rect>();
        // Every five arguments make one line: the word, then left, top, width and height. Rect
        // wants right and bottom, so width and height are added to left and top.
        for (int i = 0; i < lines.length; i += 5) {
            words.add((String) lines[i]);
            int left = (Integer) lines[i + 1], top = (Integer) lines[i + 2];
            rects.add(new Rect(left, top, left + (Integer) lines[i + 3], top + (Integer) lines[i + 4]));
        }
        // setAccessible allows the call even though combineLines is not public; a change to its
        // name or parameter types breaks this lookup at run time, not at compile time.
        Method method = OcrManager.class.getDeclaredMethod("combineLines", ArrayList.class, ArrayList.class);
        method.setAccessible(true);
        return (String) method.invoke(OcrManager.sharedManager(), words, rects);
    }

    @Test
    public void linesJoinByTheirPlaceOnThePage() throws Exception {
        // A short line then another: a new line.
        assertEquals("short\nnext", combine("short", 0, 0, 500, 40, "next", 0, 50, 1000, 40));
        // A full-width line followed by one at the left edge: wrapped text, joined.
        assertEquals("wrappedtext", combine("wrapped", 0, 0, 1000, 40, "text", 10, 50, 300, 40));
        // Beside each other on the same row.
        assertEquals("left  right", combine("left", 0, 0, 400, 40, "right", 600, 10, 400, 40));
        // Far below: a new paragraph.
        assertEquals("one\n\ntwo", combine("one", 0, 0, 400, 40, "two", 0, 200, 400, 40));
        // With no lines at all the result is null, not an empty string.
        assertNull(combine());
    }

    /**
     * Runs detectImage and blocks the test until the observer fires. One-element arrays let the
     * anonymous observer set values the enclosing method can read afterwards, and idleUntil keeps
     * running the looper until done[0] is true.
     */
    private String detect(String path) throws Exception {
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        OcrManager.sharedManager().detectImage(Robolectric.buildActivity(MainActivity.class).setup().get(), path,
                new OcrManager.OcrFinishObserver() {
                    @Override
                    public void onFinish(String res) {
                        result[0] = res;
                        done[0] = true;
                    }
                });
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean met() {
                return done[0];
            }
        });
        return result[0];
    }

    @Test
    public void aPictureThatCannotBeReadGivesNull() throws Exception {
        // A path with no file behind it still calls the observer, with null.
        assertNull(detect(UIApplication.mAppPath + "missing.jpg"));
    }

    @Test
    public void withoutBaiduTheUnreachableTencentServiceFallsBackToTheSdk() throws Exception {
        // Turning off use_baidu in RemoteManager's settings sends detection to the Tencent
        // service. The test expects it to fail here and the SDK result to be used, which is the
        // word drawn into the picture.
        RemoteManager.sharedManager().settings.put("use_baidu", false);
        assertEquals("HELLO", detect(TestSupport.picture("fallback", "HELLO").getAbsolutePath()));
    }
}
