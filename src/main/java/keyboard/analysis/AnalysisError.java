/*
 * Immutable value for one correction reported by the analysis service: the text before and after,
 * its type, the rule applied and an explanation. AnalysisClient.parseResponse builds one for each
 * object in the response's errors array. Equality, hashing and the string form all cover the five
 * fields.
 */
package keyboard.analysis;

import kotlin.jvm.internal.Intrinsics;

public final class AnalysisError {
    public final String before;
    public final String after;
    public final String type;
    public final String rule;
    public final String explanation;

    public AnalysisError(String before, String after, String type, String rule, String explanation) {

        this.before = before;
        this.after = after;
        this.type = type;
        this.rule = rule;
        this.explanation = explanation;
    }

    /**
     * Compares the fields in declaration order through Intrinsics.areEqual, which treats two nulls
     * as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnalysisError)) {
            return false;
        }
        AnalysisError analysisError = (AnalysisError) other;
        if (!Intrinsics.areEqual(before, analysisError.before)) {
            return false;
        }
        if (!Intrinsics.areEqual(after, analysisError.after)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, analysisError.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(rule, analysisError.rule)) {
            return false;
        }
        if (!Intrinsics.areEqual(explanation, analysisError.explanation)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the five field hashes with multiplier 31 in declaration order, calling each field's
     * hashCode directly. It therefore needs non-null fields, which parseResponse supplies through
     * optString.
     */
    @Override
    public final int hashCode() {
        int result = (before.hashCode() * 31 + after.hashCode()) * 31;
        result = (result + type.hashCode()) * 31;
        result = (result + rule.hashCode()) * 31;
        return explanation.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "AnalysisError(before=" + before + ", after=" + after + ", type=" + type + ", rule=" + rule
                + ", explanation=" + explanation + ")";
    }
}
