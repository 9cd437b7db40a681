/*
 * Plays stage 1 into its bonus stage through the door at column 41, collects the prize, and
 * returns to stage 1. It checks three things: the coins kept from before the bonus, flag 188, and
 * a jump higher than a plain one. Each wait relies on the state left by the step before it, so the
 * steps only work in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusTest
{
    @Test
    public void ninetyNineCoinsBringThePrizeWhichGivesTheSuperJump()
    {
        Play.play(0);
        GameState.coins = 12;
        // The bonus door of column 41.
        Play.place(41 * 24 + 12, 192);
        // Entering the bonus resets the coins to 0, which the next lines check, while the 12 set
        // above come back after the return.
        Emulator.waitFor(10000, () -> GameScreen.timedMode && Emulator.introShown());
        assertTrue(GameText.strings[72].endsWith("就会有大惊喜|等着你！|"));
        assertEquals(0, GameState.coins);
        Play.confirmIntro();
        Sprite prize = Play.find(16, 84);
        assertFalse(prize.visible);
        // With 98 coins, the coin near column 6 brings the count to 99, and the prize must turn
        // visible at that point.
        GameState.coins = 98;
        Play.place(6 * 24 + 12, 192);
        Emulator.waitFor(3000, () -> GameState.coins == 99 && prize.visible);
        Play.place(prize.pixelX, 192);
        // Touching the prize ends the bonus with menu code 26.
        Emulator.waitFor(3000, () -> GameScreen.gameOver && Emulator.intField(GameScreen.class, "menuCode") == 26);
        assertTrue(GameState.isFlagSet(188));
        Object bonus = Emulator.current();
        Play.confirmUntil(() -> Emulator.current() != bonus);
        // Back in stage 1 where it was left, with no intro, and the coins of before.
        Play.waitForPlay(bonus);
        assertFalse(GameScreen.timedMode);
        assertEquals(12, GameState.coins);
        assertEquals(41 * 24 + 12, GameState.player.fixedX >> 4);

        // The super jump: jump, let go, and press jump again at the top.
        Player2 p = GameState.player;
        // The first press is held for 2 frames and then let go. The wait for counter 1 marks the
        // moment the test treats as the top, where the second press must come.
        Emulator.waitFor(3000, () -> p.actionState == 0);
        Play.hold(Emulator.UP, 2);
        Emulator.waitFor(2000, () -> p.counter == 1);
        Emulator.display().keyPressed(Emulator.UP);
        int top = p.pixelY;
        // Keeps the smallest pixelY over 40 frames. The player stands at 192, so 192 - top is the
        // height reached.
        for(int i = 0; i < 40; i++, Play.frames(1))
            top = Math.min(top, p.pixelY);
        Emulator.display().keyReleased(Emulator.UP);
        assertTrue("higher than a plain jump (72 pixels)", 192 - top > 100);
    }
}
