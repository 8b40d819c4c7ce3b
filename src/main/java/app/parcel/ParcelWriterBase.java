package app.parcel;

import androidx.collection.ArrayMap;

/**
 * Field-framed parcel access. The three maps are shared with every child writer that copy makes.
 */
public abstract class ParcelWriterBase {
    public final ArrayMap tagMap;
    public final ArrayMap nameMap;
    public final ArrayMap valueMap;

    public ParcelWriterBase(ArrayMap tagMap, ArrayMap nameMap, ArrayMap valueMap) {
        this.tagMap = tagMap;
        this.nameMap = nameMap;
        this.valueMap = valueMap;
    }

    public abstract ParcelWriterBase copy();

    public abstract boolean hasField(int id);

    public abstract void beginField(int id);
}
