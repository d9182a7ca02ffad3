package androidx.fragment.app;

/**
 * A pending special-effects operation on a fragment's view (fragment's
 * SpecialEffectsController.Operation) under its short name; it prints as the operation does.
 */
public final class Q_2 {
    final SpecialEffectsController.Operation operation;

    Q_2(SpecialEffectsController.Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return operation.toString();
    }
}
