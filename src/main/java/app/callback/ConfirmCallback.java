/*
 * Callback with separate hooks for a cancelled and a confirmed choice.
 */
package app.callback;

public interface ConfirmCallback {
    void onCancel();
    void onConfirm();
}
