package androidx.lifecycle;

/**
 * A LifecycleRegistry under its short name: a adds an observer, d handles an event, and c mirrors
 * the current state.
 */
public class t_2 extends LifecycleRegistry {
    public Lifecycle.State c = Lifecycle.State.INITIALIZED;

    public t_2(LifecycleOwner provider) {
        super(provider);
    }

    public void a(LifecycleObserver observer) {
        addObserver(observer);
    }

    public void d(Lifecycle.Event event) {
        handleLifecycleEvent(event);
        c = getCurrentState();
    }

    @Override
    public void setCurrentState(Lifecycle.State state) {
        super.setCurrentState(state);
        c = getCurrentState();
    }
}
