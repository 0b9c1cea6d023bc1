/*
 * Checks that the exit item of the contact list menu ends the MIDlet and logs alice out, seen
 * through bob's friend list, where alice's online field goes from true to false.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.fb.Application.Application;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitApplicationLogsOutAndEndsTheMidlet() throws Exception {
        Phone.startServer();
        Peer bob = new Peer("bob", "banana");
        Phone.logIn();
        assertTrue(bob.friends().matches("\\{2\\[alice\\|100001\\|\\d+\\|true\\|false\\|\\]\\[carol.*"));

        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        // Gives the MIDlet time to end before the current MIDlet is checked.
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Application);
        assertTrue(bob.friends().matches("\\{2\\[alice\\|100001\\|\\d+\\|false\\|false\\|\\]\\[carol.*"));
    }
}
