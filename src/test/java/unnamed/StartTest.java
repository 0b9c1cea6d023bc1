/*
 * Starts the MIDlet with settings stored in Slovak and checks that the splash screen comes first,
 * then a login screen with Slovak labels, the stored name and the five-letter password as five
 * stars.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class StartTest {

    /** The stored format: seven UTF strings, name, password, language, key, user id, token, timeout. */
    static byte[] settings(String... fields) throws Exception {
        // writeUTF puts a two-byte length before each string, in the order the fields are passed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String f : fields) out.writeUTF(f);
        return bytes.toByteArray();
    }

    @Test
    public void splashThenLoginScreenFilledFromStoredSettingsInTheirLanguage() throws Exception {
        // Key, user id and token are left empty, so only name, password and language count here.
        Phone.start(settings("alice", "apple", "sk", "", "", "", "30000"));
        Phone.waitForScreen(SplashScreen.class, 1);
        Phone.waitForScreen(LoginScreen.class, 3);
        Phone.Recorder screen = Phone.draw();
        assertTrue(screen.texts.toString(), screen.texts.containsAll(java.util.Arrays.asList("Prih. meno", "Heslo", "alice", "*****")));
    }
}
