package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.fb.Application.AppContext;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class ChatTest {

    @Test
    public void sendShowsAndDeliversThenMenuClearsAndGoesBack() throws Exception {
        Phone.startServer();
        Peer bob = new Peer("bob", "banana");
        Phone.logIn();
        Phone.waitFor("bob 100002", 5);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(ChatScreen.class, 1);

        // down in the empty chat, then the first message shows with its time, and reaches bob
        Phone.key(Phone.DOWN);
        Phone.type("hi bob");
        Phone.key(Phone.FIRE);
        assertTrue(Phone.draw().texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d hi bob")));
        assertTrue(bob.receive("hi bob").contains("[100001,hi bob]"));

        // after the contact list's refresh, a message within the minute still shows without one
        for (int i = 0; i < 60 && Phone.count("/FriendsList") < 2; i++) Thread.sleep(250);
        Phone.type("ok");
        Phone.key(Phone.FIRE);
        assertTrue(Phone.draw().texts.toString(), Phone.draw().texts.contains("ok"));

        // turning the phone wraps the chat again to the new width, without repeating it
        int lines = AppContext.findContact("100002").lines.size();
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle screen = display.getDisplayRectangle();
        display.setDisplayRectangle(new Rectangle(screen.x, screen.y, screen.height, screen.width));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        assertTrue(Phone.draw().texts.contains("ok"));
        assertEquals(lines, AppContext.findContact("100002").lines.size());

        Phone.key(Phone.LEFT_SOFT);
        Phone.Recorder menu = Phone.waitFor("send / fire", 1);
        assertTrue(menu.texts.containsAll(Arrays.asList("menu / *", "clear history", "close")));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(0, AppContext.findContact("100002").lines.size());
        assertTrue(Phone.draw().texts.toString(), Phone.draw().texts.stream().noneMatch(t -> t.contains("ok") || t.contains("hi bob")));

        // bob's message within the minute after clear history still shows, with its time as a first one
        bob.messages("100001", "again");
        assertTrue(Phone.waitFor("again", 20).texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d again")));

        Phone.key(Phone.STAR);
        Phone.waitForScreen(ContactListCanvas.class, 1);
    }
}
