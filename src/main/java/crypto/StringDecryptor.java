package crypto;

/**
 * Decryptor of the program's hidden resources (ixtafen_ad_config.json). The hidden content is not
 * decoded here: every call refuses with an exception the callers already catch.
 */
public class StringDecryptor {

    /**
     * version is ignored; every instance behaves the same.
     */
    public StringDecryptor(int version) {
    }

    /**
     * Unchecked exception for every input, null included.
     */
    public String decrypt(String text, String key) {
        throw new UnsupportedOperationException("hidden content is not decoded");
    }
}
