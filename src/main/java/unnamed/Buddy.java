package unnamed;

public class Buddy {
    
    /**
     * Instantiates a new buddy.
     * 
     */
    protected Buddy() {
    }
}
