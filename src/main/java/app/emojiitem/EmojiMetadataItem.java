package app.emojiitem;

import java.nio.ByteBuffer;

/**
 * One emoji's entry in an emoji font's metadata (emoji2's flatbuffer MetadataItem): a flatbuffer
 * table that starts at position in buffer.
 */
public class EmojiMetadataItem {
    public final ByteBuffer buffer;
    public final int position;

    public EmojiMetadataItem(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /**
     * Where a field lies from the table's start, read from the table's vtable; 0 when the table
     * has no such field.
     */
    public int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /**
     * Where the first element of the vector held in the field at fieldOffset lies.
     */
    public int vector(int fieldOffset) {
        int at = position + fieldOffset;
        return at + buffer.getInt(at) + 4;
    }
}
