package app.keyboard2;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

public final class KeyboardTheme {
    public final int colorBackground;
    public final int colorKeyBackground;
    public final int colorKeyPressed;
    public final int colorKeyText;
    public final int colorSpecialKey;
    public final int colorSpecialKeyPressed;
    public final int colorPopupBackground;
    public final int colorPopupText;
    public final int colorSuggestion;
    public final int colorSuggestionText;
    public final int colorSuggestionPressed;
    public final int colorHint;
    public final int colorShadow;
    public final int colorDivider;
    public final float keyHorizontalGap;
    public final float keyVerticalGap;

    /**
     * Reads every colour and both gaps once. The fields are final, so a later theme or
     * configuration change needs a new instance.
     */
    public KeyboardTheme(DicteeKeyboardService dicteeKeyboardService) {
        // Colours are resolved through the service's context, using its configuration at
        // construction time.
        this.colorBackground = dicteeKeyboardService.getColor(2130968580);
        this.colorKeyBackground = dicteeKeyboardService.getColor(2130968583);
        this.colorKeyPressed = dicteeKeyboardService.getColor(2130968585);
        this.colorKeyText = dicteeKeyboardService.getColor(2130968584);
        this.colorSpecialKey = dicteeKeyboardService.getColor(2130968587);
        this.colorSpecialKeyPressed = dicteeKeyboardService.getColor(2130968586);
        this.colorPopupBackground = dicteeKeyboardService.getColor(2130968581);
        this.colorPopupText = dicteeKeyboardService.getColor(2130968582);
        this.colorSuggestion = dicteeKeyboardService.getColor(2130968593);
        this.colorSuggestionText = dicteeKeyboardService.getColor(2130968588);
        this.colorSuggestionPressed = dicteeKeyboardService.getColor(2130968591);
        this.colorHint = dicteeKeyboardService.getColor(2130968589);
        this.colorShadow = dicteeKeyboardService.getColor(2130968590);
        this.colorDivider = dicteeKeyboardService.getColor(2130968592);
        // getDimension returns the size already converted to pixels as a float, so no further
        // density scaling is needed.
        this.keyHorizontalGap = dicteeKeyboardService.getResources().getDimension(2131034119);
        this.keyVerticalGap = dicteeKeyboardService.getResources().getDimension(2131034120);
    }
}
