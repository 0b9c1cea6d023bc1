package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.fb.Application.AppContext;
import org.fb.Application.RmsStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: runs the MIDlet in headless MicroEmulator against the messaging server stand-in in
 * stubs/, presses the phone's keys and reads what the current screen draws.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    static final String[] TAPS = {" 0", ".,?!'\"1-()@/:_;&\\|~%*#+><=", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    static String url;
    static final StringBuffer serverLog = new StringBuffer();

    /** Starts the stand-in server with three accounts on a free port and points the client at it. */
    static void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        url = "http://127.0.0.1:" + port;
        System.setProperty("server.url", url);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/MessagingServer.java", "" + port, "alice:apple", "bob:banana", "carol:cherry")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.contains("listening")) fail("the server did not start: " + first);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) serverLog.append(line).append('\n');
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** How many requests for this path the server has answered. */
    static int count(String path) {
        return serverLog.toString().split(path + " ", -1).length - 1;
    }

    /** Starts the MIDlet as Headless does, with these bytes stored under "settings" first, if any. */
    static void start(byte[] storedSettings) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList<>(Arrays.asList("--appclassloader", "system", "--rms", "memory", "org.fb.Application.Application")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (storedSettings != null) new RmsStore("fbchat").putValue("settings", storedSettings);
        emulator.initMIDlet(true);
    }

    /** Starts the MIDlet with nothing stored and logs in as alice, up to the contact list. */
    static void logIn() throws Exception {
        start(null);
        waitForScreen(LoginScreen.class, 3);
        type("alice");
        key(DOWN);
        type("apple");
        key(DOWN);
        key(FIRE);
        waitForScreen(ContactListCanvas.class, 5);
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void key(int code) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
    }

    /** Multi-taps the text, waiting out the 0.5 s cycle where two letters share a key. */
    static void type(String text) throws InterruptedException {
        int last = -1;
        for (char c : text.toCharArray()) {
            int k = 0;
            while (TAPS[k].indexOf(c) < 0) k++;
            if (k == last) Thread.sleep(700);
            for (int i = 0; i <= TAPS[k].indexOf(c); i++) key('0' + k);
            last = k;
        }
        Thread.sleep(700);
    }

    /** Waits up to the given seconds for a screen of this class. */
    static void waitForScreen(Class<?> screen, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !screen.isInstance(current()); i++) Thread.sleep(100);
        if (!screen.isInstance(current())) fail("no " + screen.getSimpleName() + " but " + current());
    }

    /** Waits up to the given seconds for the current screen to draw this text, and returns what it drew. */
    static Recorder waitFor(String text, int seconds) throws Exception {
        Recorder r = draw();
        for (int i = 0; i < seconds * 5 && !r.shows(text); i++) {
            Thread.sleep(200);
            r = draw();
        }
        if (!r.shows(text)) fail("\"" + text + "\" not drawn; drawn: " + r.texts);
        return r;
    }

    /** Paints the current screen into a Recorder; the contact list's own off-screen buffer is swapped for it. */
    static Recorder draw() throws Exception {
        Canvas screen = (Canvas) current();
        Recorder r = new Recorder();
        if (!(screen instanceof ContactListCanvas)) {
            paint(screen, r);
            return r;
        }
        synchronized (screen) {
            paint(screen, new Recorder());
            Field gfx = ContactListCanvas.class.getDeclaredField("gfx");
            gfx.setAccessible(true);
            Object buffer = gfx.get(screen);
            gfx.set(screen, r);
            try {
                paint(screen, r);
            } finally {
                gfx.set(screen, buffer);
            }
        }
        return r;
    }

    private static void paint(Canvas screen, Graphics g) {
        if (screen instanceof LoginScreen) ((LoginScreen) screen).paint(g);
        else if (screen instanceof ContactListCanvas) ((ContactListCanvas) screen).paint(g);
        else if (screen instanceof ChatScreen) ((ChatScreen) screen).paint(g);
        else ((SplashScreen) screen).paint(g);
    }

    /** Keeps the texts drawn, the colours of the contact list's status bars and whether the envelope was drawn. */
    static final class Recorder extends Graphics {
        final List<String> texts = new ArrayList<>();
        final List<Integer> statusBars = new ArrayList<>();
        boolean envelope;
        private int color;
        private Font font = Font.getDefaultFont();

        /** Whether the text was drawn, alone or wrapped over lines that follow each other. */
        boolean shows(String text) {
            return (" " + String.join(" ", texts) + " ").contains(" " + text + " ");
        }

        public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
        public void fillRect(int x, int y, int w, int h) { if (x == 4 && w == 6) statusBars.add(color); }
        public void drawImage(Image img, int x, int y, int anchor) { envelope |= img == AppContext.envelopeImage; }
        public void setColor(int c) { color = c; }
        public int getColor() { return color; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
    }
}
