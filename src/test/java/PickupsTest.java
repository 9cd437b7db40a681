/*
 * Moves the player onto fixed pixel columns of stage one and waits for each pickup's effect. It
 * checks the signpost page, the remembered red diamond, arrows, coins, health, lives and the
 * checkpoint's respawn point.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupsTest
{
    /**
     * Sets the player's feet at row 192 and column x, then waits up to 3 s for the given effect.
     * If the effect never comes, the test fails.
     */
    private static void touch(int x, Emulator.Condition taken)
    {
        Play.place(x, 192);
        Emulator.waitFor(3000, taken);
    }

    @Test
    public void pickupsCountAndAreRemembered()
    {
        Play.play(0);
        // The first signpost opened by itself as auto-read is on; the left soft key reopens it.
        touch(108, () -> GameScreen.gameOver && Emulator.intField(GameScreen.class, "menuCode") == 16);
        assertTrue(GameState.isFlagSet(157));
        Play.confirmUntil(() -> !GameScreen.gameOver);
        Play.hold(Emulator.LEFT_SOFT, 3);
        Emulator.waitFor(2000, () -> GameScreen.gameOver);
        Play.confirmUntil(() -> !GameScreen.gameOver);

        touch(180, () -> GameState.topCount == 1);
        assertEquals(1, GameState.redDiamonds);
        assertTrue("remembered", GameState.isStageFlagSet(0));
        assertEquals(60, GameScreen.spritePos[0], 10);

        touch(252, () -> GameState.arrows == 5);
        touch(396, () -> GameState.coins == 1);

        // Health is lowered first so that the pickup's change to 227 can be seen.
        Player2.health2 = 100;
        // A tile's centre is column * 24 + 12, so column 44 gives 1068.
        touch(44 * 24 + 12, () -> Player2.health2 == 227);
        touch(47 * 24 + 12, () -> GameState.lives == 4);
        // The checkpoint makes its place the respawn point.
        touch(32 * 24 + 12, () -> Player2.spawnX2 == (32 * 24 + 12) << 4);
    }
}
