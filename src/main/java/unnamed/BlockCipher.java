package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The 16-byte block cipher that CbcPadCipher chains: AES.
 */
public final class BlockCipher extends AESEngine
{
    /**
     * Sets the direction and the raw key bytes.
     */
    public final void init(boolean encrypt, byte[] key)
    {
        init(encrypt, new KeyParameter(key));
    }
}
