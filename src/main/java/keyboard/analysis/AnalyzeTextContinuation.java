/*
 * Coroutine body that performs one text analysis request and maps the result to an
 * AnalysisOutcome. invoke makes a fresh instance through create and runs invokeSuspend. That
 * method reads the token and base URL from the client's AuthStore and posts the text as JSON with
 * "fr" as lang_hint. It then maps the HTTP status: 200 goes to AnalysisClient.parseResponse, 401,
 * 403 and 429 get their own outcomes, and anything else is AnalysisFailed. The request runs
 * through a blocking execute call.
 */
package keyboard.analysis;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import kotlin.Unit;

public final class AnalyzeTextContinuation extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super AnalysisOutcome>, Object> {
    public final AnalysisClient analysisClient;
    public final String text;

    public AnalyzeTextContinuation(AnalysisClient analysisClient, String text, Continuation completion) {
        super(2, completion);
        this.analysisClient = analysisClient;
        this.text = text;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super AnalysisOutcome> continuation) {
        // Only the client and text are carried into the new instance; the scope is not kept.
        return ((AnalyzeTextContinuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new AnalyzeTextContinuation(analysisClient, text, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        AnalysisClient client = this.analysisClient;
        AuthStore authStore = client.authStore;
        String token = authStore.sharedPreferences.getString("auth_token", null);
        // A missing or blank token ends the call before any request is built or sent.
        if (token == null || StringsKt.isBlank(token)) {
            return NotAuthenticated.INSTANCE;
        }
        String baseUrl = authStore.sharedPreferences.getString("api_base_url", null);
        if (baseUrl == null || StringsKt.isBlank(baseUrl)) {
            baseUrl = "https://api.service.example/api";
        }
        // Every trailing slash is stripped so the path joins with exactly one: a base ending in
        // "/api/" or in "/api" both give ".../api/keyboard/analyze".
        String url = StringsKt.trimEnd(baseUrl, '/') + "/keyboard/analyze";
        String body;
        try {
            body = new JSONObject().put("text", text).put("lang_hint", "fr").toString();
        } catch (JSONException e) {
            // org.json declares a checked exception; let it pass through unchanged
            throw sneakyThrow(e);
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer ".concat(token))
                .post(RequestBody.create(body, client.jsonMediaType))
                .build();
        // The try-with-resources block closes the response on every path. The body is read once,
        // before the status switch, so both the 200 and 429 branches can use it.
        try (Response response = client.httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String responseText = responseBody != null ? responseBody.string() : null;
            switch (response.code()) {
                case 200:
                    return AnalysisClient.parseResponse(client, responseText);
                case 401:
                    return NotAuthenticated.INSTANCE;
                case 403:
                    return Forbidden.INSTANCE;
                case 429: {
                    // The server may tell when the next request is allowed
                    String retryAt = null;
                    if (responseText != null) {
                        try {
                            JSONObject error = new JSONObject(responseText).optJSONObject("error");
                            JSONObject details = error != null ? error.optJSONObject("details") : null;
                            String value = details != null ? details.optString("retryAt") : null;
                            // optString returns an empty string for a missing key, and the blank
                            // check turns that into a null retry time.
                            if (value != null && !StringsKt.isBlank(value)) {
                                retryAt = value;
                            }
                        } catch (Exception e) {
                            // malformed error body: no retry time
                        }
                    }
                    return new RateLimited(retryAt);
                }
                default:
                    return AnalysisFailed.INSTANCE;
            }
        } catch (IOException e) {
            return NetworkError.INSTANCE;
        } catch (Exception e) {
            return AnalysisFailed.INSTANCE;
        }
    }

    /**
     * Rethrows a checked exception without declaring it. T is inferred as RuntimeException at the
     * call site and the cast is erased, so the original exception propagates unchanged. The return
     * type lets callers write throw, so the compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
