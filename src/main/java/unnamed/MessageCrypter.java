/*
 * Encrypts and decrypts byte arrays with the constructor's key, building a new CbcPadCipher per
 * call; process's last argument selects encryption (true) or decryption (false).
 */
package unnamed;

public final class MessageCrypter {
    private ByteArrayCopy key;

    private MessageCrypter(byte[] key) {
        CountingWrapper wrap = new CountingWrapper(new ByteSink());
        new DefaultSession(wrap);
        this.key = new ByteArrayCopy(key);
    }

    public final byte[] encrypt(byte[] plain) {
        return new CbcPadCipher().process(plain, this.key.getData(), true);
    }

    public final byte[] decrypt(byte[] cipherText) {
        return new CbcPadCipher().process(cipherText, this.key.getData(), false);
    }

    public MessageCrypter(String key) {
        // String keys become bytes in the platform's default character encoding.
        this(key.getBytes());
	}

}
