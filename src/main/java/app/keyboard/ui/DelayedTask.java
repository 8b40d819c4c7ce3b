/*
 * Runnable whose constructor picks one of two jobs. For a KeyboardView it repeats backspace,
 * deleting once per run and reposting itself with a shrinking delay. For a FlutterJNI it
 * unregisters the texture whose id sits in value. value is the changing current delay in the first
 * case and the fixed id in the second.
 */
package app.keyboard.ui;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import io.flutter.embedding.engine.FlutterJNI;

public final class DelayedTask implements Runnable {
    public final int kind;
    public long value;
    public final Object target;

    public DelayedTask(long textureId, FlutterJNI flutterJNI) {
        kind = 1;
        this.value = textureId;
        this.target = flutterJNI;
    }

    public DelayedTask(KeyboardView view) {
        kind = 0;
        this.target = view;
        value = 95L;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                KeyboardView view = (KeyboardView) this.target;
                KeyboardListener listener = view.getListener();
                if (listener != null) {
                    ((DicteeKeyboardService) listener).deleteBackward();
                }
                // Each repeat comes faster, down to a 28 ms floor
                long delay = (long) (value * 0.9F);
                if (delay < 28L) {
                    delay = 28L;
                }
                value = delay;
                view.handler.postDelayed(this, delay);
                return;
            }
            default: {
                FlutterJNI flutterJNI = (FlutterJNI) this.target;
                // Once the engine is detached, nothing is unregistered.
                if (flutterJNI.isAttached()) {
                    flutterJNI.unregisterTexture(value);
                }
                return;
            }
        }
    }
}
