/*
 * Drives the KeyboardView with synthetic touches through KeyboardHost and checks what reaches the
 * EditText and the view's state. The tests cover mode keys, NFC commits, cancelling by sliding off
 * a key, preview-bubble pixels, one-shot and locked shift, capitals at sentence starts, backspace
 * by selection or by cluster, the backspace repeat schedule, enter actions and labels, and
 * long-press variants. Timed behaviour is driven by advancing Robolectric's paused main looper, so
 * long-press and repeat delays are checked to the exact millisecond. Some tests move lastShiftTime
 * back by hand to get outside the double-tap window.
 */
package fr.alsalin.dictee_plus.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import app.keyboard.ui.KeyRect;
import app.keyboard.ui.KeyboardMode;
import app.keyboard.ui.ShiftState;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    private static final int SENTENCES = TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    private static String text(KeyboardHost host) {
        return host.field.getText().toString();
    }

    /**
     * Moves the main-looper clock forward by ms and runs, in order, every task that falls due,
     * including reposted repeats.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void modeKeysSwitchLayoutsAndSpaceTypesASpace() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap("?123");
        assertEquals(KeyboardMode.SYMBOLS, host.keyboard.mode);
        host.tap("1");
        host.tap("=\\<");
        assertEquals(KeyboardMode.MORE, host.keyboard.mode);
        host.tap("π");
        host.tap("?123");
        assertEquals(KeyboardMode.SYMBOLS, host.keyboard.mode);
        host.tap("ABC");
        assertEquals(KeyboardMode.LETTERS, host.keyboard.mode);
        // The space bar's label is the app name, and tapping it types the space between π and ç.
        host.tap("Dictée+");
        host.tap("ç");
        assertEquals("1π ç", text(host));
    }

    @Test
    public void typedTextIsCommittedAsNfc() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        // e followed by a combining acute accent must reach the field as the single code point é.
        host.service.commitText("e\u0301");
        assertEquals("\u00e9", text(host));
    }

    @Test
    public void slidingOffAKeyTypesNothing() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        KeyRect a = host.key("a");
        host.press(a);
        // Moving 5 px below the key's bottom edge cancels the press, so coming back to the center
        // and releasing types nothing.
        host.touch(MotionEvent.ACTION_MOVE, a.bounds.centerX(), a.bounds.bottom + 5);
        host.touch(MotionEvent.ACTION_UP, a.bounds.centerX(), a.bounds.centerY());
        assertEquals("", text(host));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewBubbleIsDrawnAboveAPressedKey() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        KeyRect w = host.key("w");
        int x = (int) w.bounds.centerX();
        // The sampled point is centred on w, 2 dp plus 4 px above its top edge. The popup color
        // must be there only while the key is held.
        int y = (int) (w.bounds.top - host.keyboard.dpToPx(2) - 4);
        assertTrue(pixel(host, x, y) != host.keyboard.theme.colorPopupBackground);
        host.press(w);
        assertEquals(host.keyboard.theme.colorPopupBackground, pixel(host, x, y));
        host.release(w);
        assertTrue(pixel(host, x, y) != host.keyboard.theme.colorPopupBackground);
    }

    private static int pixel(KeyboardHost host, int x, int y) {
        // The whole view is drawn into a new ARGB bitmap to read one pixel; real drawing needs the
        // native graphics mode set on the test.
        Bitmap bitmap = Bitmap.createBitmap(host.keyboard.getWidth(), host.keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        host.keyboard.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void shiftIsOneShotAndADoubleTapLocksCaps() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap("⇧");
        host.tap("A");
        host.tap("b");
        assertEquals(ShiftState.OFF, host.keyboard.shiftState);
        // Moving lastShiftTime back 300 ms makes the next shift tap count as a first tap, and the
        // tap right after it is the double tap that locks CAPS.
        host.keyboard.lastShiftTime -= 300;
        host.tap("⇧");
        host.tap("⇧");
        assertEquals(ShiftState.CAPS, host.keyboard.shiftState);
        host.tap("C");
        host.tap("D");
        // Tapping shift in CAPS turns it off, so e comes out in lower case.
        host.tap("⇧");
        host.tap("e");
        assertEquals("AbCDe", text(host));
    }

    @Test
    public void shiftTapsFarApartToggleOnAndOff() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap("⇧");
        host.keyboard.lastShiftTime -= 300;
        host.tap("⇧");
        assertEquals(ShiftState.OFF, host.keyboard.shiftState);
    }

    @Test
    public void sentenceFieldsCapitalizeAtASentenceStart() {
        KeyboardHost host = new KeyboardHost(SENTENCES, 0);
        // A field that capitalizes sentences starts with one-shot shift while it is empty.
        assertEquals(ShiftState.SINGLE, host.keyboard.shiftState);
        host.tap("O");
        assertEquals(ShiftState.OFF, host.keyboard.shiftState);
        // After "k. " the next letter starts a sentence, so SINGLE comes back; in a plain text
        // field the same ". " leaves shift OFF.
        host.type("k. ");
        assertEquals(ShiftState.SINGLE, host.keyboard.shiftState);
        KeyboardHost plain = new KeyboardHost(TEXT, 0);
        plain.type(". ");
        assertEquals(ShiftState.OFF, plain.keyboard.shiftState);
    }

    @Test
    public void backspaceDeletesTheSelectionOrTheLastCluster() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        // The text is written straight through the input connection, so no key tap changes the
        // shift state before the test.
        host.service.getCurrentInputConnection().commitText("un cafe\u0301", 1);
        host.tap("⌫");
        assertEquals("un caf", text(host));
        // With "un " selected, backspace deletes only the selection.
        host.field.setSelection(0, 3);
        host.tap("⌫");
        assertEquals("caf", text(host));
    }

    @Test
    public void heldBackspaceRepeatsFasterDownTo28Ms() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.service.getCurrentInputConnection().commitText("abcdefghijklmnopqrstuvwxyz", 1);
        KeyRect backspace = host.key("⌫");
        host.press(backspace);
        // The press itself deletes at once, taking the text from 26 chars to 25.
        assertEquals(25, text(host).length());
        // The first repeat fires at 320 ms: nothing has changed at 319 ms, and one char goes at
        // 320 ms.
        idleFor(319);
        assertEquals(25, text(host).length());
        idleFor(1);
        assertEquals(24, text(host).length());
        // The second delay is 85 ms. The delays that follow, 76 down to 28, each equal the
        // previous one times 0.9, truncated, until 30 × 0.9 = 27 is held at 28.
        idleFor(84);
        assertEquals(24, text(host).length());
        idleFor(1);
        assertEquals(23, text(host).length());
        // Ten more repeats, one for each delay, take the text from 23 chars to 13.
        idleFor(76 + 68 + 61 + 54 + 48 + 43 + 38 + 34 + 30 + 28);
        assertEquals(13, text(host).length());
        assertEquals(28, host.keyboard.repeatRunnable.value);
        idleFor(28);
        assertEquals(12, text(host).length());
        // After release no repeat fires, even a full second later.
        host.release(backspace);
        idleFor(1000);
        assertEquals(12, text(host).length());
    }

    @Test
    public void enterPerformsTheActionOrTypesANewline() {
        // In a single-line field with the search action, enter shows 🔍 and sends the action to the
        // field's listener instead of typing text.
        KeyboardHost search = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_SEARCH);
        AtomicInteger action = new AtomicInteger();
        search.field.setOnEditorActionListener((v, id, event) -> {
            action.set(id);
            return true;
        });
        search.tap("🔍");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action.get());
        assertEquals("", text(search));
        // In a multi-line field with the same action, enter types a newline instead, and the new
        // line starts a sentence, so shift returns to SINGLE.
        KeyboardHost notes = new KeyboardHost(SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_SEARCH);
        notes.type("Ok");
        notes.tap("↵");
        assertEquals("Ok\n", text(notes));
        assertEquals(ShiftState.SINGLE, notes.keyboard.shiftState);
    }

    @Test
    public void enterLabelFollowsTheFieldsAction() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        String[] labels = new String[8];
        // imeOptions 0 to 7 are the actions unspecified, none, go, search, send, next, done and
        // previous; only go, search, send, next and done get a label other than ↵.
        for (int action = 0; action < 8; action++) {
            EditorInfo info = new EditorInfo();
            info.inputType = TEXT;
            info.imeOptions = action;
            host.service.onStartInputView(info, false);
            labels[action] = host.keyboard.enterLabel;
        }
        assertEquals(Arrays.asList("↵", "↵", "OK", "🔍", "➤", "→", "OK", "↵"), Arrays.asList(labels));
        EditorInfo noAction = new EditorInfo();
        // The no-enter-action flag overrides send and leaves the plain return label.
        noAction.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        host.service.onStartInputView(noAction, false);
        assertEquals("↵", host.keyboard.enterLabel);
    }

    @Test
    public void heldEnterOpensThePickerAndItsReleaseDoesNothing() {
        KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        KeyRect enter = host.key("↵");
        host.press(enter);
        // Holding enter for 350 ms passes the long-press delay, opens the picker and marks the
        // press as consumed, so the release types no newline and clears the flag.
        idleFor(350);
        assertTrue(host.keyboard.enterConsumed);
        host.release(enter);
        assertEquals("", text(host));
        assertFalse(host.keyboard.enterConsumed);
    }

    @Test
    public void heldKeyShowsItsVariantsAndReleaseTypesTheSelectedOne() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        KeyRect e = host.key("e");
        host.press(e);
        idleFor(350);
        // The long press on e opens five variants with the first one selected and no single-key
        // preview.
        assertTrue(host.keyboard.suggestionsVisible);
        assertNull(host.keyboard.popupKey);
        assertEquals(Arrays.asList("é", "è", "ê", "ë", "€"), host.keyboard.suggestions);
        assertEquals(0, host.keyboard.selectedSuggestion);
        RectF first = host.keyboard.suggestionBounds.get(0);
        RectF last = host.keyboard.suggestionBounds.get(4);
        // No room above the second row: the cells cover the key, inside the view.
        assertEquals(e.bounds.top, first.top, 0.01f);
        // All cells stay inside the view's width.
        assertTrue(first.left >= 0 && last.right <= host.keyboard.getWidth());
        // Selection follows only the finger's x: y = 0 is above the cells yet still selects the
        // cell below it, and moving past either end selects the last or the first cell.
        host.touch(MotionEvent.ACTION_MOVE, host.keyboard.suggestionBounds.get(2).centerX(), 0);
        assertEquals(2, host.keyboard.selectedSuggestion);
        host.touch(MotionEvent.ACTION_MOVE, last.right + 50, e.bounds.centerY());
        assertEquals(4, host.keyboard.selectedSuggestion);
        host.touch(MotionEvent.ACTION_MOVE, first.left - 50, e.bounds.centerY());
        assertEquals(0, host.keyboard.selectedSuggestion);
        host.touch(MotionEvent.ACTION_MOVE, host.keyboard.suggestionBounds.get(1).centerX(), 0);
        // Releasing anywhere types the selected variant, here index 1, "è", and closes the cells.
        host.touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals("è", text(host));
        assertFalse(host.keyboard.suggestionsVisible);
    }

    @Test
    public void variantsFollowShiftAndSitAboveKeysWithRoom() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap("⇧");
        KeyRect c = host.key("C");
        host.press(c);
        idleFor(350);
        // Variants follow shift: with shift on, C offers only Ç, and the cells sit fully above
        // this key because there is room for them there.
        assertEquals(Arrays.asList("Ç"), host.keyboard.suggestions);
        assertTrue(host.keyboard.suggestionBounds.get(0).bottom <= c.bounds.top);
        host.release(c);
        assertEquals("Ç", text(host));
        // Releasing types Ç and uses up the one-shot shift.
        assertEquals(ShiftState.OFF, host.keyboard.shiftState);
        host.tap("⇧");
        host.keyboard.lastShiftTime -= 300;
        // With shift on again, the "." key is still found by its own label and offers "…" as its
        // variant.
        host.press(host.key("."));
        idleFor(350);
        assertEquals(Arrays.asList("…"), host.keyboard.suggestions);
    }
}
