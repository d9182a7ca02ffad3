package L1;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** OkHttp's byte-array RequestBody (RequestBody.create(bytes, type, offset, count)) under the app's name. */
public final class y_2 extends RequestBody {
    public final RequestBody body;

    public y_2(t_2 contentType, int byteCount, byte[] content, int offset) {
        body = RequestBody.create(content, contentType != null ? contentType.mediaType : null, offset, byteCount);
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
