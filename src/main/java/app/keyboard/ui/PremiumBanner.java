package app.keyboard.ui;

import android.widget.LinearLayout;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import kotlin.jvm.functions.Function0;

/**
 * Row that offers Premium when analysis needs it; its two buttons fire onDiscover and onDismiss.
 */
public final class PremiumBanner extends LinearLayout {
    public Function0 onDiscover;
    public Function0 onDismiss;

    public PremiumBanner(DicteeKeyboardService service) {
        super(service);
    }

    /**
     * Truncates toward zero, like the bar and the panel.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void setOnDiscover(Function0 callback) { this.onDiscover = callback; }
    public final void setOnDismiss(Function0 callback) { this.onDismiss = callback; }
}
