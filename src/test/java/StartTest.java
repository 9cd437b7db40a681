/*
 * Starts the emulator and expects the splash, the loading screen and the game's menu of kind 0, in
 * that order, with stage one's map loaded behind the menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashThenLoadingThenMenuOverStageOne()
    {
        Emulator.start();
        Emulator.waitFor(3000, () -> Emulator.current() instanceof SplashCanvas);
        Emulator.waitFor(5000, () -> Emulator.current() instanceof LoadingCanvas);
        Emulator.waitFor(10000, () -> Emulator.current() instanceof GameScreen && GameScreen.inMenu);
        assertTrue(Emulator.menuKind() == 0);
        // 60 tiles of 24 px each make a map 1440 px wide.
        assertTrue(GameState.world.mapWidth == 60 * 24);
    }
}
