/*
 * Holds the HTTP client, the JSON media type and the credential store used for text analysis, and
 * turns a 200 response body into an outcome. AnalyzeTextContinuation reads authStore for the token
 * and base URL. It sends its request through httpClient with jsonMediaType and hands the response
 * text to parseResponse, which yields Success or AnalysisFailed.
 */
package keyboard.analysis;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AnalysisClient {
    public final AuthStore authStore;
    public final OkHttpClient httpClient;
    public final MediaType jsonMediaType;

    public AnalysisClient(AuthStore authStore) {

        this.authStore = authStore;
        // Connecting may take up to 10 seconds and each write or read up to 15. Going past either
        // throws an IOException, which the caller maps to NetworkError.
        this.httpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
        this.jsonMediaType = MediaType.get("application/json; charset=utf-8");
    }

    /**
     * Returns AnalysisFailed when the body is null, has no "data" object, or is not valid JSON.
     * Any body with a "data" object becomes Success.
     */
    public static final AnalysisOutcome parseResponse(AnalysisClient client, String json) {
        if (json != null) {
            try {
                JSONObject data = new JSONObject(json).optJSONObject("data");
                if (data != null) {
                    JSONArray errorsArray = data.optJSONArray("errors");
                    List<AnalysisError> errorsBuilder = CollectionsKt.createListBuilder();
                    if (errorsArray != null) {
                        int length = errorsArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = errorsArray.optJSONObject(i);
                            // Entries that are not objects are skipped, and missing string fields
                            // become empty strings through optString.
                            if (item != null) {
                                String before = item.optString("before");
                                String after = item.optString("after");
                                String type = item.optString("type");
                                String rule = item.optString("rule");
                                String explanation = item.optString("explanation");
                                errorsBuilder.add(new AnalysisError(before, after, type, rule, explanation));
                            }
                        }
                    }
                    List<AnalysisError> errors = CollectionsKt.build(errorsBuilder);
                    // Null when the key is absent or JSON null, so callers can tell "not reported"
                    // apart from zero.
                    Integer quotaRemaining = data.has("quota_remaining") && !data.isNull("quota_remaining")
                            ? Integer.valueOf(data.optInt("quota_remaining")) : null;
                    String corrected = data.optString("corrected");
                    // When has_errors is absent, the flag follows the parsed list: with two errors
                    // and no has_errors key it is true, and with none it is false.
                    boolean hasErrors = data.optBoolean("has_errors", !errors.isEmpty());
                    AnalysisResult analysisResult = new AnalysisResult(corrected, hasErrors, errors, quotaRemaining);
                    return new Success(analysisResult);
                }
            } catch (Exception e) {
                // unreadable response: reported as a failed analysis
            }
        }
        return AnalysisFailed.INSTANCE;
    }
}
