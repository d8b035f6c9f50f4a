package crypto;

import java.security.GeneralSecurityException;

/**
 * Decrypts the game's encrypted assets (level pictures, player lists).
 */
public interface AesCipher {
    /**
     * Failures come as GeneralSecurityException, which callers catch for their error path.
     */
    byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException;
}
