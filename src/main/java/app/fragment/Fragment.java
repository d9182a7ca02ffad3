package app.fragment;

/**
 * A fragment as the fragment store in SingBoxEngine keeps it (fragment's Fragment fields, which the
 * real class keeps to its own package): its unique id, whether it is added and retained, and its
 * child manager.
 */
public class Fragment {
    public String mWho = java.util.UUID.randomUUID().toString();
    public boolean mAdded;
    public boolean mRetainInstance;
    public FragmentManager mChildFragmentManager = new FragmentManager();
}
