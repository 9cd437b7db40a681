import java.util.Vector;

/*
 * Gameplay helpers: starts a stage the way the main menu's 继续游戏 does, places the player and
 * reads the world's sprites.
 */
public final class Play
{
    /* Starts stage n (0 is stage 1) and returns with its intro page shown. */
    public static GameScreen stage(int n)
    {
        Emulator.startToMenu();
        GameState.stage = n;
        GameState.difficulty = n;
        GameScreen menu = (GameScreen)Emulator.current();
        // What the menu's 继续游戏 entry does: the screen ends with state -1.
        GameScreen.state = -1;
        Emulator.set(menu, "running", Boolean.FALSE);
        Emulator.waitFor(10000, Emulator::introShown);
        return (GameScreen)Emulator.current();
    }

    public static void play(int n)
    {
        stage(n);
        confirmIntro();
    }

    public static void confirmIntro()
    {
        Emulator.sleep(300);
        confirmUntil(() -> !Emulator.introShown());
    }

    /* Short presses of '5' until the page or list reacts; a page may let the first one pass. */
    public static void confirmUntil(Emulator.Condition done)
    {
        for(int i = 0; i < 10 && !done.holds(); i++)
            Emulator.press('5', 100);
        Emulator.waitFor(10000, done);
    }

    /* Waits for play in a new screen after the given one. */
    public static void waitForPlay(Object old)
    {
        Emulator.waitFor(10000, () -> Emulator.current() instanceof GameScreen && Emulator.current() != old && GameState.player != null && GameScreen.menuActive);
    }

    /* Puts the player's feet at pixel x, y. */
    public static void place(int x, int y)
    {
        Player2 p = GameState.player;
        p.fixedX = x << 4;
        p.fixedY = y << 4;
        p.pixelX = x;
        p.pixelY = y;
    }

    public static void hold(int key, int frames)
    {
        Emulator.display().keyPressed(key);
        frames(frames);
        Emulator.display().keyReleased(key);
    }

    public static void frames(int n)
    {
        Emulator.sleep(n * 83L);
    }

    public static Vector sprites()
    {
        return (Vector)Emulator.field(GameState.world, "sprites");
    }

    /* The world sprite nearest to pixel x whose action state is s, or null. */
    public static Sprite find(int s, int x)
    {
        Sprite found = null;
        Vector v = sprites();
        for(int i = 0; i < v.size(); i++)
        {
            Sprite sp = (Sprite)v.elementAt(i);
            if(sp.actionState == s && (found == null || Math.abs(sp.pixelX - x) < Math.abs(found.pixelX - x)))
                found = sp;
        }
        return found;
    }
}
