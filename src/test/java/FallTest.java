import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FallTest
{
    @Test
    public void aHighFallHurtsAndFallingOffCostsALife()
    {
        Play.play(0);
        Player2 p = GameState.player;
        // Dropped 9 tiles above the ground (the map's top lies 240 pixels above it).
        Play.place(160, -24);
        Emulator.waitFor(4000, () -> Player2.health2 == 255 - 40);
        Emulator.waitFor(3000, () -> p.actionState == 0);

        int spawnX = Player2.spawnX2;
        // Walks off into the pit of columns 24 to 28.
        Play.place(26 * 24, 150);
        Emulator.waitFor(8000, () -> GameState.lives == 2);
        assertEquals(spawnX, p.fixedX);
        assertTrue(p.actionState == 0);
    }
}
