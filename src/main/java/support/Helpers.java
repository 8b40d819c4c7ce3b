package support;

import kotlin.jvm.internal.Intrinsics;

public final class Helpers {
    /**
     * One step of a field-by-field hash: (hash + value.hashCode()) * multiplier.
     */
    public static int combineHash(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }

    /**
     * An enum passed as its position from 1: 0 stands for null and fails like a null parameter.
     */
    public static void checkEnumParameter(String name, int value) {
        if (value == 0) {
            Intrinsics.checkNotNullParameter(null, name);
        }
    }

    public static String concat(String first, String second) {
        return first.concat(second);
    }
}
