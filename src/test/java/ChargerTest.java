/*
 * Stands the player behind the charger and waits for tile row 8, column 39 to change from 'x' to
 * '.', as Character.hitTile does. mapWidth / 24 gives the column count for the row * cols + column
 * index.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChargerTest
{
    @Test
    public void theChargerTurnsOnThePlayerBehindItAndBreaksTheTilesItStrikes()
    {
        Play.play(2);
        byte[] tiles = (byte[])Emulator.field(GameState.world, "tiles");
        int cols = GameState.world.mapWidth / 24;
        assertTrue(tiles[8 * cols + 39] == 'x');
        // Behind the charger of column 44, which faces right.
        Play.place(41 * 24, 192);
        Emulator.waitFor(15000, () -> tiles[8 * cols + 39] == '.');
    }
}
