/*
 * Outcome carrying a parsed AnalysisResult, returned by AnalysisClient.parseResponse for a
 * readable 200 response. Equality, hashing and the string form delegate to that result.
 */
package keyboard.analysis;

import kotlin.jvm.internal.Intrinsics;

public final class Success implements AnalysisOutcome {
    public final AnalysisResult result;

    public Success(AnalysisResult analysisResult) {

        this.result = analysisResult;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Success)) {
            return false;
        }
        Success success = (Success) other;
        if (!Intrinsics.areEqual(result, success.result)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Needs a non-null result, which parseResponse always provides.
        return result.hashCode();
    }

    @Override
    public final String toString() {
        return "Success(result=" + result + ")";
    }
}
