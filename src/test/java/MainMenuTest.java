/*
 * Tests the main menu of a game with no saved progress, in name order on one MIDlet. Test a covers
 * cursor moves and the help and about pages, and test b the sound and auto-read toggles stored in
 * the saved game. Exit comes last because it ends the MIDlet that the other tests share.
 */
import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/* J2: the main menu of a game without saved progress (开始新游戏 游戏帮助 声音 自动阅读路标 关于 退出). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.startToMenu();
    }

    /**
     * Any page left open by the previous test is closed with RIGHT_SOFT, so each test starts on
     * menu kind 0.
     */
    @Before
    public void backToMenu()
    {
        if(Emulator.menuKind() != 0)
            Emulator.tap(Emulator.RIGHT_SOFT);
    }

    @Test
    public void a_cursorHelpAndAboutPages()
    {
        Emulator.tap(Emulator.DOWN);
        assertEquals(1, Emulator.cursor());
        Emulator.tap(Emulator.UP);
        assertEquals(0, Emulator.cursor());
        Emulator.tap(Emulator.DOWN);
        Emulator.tap(Emulator.FIRE);
        assertEquals("help page", 2, Emulator.menuKind());
        Emulator.tap(Emulator.DOWN);
        assertEquals("help scrolled", 1, Emulator.cursor());
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.menuKind());
        // Leaving the help page keeps the cursor on the entry it was opened from, 1.
        assertEquals(1, Emulator.cursor());
        Emulator.select(4);
        Emulator.tap(Emulator.LEFT_SOFT);
        assertEquals("about page", 4, Emulator.menuKind());
        Emulator.tap('5');
        assertEquals("confirm returns to the menu", 0, Emulator.menuKind());
        // The about page opens with LEFT_SOFT and closes with '5', again keeping the cursor on its
        // entry.
        assertEquals(4, Emulator.cursor());
    }

    @Test
    public void b_soundAndAutoReadToggleAndAreSaved()
    {
        // Reads both settings first, so the check holds for any saved values, since each toggle
        // flips 0 and 1.
        int mode = GameState.mode, bonus = GameState.bonus;
        Emulator.select(2);
        Emulator.tap(Emulator.FIRE);
        Emulator.select(3);
        Emulator.tap('5');
        // Reloading from storage shows that the toggles were saved and not only changed in memory.
        GameState.loadGame();
        assertEquals("sound", 1 - mode, GameState.mode);
        assertEquals("auto-read", 1 - bonus, GameState.bonus);
    }

    @Test
    public void c_exitEndsTheMidlet()
    {
        Emulator.select(5);
        Emulator.tap(Emulator.FIRE);
        Emulator.waitFor(5000, () -> MIDletBridge.getMIDletContext(MhenMidlet.instance) == null);
        // Once the MIDlet context is gone, GameScreen.state must be 0.
        assertEquals(0, GameScreen.state);
    }
}
