/*
 * Converts bytes to and from hexadecimal using one shared Bouncy Castle HexEncoder, gathering
 * output in a ByteArrayOutputStream and rethrowing any IOException as a RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.HexEncoder;

public final class HexUtil {
    private static final HexEncoder codec = new HexEncoder();

    /**
     * Each input byte becomes two hex characters, so a 3-byte input yields 6 output bytes.
     */
    public static byte[] encode(byte[] input) {
        return encodeRange(input, 0, input.length);
    }
    
    private static byte[] encodeRange(byte[] data, int offset, int length) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            codec.encode(data, 0, length, bos);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return bos.toByteArray();
    }

    public static byte[] decode(byte[] output) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            codec.decode(output, 0, output.length, bos);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return bos.toByteArray();
    }
}
