/*
 * Vertical panel styled from a KeyboardTheme built on the service. Its three nullable callback
 * fields are set after construction and read by ClickHandler or CallbackAction only when those
 * fire. buildRow makes a row whose keep button dispatches through ClickHandler kind 0 to whatever
 * onKeep holds at click time, while its action button calls the passed action itself. dp converts
 * density-independent sizes to pixels for all padding, margins and corner radii.
 */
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
    /**
     * Fired through CallbackAction kind 0, where null is ignored.
     */
    public Function0 onReplace;
    /**
     * Fired by the keep button via ClickHandler kind 0 and read at click time.
     */
    public Function0 onKeep;
    /**
     * Fired through CallbackAction kind 1, where null is ignored.
     */
    public Function0 onReanalyze;
    public final KeyboardTheme theme;

    public SuggestionPanel(DicteeKeyboardService service) {
        super(service);
        // Supplies the background and both button colors, built once per panel.
        this.theme = new KeyboardTheme(service);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.colorPanelBackground);
        setPadding(dp(14), dp(12), dp(14), dp(12));
    }

    public final Function0 getOnKeep() { return onKeep; }
    public final Function0 getOnReanalyze() { return onReanalyze; }
    public final Function0 getOnReplace() { return onReplace; }

    public final void setOnReplace(Function0 callback) { this.onReplace = callback; }
    public final void setOnKeep(Function0 callback) { this.onKeep = callback; }
    public final void setOnReanalyze(Function0 callback) { this.onReanalyze = callback; }

    public final int dp(int value) {
        // Multiplies by the display density and truncates toward zero: at density 2.75, dp(14) is
        // 38.5, which becomes 38 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds an end-aligned row holding "Garder mon texte", wired to onKeep, then a bold rounded
     * button labelled label that runs action directly.
     */
    public final LinearLayout buildRow(String label, Function0 action) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.END);
        ViewGroup.LayoutParams currentParams = row.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (currentParams instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) currentParams;
        } else {
            marginParams = null;
        }
        if (marginParams != null) {
            marginParams.topMargin = dp(10);
        }
        TextView keepButton = new TextView(row.getContext());
        keepButton.setText("Garder mon texte");
        keepButton.setTextColor(theme.colorSpecialKeyPressed);
        keepButton.setTextSize(14.0f);
        keepButton.setPadding(dp(14), dp(9), dp(14), dp(9));
        keepButton.setClickable(true);
        // Passing the panel rather than onKeep lets a callback set after the row is built still
        // fire.
        keepButton.setOnClickListener(new ClickHandler(0, this));

        TextView actionButton = new TextView(row.getContext());
        actionButton.setText(label);
        actionButton.setTextColor(theme.colorPopupText);
        actionButton.setTextSize(14.0f);
        actionButton.setTypeface(Typeface.DEFAULT_BOLD);
        actionButton.setPadding(dp(18), dp(9), dp(18), dp(9));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(theme.colorPopupBackground);
        gradientDrawable.setCornerRadius(dp(14));
        actionButton.setBackground(gradientDrawable);
        actionButton.setClickable(true);
        // action must be non-null, because kind 1 invokes it with no null check when clicked.
        actionButton.setOnClickListener(new ClickHandler(1, action));

        // Both buttons get a 10 dp top margin. The keep button also gets an 8 dp end margin to
        // space it from the action button.
        LayoutParams keepParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keepParams.setMarginEnd(dp(8));
        keepParams.topMargin = dp(10);
        // Added first, so the keep button sits before the action button in the end-aligned row.
        row.addView(keepButton, keepParams);

        LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = dp(10);
        row.addView(actionButton, actionParams);
        return row;
    }

}
