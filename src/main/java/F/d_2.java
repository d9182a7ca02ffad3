package F;

import okhttp3.Request;
import okhttp3.RequestBody;

/** OkHttp's Request.Builder under the app's names: n url, h header, i method, a build. */
public final class d_2 extends Request.Builder {
    public d_2 n(String url) {
        url(url);
        return this;
    }

    public d_2 h(String name, String value) {
        header(name, value);
        return this;
    }

    public d_2 i(String method, RequestBody body) {
        method(method, body);
        return this;
    }

    public Request a() {
        return build();
    }
}
