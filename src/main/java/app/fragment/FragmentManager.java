package app.fragment;

import app.engine.SingBoxEngine;

/**
 * A fragment's child fragment manager, as far as the fragment store reaches into it: its own store
 * (a SingBoxEngine of kind 3).
 */
public final class FragmentManager {
    public final SingBoxEngine mFragmentStore = new SingBoxEngine(3);
}
