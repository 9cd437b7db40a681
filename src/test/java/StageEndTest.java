/*
 * Drops the player onto the cross that ends stage one and follows the transition to the level
 * list, menu kind 5. It then checks that the difficulty advanced and that stage 1 was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageEndTest
{
    @Test
    public void landingOnTheCrossEndsTheStageAndOpensTheNext()
    {
        Play.play(0);
        // Falls onto the cross of column 56.
        Play.place(56 * 24, 120);
        // Transition state 1 must begin within 3 s of the fall; the level list may take up to 20
        // s.
        Emulator.waitFor(3000, () -> GameScreen.transitioning && GameScreen.state == 1);
        Emulator.waitFor(20000, () -> MhenMidlet.state == 3 && Emulator.current() instanceof GameScreen && GameScreen.inMenu);
        assertEquals("the level list", 5, Emulator.menuKind());
        assertEquals(1, GameState.difficulty);
        // Resetting before loading makes the checked stage come from the store.
        GameState.resetGame();
        assertTrue(GameState.loadGame());
        assertEquals("saved", 1, GameState.stage);
    }
}
