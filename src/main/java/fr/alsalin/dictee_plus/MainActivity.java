package fr.alsalin.dictee_plus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    public static final int NONE = 0;

    /**
     * Channel name; the Dart side must register the same string to receive onDeepLink calls.
     */
    public final String channelName = "alsalin/keyboard";

    public MethodChannel channel;

    public String deepLinkRoute;

    /**
     * Reads the file in 64 KiB chunks rather than loading it whole, and returns 64 hex characters
     * for the 32-byte digest.
     */
    public static String sha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
        } catch (Throwable error) {
            // On a read failure the stream is closed with that error kept as primary and any close
            // error suppressed, then the error is rethrown; the normal path closes the stream
            // below.
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(fileInputStream, error);
            }
        }
        fileInputStream.close();
        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        int length = digest.length;
        for (int index = 0; index < length; index++) {
            byte value = digest[index];
            // %02x on a byte always gives two digits, even for negative values: -1 becomes "ff"
            // and 10 becomes "0a".
            sb.append(String.format("%02x", value));
        }
        return sb.toString();
    }

    /**
     * Only VIEW intents with the alsalin scheme are handled. Any other host leaves route null,
     * so nothing is stored or sent.
     */
    public final void handleDeepLink(Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            if (data != null && Intrinsics.areEqual(data.getScheme(), "alsalin")) {
                String host = data.getHost();
                String route = null;
                if (host != null) {
                    int hashCode = host.hashCode();
                    // The hash test only narrows the choice; the equals call makes each match
                    // exact, so another host with an equal hash yields no route.
                    if (hashCode != -318452137) {
                        if (hashCode == 103149417 && host.equals("login")) {
                            route = "/auth/login";
                        }
                    } else if (host.equals("premium")) {
                        String queryParameter = data.getQueryParameter("source");
                        if (queryParameter != null) {
                            route = "/premium?source=".concat(queryParameter);
                        } else {
                            route = "/premium";
                        }
                    }
                }
                if (route != null) {
                    this.deepLinkRoute = route;
                    MethodChannel channel = this.channel;
                    if (channel != null) {
                        channel.invokeMethod("onDeepLink", route, null);
                    }
                }
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel exists before the launch intent is routed, so a cold start by a deep link
        // sends its route too.
        this.channel = new MethodChannel(this.channelName);
        handleDeepLink(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest deep link.
        setIntent(intent);
        handleDeepLink(intent);
    }
}
