package unnamed;

public final class MessageCrypter {
    private ByteArrayCopy cipher;

    private MessageCrypter(byte[] key) {
        CountingWrapper wrap = new CountingWrapper(new ByteSink());
        new DefaultSession(wrap);
        cipher = new ByteArrayCopy(key);
    }

    /**
     * true selects encryption and false decryption; both directions use the same stored key bytes.
     */
    public final byte[] encrypt(byte[] plain) {
        byte[] out = new CbcPadCipher().process(plain, this.cipher.getData(), true);
		return out;
    }

    public final byte[] decrypt(byte[] cipherText) {
        byte[] result = new CbcPadCipher().process(cipherText, this.cipher.getData(), false);
		return result;
    }

    public MessageCrypter(String cipherStr) {
        // String keys become bytes in the platform default charset.
        this(cipherStr.getBytes());
	}

}
