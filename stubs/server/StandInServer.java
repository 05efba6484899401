/*
 * Stand-in for the VPN provider's server, JDK only: java stubs/server/StandInServer.java
 * It knows no paid account, so it refuses every ID: GET /api/account answers 404 and the tunnel
 * at /api/tunnel 403, as the real server does for an unpaid or expired account. Port 80 on this
 * machine's loopback; stubs/hosts points the server's host here.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/api/account", exchange -> refuse(exchange, 404));
        server.createContext("/api/tunnel", exchange -> refuse(exchange, 403));
        server.start();
        System.out.println("Stand-in server on port 80");
    }

    private static void refuse(HttpExchange exchange, int code) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
