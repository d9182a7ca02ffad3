package L1;

import java.io.IOException;

/**
 * OkHttp's Callback as the app's callbacks see it: the call is an L1.d_2 and the response an
 * L1.A_2. L1.d_2.e(callback) enqueues a call with one of these.
 */
public interface e {
    void onFailure(d_2 call, IOException e);

    void onResponse(d_2 call, A_2 response) throws IOException;
}
