/*
 * Shows a full-screen loading message. The constructor makes the canvas current on the given
 * display. paint then fills the 176×208 screen with white and centres the orange text at the
 * middle.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Implements the loading screen
 */
public final class LoadingCanvas extends FullCanvas
{

    public LoadingCanvas(Display display)
    {
        System.currentTimeMillis();
        display.setCurrent(this);
    }

    /* Paints the loading message */
    public final void paint(Graphics g)
    {

        g.setClip(0, 0, 176, 208);
        g.setColor(0xFFFFFF);

        g.fillRect(0, 0, 176, 208);

        g.setColor(0xFF8600);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString("请等待.....", 88, 104, Graphics.HCENTER | Graphics.TOP);
    }
}
