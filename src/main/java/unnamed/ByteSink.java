package unnamed;

/**
 * ByteSink
 */
public final class ByteSink implements Connection {
    
    /**
     * The block size in bytes that the cipher code works in.
     */
    public final int count() {
        return 16;
    }
}
