import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Before;
import org.microemu.cldc.file.FileSystemConnectorImpl;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet CSS in MicroEmulator's Headless, once per test JVM, and acts on its screens as a
 * user does: it picks list entries, types into fields, fires the commands that a screen carries
 * and presses keys, then reads what the app shows.
 */
public abstract class AppTest {

    /** The JSR-75 root "root1/" with a folder "css/", beside an empty root "root2/", under the test's own user.home. */
    static File root;
    /** The home folder of the FTP user "tester" (password "secret") on 127.0.0.1:21. */
    static File ftpHome;
    private static DisplayAccess access;
    private static FtpServer ftp;

    @Before
    public final void startOrReset() throws Exception {
        if (access == null) {
            if (root == null) {
                File home = Files.createTempDirectory("css-home").toFile();
                root = new File(home, ".microemulator/filesystem/root1");
                new File(root, "css").mkdirs();
                new File(root.getParentFile(), "root2").mkdirs();
                System.setProperty("user.home", home.getPath());
            }
            CSS.m = null;
            new Thread(() -> Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem",
                    "--rms", "file", "--appclassloader", "system", "CSS" })).start();
            waitUntil(() -> CSS.m != null && CSS.d.getCurrent() == CSS.m);
            access = MIDletBridge.getMIDletAccess(CSS.css).getDisplayAccess();
        }
        CssRules.selectors.removeAllElements();
        CSS.Main();
        waitFor(CSS.m);
    }

    /** After the app has quit, the next test starts it anew. */
    static void appQuit() {
        waitUntil(() -> MIDletBridge.getMIDletContext(CSS.css) == null);
        access = null;
    }

    static void startFtp() throws Exception {
        if (ftp != null) {
            return;
        }
        ftpHome = Files.createTempDirectory("ftp-home").toFile();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        server.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(false);
        server.setConnectionConfig(connections.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getPath());
        user.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
        server.getUserManager().save(user);
        ftp = server.createServer();
        ftp.start();
    }

    /** How many file connections the app has open, told by MicroEmulator's file system. */
    static int openFileConnections() throws Exception {
        FileConnection probe = (FileConnection) Connector.open("file:///root1/");
        Object files = get(probe, FileSystemFileConnection.class, "notifyClosed");
        int open = ((java.util.List<?>) get(files, FileSystemConnectorImpl.class, "openConnection")).size();
        probe.close();
        return open - 1;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Displayable current() {
        return CSS.d.getCurrent();
    }

    static <T extends Displayable> T waitFor(T screen) {
        waitUntil(() -> current() == screen);
        return screen;
    }

    static Displayable waitTitle(String title) {
        waitUntil(() -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    static Alert waitAlert() {
        waitUntil(() -> current() instanceof Alert);
        return (Alert) current();
    }

    /** Fires the command with this label that the current screen carries. */
    static void fire(String label) {
        Displayable screen = current();
        Vector<Object> commands = new Vector<>((Vector<?>) call(screen, Displayable.class, "getCommands"));
        if (screen instanceof List) {
            commands.add(get(screen, List.class, "selCommand"));
        }
        access.commandAction(command(commands, label), screen);
    }

    /** Fires the command with this label that an item of the current form carries. */
    static void fire(Item item, String label) {
        Command command = command(get(item, Item.class, "commands"), label);
        ((ItemCommandListener) call(item, Item.class, "getItemCommandListener")).commandAction(command, item);
    }

    /** Picks the entry of the current list, then fires the command with this label. */
    static void choose(String entry, String label) {
        List list = (List) current();
        int i = 0;
        while (!list.getString(i).equals(entry)) {
            i++;
        }
        list.setSelectedIndex(i, true);
        fire(label);
    }

    /** The screen's text: list entries, an alert's text, or each form item's text, a line each. */
    static String text(Displayable screen) {
        if (screen instanceof Alert) {
            return ((Alert) screen).getString();
        }
        StringBuilder text = new StringBuilder();
        if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append(((List) screen).getString(i)).append('\n');
            }
            return text.toString();
        }
        Form form = (Form) screen;
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem) {
                text.append(((StringItem) item).getText());
            }
            if (item instanceof TextField) {
                text.append(item.getLabel()).append('=').append(((TextField) item).getString());
            }
            if (item instanceof ChoiceGroup) {
                ChoiceGroup choice = (ChoiceGroup) item;
                text.append(item.getLabel()).append('=').append(choice.getString(choice.getSelectedIndex()));
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** The n-th item of this type on the current form. */
    static <T extends Item> T item(Class<T> type, int n) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (type.isInstance(form.get(i)) && n-- == 0) {
                return type.cast(form.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + n);
    }

    static void type(int n, String text) {
        item(TextField.class, n).setString(text);
    }

    static void pick(int n, int index) {
        item(ChoiceGroup.class, n).setSelectedIndex(index, true);
    }

    /** FIRE on a button item: its default command, as the emulator's form sends it. */
    static void select(Item item) {
        call(item, Item.class, "select");
    }

    /** The thread that runs the loop of this picker, or the upload of CSS.sav, or null. */
    static Thread loopOf(Object picker) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(picker.getClass().getName()) && frame.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Presses the key of a game action on the current picker while its loop sleeps between two
     * passes, and waits until the loop took it.
     */
    static void press(int gameAction) {
        Canvas canvas = (Canvas) current();
        int key = canvas.getKeyCode(gameAction);
        waitUntil(() -> loopOf(canvas) != null && loopOf(canvas).getState() == Thread.State.TIMED_WAITING);
        if (canvas instanceof ColorPicker) {
            ((ColorPicker) canvas).keyPressed(key);
        } else {
            ((FramePickerCanvas) canvas).keyPressed(key);
        }
        waitUntil(() -> (Integer) get(null, canvas.getClass(), "keyCode") == 0);
    }

    private static Command command(Object commands, String label) {
        for (Object command : (Vector<?>) commands) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static Object call(Object target, Class<?> type, String method) {
        try {
            Method m = type.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
