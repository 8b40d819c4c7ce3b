package app.keyboard.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Dispatches on kind: 0 fires the banner's onDiscover, anything else its onDismiss. A callback
 * that was never set is skipped.
 */
public final class BannerClickListener implements View.OnClickListener {
    public final PremiumBanner banner;
    public final int kind;

    public BannerClickListener(PremiumBanner banner, int kind) {
        this.banner = banner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Read at click time, so callbacks set after the button exists still take effect.
        Function0 callback = this.kind == 0 ? this.banner.onDiscover : this.banner.onDismiss;
        if (callback != null) callback.invoke();
    }
}
