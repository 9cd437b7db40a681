/*
 * Sets the respawn point to where the player stands and lowers health to 10, then waits for lives
 * to fall to 2. The crow must then be gone from the sprite list.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CrowTest
{
    @Test
    public void aChasingCrowLeavesWhenThePlayerRespawns()
    {
        Play.play(4);
        // Respawns where it stands, as after a checkpoint there.
        Play.place(400, 192);
        Player2.spawnX2 = 400 << 4;
        Player2.spawnY2 = 192 << 4;
        Emulator.waitFor(3000, () -> Play.find(11, 444) != null);
        Sprite crow = Play.find(11, 444);
        Player2.health2 = 10;
        Emulator.waitFor(8000, () -> GameState.lives == 2);
        Play.frames(2);
        // Two frames after the life is lost, counter must be under 50 before the crow is checked
        // as removed.
        assertTrue("still chasing by itself", crow.counter < 50);
        assertFalse(Play.sprites().contains(crow));
    }
}
