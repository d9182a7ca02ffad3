package savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * The state of a saved-state registry (savedstate's SavedStateRegistry): its providers by key, the
 * state restored for them, and whether it is attached, restored and allowed to save.
 */
public final class StateRegistry {
    public final SafeIterableMap providers = new SafeIterableMap();
    public Bundle restoredState;
    public boolean attached;
    public boolean restored;
    public boolean allowingSavingState = true;
}
