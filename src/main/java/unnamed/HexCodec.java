package unnamed;

import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Hex encoder and decoder behind HexUtil.
 */
public final class HexCodec extends HexEncoder {
}
