package fr.alsalin.dictee_plus.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.InputType;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DicteeKeyboardServiceTest {
    @Test
    public void opensTheInputViewAndTypes() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        assertNotNull(host.service.analyzeBar);
        assertEquals(View.VISIBLE, host.service.analyzeBar.analyzeButton.getVisibility());
        host.type("Un café à 3€.");
        assertEquals("Un café à 3€.", host.field.getText().toString());
    }
}
