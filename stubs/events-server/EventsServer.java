/*
 * Replacement for the event's server (which can't be had here), run as `java EventsServer.java`
 * from this folder. An HTTPS server on 127.0.0.1:443 for the host events.example, with the
 * self-signed certificate in events.p12 (made by run.sh):
 *   /admin/id-card-print-ind.php?id=N      the card of attendee N from cards.csv, as
 *                                          "<image url>?<client name>~<id>"; 404 for an unknown id
 *   /cards/FILE                            a card image from cards/
 *   /admin/id-card-print-ind-res.php?...   a print report: recorded as a line "report ..." on
 *                                          this program's output
 * It prints "ready" once it listens.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads cards.csv into a map from id to name and image file, taking only lines with exactly three
 * comma-separated fields and skipping those starting with #, then builds a TLS context from the
 * PKCS12 key store and registers three handlers. The handlers share query, which URL-decodes each
 * parameter in its order of arrival, and send, which sets the type, status and length before
 * writing the body.
 */
public class EventsServer {

    static final String HOST = "https://events.example";
    static final Map<String, String[]> cards = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get("cards.csv"))) {
            String[] card = line.split(",");
            if (!line.startsWith("#") && card.length == 3) {
                cards.put(card[0].trim(), new String[]{card[1].trim(), card[2].trim()});
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("events.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/admin/id-card-print-ind.php", EventsServer::card);
        server.createContext("/admin/id-card-print-ind-res.php", EventsServer::report);
        server.createContext("/cards/", EventsServer::image);
        server.start();
        System.out.println("ready");
    }

    static void card(HttpExchange exchange) throws IOException {
        String id = query(exchange).getOrDefault("id", "");
        String[] card = cards.get(id);
        System.out.println("card " + id + (card == null ? " unknown" : " " + card[0]));
        if (card == null) {
            send(exchange, 404, "text/plain", "no such card".getBytes(StandardCharsets.UTF_8));
        } else {
            String body = HOST + "/cards/" + card[1] + "?" + card[0] + "~" + id;
            send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void report(HttpExchange exchange) throws IOException {
        StringBuilder line = new StringBuilder("report");
        query(exchange).forEach((name, value) -> line.append(' ').append(name).append('=').append(value));
        System.out.println(line);
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    static void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("cards", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
