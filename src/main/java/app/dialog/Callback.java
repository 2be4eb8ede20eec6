/*
 * Hooks that the dialogs call on the host activity for confirm or cancel, keyed by dialog id.
 */
package app.dialog;

public interface Callback {
    void onConfirm(int dialogId, Object extra);

    void onCancel2(int dialogId, Object extra);
}
