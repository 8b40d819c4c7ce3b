package app.tasks;

import android.view.inputmethod.InputMethodManager;

import app.keyboard.ui.KeyboardView;

/**
 * Enter held: opens the system keyboard picker, and marks enter consumed so that its release does
 * nothing.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final KeyboardView view;

    public ViewTask(int kind, KeyboardView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.enterConsumed = true;
        this.view.longPressRunnable = null;
        this.view.getContext().getSystemService(InputMethodManager.class).showInputMethodPicker();
    }
}
