import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Implements the splash screen which is first shown by the application
 */
public final class SplashCanvas extends FullCanvas {
    /* Display to draw on */

    private final Display display;

    /* Splash logo */
    private Image logo = null;

    /* State flags */
    private boolean showing = false;
    private boolean running;

    /* Time until which the splash is shown */
    private static long endTime;

    public SplashCanvas(Display display) {

        /* Setup state */
        this.display = display;
        showing = false;

        /* Load splash logo */
        try {

            // If loading fails, logo stays null.
            logo = Image.createImage("/logo2.png");

        } catch (Exception e) {
        }

        /* Show splash */
        endTime = System.currentTimeMillis() + 2000L;

        display.setCurrent(this);
    }

    /**
     * This drops the logo reference and requests a collection.
     */
    public final void releaseLogo() {
        logo = null;
        System.gc();
    }

    /*
     * Shows the splash screen until two seconds after it was created
     */
    public final void showSplash() {

        /* Start event loop */
        running = true;
        showing = true;
        // The loop repaints continually until endTime has passed. Any exception ends it silently.
        try {

            /* Process events until finished */
            while (running) {

                /* Paint the splash screen */
                repaint();
                serviceRepaints();

                /* Repush to display */
                display.setCurrent(this);

                if (System.currentTimeMillis() > endTime) {
                    running = false;
                }
            }
        } catch (Exception e) {
        }

        /* Hide flag */
        showing = false;
    }

    /* Paints the splash if the flag is set */
    public final void paint(Graphics g) {

        /* Paint if flag is set */
        if (showing) {

            g.setColor(0xFFFFFF);

            g.fillRect(0, 0, 176, 208);

            // The logo is centred at 88,102 and appears only before endTime.
            if (System.currentTimeMillis() < endTime) {
                g.drawImage(logo, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
