package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

/**
 * Each field is framed as a size int, then an id int, then the payload; the size covers the 8-byte
 * header too.
 */
public final class ParcelWriter extends ParcelWriterBase {
    public final SparseIntArray offsets;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String indent;

    public int position;
    public int currentFieldId;
    public int readFieldId;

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
        // The child starts where the parcel is now and ends where this writer's scan has reached;
        // before any scan, it keeps this writer's end.
        int position = this.parcel.dataPosition();
        int i = this.position;
        if (i == this.startPosition) {
            i = this.endPosition;
        }
        return new ParcelWriter(
            this.parcel,
            position,
            i,
            this.indent + "  ",
            this.tagMap,
            this.nameMap,
            this.valueMap);
    }

    @Override
    public final boolean hasField(int i) {
        // The initial id -1 sorts as "-1", before any non-negative id, so the first call always
        // reads a header.
        while (true) {
            if (this.position < this.endPosition) {
                int i2 = this.readFieldId;
                // On a match found by this loop, the parcel sits just past that field's header,
                // where its payload starts.
                if (i2 == i) {
                    return true;
                } else if (String.valueOf(i2).compareTo(String.valueOf(i)) > 0) {
                    // The last read id sorts after the requested one as a string.
                    return false;
                } else {
                    // Each field starts with its size, followed by its id.
                    this.parcel.setDataPosition(this.position);
                    int readInt = this.parcel.readInt();
                    this.readFieldId = this.parcel.readInt();
                    // The size includes the header, so this lands on the next field's start.
                    this.position += readInt;
                }
            } else {
                // Past the end, only the last header read can still match.
                return this.readFieldId == i;
            }
        }
    }

    @Override
    public final void beginField(int i) {
        int i3 = this.currentFieldId;
        if (i3 >= 0) {
            // Write the size of the previous field at its start.
            int i4 = this.offsets.get(i3);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(i4);
            // Example: a field starting at 100 with a 12-byte payload gets size 20 when the next
            // field begins at 120.
            this.parcel.writeInt(dataPosition - i4);
            this.parcel.setDataPosition(dataPosition);
        }
        this.currentFieldId = i;
        // A repeated id replaces the stored offset.
        this.offsets.put(i, this.parcel.dataPosition());
        // Size placeholder, patched only when the next field begins.
        this.parcel.writeInt(0);
        this.parcel.writeInt(i);
    }
}
