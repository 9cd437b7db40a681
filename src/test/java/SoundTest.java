import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/* J16: with sound on a pickup plays s2.mid (5) and a hit hit.wav (4); with sound off nothing is queued. */
public class SoundTest
{
    static final List<Integer> started = new Vector<Integer>();

    /* Stands in for the player in slot i (no audio device here) and notes when it is started. */
    static Player player(int i)
    {
        return (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, (p, m, a) -> {
            if(m.getName().equals("start"))
                started.add(i);
            return m.getName().equals("getState") ? Player.PREFETCHED : null;
        });
    }

    static void walkRight(int x)
    {
        walkRight(() -> GameState.level.pixelX >= x);
        assertTrue("stuck at x=" + GameState.level.pixelX, GameState.level.pixelX >= x);
    }

    /* Holds right until the condition holds (20 s at most), closing the signpost pages on the way. */
    static void walkRight(Emulator.Condition until)
    {
        long end = System.currentTimeMillis() + 20000;
        Emulator.display().keyPressed(Emulator.RIGHT);
        while(!until.holds() && System.currentTimeMillis() < end)
        {
            Emulator.sleep(20);
            if(GameScreen.inMenu)
            {
                Emulator.display().keyReleased(Emulator.RIGHT);
                Emulator.sleep(300);
                Emulator.tap(53);
                Emulator.display().keyPressed(Emulator.RIGHT);
            }
        }
        Emulator.display().keyReleased(Emulator.RIGHT);
    }

    /* Pause menu (left soft key), 声音, then 继续游戏. */
    static void toggleSound(int expectedMode)
    {
        Emulator.tap(Emulator.LEFT_SOFT);
        Emulator.waitFor(2000, () -> GameScreen.inMenu && Emulator.menuKind() == 10);
        Emulator.select(2);
        Emulator.tap(53);
        assertEquals(expectedMode, GameState.mode);
        Emulator.select(0);
        Emulator.tap(53);
        Emulator.waitFor(2000, () -> !GameScreen.inMenu);
    }

    @Test
    public void pickupAndHitPlayTheirSoundsOnlyWithSoundOn()
    {
        Emulator.startNewGame();
        assertEquals(0, GameState.mode);
        GameState.sounds[4] = player(4);
        GameState.sounds[5] = player(5);

        walkRight(190); // the red diamond at tile 7
        Emulator.waitFor(2000, () -> started.contains(5));

        toggleSound(1);
        walkRight(270); // the feathers at tile 10
        assertTrue(GameState.gems >= 5);
        Emulator.sleep(300);
        assertEquals(-1, GameState.pendingSound);
        assertEquals(1, started.size());

        toggleSound(0);
        Emulator.press(51, 1000); // up onto the ledge, then to the gap's edge
        walkRight(575);
        Emulator.display().keyPressed(51); // the jump over the gap
        Emulator.waitFor(4000, () -> GameState.level.pixelX > 640 && GameState.level.pixelY >= 192);
        Emulator.display().keyReleased(51);
        assertTrue("x=" + GameState.level.pixelX, GameState.level.pixelX > 696 && Player2.health2 == 255);
        started.clear();
        walkRight(() -> started.contains(4)); // green diamonds, then the enemy at tile 37
        assertTrue(started.contains(4));
        assertTrue(Player2.health2 < 255);
    }
}
