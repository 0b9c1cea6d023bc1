/*
 * Stores the key, user id and token of a device that Peer registered, then logs in from the login
 * screen and checks that the contact list comes up while /Register stays at Peer's single call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoredLoginTest {

    @Test
    public void aStoredTokenLogsInWithoutRegistering() throws Exception {
        Phone.startServer();
        Peer device = new Peer();
        Phone.start(StartTest.settings("alice", "apple", "eng", device.key, device.userId, device.token, "30000"));
        Phone.waitForScreen(LoginScreen.class, 3);
        Phone.waitFor("alice", 1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(ContactListCanvas.class, 5);
        Phone.waitFor("bob 100002", 5);
        assertEquals(1, Phone.count("/Register"));
    }
}
