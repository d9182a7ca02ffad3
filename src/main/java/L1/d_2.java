package L1;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** OkHttp's Call under the app's name: e(callback) enqueues the real call (okhttp3.Call.enqueue). */
public class d_2 {
    public final Call call;

    public d_2(Call call) {
        this.call = call;
    }

    // The callback is answered with this wrapper and the response wrapped as L1.A_2.
    public void e(final e callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call realCall, IOException failure) {
                callback.onFailure(d_2.this, failure);
            }

            @Override
            public void onResponse(Call realCall, Response response) throws IOException {
                callback.onResponse(d_2.this, new A_2(response));
            }
        });
    }
}
