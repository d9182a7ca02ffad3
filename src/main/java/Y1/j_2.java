package Y1;

import okio.ByteString;

/** Okio's ByteString under the app's names: i the empty one, a() its size. */
public final class j_2 {
    public static final j_2 i = new j_2(new byte[0]);
    public final ByteString byteString;

    public j_2(byte[] data) {
        byteString = ByteString.of(data);
    }

    public int a() {
        return byteString.size();
    }
}
