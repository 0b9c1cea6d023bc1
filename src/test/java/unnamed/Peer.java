package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test helper: another account talking to the stand-in server in the client's protocol, with the
 * client's own MessageCrypter and HexUtil.
 */
final class Peer {
    String userId, token, key, session;

    /** Registers a device; the fields hold what the server handed out. */
    Peer() throws Exception {
        String[] registration = call("/Register", null, "DEFAULT_KEY_HERE").split("\\|");
        userId = registration[0];
        token = registration[1];
        key = registration[3];
    }

    /** Registers, opens a session and logs in. */
    Peer(String name, String password) throws Exception {
        this();
        session = call("/Session?t=" + userId, token, key).trim();
        call("/Login?t=" + userId, name + "&" + password + "|" + session, key);
    }

    String friends() throws Exception {
        return call("/FriendsList?t=" + userId, session, key);
    }

    /** Sends the text to the uid, or only polls when the text is null; returns the messages waiting. */
    String messages(String toUid, String text) throws Exception {
        return call("/Messages?t=" + userId, session + (text == null ? "" : "[" + toUid + "," + text + "]"), key);
    }

    /** Polls until a message arrives that contains this text, for up to 10 s. */
    String receive(String text) throws Exception {
        String all = "";
        for (int i = 0; i < 20 && !all.contains(text); i++) {
            Thread.sleep(500);
            all += messages(null, null);
        }
        return all;
    }

    static String call(String path, String body, String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.url + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            if (body != null) out.write(HexUtil.encode(new MessageCrypter(key).encrypt(body.getBytes())));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        byte[] cipherText = HexUtil.decode(reply.toByteArray());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cipherText.length; i += 32) {
            byte[] piece = new byte[32];
            System.arraycopy(cipherText, i, piece, 0, 32);
            text.append(new String(new MessageCrypter(key).decrypt(piece)));
        }
        return text.toString();
    }
}
