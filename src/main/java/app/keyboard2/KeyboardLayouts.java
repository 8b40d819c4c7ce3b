/*
 * Builds three fixed layouts once, at class load: letters, symbols and more symbols. Shared
 * special keys are created as field initializers, and the static block then arranges them with
 * generated character keys into rows. Java runs static initializers in textual order, so these
 * fields must stay above the static block or the rows would hold nulls. charKey and letterKey pick
 * fixed default masks so that each generated key gets weight 1.0 and no label.
 */
package app.keyboard2;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


public final class KeyboardLayouts {
    public static final Key apostropheKey;
    public static final Keyboard lettersLayout;
    public static final Keyboard moreSymbolsLayout;
    public static final Keyboard symbolsLayout;
    /**
     * Mask 60 (4+8+16+32) keeps output " " and weight 5.0; the shifted output copies " ", the
     * label is null and both popups are empty.
     */
    public static final Key spaceKey = new Key(KeyType.SPACE, " ", null, null, null, null, 5.0f, 60);
    /**
     * Mask 62 also sets bit 2, so the output is empty and the key acts only through its type, at
     * weight 1.5.
     */
    public static final Key enterKey = new Key(KeyType.ENTER, null, null, null, null, null, 1.5f, 62);
    public static final Key shiftKey = new Key(KeyType.SHIFT, null, null, null, null, null, 1.5f, 62);
    public static final Key backspaceKey = new Key(KeyType.BACKSPACE, null, null, null, null, null, 1.5f, 62);
    /**
     * Mask 54 (2+4+16+32) leaves bit 8 clear, so the label is kept and shown while the output is
     * empty.
     */
    public static final Key symbolsKey = new Key(KeyType.SYMBOLS, null, null, "?123", null, null, 1.5f, 54);
    public static final Key moreSymbolsKey = new Key(KeyType.MORE_SYMBOLS, null, null, "=\\<", null, null, 1.5f, 54);
    public static final Key lettersKey = new Key(KeyType.LETTERS, null, null, "ABC", null, null, 1.5f, 54);
    /**
     * Mask 124 includes bit 64, so the 0.0f weight is replaced by 1.0; the key has no label and no
     * popup.
     */
    public static final Key commaKey = new Key(KeyType.CHAR, ",", null, null, null, null, 0.0f, 124);
    /**
     * Mask 108 (4+8+32+64) keeps the "…" popup for both shift states in effect, since only the
     * shifted popup list is emptied.
     */
    public static final Key periodKey = new Key(KeyType.CHAR, ".", null, null, CollectionsKt.listOf("…"), null, 0.0f, 108);

    static {
        List apostrophePopup = CollectionsKt.listOf("’");
        EmptyList emptyList = EmptyList.INSTANCE;
        // Mask 100 (4+32+64) keeps both the label and the popup, and shifted output falls back to
        // "'".
        apostropheKey = new Key(KeyType.CHAR, "'", null, "'", apostrophePopup, null, 0.0f, 100);
        List accents = CollectionsKt.listOf("é", "è", "ê", "à", "ç", "ù", "â", "î", "ô", "û");
        // collectionSizeOrDefault only presizes the list, here to 10 entries.
        ArrayList accentKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(accents, 10));
        Iterator it = accents.iterator();
        while (it.hasNext()) {
            // Accent keys go through letterKey, so with shift they type the capital form, for
            // example "é" becomes "É".
            accentKeys.add(letterKey((String) it.next(), emptyList));
        }
        List topLetterRow = CollectionsKt.listOf(
                letterKey("a", CollectionsKt.listOf("à", "â", "æ")),
                letterKey("z", emptyList),
                letterKey("e", CollectionsKt.listOf("é", "è", "ê", "ë", "€")),
                letterKey("r", emptyList),
                letterKey("t", emptyList),
                letterKey("y", CollectionsKt.listOf("ÿ")),
                letterKey("u", CollectionsKt.listOf("ù", "û", "ü")),
                letterKey("i", CollectionsKt.listOf("î", "ï")),
                letterKey("o", CollectionsKt.listOf("ô", "œ", "°")),
                letterKey("p", emptyList));
        // The accent row is shorter (height weight 0.85); below it come the three letter rows and
        // the bottom bar.
        List letterRows = CollectionsKt.listOf(new KeyRow(accentKeys, 0.85f), new KeyRow(topLetterRow, 1.0f),
                new KeyRow(CollectionsKt.listOf(letterKey("q", emptyList), letterKey("s", emptyList), letterKey("d", emptyList), letterKey("f", emptyList),
                        letterKey("g", emptyList), letterKey("h", emptyList), letterKey("j", emptyList), letterKey("k", emptyList), letterKey("l", emptyList),
                        letterKey("m", emptyList)), 1.0f), new KeyRow(CollectionsKt.listOf(shiftKey, letterKey("w", emptyList), letterKey("x", emptyList),
                        letterKey("c", CollectionsKt.listOf("ç")), letterKey("v", emptyList), letterKey("b", emptyList), letterKey("n", emptyList),
                        apostropheKey, backspaceKey), 1.0f),
                new KeyRow(CollectionsKt.listOf(symbolsKey, commaKey, spaceKey, periodKey, enterKey), 1.0f));
        lettersLayout = new Keyboard(letterRows);
        // The digit keys use charKey, so shift does not change them.
        List digits = CollectionsKt.listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
        ArrayList digitKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(digits, 10));
        Iterator it1 = digits.iterator();
        while (it1.hasNext()) {
            digitKeys.add(charKey((String) it1.next(), emptyList));
        }
        // The same special-key instances (comma, space, period, enter, backspace) appear in all
        // three layouts.
        symbolsLayout = new Keyboard(CollectionsKt.listOf(
                new KeyRow(digitKeys),
                new KeyRow(CollectionsKt.listOf(charKey("@", emptyList), charKey("#", emptyList), charKey("€", emptyList),
                        charKey("%", emptyList), charKey("&", emptyList), charKey("-", CollectionsKt.listOf("–", "—")), charKey("_", emptyList),
                        charKey("+", emptyList), charKey("(", emptyList), charKey(")", emptyList)), 1.0f),
                new KeyRow(CollectionsKt.listOf(moreSymbolsKey, charKey("*", emptyList), charKey("\"", CollectionsKt.listOf("«", "»", "“", "”")), charKey("'", CollectionsKt.listOf("’")), charKey(":", emptyList), charKey(";", emptyList), charKey("!", emptyList), charKey("?", emptyList), backspaceKey), 1.0f),
                new KeyRow(CollectionsKt.listOf(lettersKey, commaKey, spaceKey, periodKey, enterKey), 1.0f)));
        // The more-symbols layout keeps the row structure of the symbols layout and swaps the
        // symbols key in where the more-symbols key was.
        List mathSymbols = CollectionsKt.listOf("~", "`", "|", "•", "√", "π", "÷", "×", "¶", "Δ");
        ArrayList mathKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(mathSymbols, 10));
        Iterator it2 = mathSymbols.iterator();
        while (it2.hasNext()) {
            mathKeys.add(charKey((String) it2.next(), emptyList));
        }
        KeyRow mathRow = new KeyRow(mathKeys);
        List signSymbols = CollectionsKt.listOf("£", "¢", "$", "°", "©", "®", "™", "✓", "«", "»");
        ArrayList signKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(signSymbols, 10));
        Iterator it3 = signSymbols.iterator();
        while (it3.hasNext()) {
            signKeys.add(charKey((String) it3.next(), emptyList));
        }
        moreSymbolsLayout = new Keyboard(CollectionsKt.listOf(mathRow,
                new KeyRow(signKeys),
                new KeyRow(CollectionsKt.listOf(symbolsKey, charKey("¡", emptyList), charKey("¿", emptyList),
                        charKey("§", emptyList), charKey("{", emptyList), charKey("}", emptyList), charKey("[", emptyList), charKey("]", emptyList), backspaceKey), 1.0f),
                new KeyRow(CollectionsKt.listOf(lettersKey, commaKey, spaceKey, periodKey, enterKey), 1.0f)));
    }

    /**
     * Mask 108 keeps output and popup, copies output into the shifted output, clears the label and
     * the shifted popup, and sets weight 1.0.
     */
    public static Key charKey(String output, List popup) {
        return new Key(KeyType.CHAR, output, null, null, popup, null, 0.0f, 108);
    }

    /**
     * Mask 72 (8+64) keeps both outputs and both popups as computed here; label null, weight 1.0.
     */
    public static Key letterKey(String letter, List popup) {
        // Upper-casing uses the French locale. "a" gives "A", while "€" or "°" stay unchanged
        // because they have no case.
        String upperCase = letter.toUpperCase(Locale.FRENCH);
        ArrayList popupShifted = new ArrayList(CollectionsKt.collectionSizeOrDefault(popup, 10));
        Iterator it = popup.iterator();
        while (it.hasNext()) {
            // The shifted popup keeps the same order as the plain one, so index i in either list
            // names the same variant.
            popupShifted.add(((String) it.next()).toUpperCase(Locale.FRENCH));
        }
        return new Key(KeyType.CHAR, letter, upperCase, null, popup, popupShifted, 0.0f, 72);
    }
}
