package N0;

/**
 * Play app-update's component holder under its short name: b_2 provides the manager.
 */
public final class g_2 {
    public final f b_2;

    public g_2(f provider) {
        this.b_2 = provider;
    }
}
