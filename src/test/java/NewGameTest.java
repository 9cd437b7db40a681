/*
 * Runs the new-game path twice, in name order: first with no saved progress, then after progress
 * and settings have been set. Each run drives the emulator by key taps and checks GameState. The
 * order matters, because the second test begins by tapping '5' to leave the intro that the first
 * test left on screen.
 */
import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/* J3: 开始新游戏 without, then with saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.startToMenu();
    }

    @Test
    public void a_withoutProgressSavesShowsHintAndStartsStageOne()
    {
        assertFalse(GameState.unlocked);
        Emulator.tap(Emulator.FIRE);
        // The '5' tap is sent only after screenMode 1 is up, so it reaches that page and not the
        // one before.
        Emulator.waitFor(3000, () -> GameScreen.screenMode == 1);
        Emulator.tap('5');
        Emulator.waitFor(10000, Emulator::introShown);
        assertEquals(0, GameState.stage);
        // read back from the record store by MhenMidlet on the way to the stage
        assertTrue(GameState.unlocked);
    }

    @Test
    public void b_withProgressAsksBeforeStartingOver()
    {
        Emulator.tap('5');
        Emulator.waitFor(3000, () -> !Emulator.introShown());
        // an earlier game's progress and settings
        GameState.difficulty = 1;
        GameState.mode = 1;
        GameState.bonus = 1;
        Emulator.playToMainMenu();
        Emulator.select(1);
        Emulator.tap(Emulator.FIRE);
        // Menu kind 6 is the start-over question. Its cursor starts on entry 1, so a plain FIRE
        // declines and keeps the progress.
        assertEquals("清除当前进程？", 6, Emulator.menuKind());
        assertEquals("否 first", 1, Emulator.cursor());
        Emulator.tap(Emulator.FIRE);
        assertEquals(0, Emulator.menuKind());
        assertEquals(1, GameState.difficulty);
        // This opens the question again. UP moves the cursor from entry 1 to entry 0, and FIRE
        // then accepts the start-over.
        Emulator.tap(Emulator.FIRE);
        Emulator.tap(Emulator.UP);
        Emulator.tap(Emulator.FIRE);
        Emulator.hintToPlay();
        assertEquals(0, GameState.stage);
        assertEquals("progress cleared", 0, GameState.difficulty);
        // The start-over resets difficulty to 0 but keeps mode, which the earlier run had set to
        // 1.
        assertEquals("sound setting kept", 1, GameState.mode);
    }
}
