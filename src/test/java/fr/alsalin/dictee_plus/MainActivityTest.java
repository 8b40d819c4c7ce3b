/*
 * Checks MainActivity: deep links on its scheme become routes sent over a MethodChannel, every
 * other intent routes nothing, sha256 hashes whole files, and the update FileProvider serves
 * downloaded APKs. Sent channel messages are observed through ShadowLog entries tagged
 * MethodChannel, which sent and lastSent count and read.
 */
package fr.alsalin.dictee_plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A VIEW intent, which is the kind of intent the deep-link handling is tested with.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Each message sent on the channel leaves one log entry, so the count is the number of
     * messages sent.
     */
    private static int sent() {
        return ShadowLog.getLogsForTag("MethodChannel").size();
    }

    /**
     * Reads the latest entry; it fails with an index of -1 when nothing was sent.
     */
    private static String lastSent() {
        return ShadowLog.getLogsForTag("MethodChannel").get(sent() - 1).msg;
    }

    @Test
    public void deepLinksBecomeRoutesOnTheChannel() {
        // The launch intent is handled during setup: host "login" maps to the route /auth/login.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link("alsalin://login")).setup().get();
        assertEquals("alsalin/keyboard", activity.channel.name);
        assertEquals("/auth/login", activity.deepLinkRoute);
        // Each entry reads as channel name, method, then route.
        assertEquals("alsalin/keyboard onDeepLink /auth/login", lastSent());
        // A link arriving at the running activity is routed too, and its query string is kept in
        // the route.
        activity.onNewIntent(link("alsalin://premium?source=keyboard"));
        assertEquals("alsalin/keyboard onDeepLink /premium?source=keyboard", lastSent());
        activity.onNewIntent(link("alsalin://premium"));
        // The latest link replaces the stored route.
        assertEquals("/premium", activity.deepLinkRoute);
        assertEquals("alsalin/keyboard onDeepLink /premium", lastSent());
    }

    @Test
    public void otherIntentsRouteNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A matching host under another scheme, an unknown host, and the right URI on a SEND
        // intent are all ignored, so the scheme, the host and the action are each checked.
        for (Intent intent : Arrays.asList(link("https://login/"), link("alsalin://settings"), new Intent(Intent.ACTION_SEND, Uri.parse("alsalin://login")))) {
            activity.onNewIntent(intent);
        }
        // The MAIN launch routes nothing either, so no message is ever sent.
        assertNull(activity.deepLinkRoute);
        assertEquals(0, sent());
    }

    @Test
    public void sha256ReadsTheWholeFile() throws Exception {
        File empty = File.createTempFile("empty", ".apk");
        // An empty file still gives the fixed digest for zero bytes.
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", MainActivity.sha256(empty));
        File large = File.createTempFile("large", ".apk");
        // A million bytes is far more than one small read, so hashing only a first chunk would not
        // match this digest.
        byte[] million = new byte[1_000_000];
        Arrays.fill(million, (byte) 'a');
        Files.write(large.toPath(), million);
        assertEquals("cdc76e5c9914fb9281a1c7e284d73e67f1809a48a497200e046d39ccc7112cd0", MainActivity.sha256(large));
    }

    @Test
    public void providerServesDownloadedUpdates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file goes under the files directory in updates, the folder whose path the provider
        // maps.
        File update = new File(context.getFilesDir(), "updates/dictee-2.0.apk");
        update.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(update.toPath(), bytes);
        Uri uri = FileProvider.getUriForFile(context, "fr.alsalin.dictee_plus.update_provider", update);
        // The provider exposes the file's path relative to that root under its authority.
        assertEquals("content://fr.alsalin.dictee_plus.update_provider/updates/dictee-2.0.apk", uri.toString());
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The provider reports the APK MIME type for the served file.
        assertEquals("application/vnd.android.package-archive", resolver.getType(uri));
        // An OpenableColumns query gives the file's display name and its size of 5 bytes.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("dictee-2.0.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
