/*
 * Holds one row of keys plus a height weight used to size that row against the other rows.
 */
package app.keyboard2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class KeyRow {

    public final List<Key> keys;
    public final float heightWeight;

    /**
     * Rows built with this constructor get the standard height weight of 1.0.
     */
    public KeyRow(List list) {
        this.keys = list;
        this.heightWeight = 1.0f;
    }

    public KeyRow(List list, float heightWeight) {
        this.keys = list;
        this.heightWeight = heightWeight;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.heightWeight) + (this.keys.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "KeyRow(keys=" + this.keys + ", heightWeight=" + this.heightWeight + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyRow)) {
            return false;
        }
        KeyRow keyRow = (KeyRow) obj;
        // Rows are equal only if their key lists match element by element in order and their
        // weights compare equal with Float.compare.
        return Intrinsics.areEqual(this.keys, keyRow.keys) && Float.compare(this.heightWeight, keyRow.heightWeight) == 0;
    }
}
