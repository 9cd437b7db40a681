/*
 * Waits for the dropper near column 31 to lay an egg. The egg must appear above pixel row 150 and
 * come to rest on the ground at 192.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class EggTest
{
    /**
     * An egg is the first Enemy sprite with frame index 3. The helper returns null while there is
     * none, which the first wait polls on.
     */
    private static Sprite egg()
    {
        Vector v = Play.sprites();
        for(int i = 0; i < v.size(); i++)
            if(v.elementAt(i) instanceof Enemy && ((Sprite)v.elementAt(i)).frameIndex == 3)
                return (Sprite)v.elementAt(i);
        return null;
    }

    @Test
    public void theDropperLaysEggsThatFallToTheGround()
    {
        Play.play(3);
        Play.place(31 * 24, 192);
        Emulator.waitFor(8000, () -> egg() != null);
        Sprite egg = egg();
        assertTrue("dropped from the air", egg.pixelY < 150);
        Emulator.waitFor(3000, () -> egg.pixelY == 192);
    }
}
