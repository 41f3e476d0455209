// Stand-in for se.simbio.encryption.Encryption (the "encryption" library), which no reachable registry serves.
// The app passes only its own hidden strings through it, and the project's rules allow no working decoder for
// them: decrypt() decodes nothing and always throws. The callers (other/SimpleCrypto) catch it and return null.
package se.simbio.encryption;

import java.security.GeneralSecurityException;

public class Encryption {

    private Encryption() {
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption();
    }

    public String decrypt(String data) throws GeneralSecurityException {
        throw new GeneralSecurityException("no decoder in this build");
    }
}
