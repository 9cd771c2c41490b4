/*
 * Stand-in for the ipwho.is lookup that FunctionLibrary.requestCountryCodeByIpWho asks: an HTTP
 * server on loopback answering, for any path, the JSON ipwho gives (success, ip, country_code);
 * the country is this machine's locale's, as a loopback address has none. start() points the
 * system property ipwho.url at it.
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class IpWhoServer {

    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = ("{\"success\":true,\"ip\":\"" + ip + "\",\"country_code\":\""
                    + Locale.getDefault().getCountry() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("ipwho.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
