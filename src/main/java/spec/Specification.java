package spec;

import kotlin.jvm.functions.Function1;

/**
 * A value with the conditions it was required to meet.
 */
public abstract class Specification {
    public abstract Object getValue();

    public abstract Specification require(String message, Function1 condition);
}
