/*
 * Builds a splash form once in the constructor, then on startApp starts one thread whose run
 * method loads object data, frame data, three scripts and saved progress before looping through a
 * small state machine. The static state picks the screen: 0 shows the splash canvas, 1 and 3 run a
 * GameScreen built with the flag true and the state number, 2 runs the current stage and 4 runs a
 * bonus round. Each screen blocks inside runGame until it finishes, and the code it returns
 * decides the next state and whether progress is saved.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

public class MhenMidlet extends MIDlet implements Runnable
{

    public static Random random;
    private Thread gameThread;
    public static MhenMidlet instance;
    public static boolean unused = false;
    public static Image splashImage;
    public static boolean constructed = false;
    public static boolean started = false;
    public static Form form;
    public int mode;
    public static int state = 0;
    public static String defaultChannel;
    public static String smsChannel;
    public static String smsGameId;
    public static String smsCode;
    public static String smsCountry;

    public MhenMidlet()
    {
        // constructed is static, so the body runs once per process; a second instance returns here
        // and instance keeps pointing at the first.
        if(constructed)
            return;
        constructed = true;
        System.gc();
        instance = this;
        new GameText();
        // The splash is 176 pixels wide and one large-font line high; text 100 pixels wide starts
        // at (176 - 100) >> 1 = 38, anchored TOP|LEFT (20).
        splashImage = Image.createImage(176, GameState.largeFont.getHeight());
        Graphics g = splashImage.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, GameState.largeFont.getHeight());
        int width = GameState.largeFont.stringWidth(GameText.strings[1]);
        g.setFont(GameState.largeFont);
        g.setColor(0);
        g.drawString(GameText.strings[1], (176 - width) >> 1, 0, 20);
        // Image.createImage(Image) gives an immutable copy of the drawn image, and that copy is
        // what the form shows, centred by layout 3.
        splashImage = Image.createImage(splashImage);
        form = new Form("");
        form.append(new ImageItem("", splashImage, 3, GameText.strings[1]));
        GameScreen.createRecordStore();
        loadAppProperties();
    }

    public final void startApp()
    {
        // started is static, so resuming after a pause never starts a second game thread.
        if(started)
        {
            return;
        } else
        {
            started = true;
            Display.getDisplay(this);
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
    }

    public final void destroy()
    {
        notifyDestroyed();
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean flag)
    {
    }

    /**
     * gs.runLoop blocks this thread until the screen ends; the loading canvas covers the gap on
     * both sides.
     */
    private int runGame(GameScreen gs)
    {
        Display.getDisplay(this).setCurrent(new LoadingCanvas(Display.getDisplay(this)));
        gs.runLoop();
        Display.getDisplay(this).setCurrent(new LoadingCanvas(Display.getDisplay(this)));
        try
        {
            Thread.sleep(200L);
        }
        catch(Exception exception) { }
        // The result is read before dispose, while the screen still holds it.
        int state1 = gs.getState();
        gs.dispose();
        System.gc();
        return state1;
    }

    private int runTitle(SplashCanvas sc)
    {
        sc.showSplash();
        Display.getDisplay(this).setCurrent(new LoadingCanvas(Display.getDisplay(this)));
        try
        {
            Thread.sleep(200L);
        }
        catch(Exception exception) { }
        sc.releaseLogo();
        System.gc();
        return 0;
    }

    public final void run()
    {
        mode = 0;
        try
        {
            // Exactly 1610 bytes are read one at a time; a short stream stores -1 for each missing
            // byte, and a missing resource or read error is swallowed, leaving the remaining bytes
            // 0.
            Character.objectData = new byte[1610];
            InputStream inputstream = getClass().getResourceAsStream("/objects.bin");
            for(int i = 0; i < Character.objectData.length; i++)
                Character.objectData[i] = (byte)inputstream.read();

            inputstream.close();
            System.gc();
        }
        catch(Exception exception1) { }
        GameState.loadFrameData();
        ScriptRunner.reset();
        GameState.moorhenScript = ScriptRunner.loadScript("moorhen.scr");
        GameState.enemyScript = ScriptRunner.loadScript("enemy24.scr");
        GameState.pickupScript = ScriptRunner.loadScript("pickups.scr");
        GameState.resetGame();
        GameState.loadGame();
        GameState.initSounds();
        boolean isRunning = true;
        state = 0;
        while(isRunning)
            switch(state)
            {
            case 0:
                runTitle(new SplashCanvas(Display.getDisplay(this)));
                state++;
                System.gc();
                break;

            case 1:
            case 3:
                int result = runGame(new GameScreen(this, Display.getDisplay(this), true, 0, state, false, 0));
                mode = 0;
                // Only -1 leads on into stage play, after reloading the saved game; any other
                // result ends the application.
                if(result == -1)
                {
                    state = 2;
                    GameState.loadGame();
                } else
                {
                    isRunning = false;
                    destroy();
                }
                break;

            case 2:
                int stageResult = runGame(new GameScreen(this, Display.getDisplay(this), false, GameState.stage, 0, false, mode));
                mode = 0;
                // -1 and -2 both save and return to state 1, -3 enters the bonus round, -4 refills
                // lives to 3 and replays the stage, and any other value counts as completing it.
                if(stageResult == -1)
                {
                    state = 1;
                    GameState.saveGame();
                } else
                if(stageResult == -2)
                {
                    state = 1;
                    GameState.saveGame();
                } else
                if(stageResult == -3)
                    state = 4;
                else
                if(stageResult == -4)
                {
                    GameState.lives = 3;
                    state = 2;
                } else
                {
                    // Progress only advances when the stage played equals difficulty: at stage 2
                    // and difficulty 2 both become 3, at 5 both stay 5, and replaying an earlier
                    // stage changes nothing.
                    if(GameState.stage == GameState.difficulty)
                    {
                        if(GameState.difficulty < 5)
                            GameState.stage++;
                        GameState.difficulty = GameState.stage;
                    }
                    GameState.saveGame();
                    state = 3;
                }
                break;

            case 4:
                // Stage and coins are kept aside and the bonus runs with zero coins. Both are
                // restored whatever the bonus returns.
                int stage = GameState.stage;
                int coins = GameState.coins;
                GameState.coins = 0;
                int bonusResult = runGame(new GameScreen(this, Display.getDisplay(this), false, 0, 0, true, 0));
                GameState.stage = stage;
                GameState.coins = coins;
                // -1 saves and returns to the stage with mode 1, -2 goes to state 1, and any other
                // result leaves state at 4 so the bonus runs again.
                if(bonusResult == -1)
                {
                    state = 2;
                    GameState.saveGame();
                    mode = 1;
                } else
                if(bonusResult == -2)
                    state = 1;
                break;
            }
    }

    public final InputStream getResource(String s)
    {
        // The leading slash resolves the name from the root of the application's resources.
        return getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).toString());
    }

    public final void loadAppProperties()
    {
        // Three values are fixed here; the two read with getAppProperty are null when the
        // descriptor does not define them.
        defaultChannel = "33000015";
        smsChannel = getAppProperty("SMS-Channel");
        smsGameId = getAppProperty("SMS-GameId");
        smsCode = "YX";
        smsCountry = "15";
    }

    static
    {
        // One shared generator is created when the class loads.
        random = new Random();
    }
}
