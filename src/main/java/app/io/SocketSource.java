/*
 * Reads from a socket into an Okio buffer in one of two modes chosen by kind. Kind 0 forwards to
 * the AsyncTimeout-guarded source built around another SocketSource; any other kind reads the
 * input stream directly. Only the first constructor sets source, so kind 0 works only with it.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import app.config.AppUtils;
import okio.Buffer;
import okio.Source;
import okio.Timeout;

/**
 * Okio's sources of a socket: kind 1 reads the stream, kind 0 guards a source with the socket
 * timeout (AsyncTimeout.source).
 */
public final class SocketSource implements Source {
    public final int kind;
    public final InputStream in;
    public final Timeout timeout;
    public final Source source;

    public SocketSource(SocketAsyncTimeout timeout, int kind, SocketSource source) {
        this.kind = kind;
        this.in = null;
        this.timeout = timeout;
        this.source = timeout.source(source);
    }

    public SocketSource(InputStream in, int kind, SocketAsyncTimeout timeout) {
        this.kind = kind;
        this.in = in;
        this.timeout = timeout;
        this.source = null;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (kind == 0) {
            return source.read(sink, byteCount);
        }
        // A zero request returns 0 without touching the stream, and a negative one is rejected
        // before any read.
        if (byteCount == 0L) {
            return 0L;
        }
        if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        try {
            timeout.throwIfReached();
            // At most 8192 bytes are read per call: a request for 100000 allocates 8192 bytes and
            // may return fewer than that.
            byte[] bytes = new byte[(int) Math.min(byteCount, 8192L)];
            int read = in.read(bytes);
            if (read == -1) {
                return -1L;
            }
            sink.write(bytes, 0, read);
            return read;
        } catch (AssertionError e) {
            // The Android getsockname assertion is rethrown as an IOException, so callers handle
            // it like any other I/O failure.
            if (AppUtils.isAndroidGetsocknameError(e)) {
                throw new IOException(e);
            }
            throw e;
        }
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        if (kind == 0) {
            source.close();
        } else {
            in.close();
        }
    }
}
