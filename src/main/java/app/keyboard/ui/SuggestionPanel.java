package app.keyboard.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.keyboard2.KeyboardTheme;
import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;
import kotlin.jvm.functions.Function0;

/** Panel with Replace / Keep / Reanalyze actions. */
public final class SuggestionPanel extends LinearLayout {
    public Function0 onReplace;
    public Function0 onKeep;
    public Function0 onReanalyze;
    public final KeyboardTheme theme;

    /**
     * The theme is created once here and shared by every row this panel builds.
     */
    public SuggestionPanel(DicteeKeyboardService service) {
        super(service);
        this.theme = new KeyboardTheme(service);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.colorPanelBackground);
        setPadding(dp(14), dp(12), dp(14), dp(12));
    }

    public final Function0 getOnKeep() { return onKeep; }
    public final Function0 getOnReanalyze() { return onReanalyze; }
    public final Function0 getOnReplace() { return onReplace; }

    public final void setOnReplace(Function0 analyzeCallback) { this.onReplace = analyzeCallback; }
    public final void setOnKeep(Function0 analyzeCallback) { this.onKeep = analyzeCallback; }
    public final void setOnReanalyze(Function0 analyzeCallback) { this.onReanalyze = analyzeCallback; }

    /**
     * Truncates toward zero: 14 dp at density 2.625 gives 36 px, not 36.75.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds an end-aligned row holding "Garder mon texte", wired to onKeep, then a bold rounded
     * button labelled str that runs analyzeCallback directly.
     */
    public final LinearLayout buildRow(String str, Function0 analyzeCallback) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.END);
        ViewGroup.LayoutParams currentParams = linearLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (currentParams instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) currentParams;
        } else {
            marginParams = null;
        }
        if (marginParams != null) {
            marginParams.topMargin = dp(10);
        }
        TextView textView = new TextView(linearLayout.getContext());
        textView.setText("Garder mon texte");
        KeyboardTheme keyboardTheme = theme;
        textView.setTextColor(keyboardTheme.colorSpecialKeyPressed);
        textView.setTextSize(14.0f);
        textView.setPadding(dp(14), dp(9), dp(14), dp(9));
        textView.setClickable(true);
        // Keep reads onKeep at click time, so setting it after the row exists still takes effect.
        textView.setOnClickListener(new ClickHandler(0, this));

        TextView textView2 = new TextView(linearLayout.getContext());
        textView2.setText(str);
        textView2.setTextColor(keyboardTheme.colorPopupText);
        textView2.setTextSize(14.0f);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setPadding(dp(18), dp(9), dp(18), dp(9));
        int background = keyboardTheme.colorPopupBackground;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(background);
        gradientDrawable.setCornerRadius(dp(14));
        textView2.setBackground(gradientDrawable);
        textView2.setClickable(true);
        // The callback is bound now, so a later change to onReplace or onReanalyze does not reach
        // this button.
        textView2.setOnClickListener(new ClickHandler(1, analyzeCallback));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts an 8 dp gap between the two buttons.
        layoutParams.setMarginEnd(dp(8));
        layoutParams.topMargin = dp(10);
        linearLayout.addView(textView, layoutParams);

        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = dp(10);
        linearLayout.addView(textView2, layoutParams2);
        return linearLayout;
    }

}
