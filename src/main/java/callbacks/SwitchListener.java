package callbacks;

/** Holds the listener that a switch's new state is handed to (VpnCheckTask kinds 0 and 3+). */
public final class SwitchListener {
    public final OnToggle listener;

    public SwitchListener(OnToggle listener) {
        this.listener = listener;
    }

    public interface OnToggle {
        void onToggle(boolean enabled);
    }
}
