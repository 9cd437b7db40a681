/*
 * Enters the bonus stage from column 41 and sets its deadline one second ahead so time runs out.
 * It then checks that the time-up page, menu code 70, leads back to play at the same column.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BonusTimeUpTest
{
    @Test
    public void timeUpShowsItsPageAndReturnsToTheStage()
    {
        Play.play(0);
        Play.place(41 * 24 + 12, 192);
        Emulator.waitFor(10000, () -> GameScreen.timedMode && Emulator.introShown());
        Play.confirmIntro();
        GameScreen bonus = (GameScreen)Emulator.current();
        // The deadline is compared with the millisecond clock, so now + 1000 runs out well inside
        // the 5 second wait.
        Emulator.set(bonus, "deadline", Long.valueOf(System.currentTimeMillis() + 1000));
        Emulator.waitFor(5000, () -> GameScreen.gameOver && Emulator.intField(GameScreen.class, "menuCode") == 70);
        Play.confirmUntil(() -> Emulator.current() != bonus);
        Play.waitForPlay(bonus);
        assertEquals(2, MhenMidlet.state);
        assertEquals(41 * 24 + 12, GameState.player.fixedX >> 4);
    }
}
