/*
 * Runs the keyboard's analysis flow from start to end: the gate checks, real HTTP requests to a
 * shared AnalysisServer or to a one-off HttpServer, and what the result panel, the banners, the
 * toasts and the stored preferences show afterwards. loggedIn writes the token, premium expiry and
 * API base URL into preferences before the test analyses; analyze clicks the button and waits for
 * the service's coroutine task. The server lives in a static field across tests, so each test
 * takes a fresh token to keep its user's state apart.
 */
package fr.alsalin.dictee_plus.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import keyboard.analysis.AnalysisClient;
import keyboard.analysis.AnalysisFailed;
import keyboard.analysis.AnalysisOutcome;
import keyboard.analysis.Success;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import server.AnalysisServer;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * Shared by every test in the class; created on first use.
     */
    private static AnalysisServer server;
    /**
     * A counter that makes each premiumUser token unique.
     */
    private static int tokens;

    private static AnalysisServer server() throws Exception {
        if (server == null) server = new AnalysisServer(0, 3);
        return server;
    }

    /**
     * Sets or clears the INTERNET capability on the active network through its shadow; the
     * connection gate reads it.
     */
    private static void online(boolean internet) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A field holding text, on a keyboard whose user is logged in with Premium until the given time. */
    private static KeyboardHost loggedIn(String text, String token, long premiumUntil, String baseUrl) {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        online(true);
        // These are the preference keys the gates read; commit writes them before the next line
        // runs.
        host.service.getPrefs().sharedPreferences.edit().putString("auth_token", token)
                .putLong("premium_until", premiumUntil).putString("api_base_url", baseUrl).commit();
        host.field.setText(text);
        // The cursor is placed at the end of the text, as after typing.
        host.field.setSelection(text.length());
        return host;
    }

    private static String premiumUser() throws Exception {
        String token = "token-" + (++tokens);
        server().addUser(token, true);
        return token;
    }

    private static long inAnHour() {
        // One hour ahead, in milliseconds.
        return System.currentTimeMillis() + 3_600_000L;
    }

    /**
     * The click launches analysisTask. The loop idles the main looper so that the coroutine can
     * resume there, sleeps so that the IO thread can progress, and gives up after 60 seconds. The
     * final idle runs work posted after completion. When a gate stops the flow first, analysisTask
     * is null and the loop ends at once.
     */
    private static void analyze(KeyboardHost host) throws InterruptedException {
        host.service.analyzeBar.analyzeButton.performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (host.service.analysisTask != null && !host.service.analysisTask.isCompleted() && System.currentTimeMillis() < end) {
            host.idle();
            Thread.sleep(10);
        }
        host.idle();
    }

    /** A server of the test's own that answers every request with this status and body. */
    private static String answering(int status, String body) throws Exception {
        // Port 0 on loopback lets the system pick a free port, which the returned base URL then
        // carries.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gatesRunInOrderBeforeAnyLoading() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // Blank text is stopped by the first gate, with a toast.
        host.field.setText("   ");
        analyze(host);
        assertEquals("Écris d'abord une phrase", toast());
        // Without a token, the login link opens and a visible premium banner is hidden.
        host.field.setText("Bonjour");
        host.service.premiumBanner.setVisibility(View.VISIBLE);
        analyze(host);
        assertEquals("alsalin://login", KeyboardHost.openedLink());
        assertEquals(View.GONE, host.service.premiumBanner.getVisibility());
        SharedPreferences prefs = host.service.getPrefs().sharedPreferences;
        // premium_until is in seconds here: one minute in the past shows the premium banner
        // instead of analysing.
        prefs.edit().putString("auth_token", "t").putLong("premium_until", System.currentTimeMillis() / 1000 - 60).commit();
        analyze(host);
        assertEquals(View.VISIBLE, host.service.premiumBanner.getVisibility());
        // Offline with valid premium, the network gate stops the flow before any task or loading
        // bar appears, and opens no link.
        online(false);
        prefs.edit().putLong("premium_until", System.currentTimeMillis() / 1000 + 60).commit();
        analyze(host);
        assertEquals("Connexion requise pour l'analyse", toast());
        assertNull(host.service.analysisTask);
        assertEquals(View.GONE, host.service.analyzeBar.loadingBar.getVisibility());
        assertNull(KeyboardHost.openedLink());
    }

    @Test
    public void analysisShowsTheCorrectionsAndReplaceTypesThem() throws Exception {
        KeyboardHost host = loggedIn("Il mange des pomme.", premiumUser(), inAnHour(), server().baseUrl());
        host.service.analyzeBar.analyzeButton.performClick();
        // The loading bar shows as soon as the click happens, before the request completes.
        assertEquals(View.VISIBLE, host.service.analyzeBar.loadingBar.getVisibility());
        analyze(host);
        ViewGroup panel = host.service.resultBanner;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, host.service.analyzeBar.loadingBar.getVisibility());
        // The quota label shows quota_remaining from the answer, followed by "✦".
        assertEquals("2 ✦", host.service.analyzeBar.quotaView.getText().toString());
        TextView corrected = (TextView) panel.getChildAt(0);
        assertEquals("Il mange de la pomme.", corrected.getText().toString());
        Spanned spans = (Spanned) corrected.getText();
        // Turning "des" into "de la" highlights two changed words, each as its own
        // BackgroundColorSpan.
        BackgroundColorSpan[] changed = spans.getSpans(0, spans.length(), BackgroundColorSpan.class);
        assertEquals(2, changed.length);
        assertEquals("de", spans.subSequence(spans.getSpanStart(changed[0]), spans.getSpanEnd(changed[0])).toString());
        assertEquals("la", spans.subSequence(spans.getSpanStart(changed[1]), spans.getSpanEnd(changed[1])).toString());
        ViewGroup errors = (ViewGroup) ((ScrollView) panel.getChildAt(1)).getChildAt(0);
        // The first list entry spans three lines and begins with "before → after".
        assertEquals(3, ((TextView) errors.getChildAt(0)).getText().toString().split("\n").length);
        assertTrue(((TextView) errors.getChildAt(0)).getText().toString().startsWith("des pomme → de la pomme\n"));
        ViewGroup row = (ViewGroup) panel.getChildAt(2);
        assertEquals("Remplacer", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        // Replace types the corrected text into the field and hides the panel.
        assertEquals(host.service.lastText, host.field.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aCleanSentenceSaysSoAndHidesAfterTwoAndAHalfSeconds() throws Exception {
        // This call passes the expiry in seconds.
        KeyboardHost host = loggedIn("Il mange des pommes.", premiumUser(), inAnHour() / 1000, server().baseUrl());
        analyze(host);
        assertTrue(((TextView) host.service.resultBanner.getChildAt(0)).getText().toString().startsWith("✅ Aucune erreur"));
        // With no errors there is no replacement, so lastText stays empty.
        assertEquals("", host.service.lastText);
        // The panel is still visible at 2499 ms and hidden after 1 ms more, which pins the delay
        // at exactly 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertEquals(View.VISIBLE, host.service.resultBanner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, host.service.resultBanner.getVisibility());
    }

    @Test
    public void aTextChangedDuringTheAnalysisIsKeptAndCanBeAnalysedAgain() throws Exception {
        KeyboardHost host = loggedIn("Il mange des pomme.", premiumUser(), inAnHour(), server().baseUrl());
        analyze(host);
        // The field changes after the analysis, so Replace refuses to overwrite it and offers
        // Réanalyser instead.
        host.field.append(" Et il");
        ((ViewGroup) host.service.resultBanner.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("Il mange des pomme. Et il", host.field.getText().toString());
        assertEquals("Le texte a changé pendant l'analyse.", ((TextView) host.service.resultBanner.getChildAt(0)).getText().toString());
        ViewGroup row = (ViewGroup) host.service.resultBanner.getChildAt(1);
        assertEquals("Réanalyser", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        // Reanalysing sends the current text, including the appended words.
        analyze(host);
        assertEquals("Il mange des pomme. Et il", host.service.analyzedText);
        ((ViewGroup) host.service.resultBanner.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(View.GONE, host.service.resultBanner.getVisibility());
        assertEquals("Il mange des pomme. Et il", host.field.getText().toString());
    }

    @Test
    public void refusalsEndInTheirOwnMessages() throws Exception {
        // An unknown token gets 401: a toast, the login link, and the stored token removed.
        KeyboardHost host = loggedIn("Bonjour.", "unknown", inAnHour(), server().baseUrl());
        analyze(host);
        assertEquals("Reconnecte-toi dans l'app Dictée+", toast());
        assertEquals("alsalin://login", KeyboardHost.openedLink());
        assertFalse(host.service.getPrefs().sharedPreferences.contains("auth_token"));
        // A user without premium gets 403: the premium banner shows and premium_until is reset to
        // 0.
        server().addUser("unpaid", false);
        host = loggedIn("Bonjour.", "unpaid", inAnHour(), server().baseUrl());
        analyze(host);
        assertEquals(View.VISIBLE, host.service.premiumBanner.getVisibility());
        assertEquals(0L, host.service.getPrefs().sharedPreferences.getLong("premium_until", -1));
        String token = premiumUser();
        // The same token analysed four times runs out of quota, and the refusal ends in its own
        // toast with the loading bar hidden.
        for (int i = 0; i < 4; i++) {
            host = loggedIn("Bonjour.", token, inAnHour(), server().baseUrl());
            analyze(host);
        }
        assertEquals("Quota du jour atteint, reviens demain", toast());
        assertEquals(View.GONE, host.service.analyzeBar.loadingBar.getVisibility());
    }

    @Test
    public void failuresEndInToasts() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port that refuses connections, so the request
        // fails to send.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        KeyboardHost host = loggedIn("Bonjour.", "t", inAnHour(), "http://127.0.0.1:" + closedPort);
        analyze(host);
        assertEquals("Connexion requise pour l'analyse", toast());
        // 800 characters are cut to the first 500 before sending; a 500 status ends in the generic
        // failure toast.
        host = loggedIn("x".repeat(800), "t", inAnHour(), answering(500, "{}"));
        analyze(host);
        assertEquals("Analyse indisponible, réessaie", toast());
        assertEquals("x".repeat(500), host.service.analyzedText);
        // Without the reset, the previous identical toast would satisfy the next assertion even if
        // no new toast appeared.
        ShadowToast.reset();
        // A 200 status whose body is not JSON also counts as a failed analysis.
        host = loggedIn("Bonjour.", "t", inAnHour(), answering(200, "<html>"));
        analyze(host);
        assertEquals("Analyse indisponible, réessaie", toast());
        assertEquals(View.GONE, host.service.analyzeBar.loadingBar.getVisibility());
    }

    @Test
    public void premiumBannerButtons() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        host.service.premiumBanner.setVisibility(View.VISIBLE);
        // The second child opens the premium link tagged with the keyboard as its source; the
        // third hides the banner.
        host.service.premiumBanner.getChildAt(1).performClick();
        assertEquals("alsalin://premium?source=keyboard", KeyboardHost.openedLink());
        host.service.premiumBanner.getChildAt(2).performClick();
        assertEquals(View.GONE, host.service.premiumBanner.getVisibility());
    }

    @Test
    public void parseResponseReadsWhatTheServerSent() {
        // Error entries that are not objects, here 7 and "x", are skipped, and a missing rule
        // reads as "". With no has_errors in the answer, the flag follows whether any error was
        // read: true here, and false for an empty data object.
        AnalysisOutcome full = AnalysisClient.parseResponse(null, "{\"data\":{\"corrected\":\"b\",\"quota_remaining\":3,"
                + "\"errors\":[{\"before\":\"a\",\"after\":\"b\"}, 7, \"x\"]}}");
        assertEquals(Integer.valueOf(3), ((Success) full).result.quotaRemaining);
        assertEquals(1, ((Success) full).result.errors.size());
        assertEquals("", ((Success) full).result.errors.get(0).rule);
        assertTrue(((Success) full).result.hasErrors);
        // A null quota_remaining stays null, and an explicit has_errors of false wins over the
        // error entries present.
        Success bare = (Success) AnalysisClient.parseResponse(null, "{\"data\":{\"quota_remaining\":null,\"has_errors\":false,\"errors\":[{}]}}");
        assertNull(bare.result.quotaRemaining);
        assertFalse(bare.result.hasErrors);
        assertFalse(((Success) AnalysisClient.parseResponse(null, "{\"data\":{}}")).result.hasErrors);
        // An answer without a data object, or no body at all, gives AnalysisFailed.
        assertEquals(AnalysisFailed.INSTANCE, AnalysisClient.parseResponse(null, "{\"error\":{}}"));
        assertEquals(AnalysisFailed.INSTANCE, AnalysisClient.parseResponse(null, null));
    }
}
