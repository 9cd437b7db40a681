/*
 * Places the player on open ground in stage one and tests one key at a time. Holding right walks
 * it, UP makes it rise and land, '8' is held until the effect timer reads 80, and FIRE spends an
 * arrow that flies off to the right. The test ends by drawing a sprite partly above the screen's
 * top to check that the rest of its frame is still drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayerTest
{
    @Test
    public void walksJumpsDucksAndShoots()
    {
        Play.play(0);
        Player2 p = GameState.player;
        // Between the signposts, which would open their pages.
        Play.place(420, 192);
        // Waits for action state 0 after the move, so that each key starts from a standing player.
        Emulator.waitFor(2000, () -> p.actionState == 0);
        int x = p.pixelX;
        Play.hold('6', 14);
        // 14 frames of walking must cover more than 16 px.
        assertTrue("walks right from " + x + " to " + p.pixelX + " state " + p.actionState, p.pixelX > x + 16);
        Emulator.waitFor(2000, () -> p.actionState == 0);

        Play.hold(Emulator.UP, 6);
        int top = p.pixelY;
        assertTrue("rises", top < 180);
        // The jump counts as landed once flag bit 2 is set and the feet are back at row 192.
        Emulator.waitFor(3000, () -> (p.flags & 2) != 0 && p.pixelY == 192);

        Emulator.display().keyPressed('8');
        Emulator.waitFor(2000, () -> Character.effectTimer == 80);
        Emulator.display().keyReleased('8');
        Emulator.waitFor(2000, () -> p.actionState == 0);

        GameState.arrows = 5;
        Play.hold(Emulator.FIRE, 3);
        assertEquals(4, GameState.arrows);
        // The arrow is the action-state-31 sprite nearest the player, and it must get more than 20
        // px ahead of it.
        Emulator.waitFor(1000, () -> Play.find(31, p.pixelX) != null && Play.find(31, p.pixelX).pixelX > p.pixelX + 20);
        assertTrue("an arrow", (Play.find(31, p.pixelX).flags & 0x20) != 0);

        // A sprite 10 rows above the screen's top still shows the rest of its frame.
        Sprite s = new Sprite(GameState.moorhenScript);
        s.spriteSetIndex = p.spriteSetIndex;
        s.setFrame(p.frameIndex);
        s.active = s.visible = true;
        s.screenY = -10;
        Image screen = Image.createImage(176, 208);
        s.draw(screen.getGraphics());
        int[] pixel = new int[1];
        // The frame's lowest row, frameHeight - 1, is shifted up by 10 to frameHeight - 11. A new
        // mutable image starts white, so a colour other than white (alpha ignored) means that row
        // was drawn.
        screen.getRGB(pixel, 0, 1, 0, s.frameHeight - 11, 1, 1);
        assertTrue("the frame's lowest row is drawn", (pixel[0] & 0xFFFFFF) != 0xFFFFFF);
    }
}
