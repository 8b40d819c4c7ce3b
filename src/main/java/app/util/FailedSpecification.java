package app.util;

import kotlin.jvm.functions.Function1;
import spec.Specification;

/**
 * A specification whose condition failed. By mode, getValue throws (1), logs the message with the
 * value and gives null (2), or just gives null (3).
 */
public final class FailedSpecification extends Specification {
    public final Object value;
    public final String message;
    public final Logger logger;
    public final int verificationMode;

    public FailedSpecification(Object value, String message, Logger logger, int verificationMode) {
        this.value = value;
        this.message = message;
        this.logger = logger;
        this.verificationMode = verificationMode;
    }

    @Override
    public final Object getValue() {
        switch (this.verificationMode) {
            case 1:
                throw new IllegalStateException(this.message + " value: " + this.value);
            case 2:
                this.logger.debug("FailedSpecification", this.message + " value: " + this.value);
                return null;
            default:
                return null;
        }
    }

    // Once failed, later conditions change nothing.
    @Override
    public final Specification require(String message, Function1 condition) {
        return this;
    }
}
