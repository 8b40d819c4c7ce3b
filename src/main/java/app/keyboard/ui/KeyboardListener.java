package app.keyboard.ui;

/**
 * Receives what the keyboard view types. The view casts it to DicteeKeyboardService.
 */
public interface KeyboardListener {
}
