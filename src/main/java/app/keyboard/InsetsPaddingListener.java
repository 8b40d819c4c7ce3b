/*
 * Pads a view at the bottom by the navigation bar inset, using typed insets on Android R and
 * later; left, top and right padding become zero.
 */
package app.keyboard;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Bottom padding keeps the view above the navigation bar.
        view.setPadding(0, 0, 0,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom
                : windowInsets.getSystemWindowInsetBottom());
        // The insets are returned unchanged, not consumed.
        return windowInsets;
    }
}
