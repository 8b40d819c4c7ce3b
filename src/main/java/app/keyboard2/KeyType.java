/*
 * Role of a Key; the layouts mark letter, digit and symbol keys CHAR.
 */
package app.keyboard2;

public enum KeyType {
    CHAR,
    SHIFT,
    BACKSPACE,
    SYMBOLS,
    MORE_SYMBOLS,
    LETTERS,
    SPACE,
    ENTER
}
