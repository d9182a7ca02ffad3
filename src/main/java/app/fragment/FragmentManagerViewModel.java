package app.fragment;

import java.util.HashMap;

/**
 * Keeps retained fragments across configuration changes, by id (fragment's
 * FragmentManagerViewModel).
 */
public final class FragmentManagerViewModel {
    public final HashMap<String, Fragment> retainedFragments = new HashMap<>();

    public void removeRetainedFragment(Fragment fragment) {
        retainedFragments.remove(fragment.mWho);
    }
}
