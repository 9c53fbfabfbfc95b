// Stand-in for the app's two web servers, which can't be had here: the feedback server
// (POST /feedback_app/saveFeedBackInfo) and the update server (POST /app/AppUpdate).
// Feedback goes over TLS on 127.0.0.2:8080 with the self-signed key in stubs/feedback-tls.p12
// (password stubpass), updates over plain HTTP on 127.0.0.1:8080; stubs/hosts points
// feedback.example and updates.example there.
// Run: java stubs/ServerStub.java [latestVersionCode (default 2)] [feedback file (default stubs/feedback.txt)]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStub {

    private final HttpsServer feedbackServer;
    private final HttpServer updateServer;

    private ServerStub(HttpsServer feedbackServer, HttpServer updateServer) {
        this.feedbackServer = feedbackServer;
        this.updateServer = updateServer;
    }

    public static void main(String[] args) throws Exception {
        int latest = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/feedback.txt");
        start(latest, file);
        System.out.println("ServerStub on 127.0.0.2:8080 (TLS) and 127.0.0.1:8080, latest version " + latest
                + ", feedback to " + file);
    }

    public static ServerStub start(final int latestVersion, final Path feedbackFile)
            throws IOException, GeneralSecurityException {
        HttpsServer feedbackServer = HttpsServer.create(new InetSocketAddress("127.0.0.2", 8080), 0);
        feedbackServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        feedbackServer.createContext("/feedback_app/saveFeedBackInfo", exchange -> {
            Map<String, String> form = readForm(exchange);
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                line.append(field.getKey()).append('=').append(field.getValue()).append('\t');
            }
            line.append('\n');
            synchronized (ServerStub.class) {
                Files.write(feedbackFile, line.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(exchange, "true");
        });
        HttpServer updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        updateServer.createContext("/app/AppUpdate", exchange -> {
            Map<String, String> form = readForm(exchange);
            int current = Integer.parseInt(form.getOrDefault("currentversion", "0"));
            if (current < latestVersion) {
                answer(exchange, "{\"isUpdate\":1,\"apkUrl\":\"http://updates.example:8080/apk/"
                        + form.get("apkname") + "-" + latestVersion + ".apk\"}");
            } else {
                answer(exchange, "{\"isUpdate\":0}");
            }
        });
        feedbackServer.start();
        updateServer.start();
        return new ServerStub(feedbackServer, updateServer);
    }

    public void stop() {
        feedbackServer.stop(0);
        updateServer.stop(0);
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/feedback-tls.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
