/*
 * Checks in one run that touching the walker costs 40 health and knocks the player back. It then
 * checks that an arrow kills the walker (subState 99, then not alive) and leaves a sprite of type
 * 12, 13 or 14 within a tile of it.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest
{
    @Test
    public void aTouchHurtsAndAnArrowKillsWithADrop()
    {
        Play.play(0);
        Player2 p = GameState.player;
        // The walker of column 37 patrols from 900 to 960.
        Play.place(915, 192);
        Emulator.waitFor(5000, () -> Player2.health2 == 255 - 40);
        assertTrue("knocked back", p.actionState == 5 || p.pixelX < 915);

        Emulator.waitFor(3000, () -> p.actionState == 0);
        Play.place(860, 192);
        // Bit 1 of flags is the facing-left bit set in Character.spawn, so clearing it turns the
        // player right, toward the walker.
        p.flags &= ~1;
        Sprite walker = Play.find(0, 930);
        Emulator.waitFor(5000, () -> walker.pixelX < 930);
        // Gives the held fire key arrows to shoot.
        GameState.arrows = 5;
        Play.hold('5', 3);
        Emulator.waitFor(3000, () -> walker.subState == 99);
        Emulator.waitFor(3000, () -> !walker.alive);
        Sprite drop = null;
        for(int s = 12; s <= 14 && drop == null; s++)
            drop = Play.find(s, walker.pixelX);
        assertTrue("drops a coin, health or a life", drop != null && Math.abs(drop.pixelX - walker.pixelX) < 24);
    }
}
