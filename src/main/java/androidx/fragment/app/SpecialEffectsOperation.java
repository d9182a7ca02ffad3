package androidx.fragment.app;

/**
 * A pending special-effects operation on a fragment's view (fragment's
 * SpecialEffectsController.Operation); it prints as the operation does.
 */
public final class SpecialEffectsOperation {
    final SpecialEffectsController.Operation operation;

    SpecialEffectsOperation(SpecialEffectsController.Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return operation.toString();
    }
}
