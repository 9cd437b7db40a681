/*
 * With lives and lastLevel both 0, a fall into the pit leads back to the main menu. The unlockFlag
 * of 1 set beforehand must be cleared to 0, along with unlocked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LastGameOverTest
{
    @Test
    public void withoutContinuesTheProgressIsClearedAndTheMenuShown()
    {
        Play.play(0);
        GameState.unlockFlag = 1;
        GameState.lastLevel = 0;
        GameState.lives = 0;
        Play.place(26 * 24, 150);
        Emulator.waitFor(15000, () -> MhenMidlet.state == 1 && Emulator.current() instanceof GameScreen && GameScreen.inMenu);
        assertEquals(0, GameState.unlockFlag);
        assertFalse(GameState.unlocked);
        assertEquals(0, Emulator.menuKind());
    }
}
