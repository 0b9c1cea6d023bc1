// Stand-in for the messaging server that the chat client calls, which can't be had here: a small
// working replacement written from the client's own ServerApi, for running and testing the client
// on this machine. It keeps everything in memory.
//
//   java stubs/MessagingServer.java [PORT] NAME:PASSWORD ...
//
// It listens on 127.0.0.1 (port 8181 by default). Every request body is the hex text of the
// client's AES/CBC/PKCS#7 ciphertext under the user's key; every reply is hex text of pieces of
// 16 to 31 bytes, each encrypted on its own, under "DEFAULT_KEY_HERE" for /Register and under the
// user's key for the rest. A reply with no body is what the client reads as an error.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessagingServer {

    static final String REGISTER_KEY = "DEFAULT_KEY_HERE";
    static final long IDLE_AFTER_MILLIS = 60000;

    static class Account {
        String name, password, uid;
        boolean online;
        long lastSeen;
        List<String> queue = new ArrayList<>();
    }

    /** One registered client: what /Register handed out and what /Session and /Login bound. */
    static class Device {
        String token, key, session;
        Account account;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Device> devices = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = 8181;
        for (String arg : args) {
            int colon = arg.indexOf(':');
            if (colon < 0) {
                port = Integer.parseInt(arg);
                continue;
            }
            Account a = new Account();
            a.name = arg.substring(0, colon);
            a.password = arg.substring(colon + 1);
            a.uid = String.valueOf(100001 + accounts.size());
            accounts.put(a.name, a);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MessagingServer::handle);
        server.start();
        System.out.println("messaging server stand-in listening on http://127.0.0.1:" + port + " with " + accounts.keySet());
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply = null;
        String key = REGISTER_KEY;
        try {
            if (path.equals("/Register")) {
                String userId = "U" + hex(randomBytes(6));
                Device d = new Device();
                d.token = hex(randomBytes(10));
                d.key = hex(randomBytes(8));
                devices.put(userId, d);
                reply = userId + "|" + d.token + "|0|" + d.key;
            } else {
                Device d = devices.get(query != null && query.startsWith("t=") ? query.substring(2) : "");
                key = d.key;
                reply = answer(d, path, new String(decrypt(unhex(body), d.key), StandardCharsets.UTF_8));
            }
            out = reply == null ? new byte[0] : encryptReply(reply, key);
        } catch (Exception e) {
            reply = null;
            out = new byte[0];
        }
        System.out.println(path + " -> " + (reply == null ? "(no body)" : reply));
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply text for a decrypted request from a registered device, or null for no body. */
    static String answer(Device d, String path, String text) {
        if (path.equals("/Session")) {
            if (!text.equals(d.token)) return null;
            d.session = hex(randomBytes(12));
            return d.session;
        }
        if (d.session == null) return null;
        if (path.equals("/Login")) {
            if (!text.endsWith("|" + d.session)) return null;
            String credentials = text.substring(0, text.lastIndexOf('|'));
            int amp = credentials.indexOf('&');
            Account a = amp < 0 ? null : accounts.get(credentials.substring(0, amp));
            if (a == null || !a.password.equals(credentials.substring(amp + 1))) return null;
            d.account = a;
            a.online = true;
            a.lastSeen = System.currentTimeMillis();
            return "logged in";
        }
        Account me = d.account;
        if (me == null || !text.startsWith(d.session)) return null;
        me.lastSeen = System.currentTimeMillis();
        if (path.equals("/FriendsList")) {
            StringBuilder items = new StringBuilder();
            int n = 0;
            for (Account a : accounts.values()) {
                if (a == me) continue;
                boolean idle = a.online && me.lastSeen - a.lastSeen > IDLE_AFTER_MILLIS;
                items.append('[').append(a.name).append('|').append(a.uid).append('|').append(a.lastSeen / 1000)
                        .append('|').append(a.online).append('|').append(idle).append("|]");
                n++;
            }
            return n == 0 ? "empty list" : "{" + n + items;
        }
        if (path.equals("/Messages")) {
            String rest = text.substring(d.session.length());
            if (rest.startsWith("[") && rest.endsWith("]") && rest.indexOf(',') > 0) {
                String to = rest.substring(1, rest.indexOf(','));
                for (Account a : accounts.values()) {
                    if (a.uid.equals(to)) a.queue.add("[" + me.uid + "," + rest.substring(rest.indexOf(',') + 1));
                }
            }
            if (me.queue.isEmpty()) return "{0}";
            String messages = "{" + me.queue.size() + String.join("", me.queue);
            me.queue.clear();
            return messages;
        }
        if (path.equals("/Logout")) {
            me.online = false;
            d.session = null;
            return "logged out";
        }
        return null;
    }

    /** Cuts the text into pieces of 16 to 31 bytes and encrypts each alone; a short text is padded with spaces. */
    static byte[] encryptReply(String text, String key) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        if (plain.length < 16) plain = (text + "                ".substring(plain.length)).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
        int at = 0;
        while (at < plain.length) {
            int left = plain.length - at;
            int piece = left <= 31 ? left : Math.min(31, left - 16);
            cipherText.write(crypt(Cipher.ENCRYPT_MODE, plain, at, piece, key));
            at += piece;
        }
        return hex(cipherText.toByteArray()).getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] decrypt(byte[] data, String key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, 0, data.length, key);
    }

    static byte[] crypt(int mode, byte[] data, int offset, int length, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data, offset, length);
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static byte[] unhex(byte[] hex) {
        byte[] b = new byte[hex.length / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(new String(hex, 2 * i, 2, StandardCharsets.US_ASCII), 16);
        return b;
    }
}
