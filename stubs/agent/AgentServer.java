/*
 * Unlike the hosted api.ai service, which matches intents with trained language models, this stub
 * scores each intent by counting the lower-cased query words that start with one of that intent's
 * words. When two intents tie, the first one listed wins, and the stub picks the reply at random
 * from the chosen intent's replies.
 */
package agent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the api.ai agent service, which can't be had here: an HTTP server on this machine
 * that answers api.ai v1 query requests (POST {url}query?v=...). The client token of the
 * Authorization header picks the agent in agents.json beside this file; the query goes to that
 * agent's intent with the most query words that begin with one of the intent's words, or to its
 * fallback intent (the one with no words) when none has any. An unknown token gets status 401.
 */
public class AgentServer {
    private final HttpServer server;
    private final JsonObject agents;
    private final Random random = new Random();

    public AgentServer(int port) throws IOException {
        agents = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "agent", "agents.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/query", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        timestamp.setTimeZone(TimeZone.getTimeZone("UTC"));

        JsonObject response = new JsonObject();
        response.addProperty("id", UUID.randomUUID().toString());
        response.addProperty("timestamp", timestamp.format(new Date()));
        response.add("lang", request.get("lang"));
        response.add("sessionId", request.get("sessionId"));
        JsonObject status = new JsonObject();
        if (agents.has(token)) {
            String query = request.getAsJsonArray("query").get(0).getAsString();
            JsonObject intent = match(agents.getAsJsonObject(token).getAsJsonArray("intents"), query);
            JsonArray replies = intent.getAsJsonArray("replies");
            JsonObject metadata = new JsonObject();
            metadata.add("intentId", intent.get("id"));
            metadata.add("intentName", intent.get("name"));
            JsonObject fulfillment = new JsonObject();
            fulfillment.add("speech", replies.get(random.nextInt(replies.size())));
            JsonObject result = new JsonObject();
            result.addProperty("source", "agent");
            result.addProperty("resolvedQuery", query);
            result.add("metadata", metadata);
            result.add("fulfillment", fulfillment);
            response.add("result", result);
            status.addProperty("code", 200);
            status.addProperty("errorType", "success");
        } else {
            status.addProperty("code", 401);
            status.addProperty("errorType", "unauthorized");
            status.addProperty("errorDetails", "Unknown client token");
        }
        response.add("status", status);

        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status.get("code").getAsInt(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject match(JsonArray intents, String query) {
        String[] queryWords = query.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        JsonObject best = null;
        JsonObject fallback = null;
        int bestScore = 0;
        for (JsonElement element : intents) {
            JsonObject intent = element.getAsJsonObject();
            JsonArray words = intent.getAsJsonArray("words");
            if (words.size() == 0) {
                fallback = intent;
            }
            int score = 0;
            for (String queryWord : queryWords) {
                for (JsonElement word : words) {
                    if (queryWord.startsWith(word.getAsString())) {
                        score++;
                        break;
                    }
                }
            }
            if (score > bestScore) {
                best = intent;
                bestScore = score;
            }
        }
        return best != null ? best : fallback;
    }
}
