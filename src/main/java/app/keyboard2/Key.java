/*
 * Immutable description of one keyboard key: its role, the text it types plain and shifted, an
 * optional label, long-press popups for both shift states, and a width weight. The constructor
 * fills any argument whose bit is set in defaults, then stores all seven fields. equals, hashCode
 * and toString cover the same seven fields.
 */
package app.keyboard2;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import support.Helpers;

public final class Key {
    public final String label;
    public final String output;
    public final String outputShifted;
    public final List<String> popup;
    public final List<String> popupShifted;
    public final KeyType type;
    public final float weight;

    // Each set bit of defaults replaces the matching argument with its default value.
    public Key(KeyType type, String output, String outputShifted, String label, List popup, ArrayList popupShifted, float weight, int defaults) {
        // This runs before outputShifted is resolved, so with bits 2 and 4 both set the shifted
        // output also becomes the empty string.
        if ((defaults & 2) != 0) {
            output = "";
        }
        outputShifted = (defaults & 4) != 0 ? output : outputShifted;
        EmptyList emptyList = EmptyList.INSTANCE;
        // The null checks come after the defaults, so a caller may pass null output or
        // outputShifted as long as the matching bit replaces it.
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(outputShifted, "outputShifted");
        // Only label is left nullable. Example: defaults 62 (2+4+8+16+32) gives output "",
        // outputShifted "", label null and empty popups, and keeps the given weight.
        label = (defaults & 8) != 0 ? null : label;
        popup = (defaults & 16) != 0 ? emptyList : popup;
        List shiftedPopup = (defaults & 32) != 0 ? emptyList : popupShifted;
        weight = (defaults & 64) != 0 ? 1.0f : weight;
        this.type = type;
        this.output = output;
        this.outputShifted = outputShifted;
        this.label = label;
        this.popup = popup;
        this.popupShifted = shiftedPopup;
        this.weight = weight;
    }

    @Override
    public final int hashCode() {
        // The hash uses the same fields as equals, so equal keys hash alike; a null label
        // contributes 0.
        int hash = Helpers.combineHash(Helpers.combineHash(this.type.hashCode() * 31, 31, this.output), 31, this.outputShifted);
        return Float.hashCode(this.weight) + ((this.popupShifted.hashCode() + ((this.popup.hashCode() + ((hash + (this.label == null ? 0 : this.label.hashCode())) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Key(type=" + this.type + ", output=" + this.output + ", outputShifted=" + this.outputShifted + ", label=" + this.label + ", popup=" + this.popup + ", popupShifted=" + this.popupShifted + ", weight=" + this.weight + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Key)) {
            return false;
        }
        Key key = (Key) obj;
        // Float.compare treats NaN weights as equal and 0.0 and -0.0 as different, which keeps
        // equals consistent with Float.hashCode.
        return this.type == key.type && Intrinsics.areEqual(this.output, key.output) && Intrinsics.areEqual(this.outputShifted, key.outputShifted) && Intrinsics.areEqual(this.label, key.label) && Intrinsics.areEqual(this.popup, key.popup) && Intrinsics.areEqual(this.popupShifted, key.popupShifted) && Float.compare(this.weight, key.weight) == 0;
    }
}
