/*
 * Logs in as alice through a proxy that drops the first two connections and splits each reply in
 * two. A first attempt with a wrong password ends in the communication error; the second, with the
 * right one, reaches the contact list, registers the device only once and saves the settings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.fb.Application.AppContext;
import org.fb.Application.LoginSettings;
import org.junit.Test;

public class LoginTest {

    @Test
    public void wrongPasswordThenFirstLoginRegistersSavesAndShowsTheContacts() throws Exception {
        Phone.startServer();
        // Has to follow startServer, because proxy reads Phone.url and then points server.url at
        // itself.
        proxy();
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
        // Four presses delete the four letters of "pear" before "apple" is typed.
        for (int i = 0; i < 4; i++) Phone.key(Phone.RIGHT_SOFT);
        Phone.type("apple");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(ContactListCanvas.class, 5);
        Phone.Recorder list = Phone.waitFor("bob 100002", 5);
        assertTrue(list.texts.toString(), list.shows("carol 100003") && list.shows("1/2"));
        // Over both attempts only one /Register reached the server.
        assertEquals(1, Phone.count("/Register"));

        LoginSettings saved = new LoginSettings();
        saved.deserialize(AppContext.store.getValue("settings"));
        assertEquals("alice", saved.getLoginName());
        assertEquals("apple", saved.getPassword());
        assertTrue(saved.getUserId().length() > 0 && saved.getSecurityToken().length() >= 10 && saved.getPublicKey().length() == 16);
    }

    /** Stands between the phone and the server: drops the first two connections, then hands on each reply in two parts. */
    static void proxy() throws Exception {
        ServerSocket proxy = new ServerSocket(0);
        URL server = new URL(Phone.url);
        System.setProperty("server.url", "http://127.0.0.1:" + proxy.getLocalPort());
        Thread thread = new Thread(() -> {
            try {
                // The first two connections are closed without a reply, so the client's first two
                // requests fail.
                proxy.accept().close();
                proxy.accept().close();
                while (true) {
                    // Each later connection from the phone is paired with a fresh one to the
                    // server.
                    Socket phone = proxy.accept(), to = new Socket(server.getHost(), server.getPort());
                    // The request is copied on its own thread, as this thread is busy reading the
                    // server's reply.
                    new Thread(() -> {
                        try {
                            phone.getInputStream().transferTo(to.getOutputStream());
                        } catch (IOException e) {
                        }
                    }).start();
                    byte[] reply = to.getInputStream().readAllBytes();
                    // All but the last 20 bytes go out first and the rest 300 ms later, so the
                    // client must join a reply from two reads; a reply shorter than 20 bytes gives
                    // a negative length and ends the loop.
                    phone.getOutputStream().write(reply, 0, reply.length - 20);
                    Thread.sleep(300);
                    phone.getOutputStream().write(reply, reply.length - 20, 20);
                    phone.close();
                    to.close();
                }
            } catch (Exception e) {
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }
}
