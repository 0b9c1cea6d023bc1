package unnamed;

/**
 * CountingWrapper
 */
public final class CountingWrapper implements Connection {
    
    /** The delegate. */
    private Connection delegate = null;
    
    /** The count value. */
    private int cachedValue;
    
    /**
     * Instantiates a new counting wrapper.
     * 
     * @param delegate
     *            the delegate
     */
    public CountingWrapper(Connection delegate) {
        this.delegate = delegate;
        this.cachedValue = delegate.count();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Connection#count()
     */
    public final int count() {
        return delegate.count();
    }
}
