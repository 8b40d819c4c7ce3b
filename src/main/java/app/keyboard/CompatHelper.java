/*
 * Static helpers that each forward their arguments to one Android framework constructor or call.
 * They cover accessibility collection info, text-to-speech synthesis to a file, window insets, and
 * navigation bar appearance. The class holds no state.
 */
package app.keyboard;

import android.graphics.Insets;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class CompatHelper {
    /**
     * Describes a non-hierarchical list with one column and the given number of rows.
     */
    public static AccessibilityNodeInfo.CollectionInfo collectionInfoForRows(int rows) {
        return new AccessibilityNodeInfo.CollectionInfo(rows, 1, false);
    }

    /**
     * Places an item at index row in column 0, spanning one row and one column.
     */
    public static AccessibilityNodeInfo.CollectionItemInfo collectionItemInfoAtRow(int row, boolean selected) {
        return new AccessibilityNodeInfo.CollectionItemInfo(row, 1, 0, 1, selected);
    }

    public static void synthesizeToFile(TextToSpeech tts, String text, Bundle params, ParcelFileDescriptor file, String utteranceId) {
        tts.synthesizeToFile(text, params, file, utteranceId);
    }

    /**
     * Passing null removes any insets animation callback already set on the view.
     */
    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int insetsType, Insets insets) {
        builder.setInsets(insetsType, insets);
    }

    /**
     * Value and mask are the same flag, so only light navigation bars is switched on and other
     * appearance flags keep their state.
     */
    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * Same as collectionInfoForRows, turned sideways: one row with the given number of columns.
     */
    public static AccessibilityNodeInfo.CollectionInfo collectionInfoForColumns(int columns) {
        return new AccessibilityNodeInfo.CollectionInfo(1, columns, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo collectionItemInfoAtColumn(int column, boolean selected) {
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, column, 1, selected);
    }
}
