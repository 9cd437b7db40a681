/*
 * Falls into the pit at column 26 with no lives left and follows the game over path. That path is
 * a pause, then menu kind 22 offering a continue, then a replay with 3 lives and lastLevel down to
 * 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest
{
    @Test
    public void withContinuesLeftYesReplaysTheStageWithThreeLives()
    {
        Play.play(0);
        GameState.lives = 0;
        Play.place(26 * 24, 150);
        Emulator.waitFor(8000, () -> GameScreen.paused);
        assertEquals(GameText.strings[31].length(), ((int[])Emulator.field(GameScreen.class, "labelOffsets")).length);
        Emulator.waitFor(8000, () -> Emulator.menuKind() == 22);
        // The label followed by lastLevel must read as three continues left, and accepting brings
        // lastLevel to 2.
        assertEquals("继续：3", GameText.strings[66] + GameState.lastLevel);
        Object screen = Emulator.current();
        Play.confirmUntil(() -> Emulator.current() != screen);
        Emulator.waitFor(10000, Emulator::introShown);
        assertEquals(3, GameState.lives);
        assertEquals(2, GameState.lastLevel);
        assertTrue(MhenMidlet.state == 2);
    }
}
