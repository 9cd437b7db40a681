/*
 * Walks right through the final stage and follows its scenes. First comes menu code 15, then a
 * banner on the second walk. Menu code 29 follows with flag 189 set, then a warning and a
 * transition whose countdown ends in the main menu with MhenMidlet.state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalStageTest
{
    private static int menuCode()
    {
        return Emulator.intField(GameScreen.class, "menuCode");
    }

    @Test
    public void theFarmerTauntsAndFleesThenTheSummaryAndTheMenu()
    {
        Play.play(5);
        Play.place(900, 192);
        // The key stays pressed until the wait ends, so the player keeps walking across many
        // frames rather than moving one step.
        Emulator.display().keyPressed('6');
        Emulator.waitFor(5000, () -> GameScreen.gameOver && menuCode() == 15);
        Emulator.display().keyReleased('6');
        Play.confirmUntil(() -> !GameScreen.gameOver);
        Emulator.display().keyPressed('6');
        Emulator.waitFor(5000, () -> GameScreen.bannerShown);
        Emulator.display().keyReleased('6');
        Emulator.waitFor(3000, () -> GameScreen.gameOver && menuCode() == 29);
        assertTrue(GameState.isFlagSet(189));
        Play.confirmUntil(() -> !GameScreen.gameOver);
        Emulator.waitFor(8000, () -> GameScreen.showWarning);
        Emulator.waitFor(20000, () -> GameScreen.transitioning && GameScreen.countdown < 90);
        Emulator.waitFor(15000, () -> MhenMidlet.state == 1 && Emulator.current() instanceof GameScreen && GameScreen.inMenu);
        assertEquals(0, Emulator.menuKind());
    }
}
