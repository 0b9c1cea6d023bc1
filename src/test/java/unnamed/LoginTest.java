package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fb.Application.AppContext;
import org.fb.Application.LoginSettings;
import org.junit.Test;

public class LoginTest {

    @Test
    public void wrongPasswordThenFirstLoginRegistersSavesAndShowsTheContacts() throws Exception {
        Phone.startServer();
        Phone.start(null);
        Phone.waitForScreen(LoginScreen.class, 3);
        Phone.type("alice");
        Phone.key(Phone.DOWN);
        Phone.type("pear");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("Communication error. Try later again.", 5);

        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        for (int i = 0; i < 4; i++) Phone.key(Phone.RIGHT_SOFT);
        Phone.type("apple");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(ContactListCanvas.class, 5);
        Phone.Recorder list = Phone.waitFor("bob 100002", 5);
        assertTrue(list.texts.toString(), list.shows("carol 100003") && list.shows("1/2"));
        assertEquals(1, Phone.count("/Register"));

        LoginSettings saved = new LoginSettings();
        saved.deserialize(AppContext.store.getValue("settings"));
        assertEquals("alice", saved.getLoginName());
        assertEquals("apple", saved.getPassword());
        assertTrue(saved.getUserId().length() > 0 && saved.getSecurityToken().length() >= 10 && saved.getPublicKey().length() == 16);
    }
}
