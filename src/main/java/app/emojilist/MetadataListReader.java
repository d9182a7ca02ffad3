package app.emojilist;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Finds the emoji metadata in an OpenType font (emoji2's MetadataListReader): the "Emji" entry of
 * the font's "meta" table.
 */
public final class MetadataListReader {
    private static final int META_TABLE_NAME = 0x6D657461; // "meta"
    private static final int EMJI_TAG = 0x456D6A69; // "Emji"
    private static final int EMJI_TAG_DEPRECATED = 0x656D6A69; // "emji"

    private MetadataListReader() {
    }

    /**
     * Reads from a copy of the buffer, so the caller's position is left as it was.
     */
    public static EmojiMetadataList read(ByteBuffer byteBuffer) throws IOException {
        ByteBuffer font = byteBuffer.duplicate();
        int start = font.position();
        int tableCount = font.getShort(start + 4) & 0xFFFF;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // The table records follow the 12-byte header, 16 bytes each: tag, checksum, offset and
        // length.
        for (int i = 0; i < tableCount; i++) {
            int record = start + 12 + i * 16;
            if (font.getInt(record) != META_TABLE_NAME) {
                continue;
            }
            // Offsets in the font count from the buffer's start.
            long metaOffset = font.getInt(record + 8) & 0xFFFFFFFFL;
            int meta = (int) metaOffset;
            // After version, flags and reserved come the map count and the 12-byte maps: tag,
            // offset and length.
            long mapsCount = font.getInt(meta + 12) & 0xFFFFFFFFL;
            for (int k = 0; k < mapsCount; k++) {
                int map = meta + 16 + k * 12;
                int tag = font.getInt(map);
                if (tag == EMJI_TAG || tag == EMJI_TAG_DEPRECATED) {
                    font.position((int) (metaOffset + (font.getInt(map + 4) & 0xFFFFFFFFL)));
                    return EmojiMetadataList.of(font);
                }
            }
            break;
        }
        throw new IOException("Cannot read metadata.");
    }
}
