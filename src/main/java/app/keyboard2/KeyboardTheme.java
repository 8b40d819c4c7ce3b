package app.keyboard2;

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
        // Enter is the primary action, in the Analyser button's colours; special keys have their
        // own background, and an active shift and the selected variant share the selection colour.
        this.colorEnterBackground = dicteeKeyboardService.getColor(2130968581);
        this.colorEnterText = dicteeKeyboardService.getColor(2130968582);
        this.colorSuggestionSelected = dicteeKeyboardService.getColor(2130968593);
        this.colorShiftActive = dicteeKeyboardService.getColor(2130968593);
        this.colorPanelBackground = dicteeKeyboardService.getColor(2130968588);
        this.colorSpecialKeyBackground = dicteeKeyboardService.getColor(2130968591);
        this.colorSpecialKeyText = dicteeKeyboardService.getColor(2130968587);
        this.textColor = dicteeKeyboardService.getColor(2130968587);
        this.colorHint = dicteeKeyboardService.getColor(2130968589);
        this.colorShadow = dicteeKeyboardService.getColor(2130968590);
        this.colorSuggestionSelectedText = dicteeKeyboardService.getColor(2130968590);
        this.colorDivider = dicteeKeyboardService.getColor(2130968592);
        // getDimension returns the size already converted to pixels as a float, so no further
        // density scaling is needed.
        this.keyGap = dicteeKeyboardService.getResources().getDimension(2131034119);
        this.cornerRadius = dicteeKeyboardService.getResources().getDimension(2131034120);
    }
}
