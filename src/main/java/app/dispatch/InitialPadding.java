/*
 * Mutable holder for four int padding values (left, top, right and bottom), handed to
 * InsetsListener along with a view and its insets.
 */
package app.dispatch;

public final class InitialPadding {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
