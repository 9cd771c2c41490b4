/* Stand-in for the C++ side of FunctionLibrary's native methods (see Natives). */
package host;

import cn.privorio.toolkits.FunctionLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FunctionLibrary.class)
public class ShadowFunctionLibrary {
    @Implementation public static void addGoldNum(int num) { Natives.call("FunctionLibrary.addGoldNum", num); }
    @Implementation public static void addDiamondNum(int num) { Natives.call("FunctionLibrary.addDiamondNum", num); }
}
