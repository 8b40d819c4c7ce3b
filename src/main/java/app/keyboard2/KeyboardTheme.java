/*
 * Reads every colour and the two key dimensions the keyboard draws with from the service's
 * resources, once. It copies them into final fields, so a theme reflects the resources in force
 * when it was built. Several roles resolve to the same resource, so changing one colour resource
 * recolours every role mapped to it.
 */
package app.keyboard2;

import fr.alsalin.dictee_plus.R;
import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

public final class KeyboardTheme {
    public final int colorBackground;
    public final int colorKeyBackground;
    public final int colorKeyPressed;
    public final int colorKeyText;
    public final int colorSpecialKey;
    public final int colorSpecialKeyPressed;
    public final int colorSpecialKeyBackground;
    public final int colorSpecialKeyText;
    public final int colorEnterBackground;
    public final int colorEnterText;
    public final int colorShiftActive;
    public final int colorPopupBackground;
    public final int colorPopupText;
    public final int colorSuggestionSelected;
    public final int colorSuggestionSelectedText;
    public final int colorPanelBackground;
    public final int textColor;
    public final int colorHint;
    public final int colorShadow;
    public final int colorDivider;
    public final float keyGap;
    public final float cornerRadius;

    /**
     * Each value is fetched from the service acting as the Android context, so resources are
     * qualified by its current configuration, such as night mode.
     */
    public KeyboardTheme(DicteeKeyboardService dicteeKeyboardService) {
        this.colorBackground = dicteeKeyboardService.getColor(R.color.keyboard_background);
        this.colorKeyBackground = dicteeKeyboardService.getColor(R.color.key_background);
        this.colorKeyPressed = dicteeKeyboardService.getColor(R.color.key_pressed);
        this.colorKeyText = dicteeKeyboardService.getColor(R.color.key_text);
        // Special-key text, general text and colorSpecialKey all read primary_text; the pressed
        // state of a special key switches to secondary_text.
        this.colorSpecialKey = dicteeKeyboardService.getColor(R.color.primary_text);
        this.colorSpecialKeyPressed = dicteeKeyboardService.getColor(R.color.secondary_text);
        // Popups use the same accent pair as the Enter key.
        this.colorPopupBackground = dicteeKeyboardService.getColor(R.color.accent);
        this.colorPopupText = dicteeKeyboardService.getColor(R.color.accent_text);
        // Enter is the primary action, in the Analyser button's colours; special keys have their
        // own background, and an active shift and the selected variant share the selection colour.
        this.colorEnterBackground = dicteeKeyboardService.getColor(R.color.accent);
        this.colorEnterText = dicteeKeyboardService.getColor(R.color.accent_text);
        this.colorSuggestionSelected = dicteeKeyboardService.getColor(R.color.selected);
        this.colorShiftActive = dicteeKeyboardService.getColor(R.color.selected);
        this.colorPanelBackground = dicteeKeyboardService.getColor(R.color.panel_background);
        this.colorSpecialKeyBackground = dicteeKeyboardService.getColor(R.color.special_key_background);
        this.colorSpecialKeyText = dicteeKeyboardService.getColor(R.color.primary_text);
        this.textColor = dicteeKeyboardService.getColor(R.color.primary_text);
        // The hint reads highlight_background, while the shadow and the selected-suggestion text
        // share highlight_text.
        this.colorHint = dicteeKeyboardService.getColor(R.color.highlight_background);
        this.colorShadow = dicteeKeyboardService.getColor(R.color.highlight_text);
        this.colorSuggestionSelectedText = dicteeKeyboardService.getColor(R.color.highlight_text);
        this.colorDivider = dicteeKeyboardService.getColor(R.color.divider);
        // getDimension returns the dimension converted to pixels for the current display as a
        // float, unrounded.
        this.keyGap = dicteeKeyboardService.getResources().getDimension(R.dimen.key_gap);
        this.cornerRadius = dicteeKeyboardService.getResources().getDimension(R.dimen.key_corner_radius);
    }
}
