package app.keyboard.ui;

/** Runtime state of the shift / caps-lock key. */
public enum ShiftState {
    /**
     * Declaration order fixes ordinal values, so reordering changes them.
     */
    OFF,
    SINGLE,
    CAPS
    ;
}
