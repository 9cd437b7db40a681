/*
 * In stage two, checks that standing at column 11 sets the ground limit to 168 and that walking
 * there brings up an action-state-31 sprite. It then checks that near column 28 a state-11 stone
 * appears, moves right and leaves the ground limit at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaterTest
{
    @Test
    public void waterHidesTheLegsAndSplashesAndTheWaterfallSendsStones()
    {
        Play.play(1);
        Player2 p = GameState.player;
        // Column 11 is pixel 264.
        Play.place(11 * 24, 192);
        Emulator.waitFor(2000, () -> p.groundLimit == 168);
        Emulator.display().keyPressed('6');
        Emulator.waitFor(3000, () -> Play.find(31, p.pixelX) != null);
        Emulator.display().keyReleased('6');

        Play.place(28 * 24, 192);
        // The stone is looked up as the state-11 sprite nearest pixel 720, and it must move right
        // over 5 frames.
        Emulator.waitFor(3000, () -> Play.find(11, 720) != null);
        Sprite stone = Play.find(11, 720);
        int x = stone.pixelX;
        Play.frames(5);
        assertTrue("the stone moves out over the pit", stone.pixelX > x);
        assertEquals(0, p.groundLimit);
    }
}
