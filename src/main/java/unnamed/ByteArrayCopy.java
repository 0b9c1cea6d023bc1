/*
 * Keeps its own copy of a byte array: the public constructor copies every byte of the argument
 * into a new array, which getData returns without copying again.
 */
package unnamed;

public final class ByteArrayCopy extends Object
{
    /**
     * Fields
     */
    private byte[] data;

    /**
     * Constructor
     */
    public ByteArrayCopy(byte[] bytes)
    {
        this(bytes, 0, bytes.length);
    }

    /**
     * Constructor
     */
    private ByteArrayCopy(byte[] bytes, int offset, int length)
    {
        data = new byte[length];
        System.arraycopy(bytes, 0, data, 0, length);
    }

    /**
     * Getter method
     */
    public final byte[] getData()
    {
        return data;
    }
}
