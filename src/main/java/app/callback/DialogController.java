/*
 * Handle to a created dialog that reports whether it is showing and can dismiss it.
 */
package app.callback;

public interface DialogController {
    boolean isShowing();
    void dismiss();
}
