import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CarryTest
{
    @Test
    public void theMovingPlatformCarriesThePlayerOverThePit()
    {
        Play.play(2);
        Player2 p = GameState.player;
        // Walks off the edge of column 25 onto the platform waiting in the pit.
        Play.place(610, 192);
        Play.hold('6', 9);
        Emulator.waitFor(2000, () -> p.invincible);
        Emulator.waitFor(8000, () -> p.pixelX > 780);
        assertTrue(p.pixelY < 200);
    }
}
