/*
 * Three keyboard modes; declaration order fixes each constant's ordinal.
 */
package app.keyboard.ui;

public enum KeyboardMode {
    LETTERS,
    SYMBOLS,
    MORE
    ;
}
