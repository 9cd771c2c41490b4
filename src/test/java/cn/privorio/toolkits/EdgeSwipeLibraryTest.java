/*
 * Checks which edge swipe callbacks reach the native side. Each swipe clears the recorded calls,
 * plays the gesture through Host, settles pending work and returns what was recorded.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Natives;

/** The screen here is 320 x 470 px at density 1: edges are 10% bands, a swipe needs 50 px. */
@RunWith(RobolectricTestRunner.class)
public class EdgeSwipeLibraryTest {

    @Before
    public void start() {
        Host.start();
        Natives.calls.clear();
    }

    private List<String> swipe(float x1, float y1, float x2, float y2) {
        Natives.calls.clear();
        Host.swipe(x1, y1, x2, y2);
        Host.settle();
        return Natives.calls;
    }

    @Test
    public void aSwipeFromEachEdgeFiresItsDirectionOnce() {
        // x 5 lies in the left band (under 32 px), and the finger moves 195 px, well past 50.
        assertEquals(Arrays.asList("native EdgeSwipeLibrary.onEdgeSwipeLeftToRight()"), swipe(5, 200, 200, 210));
        assertEquals(Arrays.asList("native EdgeSwipeLibrary.onEdgeSwipeRightToLeft()"), swipe(315, 200, 100, 210));
        assertEquals(Arrays.asList("native EdgeSwipeLibrary.onEdgeSwipeTopToBottom()"), swipe(160, 5, 170, 300));
        assertEquals(Arrays.asList("native EdgeSwipeLibrary.onEdgeSwipeBottomToTop()"), swipe(160, 465, 170, 200));
    }

    @Test
    public void shortOrInnerOrSidewaysSwipesFireNothing() {
        // Starts in the left band but moves only 35 px, under the 50 px needed.
        assertEquals(0, swipe(5, 200, 40, 200).size());
        // Starts at x 100, outside both side bands.
        assertEquals(0, swipe(100, 200, 300, 200).size());
        // Starts in the left band but moves mostly downward, and y 100 is outside the top band
        // (under 47 px).
        assertEquals(0, swipe(5, 100, 60, 300).size());
        // From the right edge the finger must pass 0.8 of the width before a swipe counts.
        assertEquals(0, swipe(315, 200, 260, 200).size());
    }
}
