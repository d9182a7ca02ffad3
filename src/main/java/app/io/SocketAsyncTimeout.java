/*
 * Ties an Okio AsyncTimeout to a socket. When the watchdog reports that the deadline has passed,
 * the socket is closed, so any read or write blocked on it fails.
 */
package app.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.config.AppUtils;
import okio.AsyncTimeout;

/** Okio's socket timeout: when it fires, the socket is closed. logger is Okio's (okio.Okio). */
public final class SocketAsyncTimeout extends AsyncTimeout {
    public static final Logger logger = Logger.getLogger("okio.Okio");
    public final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected IOException newTimeoutException(IOException cause) {
        SocketTimeoutException timeout = new SocketTimeoutException("timeout");
        // A given cause is chained, so the underlying I/O failure stays visible in the stack
        // trace.
        if (cause != null) {
            timeout.initCause(cause);
        }
        return timeout;
    }

    @Override
    protected void timedOut() {
        try {
            socket.close();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            // Only the Android getsockname assertion is turned into a logged warning; any other
            // AssertionError is rethrown unchanged.
            if (AppUtils.isAndroidGetsocknameError(e)) {
                logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
            } else {
                throw e;
            }
        }
    }
}
