package app.emojilist;

import app.emojiitem.EmojiMetadataItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The metadata list of an emoji font (emoji2's flatbuffer MetadataList): the root table of the
 * flatbuffer that starts at the buffer's position.
 */
public final class EmojiMetadataList extends EmojiMetadataItem {
    private EmojiMetadataList(ByteBuffer buffer, int position) {
        super(buffer, position);
    }

    public static EmojiMetadataList of(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return new EmojiMetadataList(buffer, buffer.getInt(buffer.position()) + buffer.position());
    }

    /**
     * The entry at index of the list field (field 6), whose elements are offsets to the entries.
     */
    public EmojiMetadataItem item(int index) {
        int element = vector(offset(6)) + index * 4;
        return new EmojiMetadataItem(buffer, element + buffer.getInt(element));
    }
}
