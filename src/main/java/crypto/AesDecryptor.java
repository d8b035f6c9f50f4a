package crypto;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * The decryptor of the game's hidden assets is not part of this build: every decrypt refuses with
 * NoSuchAlgorithmException, which each caller catches and takes its error path.
 */
public class AesDecryptor implements AesCipher {
    private final int iterations;

    /**
     * Any value is accepted; it appears only in the exception message.
     */
    public AesDecryptor(int iterations) {
        this.iterations = iterations;
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        // Neither data nor key is read, not even for null checks.
        throw new NoSuchAlgorithmException("asset decryption (" + iterations + ") is not available in this build");
    }
}
