// Stand-in for the events servers (an ad service that cannot be had here); not part of the SDK.
// Run: java stubs/EventsServer.java PORT. It listens on 127.0.0.1, prints the path and body of
// each batch it receives and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EventsServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestURI().getPath() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("events server stand-in on 127.0.0.1:" + args[0]);
    }
}
