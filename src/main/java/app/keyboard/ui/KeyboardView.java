/*
 * Draws a soft keyboard on a Canvas and turns touches into text, deletions, editor actions and
 * mode changes. layoutKeys divides the view into one rectangle per key for the layout chosen by
 * mode, onDraw paints those rectangles, their labels and either a suggestion strip or a character
 * preview, and onTouchEvent hit-tests the same rectangles. A press is tracked through pressedKey
 * and popupKey, and long-press or repeat work is posted with a delay on a main-looper Handler. On
 * release, output goes to the listener, which is always cast to DicteeKeyboardService. Shift
 * cycles OFF, SINGLE and CAPS, while cancelPending must clear delayed work before a new press and
 * when the view detaches.
 */
package app.keyboard.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.keyboard2.Key;
import app.keyboard2.KeyRow;
import app.keyboard2.Keyboard;
import app.keyboard2.KeyboardLayouts;
import app.keyboard2.KeyType;
import app.keyboard2.KeyboardTheme;
import app.popup.PopupRunnable;
import app.tasks.ViewTask;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class KeyboardView extends View {
    /**
     * Each use casts this to DicteeKeyboardService, so any other implementation throws
     * ClassCastException on the first key press; while it is null, keys still change mode and
     * shift but produce no output.
     */
    public KeyboardListener listener;
    public KeyboardMode mode = KeyboardMode.LETTERS;
    public ShiftState shiftState = ShiftState.OFF;
    /**
     * Written by setEditorInfo and read by labelFor for the enter key.
     */
    public String enterLabel = "↵";

    /**
     * Rebuilt by layoutKeys in row order and left to right; hit-testing takes the first rectangle
     * that contains the touch.
     */
    public final ArrayList<KeyRect> keyRects = new ArrayList<>();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint suggestionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A scratch rectangle reused by onDraw for each key's inset box and then for the popup box, so
     * drawing allocates no rectangles.
     */
    public final RectF tmpRect = new RectF();
    public final KeyboardTheme theme;
    /**
     * Text sizes in pixels, fixed at construction; a later change to the font scale is not picked
     * up by this instance.
     */
    public final float keyTextSize;
    public final float smallTextSize;
    public final float suggestionTextSize;
    public final float popupTextSize;

    /**
     * suggestions and suggestionBounds are read together by index in onDraw and on release, so
     * suggestions needs at least as many entries as suggestionBounds has cells.
     */
    public List<String> suggestions = CollectionsKt.emptyList();
    public List<RectF> suggestionBounds = CollectionsKt.emptyList();
    /**
     * An index into suggestions, or -1 for no selection; a release with -1 commits nothing.
     */
    public int selectedSuggestion = -1;
    public boolean suggestionsVisible = false;
    /**
     * popupKey is the key whose enlarged preview is drawn, and pressedKey is the key drawn
     * highlighted whose action fires on release; both are cleared on every up and cancel.
     */
    public KeyRect popupKey = null;
    public KeyRect pressedKey = null;

    /**
     * Bound to the main looper, so delayed long-press and repeat tasks run on the UI thread
     * alongside touch handling.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable longPressRunnable = null;
    public DelayedTask repeatRunnable = null;
    /**
     * Wall-clock time in milliseconds of the last shift release, used to detect a double tap; it
     * starts at 0, so the first tap can never count as quick.
     */
    public long lastShiftTime = 0L;
    /**
     * While true, releasing the enter key does nothing; every up and cancel resets it to false.
     */
    public boolean enterConsumed = false;

    public KeyboardView(DicteeKeyboardService service) {
        super(service);
        this.theme = new KeyboardTheme(service);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.suggestionPaint.setTextAlign(Paint.Align.CENTER);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scaled pixels, so label sizes follow the user's font scale as well as the density.
        this.keyTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, dm);
        this.smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        this.suggestionTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, dm);
        this.popupTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, dm);
        setHapticFeedbackEnabled(true);
    }

    public final KeyboardListener getListener() {
        return this.listener;
    }

    public final void setListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

    /**
     * Leaving letters always drops shift to OFF, so returning to letters starts unshifted. The
     * keys are laid out again because each mode has its own layout, and suggestions are dropped
     * because their cells belong to the old screen.
     */
    public final void setMode(KeyboardMode keyboardMode) {
        this.mode = keyboardMode;
        if (keyboardMode != KeyboardMode.LETTERS) {
            this.shiftState = ShiftState.OFF;
        }
        resetSuggestions();
        layoutKeys();
        invalidate();
    }

    /**
     * Caps lock is never overridden here, so automatic capitalization can only switch between
     * SINGLE and OFF; the view redraws only when the state actually changes.
     */
    public final void setShift(boolean shifted) {
        ShiftState current = this.shiftState;
        if (current != ShiftState.CAPS) {
            ShiftState newState = shifted ? ShiftState.SINGLE : ShiftState.OFF;
            if (newState != current) {
                this.shiftState = newState;
                invalidate();
            }
        }
    }

    /**
     * Multi-line fields and IME_FLAG_NO_ENTER_ACTION keep the return arrow. The unspecified and
     * none actions are ignored. Go and Done both show "OK", and any other action value keeps "↵".
     */
    public final void setEditorInfo(EditorInfo editorInfo) {
        Integer imeAction = null;
        // No editor info, or a multi-line field, leaves imeAction null, so the label falls back to
        // the return arrow.
        if (!(editorInfo == null || (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0)) {
            int imeOptions = editorInfo.imeOptions;
            if ((EditorInfo.IME_FLAG_NO_ENTER_ACTION & imeOptions) == 0) {
                // IME_MASK_ACTION keeps only the action bits, so flags mixed into imeOptions do
                // not affect the comparisons. For example, IME_ACTION_SEARCH combined with
                // IME_FLAG_NO_EXTRACT_UI still gives SEARCH and the magnifier label.
                int action = imeOptions & EditorInfo.IME_MASK_ACTION;
                if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) {
                    imeAction = Integer.valueOf(action);
                }
            }
        }
        String label = "↵";
        if (imeAction != null && imeAction == EditorInfo.IME_ACTION_GO) {
            label = "OK";
        } else if (imeAction != null && imeAction == EditorInfo.IME_ACTION_SEARCH) {
            label = "🔍";
        } else if (imeAction != null && imeAction == EditorInfo.IME_ACTION_SEND) {
            label = "➤";
        } else if (imeAction != null && imeAction == EditorInfo.IME_ACTION_NEXT) {
            label = "→";
        } else if (imeAction != null && imeAction == EditorInfo.IME_ACTION_DONE) {
            label = "OK";
        }
        this.enterLabel = label;
        invalidate();
    }

    /**
     * Does not call invalidate; each caller redraws afterwards.
     */
    public final void resetSuggestions() {
        this.suggestionsVisible = false;
        this.suggestions = CollectionsKt.emptyList();
        this.suggestionBounds = CollectionsKt.emptyList();
        this.selectedSuggestion = -1;
    }

    /**
     * Rows share the height in proportion to heightWeight, and the keys in a row share the width
     * in proportion to weight. For example, four rows of weight 1 in a 240 px view are 60 px tall
     * each, and ten keys of weight 1 across 1080 px are 108 px wide each. The rectangles tile the
     * view with no gaps, and the visual gap is added only at draw time.
     */
    public final void layoutKeys() {
        this.keyRects.clear();
        float width = (float) getWidth();
        float height = (float) getHeight();
        // Before the first layout pass the size is zero, so keyRects stays empty and touches hit
        // nothing until onSizeChanged runs this again.
        if (width > 0.0f && height > 0.0f) {
            List<KeyRow> rows = getKeyboard().rows;
            Iterator<KeyRow> it = rows.iterator();
            float totalRowWeight = 0.0f;
            while (it.hasNext()) {
                totalRowWeight += it.next().heightWeight;
            }
            float y = 0.0f;
            for (KeyRow keyRow : rows) {
                float rowHeight = (keyRow.heightWeight / totalRowWeight) * height;
                List<Key> rowKeys = keyRow.keys;
                Iterator<Key> it2 = rowKeys.iterator();
                float rowWeight = 0.0f;
                while (it2.hasNext()) {
                    rowWeight += it2.next().weight;
                }
                float left = 0.0f;
                Iterator<Key> keyIterator = rowKeys.iterator();
                while (keyIterator.hasNext()) {
                    Key key = keyIterator.next();
                    float w = (key.weight / rowWeight) * width;
                    this.keyRects.add(new KeyRect(key, new RectF(left, y, left + w, y + rowHeight)));
                    left += w;
                }
                y += rowHeight;
            }
        }
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * For a CHAR key an explicit label wins; otherwise the shifted output is shown in both SINGLE
     * and CAPS. For example, a key with output "a" and outputShifted "A" shows "A" while shift is
     * SINGLE. The SHIFT, BACKSPACE, SPACE and ENTER keys ignore key.label.
     */
    public final String labelFor(Key key) {
        String label = key.label;
        switch (key.type) {
            case CHAR:
                return label != null ? label : this.shiftState != ShiftState.OFF ? key.outputShifted : key.output;
            case SHIFT:
                return "⇧";
            case BACKSPACE:
                return "⌫";
            case SYMBOLS:
                return label != null ? label : "?123";
            case MORE_SYMBOLS:
                return label != null ? label : "=\\<";
            case LETTERS:
                return label != null ? label : "ABC";
            case SPACE:
                return "Dictée+";
            case ENTER:
                return this.enterLabel;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final Keyboard getKeyboard() {
        switch (this.mode) {
            case LETTERS:
                return KeyboardLayouts.lettersLayout;
            case SYMBOLS:
                return KeyboardLayouts.symbolsLayout;
            case MORE:
                return KeyboardLayouts.moreSymbolsLayout;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The key rectangles depend on the view size, so any resize rebuilds them.
     */
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        layoutKeys();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is 38% of the screen height, clamped to between 190 and 310 dp, and the width
        // is taken from the spec whatever its mode. For example, a 2400 px screen at density 2.75
        // gives 912 px, which is clamped to 852.5 and truncated to 852.
        int height = (int) RangesKt.coerceIn(((float) getResources().getDisplayMetrics().heightPixels) * 0.38f, dpToPx(190.0f), dpToPx(310.0f));
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float radius = this.theme.cornerRadius;
        canvas.drawColor(theme.colorBackground);
        Iterator<KeyRect> it = this.keyRects.iterator();
        while (it.hasNext()) {
            KeyRect keyRect = it.next();
            Key key = keyRect.key;
            RectF bounds = keyRect.bounds;
            RectF draw = this.tmpRect;
            // Each key is inset by keyGap on every side, so neighbouring keys show a gap of twice
            // keyGap between them.
            draw.set(bounds.left + theme.keyGap, bounds.top + theme.keyGap, bounds.right - theme.keyGap, bounds.bottom - theme.keyGap);
            KeyType type = key.type;
            int bgColor;
            // The pressed colour is suppressed while suggestions are visible, because the finger
            // is then choosing a suggestion rather than pressing the key.
            if (keyRect == this.pressedKey && !this.suggestionsVisible) {
                bgColor = theme.colorKeyPressed;
            } else if (type == KeyType.CHAR || type == KeyType.SPACE) {
                bgColor = theme.colorKeyBackground;
            } else if (type == KeyType.ENTER) {
                bgColor = theme.colorEnterBackground;
            } else {
                bgColor = theme.colorSpecialKeyBackground;
            }
            this.fillPaint.setColor(bgColor);
            canvas.drawRoundRect(draw, radius, radius, this.fillPaint);
            int fgColor = theme.colorSpecialKeyText;
            if (type == KeyType.CHAR) {
                fgColor = theme.colorKeyText;
            } else if (type == KeyType.SHIFT) {
                if (this.shiftState != ShiftState.OFF) {
                    fgColor = theme.colorShiftActive;
                }
            } else if (type == KeyType.ENTER) {
                fgColor = theme.colorEnterText;
            }
            this.labelPaint.setColor(fgColor);
            // The mode-switch keys and the space bar use the small size, while characters, shift,
            // backspace and enter use the large one.
            this.labelPaint.setTextSize(type == KeyType.SYMBOLS || type == KeyType.MORE_SYMBOLS || type == KeyType.LETTERS || type == KeyType.SPACE ? this.smallTextSize : this.keyTextSize);
            float cx = draw.centerX();
            Paint.FontMetrics fm = this.labelPaint.getFontMetrics();
            // Centres the glyphs vertically. Ascent is negative, so the baseline moves below the
            // centre; for example, an ascent of -20 and a descent of 5 put the baseline 7.5 px
            // below centreY.
            float ty = draw.centerY() - ((fm.ascent + fm.descent) / 2.0f);
            canvas.drawText(labelFor(key), cx, ty, this.labelPaint);
            if (key.type == KeyType.SHIFT && this.shiftState == ShiftState.CAPS) {
                // Caps-lock indicator bar under the shift label
                this.fillPaint.setColor(theme.colorShiftActive);
                float w = draw.width() * 0.34f;
                float ly = draw.bottom - dpToPx(8.0f);
                canvas.drawRoundRect(cx - (w / 2.0f), ly, (w / 2.0f) + cx, ly + dpToPx(3.0f), dpToPx(2.0f), dpToPx(2.0f), this.fillPaint);
            }
        }
        // The suggestion strip and the key preview are exclusive, and the strip wins whenever it
        // is visible.
        if (this.suggestionsVisible) {
            if (!this.suggestionBounds.isEmpty()) {
                RectF first = CollectionsKt.first(this.suggestionBounds);
                RectF last = CollectionsKt.last(this.suggestionBounds);
                float left = first.left - dpToPx(4.0f);
                float top = first.top - dpToPx(4.0f);
                float right = last.right + dpToPx(4.0f);
                // The strip's frame runs horizontally from the first cell to the last cell, padded
                // by 4 dp, but its top and bottom come from the first cell only.
                float bottom = first.bottom + dpToPx(4.0f);
                this.tmpRect.set(left, top, right, bottom);
                this.fillPaint.setColor(theme.colorPopupBackground);
                canvas.drawRoundRect(this.tmpRect, radius, radius, this.fillPaint);
                this.strokePaint.setColor(theme.colorDivider);
                this.strokePaint.setStrokeWidth(dpToPx(1.0f));
                canvas.drawRoundRect(this.tmpRect, radius, radius, this.strokePaint);
                this.suggestionPaint.setTextSize(this.suggestionTextSize);
                int n = this.suggestionBounds.size();
                for (int i = 0; i < n; i++) {
                    RectF cell = this.suggestionBounds.get(i);
                    if (i == this.selectedSuggestion) {
                        this.fillPaint.setColor(theme.colorSuggestionSelected);
                        canvas.drawRoundRect(cell, radius, radius, this.fillPaint);
                        this.suggestionPaint.setColor(theme.colorSuggestionSelectedText);
                    } else {
                        this.suggestionPaint.setColor(theme.colorPopupText);
                    }
                    Paint.FontMetrics fm2 = this.suggestionPaint.getFontMetrics();
                    canvas.drawText(this.suggestions.get(i), cell.centerX(), cell.centerY() - ((fm2.ascent + fm2.descent) / 2.0f), this.suggestionPaint);
                }
            }
        } else if (this.popupKey != null) {
            KeyRect keyRect = this.popupKey;
            Key key = keyRect.key;
            RectF bounds = keyRect.bounds;
            // Only character keys get a preview, although popupKey is set only for them anyway.
            if (key.type == KeyType.CHAR) {
                // The preview is at least 40×44 dp and is centred over the key, but clamped to
                // stay 2 dp inside both side edges; it normally sits 2 dp above the key.
                float bw = Math.max(dpToPx(40.0f), bounds.width());
                float bh = Math.max(dpToPx(44.0f), bounds.height());
                float px = RangesKt.coerceIn((bounds.centerX() - (bw / 2.0f)), dpToPx(2.0f), (((float) getWidth()) - bw) - dpToPx(2.0f));
                float bottom = bounds.top - dpToPx(2.0f);
                float top = bottom - bh;
                if (top < dpToPx(2.0f)) {
                    // Not enough room above the key: draw the preview over it
                    top = bounds.top;
                    bottom = top + bh;
                }
                this.tmpRect.set(px, top, px + bw, bottom);
                this.fillPaint.setColor(theme.colorPopupBackground);
                canvas.drawRoundRect(this.tmpRect, radius, radius, this.fillPaint);
                this.strokePaint.setColor(theme.colorDivider);
                this.strokePaint.setStrokeWidth(dpToPx(1.0f));
                canvas.drawRoundRect(this.tmpRect, radius, radius, this.strokePaint);
                this.suggestionPaint.setColor(theme.colorPopupText);
                this.suggestionPaint.setTextSize(this.popupTextSize);
                Paint.FontMetrics fm3 = this.suggestionPaint.getFontMetrics();
                canvas.drawText(labelFor(key), this.tmpRect.centerX(), this.tmpRect.centerY() - ((fm3.ascent + fm3.descent) / 2.0f), this.suggestionPaint);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Removes any long-press or repeat task left from an earlier touch before this press
            // schedules its own.
            cancelPending();
            KeyRect touched = null;
            Iterator<KeyRect> it = this.keyRects.iterator();
            while (it.hasNext()) {
                KeyRect candidate = it.next();
                if (candidate.bounds.contains(x, y)) {
                    touched = candidate;
                    break;
                }
            }
            // A touch outside every key is still consumed, but nothing is pressed, so the later
            // release does nothing.
            if (touched == null) {
                return true;
            }
            Key key = touched.key;
            this.pressedKey = touched;
            // The flag ignores the view's own haptic setting.
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            switch (key.type) {
                case CHAR:
                    this.popupKey = touched;
                    // Only characters with popup entries schedule the 350 ms long-press task;
                    // other characters just show their preview.
                    if (!key.popup.isEmpty()) {
                        this.longPressRunnable = new PopupRunnable(5, this, touched);
                        this.handler.postDelayed(this.longPressRunnable, 350L);
                    }
                    break;
                case BACKSPACE:
                    KeyboardListener listener = this.listener;
                    if (listener != null) {
                        ((DicteeKeyboardService) listener).deleteBackward();
                    }
                    this.repeatRunnable = new DelayedTask(this);
                    this.handler.postDelayed(this.repeatRunnable, 320L);
                    break;
                case ENTER:
                    // Enter only schedules a 350 ms task on touch down, and its normal action
                    // waits for the release.
                    this.longPressRunnable = new ViewTask(6, this);
                    this.handler.postDelayed(this.longPressRunnable, 350L);
                    break;
            }
            invalidate();
            return true;
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // While suggestions are visible, the release commits the selected word, if the index
            // is valid, in place of any key action, ends a one-shot shift and clears every piece
            // of touch state.
            if (this.suggestionsVisible) {
                List<String> list = this.suggestions;
                int index = this.selectedSuggestion;
                String word = index >= 0 && index < list.size() ? list.get(index) : null;
                if (word != null) {
                    KeyboardListener listener = this.listener;
                    if (listener != null) {
                        ((DicteeKeyboardService) listener).commitText(word);
                    }
                }
                if (this.shiftState == ShiftState.SINGLE) {
                    this.shiftState = ShiftState.OFF;
                    invalidate();
                }
                resetSuggestions();
                this.enterConsumed = false;
                this.pressedKey = null;
                this.popupKey = null;
                invalidate();
                return true;
            }
            // The action fires only if the finger lifts inside the key it first pressed, so
            // sliding off a key and releasing cancels it.
            KeyRect pressed = this.pressedKey;
            cancelPending();
            if (pressed != null && pressed.bounds.contains(x, y)) {
                Key key = pressed.key;
                switch (key.type) {
                    case CHAR: {
                        KeyboardListener listener = this.listener;
                        if (listener != null) {
                            // Both SINGLE and CAPS produce the shifted output; SINGLE then falls
                            // back to OFF after one character, while CAPS stays on.
                            String output = this.shiftState != ShiftState.OFF ? key.outputShifted : key.output;
                            ((DicteeKeyboardService) listener).commitText(output);
                        }
                        if (this.shiftState == ShiftState.SINGLE) {
                            this.shiftState = ShiftState.OFF;
                            invalidate();
                        }
                        break;
                    }
                    case SHIFT: {
                        long now = System.currentTimeMillis();
                        // Two shift taps less than 300 ms apart lock caps. For example, a tap at
                        // 1000 ms from OFF gives SINGLE, and another at 1200 ms (200 ms later)
                        // gives CAPS. Any tap while in CAPS gives OFF.
                        boolean quickSecondTap = now - this.lastShiftTime < 300;
                        switch (this.shiftState) {
                            case OFF:
                                this.shiftState = quickSecondTap ? ShiftState.CAPS : ShiftState.SINGLE;
                                break;
                            case SINGLE:
                                this.shiftState = quickSecondTap ? ShiftState.CAPS : ShiftState.OFF;
                                break;
                            case CAPS:
                                this.shiftState = ShiftState.OFF;
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        this.lastShiftTime = now;
                        invalidate();
                        break;
                    }
                    case BACKSPACE:
                        // The delete already happened on touch down, and the cancelPending call
                        // above stops its repeat task.
                        break;
                    case SYMBOLS:
                        setMode(KeyboardMode.SYMBOLS);
                        break;
                    case MORE_SYMBOLS:
                        setMode(KeyboardMode.MORE);
                        break;
                    case LETTERS:
                        setMode(KeyboardMode.LETTERS);
                        break;
                    case SPACE: {
                        // A one-shot shift ends before the space is committed, so the caps mode
                        // after the space can turn it on again at a sentence start.
                        if (this.shiftState == ShiftState.SINGLE) {
                            this.shiftState = ShiftState.OFF;
                            invalidate();
                        }
                        KeyboardListener listener = this.listener;
                        if (listener != null) {
                            ((DicteeKeyboardService) listener).commitText(" ");
                        }
                        break;
                    }
                    case ENTER:
                        if (!this.enterConsumed) {
                            KeyboardListener listener = this.listener;
                            if (listener != null) {
                                DicteeKeyboardService service = (DicteeKeyboardService) listener;
                                InputConnection connection = service.getCurrentInputConnection();
                                if (connection == null) {
                                    break;
                                }
                                EditorInfo info = service.getCurrentInputEditorInfo();
                                Integer action = null;
                                // Resolves the action with the same rules as setEditorInfo, so the
                                // label shown and the action performed agree.
                                if (info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                                    int imeOptions = info.imeOptions;
                                    int maskedAction = imeOptions & EditorInfo.IME_MASK_ACTION;
                                    if ((EditorInfo.IME_FLAG_NO_ENTER_ACTION & imeOptions) == 0 && maskedAction != EditorInfo.IME_ACTION_UNSPECIFIED && maskedAction != EditorInfo.IME_ACTION_NONE) {
                                        action = maskedAction;
                                    }
                                }
                                if (action != null) {
                                    // An editor action replaces the newline entirely; nothing is
                                    // typed.
                                    connection.performEditorAction(action);
                                    break;
                                }
                                InputConnection refetched = service.getCurrentInputConnection();
                                if (refetched == null) {
                                    break;
                                }
                                // With no action, a newline is committed with the cursor after it,
                                // and shift is then re-evaluated for the start of the new line.
                                refetched.commitText("\n", 1);
                                KeyboardView view = service.keyboardView;
                                if (view != null) {
                                    view.setShift(service.shouldAutoCapitalize());
                                }
                            }
                        }
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            // Clears the press after every release, whether or not an action fired.
            this.enterConsumed = false;
            this.pressedKey = null;
            this.popupKey = null;
            invalidate();
            return true;
        } else if (actionMasked != MotionEvent.ACTION_MOVE) {
            // Any other action, such as an extra pointer, falls through to the final return and is
            // consumed without effect.
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                cancelPending();
                resetSuggestions();
                this.enterConsumed = false;
                this.pressedKey = null;
                this.popupKey = null;
                invalidate();
                return true;
            }
        } else {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // A finger left of the first cell selects index 0 and one past the last cell selects
            // the last index. For example, with cells [0,100), [100,200) and [210,300), x = 350
            // selects 2, while x = 205 falls in a gap and keeps the current choice.
            if (this.suggestionsVisible) {
                int hoverIdx = 0;
                if (this.suggestionBounds.isEmpty()) {
                    hoverIdx = -1;
                } else {
                    RectF first = CollectionsKt.first(this.suggestionBounds);
                    if (x < first.left) {
                        hoverIdx = 0;
                    } else {
                        RectF last = CollectionsKt.last(this.suggestionBounds);
                        if (x >= last.right) {
                            hoverIdx = this.suggestionBounds.size() - 1;
                        } else {
                            Iterator<RectF> iterator2 = this.suggestionBounds.iterator();
                            int i = 0;
                            while (true) {
                                if (!iterator2.hasNext()) {
                                    hoverIdx = -1;
                                    break;
                                }
                                RectF next = iterator2.next();
                                if (x >= next.left && x < next.right) {
                                    hoverIdx = i;
                                    break;
                                }
                                i++;
                            }
                            // Between two suggestions: keep the current selection
                            if (hoverIdx == -1) {
                                hoverIdx = this.selectedSuggestion;
                            }
                        }
                    }
                }
                // Redraws only when the selection changes; otherwise the event reaches the final
                // return.
                if (hoverIdx != this.selectedSuggestion) {
                    this.selectedSuggestion = hoverIdx;
                    invalidate();
                    return true;
                }
            } else {
                KeyRect pressed = this.pressedKey;
                // Only character keys lose their press when the finger slides off them, which
                // cancels their long-press and preview so the release commits nothing. Other keys
                // stay pressed, and their release outside the bounds is simply ignored.
                if (pressed != null && pressed.key.type == KeyType.CHAR && !pressed.bounds.contains(x, y)) {
                    Runnable longPress = this.longPressRunnable;
                    if (longPress != null) {
                        this.handler.removeCallbacks(longPress);
                    }
                    this.longPressRunnable = null;
                    this.popupKey = null;
                    this.pressedKey = null;
                    invalidate();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Removes both delayed tasks from the handler and forgets them; with nothing pending it does
     * nothing, so it can be called on every touch down, release and cancel.
     */
    public final void cancelPending() {
        if (this.longPressRunnable != null) {
            this.handler.removeCallbacks(this.longPressRunnable);
        }
        this.longPressRunnable = null;
        if (this.repeatRunnable != null) {
            this.handler.removeCallbacks(this.repeatRunnable);
        }
        this.repeatRunnable = null;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops delayed tasks from running after the view has left its window.
        cancelPending();
        super.onDetachedFromWindow();
    }
}
