/*
 * Stand-in for the game's C++ side (the engine host is not in this project): the toolkits'
 * native methods land here through the Shadow* classes beside it, which Robolectric puts in their
 * place (robolectric.properties). Each call is printed as "native Class.method(args)" and kept.
 */
package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Natives {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** What the game's C++ side answers for its save data (generateGameDataJSONString). */
    public static volatile String gameData = "{\"gold\":0,\"level\":1}";

    public static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder("native ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = line.append(')').toString();
        calls.add(text);
        System.out.println(text);
    }
}
