import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageIntroTest
{
    @Test
    public void introNamesTheStageAndConfirmStartsPlayWithTheCounters()
    {
        Play.stage(1);
        assertTrue(GameText.strings[72].startsWith("|关卡 2|水漫乾坤|"));
        assertFalse(GameScreen.menuActive);
        int y = GameState.player.pixelY;
        Play.frames(5);
        assertEquals("no play behind the intro", y, GameState.player.pixelY);
        Play.confirmIntro();
        assertTrue(GameScreen.menuActive);
        // The counters slide in: the top ones down towards y 6, lives and coins up towards 184.
        Emulator.waitFor(2000, () -> GameScreen.spritePos[1] > 0 && GameScreen.spritePos[16] < 190);
    }
}
