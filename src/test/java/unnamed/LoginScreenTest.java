/*
 * Walks the login form with no server listening: the empty-field warning, multi-tap entry with its
 * mode switches, the masked password, the warning about the name, the communication error and
 * exit.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.fb.Application.Application;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LoginScreenTest {

    @Test
    public void typingChecksAndExit() throws Exception {
        // Binds a free port and closes it at once, so server.url points where nothing listens and
        // the login must fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Phone.start(null);
        Phone.waitForScreen(LoginScreen.class, 3);
        Phone.waitFor("Login name", 1);

        // Login with both fields empty
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("Field cannot be empty!", 1);
        Phone.key(Phone.UP);
        assertFalse(Phone.draw().shows("Field cannot be empty!"));

        // back up to the name: multi-tap, delete, then ABC and 123 modes
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.type("hi");
        // RIGHT_SOFT deletes the 'i' of "hi", the first '#' makes key 2 give 'A', and the second
        // switches to digits so key 5 gives '5': the name reads "hA5" and the mode label reads
        // "123".
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('#');
        Phone.key('2');
        Phone.key('#');
        Phone.key('5');
        Phone.waitFor("hA5", 1);
        Phone.waitFor("123", 1);
        // A third '#' leaves digit mode so that type can enter '@' by tapping key 1.
        Phone.key('#');
        Phone.type("@");

        // the password shows its last letter while typed, then only stars
        Phone.key(Phone.DOWN);
        Phone.type("ab");
        Phone.waitFor("*b", 1);
        Phone.key(Phone.DOWN);
        Phone.waitFor("**", 1);
        Phone.key(Phone.FIRE);
        // A name with '@' brings up this warning before any request is sent.
        Phone.waitFor("Do not use your normal", 1);

        // without the '@', with no server listening
        Phone.key(Phone.FIRE);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        // RIGHT_SOFT on the name deletes the '@', so the next login goes on to the unreachable
        // server.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("Communication error. Try later again.", 10);

        // FIRE closes the error; after DOWN the MIDlet must still be running, and only the last
        // FIRE ends it.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Application);
        Phone.key(Phone.FIRE);
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Application);
    }
}
