package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

/**
 * The animation of an operation (fragment's DefaultSpecialEffectsController.AnimationInfo); d
 * completes the operation's special effect for its signal.
 */
public final class f {
    final Q_2 operation;
    final CancellationSignal signal;

    f(Q_2 operation, CancellationSignal signal) {
        this.operation = operation;
        this.signal = signal;
    }

    public void d() {
        operation.operation.completeSpecialEffect(signal);
    }
}
