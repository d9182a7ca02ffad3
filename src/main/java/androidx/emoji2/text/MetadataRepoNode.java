package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * A node of a metadata repo's code point trie (emoji2's MetadataRepo.Node): one child per next
 * code point, and the emoji whose sequence ends here.
 */
public final class MetadataRepoNode {
    private final SparseArray<MetadataRepoNode> children;
    private EmojiMetadata data;

    public MetadataRepoNode(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /**
     * Puts the emoji under its code points from start to end, one trie level per code point.
     */
    public void put(EmojiMetadata metadata, int start, int end) {
        int codepoint = metadata.codepointAt(start);
        MetadataRepoNode node = children.get(codepoint);
        if (node == null) {
            node = new MetadataRepoNode(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.put(metadata, start + 1, end);
        } else {
            node.data = metadata;
        }
    }
}
