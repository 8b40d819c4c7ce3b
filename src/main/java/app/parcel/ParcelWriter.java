/*
 * Writes and scans a field-tagged layout inside an Android Parcel, where each field begins with an
 * int size and an int id. beginField leaves a zero size slot and fills it in once the next field
 * begins, using the offsets recorded per id. hasField walks forward from position by each stored
 * size until it finds the id or reaches endPosition. copy makes a nested reader over the current
 * span that shares the base maps.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelWriter extends ParcelWriterBase {
    /**
     * Field id to the parcel offset of that field's size slot, used to backpatch sizes.
     */
    public final SparseIntArray offsets;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String indent;

    /**
     * Start of the next unread field while scanning; it moves only forward.
     */
    public int position;
    /**
     * Minus one means no field has begun or been read yet.
     */
    public int currentFieldId;
    public int readFieldId;

    /**
     * Spans from the current data position to the end of the parcel data, with empty maps.
     */
    public ParcelWriter(Parcel parcel) {
        this(
            parcel,
            parcel.dataPosition(),
            parcel.dataSize(),
            "",
            new ArrayMap(),
            new ArrayMap(),
            new ArrayMap());
    }

    public ParcelWriter(
            Parcel parcel,
            int startPosition,
            int endPosition,
            String indent,
            ArrayMap parseTagMap,
            ArrayMap writeNameMap,
            ArrayMap writeValueMap) {
        super(parseTagMap, writeNameMap, writeValueMap);
        this.offsets = new SparseIntArray();
        this.currentFieldId = -1;
        this.readFieldId = -1;

        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter copy() {
        int position = this.parcel.dataPosition();
        int end = this.position;
        // When no field has been read yet, position still equals startPosition, so the child keeps
        // this reader's end instead of an empty span.
        if (end == this.startPosition) {
            end = this.endPosition;
        }
        return new ParcelWriter(
            this.parcel,
            position,
            end,
            this.indent + "  ",
            this.tagMap,
            this.nameMap,
            this.valueMap);
    }

    @Override
    public final boolean hasField(int fieldId) {
        // Ids compare as strings: with last id 10 and requested 9, "10" sorts before "9", so
        // scanning goes on.
        while (true) {
            if (this.position < this.endPosition) {
                int lastId = this.readFieldId;
                if (lastId == fieldId) {
                    return true;
                } else if (String.valueOf(lastId).compareTo(String.valueOf(fieldId)) > 0) {
                    // The last read id sorts after the requested one as a string.
                    return false;
                } else {
                    // Each field starts with its size, followed by its id.
                    this.parcel.setDataPosition(this.position);
                    int size = this.parcel.readInt();
                    this.readFieldId = this.parcel.readInt();
                    // The size counts from the field's own start, header included, so this lands
                    // on the next field.
                    this.position += size;
                }
            } else {
                // At the end, the answer depends only on the last id read.
                return this.readFieldId == fieldId;
            }
        }
    }

    @Override
    public final void beginField(int fieldId) {
        int previousId = this.currentFieldId;
        // The first call has no previous field to backpatch.
        if (previousId >= 0) {
            // Write the size of the previous field at its start.
            int previousStart = this.offsets.get(previousId);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(previousStart);
            // For example, a header at 100 with data now at 140 stores 40, which counts both
            // 4-byte header ints.
            this.parcel.writeInt(dataPosition - previousStart);
            this.parcel.setDataPosition(dataPosition);
        }
        this.currentFieldId = fieldId;
        this.offsets.put(fieldId, this.parcel.dataPosition());
        // A placeholder size, overwritten only when another field begins.
        this.parcel.writeInt(0);
        this.parcel.writeInt(fieldId);
    }
}
