/*
 * Opens an encrypted SharedPreferences file under an AES256_GCM master key.
 * AnalyzeTextContinuation reads "auth_token" and "api_base_url" from this file.
 */
package keyboard.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class AuthStore {
    public final SharedPreferences sharedPreferences;

    public AuthStore(Context context) throws GeneralSecurityException, IOException {

            Context appContext = context.getApplicationContext();
            // Preference names use deterministic AES256_SIV so a given name always finds its
            // entry, while values use AES256_GCM. Key or file failures surface as the declared
            // exceptions.
            this.sharedPreferences = EncryptedSharedPreferences.create(appContext, "dictee_secure_prefs",
                    new MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
}
