// Stand-in for the analysis service that the keyboard calls: POST <base>/keyboard/analyze with a
// Bearer token and {"text", "lang_hint"}. It listens on 127.0.0.1 only and hands the grammar work to
// LanguageTool's French checker. Sign-in and billing are not rebuilt: it knows only the tokens its
// caller adds, each unpaid (403) until its caller marks it premium, and counts a daily quota per
// token (429 with error.details.retryAt once it is spent).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.RuleMatch;

public final class AnalysisServer {
    private final HttpServer http;
    private final JLanguageTool checker = new JLanguageTool(Languages.getLanguageForShortCode("fr"));
    /** Known tokens, and whether each is premium. */
    private final Map<String, Boolean> premium = new ConcurrentHashMap<>();
    /** Requests per token and day. */
    private final Map<String, Integer> used = new ConcurrentHashMap<>();
    private final int dailyQuota;

    /** Port 0 takes any free port. */
    public AnalysisServer(int port, int dailyQuota) throws IOException {
        this.dailyQuota = dailyQuota;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/api/keyboard/analyze", this::handle);
        this.http.start();
    }

    /** What the app's api_base_url setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    /** Lets a token in; an unpaid one gets 403 until its caller marks it premium. */
    public void addUser(String token, boolean isPremium) {
        premium.put(token, isPremium);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Boolean paid = auth != null && auth.startsWith("Bearer ") ? premium.get(auth.substring(7)) : null;
            if (paid == null) {
                send(exchange, 401, error("unauthenticated", null));
            } else if (!paid) {
                send(exchange, 403, error("premium_required", null));
            } else {
                LocalDate today = LocalDate.now(ZoneOffset.UTC);
                int count = used.merge(auth.substring(7) + " " + today, 1, Integer::sum);
                if (count > dailyQuota) {
                    JSONObject details = new JSONObject().put("retryAt", today.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString());
                    send(exchange, 429, error("quota_exceeded", details));
                } else {
                    String text = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("text");
                    JSONObject data = check(text).put("quota_remaining", dailyQuota - count);
                    send(exchange, 200, new JSONObject().put("data", data).toString());
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":{\"code\":\"bad_request\"}}");
        }
    }

    /** One error per match; the corrected text takes each match's first replacement. */
    private JSONObject check(String text) throws IOException, JSONException {
        List<RuleMatch> matches = checker.check(text);
        JSONArray errors = new JSONArray();
        String[] after = new String[matches.size()];
        for (int i = 0; i < matches.size(); i++) {
            RuleMatch match = matches.get(i);
            String before = text.substring(match.getFromPos(), match.getToPos());
            after[i] = match.getSuggestedReplacements().isEmpty() ? before : match.getSuggestedReplacements().get(0);
            errors.put(new JSONObject().put("before", before).put("after", after[i])
                    .put("type", match.getRule().getCategory().getName())
                    .put("rule", match.getRule().getDescription())
                    .put("explanation", match.getMessage().replaceAll("</?suggestion>", "")));
        }
        StringBuilder corrected = new StringBuilder(text);
        int applyBefore = text.length();
        // From the end, so earlier offsets stay valid; a match overlapping one applied is left out.
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (matches.get(i).getToPos() <= applyBefore) {
                corrected.replace(matches.get(i).getFromPos(), matches.get(i).getToPos(), after[i]);
                applyBefore = matches.get(i).getFromPos();
            }
        }
        return new JSONObject().put("corrected", corrected.toString()).put("has_errors", errors.length() > 0).put("errors", errors);
    }

    private static String error(String code, JSONObject details) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).putOpt("details", details)).toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
