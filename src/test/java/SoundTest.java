import static org.junit.Assert.assertEquals;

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

        Play.place(180, 192); // the red diamond at tile 7
        Emulator.waitFor(2000, () -> started.contains(5));

        toggleSound(1);
        Play.place(252, 192); // the feathers at tile 10
        Emulator.waitFor(2000, () -> GameState.arrows == 5);
        Emulator.sleep(300);
        assertEquals(-1, GameState.pendingSound);
        assertEquals(1, started.size());

        toggleSound(0);
        Play.place(915, 192); // the walker of tile 37
        Emulator.waitFor(5000, () -> started.contains(4));
        Emulator.waitFor(1000, () -> Player2.health2 < 255);
    }
}
