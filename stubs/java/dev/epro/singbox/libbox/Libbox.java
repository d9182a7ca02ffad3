// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

public final class Libbox {
    static volatile SetupOptions setupOptions;

    private Libbox() {
    }

    /** Keeps the paths and flags; the stand-in has no Go runtime to set up. */
    public static void setup(SetupOptions options) throws Exception {
        if (options == null) {
            throw new Exception("setup options missing");
        }
        setupOptions = options;
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) throws Exception {
        return new CommandServer(handler, platform);
    }
}
