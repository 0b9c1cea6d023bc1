/*
 * Buddy subclass built from a Connection; the public constructor supplies a new Settings object to
 * the private one.
 */
package unnamed;

public final class DefaultSession extends Buddy
{
    /**
     * Constructor
     */
    public DefaultSession(Connection connection)
    {
        this(connection, new Settings());
    }

    /**
     * Constructor
     */
    private DefaultSession(Connection connection, Settings settings)
    {
    }
}
