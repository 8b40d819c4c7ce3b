package lambdas;

import app.util.Version;

import java.math.BigInteger;

import kotlin.jvm.functions.Function0;

/**
 * Builds Version's comparison key: major, minor and patch each in its own 32 bits, so comparing
 * keys orders by major, then minor, then patch.
 */
public final class MergedLambda implements Function0 {
    public final int kind;
    public final Object target;

    public MergedLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Version version = (Version) this.target;
        return BigInteger.valueOf(version.major).shiftLeft(32).or(BigInteger.valueOf(version.minor))
                .shiftLeft(32).or(BigInteger.valueOf(version.patch));
    }
}
