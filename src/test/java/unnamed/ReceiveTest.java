/*
 * Has bob and carol message alice (uid 100001) and checks the unread count and envelope in the
 * contact list, the timed message in the chat, and that with bob's chat open his messages show
 * there while carol's only bring up the envelope.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReceiveTest {

    @Test
    public void incomingMessagesShowUnreadInTheListAndInTheChat() throws Exception {
        Phone.startServer();
        Peer bob = new Peer("bob", "banana");
        Peer carol = new Peer("carol", "cherry");
        Phone.logIn();
        Phone.waitFor("bob 100002", 5);
        assertFalse(Phone.draw().envelope);

        bob.messages("100001", "hello");
        // Up to 20 s, because the client only sees bob's message when it next polls /Messages.
        assertTrue(Phone.waitFor("bob unread msg:1", 20).envelope);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(ChatScreen.class, 1);
        assertTrue(Phone.draw().texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d hello")));
        assertFalse(Phone.draw().envelope);

        // in the open chat, bob's message shows at once, a new line at its line break; carol's shows the envelope
        bob.messages("100001", "again\nnow");
        carol.messages("100001", "psst");
        assertTrue(Phone.waitFor("again", 20).texts.contains("now"));
        // A short pause so carol's message, fetched with or after bob's, has been taken in before
        // the envelope is checked.
        Thread.sleep(200);
        assertTrue(Phone.draw().envelope);
    }
}
