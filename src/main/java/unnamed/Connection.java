package unnamed;

/**
 * Something that reports a count.
 */
public interface Connection {
    
    int count();
}
