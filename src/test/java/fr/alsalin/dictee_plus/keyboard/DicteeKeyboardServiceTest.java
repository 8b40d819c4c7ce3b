/*
 * Checks the keyboard service through a KeyboardHost, which creates the service, opens its input
 * view on an EditText and lays it out at screen width. The tests cover the order of the input
 * view's children, whether the analyze button shows for each kind of field, the bottom padding
 * taken from navigation-bar insets, and the contrast between colors in the keyboard theme. Each
 * test builds its own host, so no view state carries over from one test to the next.
 */
package fr.alsalin.dictee_plus.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Insets;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import app.keyboard.ui.KeyboardMode;
import app.keyboard2.KeyboardTheme;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DicteeKeyboardServiceTest {
    @Test
    public void opensTheInputViewAndTypes() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        ViewGroup root = (ViewGroup) host.inputView;
        // Children are checked by index, so this order is fixed: result banner, premium banner,
        // analyze bar, then the key view.
        assertSame(host.service.resultBanner, root.getChildAt(0));
        assertSame(host.service.premiumBanner, root.getChildAt(1));
        assertSame(host.service.analyzeBar, root.getChildAt(2));
        assertSame(host.keyboard, root.getChildAt(3));
        assertEquals(View.GONE, host.service.resultBanner.getVisibility());
        assertEquals(View.GONE, host.service.premiumBanner.getVisibility());
        assertEquals(View.VISIBLE, host.service.analyzeBar.analyzeButton.getVisibility());
        // type needs each character to be the direct or shifted output of some key, so this line
        // fails if the capital U, é, à, the digit or € cannot be reached from any layout.
        host.type("Un café à 3€.");
        assertEquals("Un café à 3€.", host.field.getText().toString());
    }

    @Test
    public void startingAFieldResetsTheKeyboardAndHidesAnalyserInPrivateFields() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // The symbols layout, a quota of 5 and a loading state are left in place so the last field
        // start below can be seen to reset all three.
        host.tap("?123");
        host.service.analyzeBar.setQuota(5);
        host.service.analyzeBar.setLoading(true);
        int[] privateTypes = {
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
        };
        // Every private field type hides the analyze button, while the plain number field at the
        // end shows it again, so hiding depends on the variation and not on the class.
        for (int type : privateTypes) {
            EditorInfo info = new EditorInfo();
            info.inputType = type;
            host.service.onStartInputView(info, false);
            assertEquals("type " + type, View.GONE, host.service.analyzeBar.analyzeButton.getVisibility());
        }
        EditorInfo incognito = new EditorInfo();
        incognito.inputType = InputType.TYPE_CLASS_TEXT;
        // A plain text field still hides the button when the app asks for no personalized
        // learning.
        incognito.imeOptions = EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
        host.service.onStartInputView(incognito, false);
        assertEquals(View.GONE, host.service.analyzeBar.analyzeButton.getVisibility());
        EditorInfo number = new EditorInfo();
        number.inputType = InputType.TYPE_CLASS_NUMBER;
        host.service.onStartInputView(number, false);
        assertEquals(View.VISIBLE, host.service.analyzeBar.analyzeButton.getVisibility());
        // After the number field starts, the mode is back to letters despite the earlier ?123 tap,
        // and the quota and loading bar are hidden even though they were set before.
        assertEquals(KeyboardMode.LETTERS, host.keyboard.mode);
        assertEquals(View.GONE, host.service.analyzeBar.quotaView.getVisibility());
        assertEquals(View.GONE, host.service.analyzeBar.loadingBar.getVisibility());
    }

    @Test
    public void bottomPaddingFollowsTheNavigationBar() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // A 48 px bottom inset for the navigation bar must become exactly 48 px of bottom padding
        // on the input view.
        host.inputView.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        assertEquals(48, host.inputView.getPaddingBottom());
    }

    @Test
    public void themeTellsKeysAndStatesApartAndKeepsLabelsReadable() {
        KeyboardTheme t = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0).keyboard.theme;
        // The set has 4 entries only if the normal, special, enter and pressed backgrounds all
        // differ.
        assertEquals(4, new HashSet<>(Arrays.asList(t.colorKeyBackground, t.colorSpecialKeyBackground, t.colorEnterBackground, t.colorKeyPressed)).size());
        assertNotEquals(t.colorPopupBackground, t.colorSuggestionSelected);
        assertNotEquals(t.colorSpecialKeyText, t.colorShiftActive);
        int[][] readable = {
                {t.colorKeyBackground, t.colorKeyText}, {t.colorSpecialKeyBackground, t.colorSpecialKeyText},
                {t.colorSpecialKeyBackground, t.colorShiftActive}, {t.colorEnterBackground, t.colorEnterText},
                {t.colorKeyPressed, t.colorKeyText}, {t.colorKeyPressed, t.colorSpecialKeyText},
                {t.colorKeyPressed, t.colorEnterText}, {t.colorPopupBackground, t.colorPopupText},
                {t.colorSuggestionSelected, t.colorSuggestionSelectedText}, {t.colorPanelBackground, t.textColor},
                {t.colorPanelBackground, t.colorSpecialKeyPressed}, {t.colorHint, t.colorShadow},
                {t.colorBackground, t.colorSpecialKey}, {t.colorKeyPressed, t.colorSpecialKeyPressed},
        };
        for (int[] pair : readable) {
            // Contrast is the lighter luminance plus 0.05 over the darker plus 0.05; pure white on
            // black gives 1.05 / 0.05 = 21, and each pair here must reach at least 3.5.
            double a = Color.luminance(pair[0]) + 0.05;
            double b = Color.luminance(pair[1]) + 0.05;
            assertTrue(Integer.toHexString(pair[0]) + " / " + Integer.toHexString(pair[1]), Math.max(a, b) / Math.min(a, b) >= 3.5);
        }
        // The corner radius must be larger than the gap between keys, and the gap must be
        // positive.
        assertTrue(t.keyGap > 0 && t.cornerRadius > t.keyGap);
    }
}
