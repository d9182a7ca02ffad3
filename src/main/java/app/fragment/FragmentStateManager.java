package app.fragment;

/**
 * Moves one fragment through its states (fragment's FragmentStateManager); the store keeps these
 * by the fragment's id.
 */
public final class FragmentStateManager {
    public final Fragment mFragment;

    public FragmentStateManager(Fragment fragment) {
        this.mFragment = fragment;
    }
}
