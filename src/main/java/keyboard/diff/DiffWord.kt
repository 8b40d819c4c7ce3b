package keyboard.diff

/** One word of the corrected text, and whether the alignment found it changed. */
class DiffWord(val text: String, val changed: Boolean)
