/*
 * Opens the shop and backs out with the right soft key. It then picks the first item and confirms,
 * expecting the send to end in state 4 with the answer left on screen until it is dismissed.
 * Finally it checks that no counter or flag changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* J14, unpaid: MicroEmulator's sms:// sends nothing, so a purchase answers 短信发送失败 and gives nothing. */
public class ShopTest
{
    /* SmsSender's state: 1 waiting, 2 sending, 3 success, 4 failed. */
    static int state()
    {
        return ((Number)Emulator.field(GameScreen.dialog, "state")).intValue();
    }

    /**
     * A snapshot of every value a purchase could raise, compared as arrays before and after.
     */
    static int[] counters()
    {
        return new int[] {GameState.arrows, GameState.topCount, GameState.midCount, GameState.bottomCount,
            GameState.redDiamonds, GameState.greenDiamonds, GameState.blueDiamonds, Player2.health2};
    }

    @Test
    public void aPurchaseFailsAndGivesNothing()
    {
        Emulator.startNewGame();
        int[] before = counters();
        // The flags array is cloned, because the live array would change along with any purchase.
        byte[] flags = GameState.flags.clone();

        Emulator.press(35);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 2);
        // The right soft key leaves the shop without buying and returns to screenMode 0.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 0);

        Emulator.press(35);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 2);
        Emulator.press('1');
        // Waits until the dialog exists and is in state 1, so the confirm key is not lost.
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 3 && GameScreen.dialog != null && state() == 1);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(3000, () -> state() == 4);
        assertEquals("the answer stays shown", 3, GameScreen.screenMode);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(2000, () -> GameScreen.screenMode == 0);
        assertArrayEquals(before, counters());
        assertArrayEquals(flags, GameState.flags);
    }
}
