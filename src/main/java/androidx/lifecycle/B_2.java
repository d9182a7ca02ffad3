package androidx.lifecycle;

/**
 * The whole process's lifecycle (lifecycle-process's ProcessLifecycleOwner) under its short
 * names: b counts started activities, g resumed ones, h and i record that ON_PAUSE and ON_STOP
 * went out, k is its registry.
 */
public final class B_2 implements LifecycleOwner {
    public int b;
    public int g;
    public boolean h = true;
    public boolean i = true;
    public final LifecycleRegistry k = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return k;
    }
}
