// Stand-in for the ad server that AppState.fetchServerFeedback posts to (the studio's own server,
// not available here).
package com.taltavik.riextensions.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An HTTP server on this machine that answers each POST with the JSON file it was given, read
 * afresh for every request, and nothing more.
 */
public class AdServer {

    /**
     * Serves replyFile on a free port of this machine and returns the address to post to.
     */
    public static String start(final String replyFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                if (!exchange.getRequestMethod().equals("POST")) {
                    exchange.sendResponseHeaders(405, -1);
                } else {
                    byte[] reply = Files.readAllBytes(Paths.get(replyFile));
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, reply.length);
                    exchange.getResponseBody().write(reply);
                }
                exchange.close();
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/adManager/adapi2.php";
    }
}
