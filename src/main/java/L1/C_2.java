package L1;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** OkHttp's ResponseBody under the app's name: the real body, with t() for string(). */
public final class C_2 extends ResponseBody {
    public final ResponseBody body;

    public C_2(ResponseBody body) {
        this.body = body;
    }

    public String t() throws IOException {
        return body.string();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return body.source();
    }

    @Override
    public void close() {
        body.close();
    }
}
