/*
 * A specification that already holds its value and stays valid through successive require checks
 * until one fails. At that point it hands the value, message, logger and verification mode to a
 * failed specification.
 */
package app.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import spec.Specification;
import support.Helpers;

public final class InitializedLazy extends Specification {
    public final Object value;
    public final int verificationMode;
    public final Logger logger;

    /**
     * value must be non-null; logger is stored without a check.
     */
    public InitializedLazy(Object value, int verificationMode, Logger logger) {
        Intrinsics.checkNotNullParameter(value, "value");
        Helpers.checkEnumParameter("verificationMode", verificationMode);
        this.value = value;
        this.verificationMode = verificationMode;
        this.logger = logger;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    // Stays valid while the condition holds for the value, otherwise becomes a failed specification.
    @Override
    public final Specification require(String message, Function1 condition) {
        Object value = this.value;
        // On success this same instance is returned, so chained require calls keep running on it
        // until the first failing condition.
        return ((Boolean) condition.invoke(value)) ? this : new FailedSpecification(value, message, this.logger, this.verificationMode);
    }
}
