/*
 * Immutable value for one analysis: the corrected text, whether errors were found, the list of
 * AnalysisError entries and the remaining quota. AnalysisClient.parseResponse fills it from the
 * response's data object and wraps it in Success. Equality and hashing compare all four fields,
 * the list by its own equals.
 */
package keyboard.analysis;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AnalysisResult {
    public final String corrected;
    public final boolean hasErrors;
    public final List<AnalysisError> errors;
    /**
     * Null means the response gave no quota value, not that none remains.
     */
    public final Integer quotaRemaining;

    public AnalysisResult(String corrected, boolean hasErrors, List<AnalysisError> errors, Integer quotaRemaining) {

        this.corrected = corrected;
        this.hasErrors = hasErrors;
        this.errors = errors;
        this.quotaRemaining = quotaRemaining;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnalysisResult)) {
            return false;
        }
        AnalysisResult analysisResult = (AnalysisResult) other;
        if (!Intrinsics.areEqual(corrected, analysisResult.corrected)) {
            return false;
        }
        if (hasErrors != analysisResult.hasErrors) {
            return false;
        }
        if (!Intrinsics.areEqual(errors, analysisResult.errors)) {
            return false;
        }
        if (!Intrinsics.areEqual(quotaRemaining, analysisResult.quotaRemaining)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same multiplier-31 fold as AnalysisError. Only quotaRemaining is null-checked, and
     * it adds 0 when null.
     */
    @Override
    public final int hashCode() {
        int result = corrected.hashCode() * 31;
        result = (Boolean.hashCode(hasErrors) + result) * 31;
        result = (errors.hashCode() + result) * 31;
        Integer quotaRemaining = this.quotaRemaining;
        return result + (quotaRemaining == null ? 0 : quotaRemaining.hashCode());
    }

    @Override
    public final String toString() {
        return "AnalysisResult(corrected=" + corrected + ", hasErrors=" + hasErrors + ", errors=" + errors
                + ", quotaRemaining=" + quotaRemaining + ")";
    }
}
