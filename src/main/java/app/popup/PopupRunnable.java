package app.popup;

import android.graphics.RectF;

import app.keyboard.ui.KeyRect;
import app.keyboard.ui.KeyboardView;
import app.keyboard.ui.ShiftState;
import app.keyboard2.Key;

import java.util.ArrayList;
import java.util.List;

import kotlin.ranges.RangesKt;

/**
 * Long press on a key with variants: shows them in a row of cells above the key, the first one
 * selected. The view's move handler then follows the finger and its release types the choice.
 */
public final class PopupRunnable implements Runnable {
    public final int kind;
    public final KeyboardView view;
    public final KeyRect keyRect;

    public PopupRunnable(int kind, KeyboardView view, KeyRect keyRect) {
        this.kind = kind;
        this.view = view;
        this.keyRect = keyRect;
    }

    @Override
    public final void run() {
        KeyboardView view = this.view;
        Key key = this.keyRect.key;
        RectF b = this.keyRect.bounds;
        // With shift on, the shifted variants; a key without them keeps its plain ones.
        List<String> variants = view.shiftState != ShiftState.OFF && !key.popupShifted.isEmpty() ? key.popupShifted : key.popup;
        int n = variants.size();
        // The 4 dp margin leaves room for the frame that onDraw puts around the cells.
        float margin = view.dpToPx(4.0f);
        // Cells are as wide as the key, at least 40 dp, and narrower when the row would not fit.
        float cellWidth = Math.min(Math.max(b.width(), view.dpToPx(40.0f)), (view.getWidth() - (2.0f * margin)) / n);
        float left = RangesKt.coerceIn(b.centerX() - ((cellWidth * n) / 2.0f), margin, (view.getWidth() - margin) - (cellWidth * n));
        float top = (b.top - margin) - b.height();
        if (top < margin) {
            // Not enough room above the key: the row covers it
            top = b.top;
        }
        ArrayList<RectF> bounds = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            bounds.add(new RectF(left + (i * cellWidth), top, left + ((i + 1) * cellWidth), top + b.height()));
        }
        view.suggestions = variants;
        view.suggestionBounds = bounds;
        view.selectedSuggestion = 0;
        view.suggestionsVisible = true;
        // The variants replace the preview bubble.
        view.popupKey = null;
        view.longPressRunnable = null;
        view.invalidate();
    }
}
