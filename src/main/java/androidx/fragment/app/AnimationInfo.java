package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

/**
 * The animation of an operation (fragment's DefaultSpecialEffectsController.AnimationInfo);
 * completeSpecialEffect completes the operation's special effect for its signal.
 */
public final class AnimationInfo {
    final SpecialEffectsOperation operation;
    final CancellationSignal signal;

    AnimationInfo(SpecialEffectsOperation operation, CancellationSignal signal) {
        this.operation = operation;
        this.signal = signal;
    }

    public void completeSpecialEffect() {
        operation.operation.completeSpecialEffect(signal);
    }
}
