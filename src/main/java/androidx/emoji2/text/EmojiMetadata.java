package androidx.emoji2.text;

import app.emojiitem.EmojiMetadataItem;
import app.emojilist.EmojiMetadataList;
import app.engine.SingBoxEngine;

/**
 * One emoji of a metadata repo (emoji2's EmojiMetadata, or TypefaceEmojiRasterizer): the entry at
 * index of the repo's metadata list.
 */
public final class EmojiMetadata {
    private final SingBoxEngine repo;
    private final int index;

    public EmojiMetadata(SingBoxEngine repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public EmojiMetadataItem getMetadataItem() {
        return ((EmojiMetadataList) repo.service).item(index);
    }

    /**
     * The code point at position of this emoji's sequence (field 16 of its entry); 0 when the
     * entry has none.
     */
    int codepointAt(int position) {
        EmojiMetadataItem item = getMetadataItem();
        int offset = item.offset(16);
        return offset != 0 ? item.buffer.getInt(item.vector(offset) + position * 4) : 0;
    }
}
