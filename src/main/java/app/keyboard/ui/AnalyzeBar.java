/*
 * Builds, entirely in code, a horizontal bar with a gradient-backed icon, a bold title whose last
 * character has its own colour, a weighted spacer, and then a quota label, a small spinner and a
 * pill-shaped action button at the right end. Colours come from the service's colour resources,
 * and every size goes through dp(), so spacing scales with screen density. Callers drive the bar
 * through setQuota, setLoading and setAnalyzeVisible. The onAnalyze callback is held here, and the
 * button's listener is a ClickHandler built with this bar.
 */
package app.keyboard.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.alsalin.dictee_plus.R;
import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import kotlin.jvm.functions.Function0;

public final class AnalyzeBar extends LinearLayout {
    /**
     * Public and also exposed through getOnAnalyze/setOnAnalyze; it stays null until a caller
     * assigns it.
     */
    public Function0 onAnalyze;
    public final TextView quotaView;
    public final ProgressBar loadingBar;
    public final TextView analyzeButton;

    public AnalyzeBar(DicteeKeyboardService service) {
        super(service);
        int barBackground = service.getColor(R.color.keyboard_background);
        int brandTextColor = service.getColor(R.color.primary_text);
        int quotaTextColor = service.getColor(R.color.secondary_text);
        int analyzeBackground = service.getColor(R.color.accent);
        int analyzeTextColor = service.getColor(R.color.accent_text);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(barBackground);
        // Horizontal padding of 10 dp and vertical padding of 4 dp; for example, at density 2.0
        // this is 20 px and 8 px.
        setPadding(dp(10), dp(4), dp(10), dp(4));

        TextView brandIcon = new TextView(service);
        brandIcon.setText("\u270d\ufe0f");
        brandIcon.setTextSize(13.0f);
        brandIcon.setGravity(Gravity.CENTER);
        brandIcon.setPadding(dp(5), dp(3), dp(5), dp(3));
        // The gradient runs from top-left to bottom-right between two fixed ARGB values written
        // inline, so unlike the rest of the bar it does not follow the colour resources.
        GradientDrawable iconBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-12361234, -9303625});
        iconBg.setCornerRadius((float) dp(8));
        brandIcon.setBackground(iconBg);
        ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.setMarginEnd(dp(7));
        addView(brandIcon, iconParams);

        TextView brandText = new TextView(service);
        SpannableString spannable = new SpannableString("Dict\u00E9e+");
        // Colour the trailing "+" differently
        spannable.setSpan(new ForegroundColorSpan(-16329056), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        brandText.setText(spannable);
        brandText.setTextColor(brandTextColor);
        brandText.setTextSize(15.0f);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        brandText.setTypeface(typeface);
        addView(brandText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero-width child with weight 1 takes all spare width, which pushes the quota, spinner
        // and button to the right edge; when any of those is GONE, the spacer grows to fill the
        // gap.
        addView(new View(service), new LinearLayout.LayoutParams(0, 1, 1.0f));

        TextView quota = new TextView(service);
        quota.setTextColor(quotaTextColor);
        quota.setTextSize(12.0f);
        // GONE rather than INVISIBLE, so hidden children take no space in the row.
        quota.setVisibility(View.GONE);
        this.quotaView = quota;
        ViewGroup.MarginLayoutParams quotaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quotaParams.setMarginEnd(dp(8));
        addView(this.quotaView, quotaParams);

        // The spinner is pinned to a 20×20 dp box with an end margin, and it stays GONE until
        // setLoading(true).
        ProgressBar progressBar = new ProgressBar(service, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        this.loadingBar = progressBar;
        ViewGroup.MarginLayoutParams loadingParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        loadingParams.setMarginEnd(dp(8));
        addView(this.loadingBar, loadingParams);

        TextView button = new TextView(service);
        button.setText("\u2728 Analyser");
        button.setTextColor(analyzeTextColor);
        button.setTextSize(14.0f);
        // Reuses the bold typeface from the title, so both texts share one weight.
        button.setTypeface(typeface);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), dp(7), dp(16), dp(7));
        GradientDrawable pillBg = new GradientDrawable();
        pillBg.setColor(analyzeBackground);
        pillBg.setCornerRadius((float) dp(20));
        button.setBackground(pillBg);
        button.setClickable(true);
        // The listener is given this bar, and its behaviour on a click lives in ClickHandler.
        button.setOnClickListener(new ClickHandler(2, this));
        this.analyzeButton = button;
        addView(this.analyzeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Multiplies by the display density and truncates toward zero; for example, dp(10) at density
     * 2.75 gives 27.5, which becomes 27 px.
     */
    public final int dp(int value) {
        return (int) (((float) value) * getResources().getDisplayMetrics().density);
    }

    public final Function0 getOnAnalyze() {
        return this.onAnalyze;
    }

    /**
     * GONE removes the button from layout entirely, so the spacer widens rather than leaving a
     * blank slot.
     */
    public final void setAnalyzeVisible(boolean visible) {
        this.analyzeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * While loading, the spinner shows and the button is disabled and drawn at half opacity; a
     * disabled view takes taps without firing its click listener, and passing false restores all
     * three.
     */
    public final void setLoading(boolean loading) {
        this.loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.analyzeButton.setEnabled(!loading);
        this.analyzeButton.setAlpha(loading ? 0.5f : 1.0f);
    }

    public final void setOnAnalyze(Function0 callback) {
        this.onAnalyze = callback;
    }

    /**
     * A null quota hides the label, but its old text is left in place; any number is shown
     * followed by a space and a star, so 12 becomes "12 ✦".
     */
    public final void setQuota(Integer quota) {
        if (quota == null) {
            this.quotaView.setVisibility(View.GONE);
            return;
        }
        this.quotaView.setText(quota + " \u2726");
        this.quotaView.setVisibility(View.VISIBLE);
    }
}
