package savedstate;

import androidx.lifecycle.t_2;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * A saved-state owner whose lifecycle is a t_2 registry.
 */
public interface SavedStateOwner extends SavedStateRegistryOwner {
    @Override
    t_2 getLifecycle();
}
