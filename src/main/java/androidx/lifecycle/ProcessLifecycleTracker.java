package androidx.lifecycle;

/**
 * The whole process's lifecycle (the role of lifecycle-process's ProcessLifecycleOwner):
 * startedCounter counts started activities, resumedCounter resumed ones, pauseSent and stopSent
 * record that ON_PAUSE and ON_STOP went out.
 */
public final class ProcessLifecycleTracker implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
