import static org.junit.Assert.*;

import org.junit.Test;

/* J15: what the game saves in MHJRdata1 is what loadGame reads at the next start. */
public class SaveTest
{
    @Test
    public void progressSettingsDiamondsAndContinuesAreSavedAndLoaded()
    {
        Emulator.startNewGame();
        // progress, settings, a taken diamond and a used continue; the way back to the menu saves
        GameState.difficulty = 3;
        GameState.redDiamonds = 42;
        GameState.mode = 1;
        GameState.bonus = 1;
        GameState.setStageFlag(7);
        GameState.lastLevel = 1;
        Emulator.playToMainMenu();
        GameState.resetGame();
        assertTrue(GameState.loadGame());
        assertTrue(GameState.unlocked);
        assertEquals(3, GameState.difficulty);
        assertEquals(42, GameState.redDiamonds);
        assertEquals(1, GameState.mode);
        assertEquals(1, GameState.bonus);
        assertTrue(GameState.isFlagSet(7));
        assertEquals(1, GameState.lastLevel);
    }
}
