package unnamed;

/**
 * Unchecked failure of a cipher operation.
 */
public class CipherException extends RuntimeException {
}
