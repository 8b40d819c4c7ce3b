/*
 * A major.minor.patch version with an optional pre-release suffix. Ordering compares a BigInteger
 * computed lazily from the instance, while equality and hashing use only the three numbers, so
 * versions that differ only in the suffix are equal.
 */
package app.util;

import java.math.BigInteger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import lambdas.MergedLambda;
import support.Helpers;

public final class Version implements Comparable {
    public static final Version DEFAULT;
    public final String preRelease;

    public final int patch;

    public final int minor;

    public final int major;
    /**
     * Computed on the first compareTo involving this instance and cached after that.
     */
    public final Lazy bigInteger = LazyKt.lazy(new MergedLambda(3, this));

    static {
        // The pre-release comes first in the argument order, so this is 0.1.0 with no suffix.
        DEFAULT = new Version("", 0, 1, 0);
    }

    public Version(String preRelease, int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
    }

    @Override
    public final int compareTo(Object obj) {
        Version version = (Version) obj;
        // A null argument survives the cast and is rejected here instead.
        Intrinsics.checkNotNullParameter(version, "other");
        BigInteger bigInteger = (BigInteger) this.bigInteger.getValue();
        return bigInteger.compareTo((BigInteger) version.bigInteger.getValue());
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Version)) {
            return false;
        }
        Version version = (Version) obj;
        return this.major == version.major && this.minor == version.minor && this.patch == version.patch;
    }

    @Override
    public final int hashCode() {
        // 527 is 17*31. Example: 1.2.3 gives ((528*31)+2)*31+3 = 507473.
        return (((527 + this.major) * 31) + this.minor) * 31 + this.patch;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.major);
        sb.append(".");
        sb.append(this.minor);
        sb.append(".");
        sb.append(this.patch);
        // A blank pre-release, whether empty or only whitespace, adds nothing, so DEFAULT prints
        // "0.1.0".
        sb.append(StringsKt.isBlank(this.preRelease) ? "" : Helpers.concat("-", this.preRelease));
        return sb.toString();
    }
}
