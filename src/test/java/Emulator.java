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
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MhenMidlet"});
    }

    public static void startToMenu()
    {
        start();
        waitFor(10000, () -> current() instanceof GameScreen && GameScreen.inMenu && intField(GameScreen.class, "menuKind") == 0);
    }

    /* Reads a private static field of a game class. */
    public static Object field(Class<?> owner, String name)
    {
        try
        {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /* The intro page is open while the current GameScreen's screenState is not 0. */
    public static boolean introShown()
    {
        try
        {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField("screenState");
            f.setAccessible(true);
            return current() instanceof GameScreen && f.getByte(current()) != 0;
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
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
}
