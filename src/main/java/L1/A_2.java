package L1;

import java.io.Closeable;

import okhttp3.Response;

/** OkHttp's Response under the app's names: l and p() the body, i and q() the code, s() isSuccessful(). */
public final class A_2 implements Closeable {
    public final Response response;
    public final C_2 l;
    public final int i;

    public A_2(Response response) {
        this.response = response;
        this.l = response.body() != null ? new C_2(response.body()) : null;
        this.i = response.code();
    }

    public C_2 p() {
        return l;
    }

    public int q() {
        return i;
    }

    public boolean s() {
        return response.isSuccessful();
    }

    @Override
    public void close() {
        response.close();
    }
}
