/*
 * Checks that the pause menu (kind 10) opens both when the game loses the display and when the
 * left soft key is held. It then checks that play halts while the menu is open, and that the last
 * of the menu's five entries saves and leaves to the MIDlet's state 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void theLeftSoftKeyOrLosingTheScreenPausesAndTheLastEntrySavesAndLeaves()
    {
        Play.play(0);
        GameScreen screen = (GameScreen)Emulator.current();
        Display display = Display.getDisplay(MhenMidlet.instance);
        // Showing a Form takes the display away from the game. The menu is expected to open
        // without any key.
        display.setCurrent(new Form("call"));
        Emulator.waitFor(2000, () -> GameScreen.inMenu && Emulator.menuKind() == 10);
        display.setCurrent(screen);
        Emulator.waitFor(2000, () -> screen.visible);
        Play.confirmUntil(() -> !GameScreen.inMenu && !GameScreen.gameOver);

        Emulator.press(Emulator.LEFT_SOFT, 100);
        Emulator.waitFor(2000, () -> GameScreen.inMenu && Emulator.menuKind() == 10);
        // These are the pause menu's five item codes, read from the private field by reflection.
        assertArrayEquals(new byte[] {3, 4, 5, 67, 13}, (byte[])Emulator.field(GameScreen.class, "items"));
        int x = GameState.player.pixelX;
        Play.hold('6', 4);
        assertEquals("no play while paused", x, GameState.player.pixelX);
        // Four DOWN presses move the cursor from the first of the five entries to the last.
        for(int i = 0; i < 4; i++)
            Emulator.press(Emulator.DOWN, 100);
        // The arrow count is set just before saving. Reading 7 back after resetGame shows that
        // loadGame took it from the store and not from memory.
        GameState.arrows = 7;
        Emulator.press('5', 100);
        Emulator.waitFor(10000, () -> MhenMidlet.state == 1 && Emulator.current() instanceof GameScreen && GameScreen.inMenu);
        GameState.resetGame();
        GameState.loadGame();
        assertEquals("saved", 7, GameState.arrows);
    }
}
