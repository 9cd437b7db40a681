import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Runs the MIDlet in MicroEmulator with no window, in this JVM, and presses the phone's keys the
 * way the emulator delivers them.
 */
public final class Emulator
{
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public interface Condition
    {
        boolean holds();
    }

    public static void start()
    {
        Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "--appclassloader", "system", "MhenMidlet"});
    }

    public static void startToMenu()
    {
        start();
        waitFor(10000, () -> current() instanceof GameScreen && GameScreen.inMenu && menuKind() == 0);
    }

    /* A private field of a game object, or a static one when the owner is a class. */
    private static java.lang.reflect.Field declared(Object owner, String name) throws ReflectiveOperationException
    {
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>)owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object field(Object owner, String name)
    {
        try
        {
            return declared(owner, name).get(owner instanceof Class ? null : owner);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String name, Object value)
    {
        try
        {
            declared(owner, name).set(owner, value);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /* The intro page is open while the current GameScreen's screenState is not 0. */
    public static boolean introShown()
    {
        return current() instanceof GameScreen && ((Number)field(current(), "screenState")).intValue() != 0;
    }

    public static int intField(Class<?> owner, String name)
    {
        return ((Number)field(owner, name)).intValue();
    }

    public static Displayable current()
    {
        return MhenMidlet.instance == null ? null : Display.getDisplay(MhenMidlet.instance).getCurrent();
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int key, long millis)
    {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(250);
    }

    public static void press(int key)
    {
        press(key, 250);
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static boolean waitFor(long millis, Condition condition)
    {
        long end = System.currentTimeMillis() + millis;
        while(!condition.holds())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            sleep(20);
        }
        return true;
    }

    /* Starts the MIDlet and a new game, up to play in stage 1 (shop hint and intro confirmed). */
    public static void startNewGame()
    {
        startToMenu();
        tap(53);
        hintToPlay();
    }

    /* Menu helpers of the menu, new game, continue and saving tests. */

    /* A short press, read by one frame: held over two frames (83 ms each) a menu key repeats. */
    public static void tap(int key)
    {
        press(key, 100);
    }

    public static int menuKind()
    {
        return intField(GameScreen.class, "menuKind");
    }

    public static int cursor()
    {
        return intField(GameScreen.class, "cursor");
    }

    public static byte[] menuItems()
    {
        return (byte[])field(GameScreen.class, "items");
    }

    /* Moves the menu cursor to entry i with single taps. */
    public static void select(int i)
    {
        for(int n = 0; n < 8 && cursor() != i; n++)
            tap(cursor() < i ? DOWN : UP);
    }

    /* Waits for the main menu of a new menu screen. */
    public static void waitForMainMenu()
    {
        waitFor(10000, () -> MhenMidlet.state != 2 && current() instanceof GameScreen && GameScreen.inMenu && menuKind() == 0);
    }

    /* From the shop hint of a new or continued game: closes it, then confirms the stage intro. */
    public static void hintToPlay()
    {
        waitFor(3000, () -> GameScreen.screenMode == 1);
        tap('5');
        waitFor(10000, Emulator::introShown);
        Play.confirmIntro();
    }

    /* From play: the pause menu's last entry, 返回主菜单, saves and shows the main menu. */
    public static void playToMainMenu()
    {
        tap(LEFT_SOFT);
        waitFor(3000, () -> menuKind() == 10);
        select(4);
        tap(FIRE);
        waitForMainMenu();
    }
}
