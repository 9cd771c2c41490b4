/* Stand-in for the C++ side of EdgeSwipeLibrary's native callbacks (see Natives). */
package host;

import cn.privorio.toolkits.EdgeSwipeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EdgeSwipeLibrary.class)
public class ShadowEdgeSwipeLibrary {
    /**
     * These swipe callbacks only print and record their names through Natives. No game code reacts
     * to the swipe.
     */
    @Implementation public static void onEdgeSwipeBottomToTop() { Natives.call("EdgeSwipeLibrary.onEdgeSwipeBottomToTop"); }
    @Implementation public static void onEdgeSwipeLeftToRight() { Natives.call("EdgeSwipeLibrary.onEdgeSwipeLeftToRight"); }
    @Implementation public static void onEdgeSwipeRightToLeft() { Natives.call("EdgeSwipeLibrary.onEdgeSwipeRightToLeft"); }
    @Implementation public static void onEdgeSwipeTopToBottom() { Natives.call("EdgeSwipeLibrary.onEdgeSwipeTopToBottom"); }
}
