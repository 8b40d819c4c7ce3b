/*
 * Pairs a Key with its RectF bounds, storing both references as given.
 */
package app.keyboard.ui;

import android.graphics.RectF;

import app.keyboard2.Key;

public final class KeyRect {
    public final Key key;
    public final RectF bounds;
    
    public KeyRect(Key key, RectF rect) {
        this.key = key;
        this.bounds = rect;
    }
}
