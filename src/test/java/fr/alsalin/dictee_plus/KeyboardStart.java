/*
 * Drives the keyboard by hand rather than asserting: it opens it on a sentence-capitalised text
 * field, taps out the text given by the "text" system property, taps the analyse button and lets
 * queued work run. It then prints the field, the latest toast and any opened link, and renders the
 * input view to target/keyboard.png. When a link was opened, it starts MainActivity with that link
 * and prints the route it chose and the messages logged under MethodChannel.
 */
package fr.alsalin.dictee_plus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.InputType;

import fr.alsalin.dictee_plus.keyboard.KeyboardHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the keyboard on a text field, types -Dtext=… by tapping keys, taps Analyser,
 * then opens the app with the link the keyboard opened. Run: mvn -B test -Dtest=KeyboardStart -Dtext="…"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h852dp-xhdpi")
public class KeyboardStart {
    @Test
    public void start() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        host.type(System.getProperty("text", "Bonjour à tous, il est 8h."));
        // The tap only queues work; idle runs it so that the toast, the link and the field reflect
        // the outcome.
        host.service.analyzeBar.analyzeButton.performClick();
        host.idle();
        String link = KeyboardHost.openedLink();
        System.out.println("field: " + host.field.getText());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("link: " + link);
        // The bitmap takes the input view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels for the PNG.
        Bitmap screen = Bitmap.createBitmap(host.inputView.getWidth(), host.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        host.inputView.draw(new Canvas(screen));
        File png = new File("target/keyboard.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        // No link was opened when analysis ended without sending the user to the app.
        if (link != null) {
            MainActivity app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            System.out.println("route: " + app.deepLinkRoute);
            ShadowLog.getLogsForTag("MethodChannel").forEach(log -> System.out.println("channel: " + log.msg));
        }
    }
}
