/*
 * Keeps the registry's allowingSavingState flag in step with the owner's lifecycle. ON_START sets
 * the flag to true and ON_STOP sets it to false; every other event leaves the flag as it was.
 */
package savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Allows saving state from ON_START and stops it at ON_STOP, as SavedStateRegistry.performAttach
 * does.
 */
public final class RegistryObserver implements LifecycleEventObserver {
    private final StateRegistry registry;

    public RegistryObserver(StateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.allowingSavingState = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.allowingSavingState = false;
        }
    }
}
