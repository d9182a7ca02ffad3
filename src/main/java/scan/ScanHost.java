package scan;

/**
 * The barcode callback of a scan session: session is the capture.ScanSession it reports to.
 */
public final class ScanHost {
    public final Object session;

    public ScanHost(Object session) {
        this.session = session;
    }
}
