/*
 * Runs in name order on one MIDlet started once. Test a plays and saves, so the first menu entry
 * changes from 2 to 3. Test b relies on that save and also sets difficulty to 2, so FIRE on that
 * entry opens the level list, menu kind 5, instead of starting play.
 */
import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/* J4: 继续游戏, on the current stage and through the level list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.startToMenu();
    }

    @Test
    public void a_shownOnceSavedAndPlaysTheCurrentStage()
    {
        assertEquals("no 继续游戏 yet", 2, Emulator.menuItems()[0]);
        Emulator.tap(Emulator.FIRE);
        Emulator.hintToPlay();
        Emulator.playToMainMenu();
        assertEquals("继续游戏", 3, Emulator.menuItems()[0]);
        Emulator.tap(Emulator.FIRE);
        Emulator.hintToPlay();
        assertEquals(0, GameState.stage);
    }

    @Test
    public void b_levelListOnceMoreStagesAreOpen()
    {
        GameState.difficulty = 2; // as if two stages were cleared
        Emulator.playToMainMenu();
        Object menu = Emulator.current();
        Emulator.tap(Emulator.FIRE);
        // While more stages are open, FIRE keeps the same screen and opens the list.
        assertSame("still in the menu", menu, Emulator.current());
        assertEquals("level list", 5, Emulator.menuKind());
        assertEquals(0, Emulator.cursor());
        Emulator.tap(Emulator.DOWN);
        // RIGHT_SOFT leaves the list for the main menu, and the cursor goes back to 0 even though
        // DOWN had moved it to 1.
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.menuKind());
        assertEquals(0, Emulator.cursor());
        Emulator.tap(Emulator.FIRE);
        // Reopens the list and takes entry 1, which starts stage index 1.
        Emulator.tap(Emulator.DOWN);
        Emulator.tap(Emulator.FIRE);
        Emulator.waitFor(10000, Emulator::introShown);
        assertEquals("level 2 of 3", 1, GameState.stage);
    }
}
