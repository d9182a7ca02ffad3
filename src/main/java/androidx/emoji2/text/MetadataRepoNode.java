package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * A node of a metadata repo's code point trie (emoji2's MetadataRepo.Node): one child per next
 * code point, and the emoji whose sequence ends here.
 */
public final class s_2 {
    private final SparseArray<s_2> children;
    private v_2 data;

    public s_2(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /**
     * Puts the emoji under its code points from start to end, one trie level per code point.
     */
    public void a(v_2 metadata, int start, int end) {
        int codepoint = metadata.codepointAt(start);
        s_2 node = children.get(codepoint);
        if (node == null) {
            node = new s_2(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.a(metadata, start + 1, end);
        } else {
            node.data = metadata;
        }
    }
}
