/*
 * Plays both Android and the user in tests. It installs the in-memory key store provider, starts
 * the service with Robolectric, binds it to an EditText through an input connection, and lays out
 * the input view so that keys have bounds. Taps are down and up MotionEvents sent to a key's
 * center, where the key is found by its label. type goes further: for each character it finds the
 * layout and shift state that produce it. idle runs posted work, and openedLink reads the last
 * started activity.
 */
package fr.alsalin.dictee_plus.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.keyboard.ui.KeyRect;
import app.keyboard.ui.KeyboardMode;
import app.keyboard.ui.KeyboardView;
import app.keyboard.ui.ShiftState;
import app.keyboard2.Key;
import app.keyboard2.KeyRow;
import app.keyboard2.KeyType;
import app.keyboard2.KeyboardLayouts;

import keystore.AndroidKeyStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part and the person's: creates the keyboard service, opens its input view on an
 * editable field, and taps keys by their labels.
 */
public final class KeyboardHost {
    public final DicteeKeyboardService service;
    public final EditText field;
    public final EditorInfo info = new EditorInfo();
    public final View inputView;
    public final KeyboardView keyboard;

    public KeyboardHost(int inputType, int imeOptions) {
        // The provider is installed before the service is created, so anything the service sets up
        // with the AndroidKeyStore provider finds it.
        AndroidKeyStore.install();
        service = Robolectric.setupService(DicteeKeyboardService.class);
        inputView = service.onCreateInputView();
        keyboard = service.keyboardView;
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        // The field fills info's inputType and imeOptions as it creates the connection, and the
        // same info then goes to onStartInputView, so the service sees the field's settings.
        service.onCreateInputMethodInterface().startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        int width = service.getResources().getDisplayMetrics().widthPixels;
        // The width is fixed to the screen width and the height is left unspecified, so the view
        // chooses its own height. Taps need key bounds and pixel checks need a view with a size,
        // so both depend on this measure and layout.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, width, inputView.getMeasuredHeight());
    }

    /**
     * Labels follow the current mode and shift state, so after a shift tap the a key is found as
     * "A". If no key matches, the error names the mode, for example when looking for π while the
     * letters layout is shown.
     */
    public KeyRect key(String label) {
        for (KeyRect k : keyboard.keyRects) {
            if (keyboard.labelFor(k.key).equals(label)) return k;
        }
        throw new AssertionError("no key " + label + " in " + keyboard.mode);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent, with down time and event time both set to now
        // and meta state 0.
        keyboard.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void press(KeyRect k) {
        touch(MotionEvent.ACTION_DOWN, k.bounds.centerX(), k.bounds.centerY());
    }

    public void release(KeyRect k) {
        touch(MotionEvent.ACTION_UP, k.bounds.centerX(), k.bounds.centerY());
    }

    public void tap(String label) {
        KeyRect k = key(label);
        press(k);
        release(k);
    }

    /** Types as a person would: the layout that has the character, shift for capitals. */
    public void type(String text) {
        text.codePoints().forEach(c -> typeOne(new String(Character.toChars(c))));
    }

    private void typeOne(String s) {
        // Modes are searched in KeyboardMode's declared order and rows from top to bottom. A
        // character found on several layouts is typed from the first match, and only CHAR and
        // SPACE keys count.
        for (KeyboardMode mode : KeyboardMode.values()) {
            for (KeyRow row : (mode == KeyboardMode.LETTERS ? KeyboardLayouts.lettersLayout : mode == KeyboardMode.SYMBOLS ? KeyboardLayouts.symbolsLayout : KeyboardLayouts.moreSymbolsLayout).rows) {
                for (Key key : row.keys) {
                    if ((key.type == KeyType.CHAR || key.type == KeyType.SPACE) && (key.output.equals(s) || key.outputShifted.equals(s))) {
                        switchTo(mode);
                        while (!key.output.equals(s) != (keyboard.shiftState != ShiftState.OFF)) tap("⇧");
                        // The layout's Key is matched to a rect by identity; if no rect holds it,
                        // the search moves on to later keys and modes.
                        for (KeyRect k : keyboard.keyRects) {
                            if (k.key == key) {
                                press(k);
                                release(k);
                                return;
                            }
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("no key types " + s);
    }

    /**
     * ABC returns to letters and ?123 goes to symbols. The key labelled =\< is only tapped from
     * symbols here, so a trip from letters to the third layout passes through symbols first.
     */
    private void switchTo(KeyboardMode mode) {
        if (keyboard.mode == mode) return;
        if (mode == KeyboardMode.LETTERS) tap("ABC");
        else if (mode == KeyboardMode.SYMBOLS) tap("?123");
        else {
            if (keyboard.mode == KeyboardMode.LETTERS) tap("?123");
            tap("=\\<");
        }
    }

    public void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link the service opened last, or null. */
    public static String openedLink() {
        // getNextStartedActivity also removes the intent it returns, so each started activity is
        // reported only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }
}
