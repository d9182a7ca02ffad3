package app.holder;

/**
 * A view handed to a task posted for it.
 */
public final class ViewRef {
    public final Object target;

    public ViewRef(Object target) {
        this.target = target;
    }
}
