package format;

import java.net.InetAddress;

import kotlin.jvm.functions.Function1;

/**
 * Turns one entry of a list into its text for joinToString. The network tools use kind 5, the
 * only kind there is: an InetAddress shown as its numeric address.
 */
public final class EntryFormatter implements Function1<Object, CharSequence> {
    public final int kind;

    public EntryFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object entry) {
        return ((InetAddress) entry).getHostAddress();
    }
}
