/*
 * Writes an Okio buffer to a socket in one of two modes, fixed by which constructor ran and read
 * back through whether sink is null. In the direct mode, bytes are copied to the output stream. In
 * the wrapping mode, each call goes to the AsyncTimeout-guarded sink built around another
 * SocketSink. flush and close follow the same split.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

/**
 * Okio's sinks of a socket: SocketSink(out, timeout) writes to the stream, SocketSink(timeout,
 * sink) guards a sink with the socket timeout (AsyncTimeout.sink).
 */
public final class SocketSink implements Sink {
    public final OutputStream out;
    public final Timeout timeout;
    public final Sink sink;

    public SocketSink(OutputStream out, SocketAsyncTimeout timeout) {
        this.out = out;
        this.timeout = timeout;
        this.sink = null;
    }

    public SocketSink(SocketAsyncTimeout timeout, SocketSink sink) {
        this.out = null;
        this.timeout = timeout;
        this.sink = timeout.sink(sink);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        if (sink != null) {
            sink.write(source, byteCount);
            return;
        }
        // Direct mode checks the deadline once per write call, then copies exactly byteCount bytes
        // from source into the stream.
        timeout.throwIfReached();
        source.writeTo(out, byteCount);
    }

    @Override
    public void flush() throws IOException {
        if (sink != null) {
            sink.flush();
        } else {
            out.flush();
        }
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        if (sink != null) {
            sink.close();
        } else {
            out.close();
        }
    }
}
