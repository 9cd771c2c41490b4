/*
 * Stand-in for the engine host that runs the game: the start command's entry. It runs the app
 * under Robolectric (HostRun), then reads the C++ side's calls and the host's words from
 * standard input, one a line, and hands each to Host.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class HostDriver {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
