// Stand-in for the Google Cloud Translation v2 REST service, translating with Debian's apertium.
package com.cytetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the v2 detect and translate calls on 127.0.0.1:PORT for one API key, in the languages of
 * the installed apertium modes.
 */
public class TranslateService {

    /**
     * Two-letter source and target, such as "es-en", to the apertium mode.
     */
    final Map<String, String> modes = new LinkedHashMap<>();
    final String key;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("[Translate] Listening on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, String key) throws IOException {
        TranslateService service = new TranslateService(key);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/language/translate/v2", service::answer);
        server.start();
        return server;
    }

    TranslateService(String key) throws IOException {
        this.key = key;
        for (String mode : run(List.of("apertium", "-l"), "").split("\\s+")) {
            String[] pair = mode.split("-");
            if (mode.matches("[a-z]{2,3}-[a-z]{2,3}"))
                modes.putIfAbsent(twoLetters(pair[0]) + "-" + twoLetters(pair[1]), mode);
        }
    }

    static String twoLetters(String code) {
        for (String language : Locale.getISOLanguages()) {
            if (new Locale(language).getISO3Language().equals(code)) return language;
        }
        return code;
    }

    static String run(List<String> command, String input) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream out = process.getOutputStream()) {
            out.write(input.getBytes(StandardCharsets.UTF_8));
        }
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /**
     * The source language under which the fewest words of the text are unknown, which apertium
     * marks with '*'.
     */
    String detect(String text) throws IOException {
        String best = null;
        long fewest = Long.MAX_VALUE;
        Set<String> tried = new HashSet<>();
        for (Map.Entry<String, String> mode : modes.entrySet()) {
            String source = mode.getKey().split("-")[0];
            if (!tried.add(source)) continue;
            long unknown = run(List.of("apertium", mode.getValue()), text).chars().filter(c -> c == '*').count();
            if (unknown < fewest) {
                best = source;
                fewest = unknown;
            }
        }
        return best;
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        // Only the URL query is read, and a repeated q keeps just its last value; the real service
        // also takes a POST body and answers one translation per q.
        for (String pair : (exchange.getRequestURI().getRawQuery() + "&").split("&")) {
            query.put(pair.replaceFirst("=.*", ""), URLDecoder.decode(pair.replaceFirst("[^=]*=?", ""), StandardCharsets.UTF_8));
        }
        String text = query.getOrDefault("q", "");
        int status = 200;
        String body;
        try {
            if (!key.equals(query.get("key")))
                throw new IllegalArgumentException("API key not valid. Please pass a valid API key.");
            if (exchange.getRequestURI().getPath().endsWith("/detect")) {
                // isReliable and confidence are fixed here, whereas the real service reports its
                // own values.
                body = "{\"data\":{\"detections\":[[{\"language\":\"" + detect(text)
                        + "\",\"isReliable\":false,\"confidence\":1.0}]]}}";
            } else {
                // A missing source gives the pair "null-xx" and a 400, whereas the real service
                // detects the source itself when it is left out.
                String pair = query.get("source") + "-" + query.get("target");
                if (!modes.containsKey(pair))
                    throw new IllegalArgumentException("Bad language pair: " + pair);
                // The service's default format is html, so the text comes back HTML-escaped.
                String translated = run(List.of("apertium", "-u", modes.get(pair)), text).replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
                body = "{\"data\":{\"translations\":[{\"translatedText\":\"" + json(translated) + "\"}]}}";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"" + json(e.getMessage()) + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
