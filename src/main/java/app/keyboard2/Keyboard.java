/*
 * A whole layout as an ordered list of rows; value equality and hashing delegate to that list.
 */
package app.keyboard2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Keyboard {

    public final List<KeyRow> rows;

    public Keyboard(List list) {
        this.rows = list;
    }

    @Override
    public final int hashCode() {
        // Taken from the row list alone, matching equals, so two layouts built with equal rows are
        // interchangeable as map keys.
        return this.rows.hashCode();
    }

    @Override
    public final String toString() {
        return "Keyboard(rows=" + this.rows + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Keyboard)) {
            return false;
        }
        return Intrinsics.areEqual(this.rows, ((Keyboard) obj).rows);
    }
}
