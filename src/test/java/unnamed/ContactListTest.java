package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ContactListTest {
    /**
     * The colours the status bars are compared against; Recorder keeps a bar's colour only when
     * fillRect draws at x 4 with width 6.
     */
    static final int GREEN = 0x08e818, RED = 0xfe0113;

    @Test
    public void contactsStatusPositionRefreshAndMenu() throws Exception {
        Phone.startServer();
        new Peer("bob", "banana");
        Phone.logIn();
        // Only bob has logged in, through Peer, so the bars read bob green and then carol red, in
        // the order the server lists its accounts.
        assertEquals(Arrays.asList(GREEN, RED), Phone.waitFor("carol 100003", 5).statusBars);

        // up and down wrap around
        Phone.waitFor("1/2", 1);
        Phone.key(Phone.DOWN);
        Phone.waitFor("2/2", 1);
        Phone.key(Phone.DOWN);
        Phone.waitFor("1/2", 1);
        Phone.key(Phone.UP);
        Phone.waitFor("2/2", 1);

        // carol comes online: the next background refresh shows it
        new Peer("carol", "cherry");
        // Polls up to 60 times every 250 ms, about 15 s, so the background refresh has time to
        // pick up carol's login.
        for (int i = 0; i < 60 && !Phone.draw().statusBars.equals(Arrays.asList(GREEN, GREEN)); i++) Thread.sleep(250);
        assertEquals(Arrays.asList(GREEN, GREEN), Phone.draw().statusBars);

        Phone.key(Phone.LEFT_SOFT);
        Phone.Recorder menu = Phone.waitFor("chat / fire", 1);
        assertTrue(menu.texts.containsAll(Arrays.asList("settings", "about", "close menu", "exit application")));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("Not allow in development version", 1);
        // Any key press here is expected to take the message away; the next draw must no longer
        // show it.
        Phone.key('5');
        assertFalse(Phone.draw().shows("Not allow in development version"));

        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("developing and", 1);
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertFalse(Phone.draw().shows("close menu"));
    }
}
