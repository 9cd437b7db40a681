/*
 * Runs the game's full-screen canvas: construction loads the season images, builds the world and
 * player, and opens either a menu or the level intro; runLoop then drives a frame loop of about 83
 * ms that advances world and player, handles menu input through updateMenu and repaints. Static
 * fields such as state, inMenu, gameOver, menuKind, cursor, spritePos and actionCode carry state
 * between the key callbacks, the loop and paint. The key callbacks only record codes, and the loop
 * and paint read them. When screenMode is nonzero, paint shows the shop and purchase overlays
 * instead of the game. The outcome is left in state for getState, and dispose releases the world
 * and images afterwards.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas
{
    /**
     * Outcome code read through getState: set to -1 at construction and by most exits, 0 by the
     * main menu's last item, -2 or -4 by the continue list or the save reset in runLoop.
     */
    public static int state;
    public static boolean rendered;
    public static boolean refreshRequested;
    public static boolean gameOver;
    public static boolean timedMode;
    private boolean running;
    public static boolean inMenu;
    public static boolean hintShown;
    /**
     * Level end timer: -1 means idle, and runLoop decrements a positive value only while
     * transitioning or paused; reaching zero ends the level or opens the continue list.
     * checkPauseKey opens the pause menu only while it is -1.
     */
    public static short countdown;
    public static boolean transitioning;
    public static boolean paused;
    public static boolean menuActive;
    public static boolean bannerShown;
    public static boolean exitRequested;
    public static boolean showWarning;
    public static boolean altLayout;
    public static byte iconCode;
    /**
     * Chooses the branch of updateMenu that reads input: 0 main menu, 2 and 4 text pages from it,
     * 5 level list, 6 reset confirmation, 10 pause menu, 11 pause help page, 20 icon message, 21
     * level intro, 22 continue list, 23 time-up page.
     */
    private static int menuKind;
    /**
     * In list mode the selected row; in text-page mode the index of the first line shown.
     */
    private static int cursor;
    /**
     * Index of the first visible list row; pageSize is how many rows fit, and readMenuInput moves
     * this by one when the cursor leaves the window.
     */
    private static int scrollOffset;
    private static int pageSize;
    private static int menuStep;
    /**
     * Cursor saved by openList and openTextPage so that going back can restore the earlier
     * selection.
     */
    private static int previousCursor;
    private static int menuTop;
    /**
     * Number of '|'-ended lines on the open text page, counted by openTextPage; visibleCount is
     * how many of them readMenuInput lets fit before scrolling stops.
     */
    private static int itemCount;
    private static int visibleCount;
    /**
     * Set by readMenuInput for a single frame and cleared at the end of updateMenu, so each press
     * acts once.
     */
    private static boolean confirmPressed;
    private static boolean backPressed;
    /**
     * 0 shows items as a list, 1 shows menuCode as a scrolling text page.
     */
    private static int menuMode;
    /**
     * Each byte is an index into GameText.strings, except that 5 and 67 select on/off text for
     * mode and bonus, and levelList bytes go through GameText.fitText.
     */
    private static byte[] items;
    private static byte[] savedItems;
    /**
     * Built in the constructor from difficulty down to 0, each plus 33; for difficulty 2 it holds
     * {35, 34, 33}, so row i stands for stage difficulty - i.
     */
    private static byte[] levelList;
    private static byte menuCode;
    public static short[] spritePos;
    public static Image tileImage;
    /**
     * Sprite the world camera follows each frame of normal play.
     */
    public static Sprite cameraTarget;
    private final Display display;
    public boolean backgroundDrawn;
    /**
     * Nonzero (70) while the level intro page is open; the world and player only advance while it
     * is 0.
     */
    private byte screenState;
    private byte menuId;
    private Font font;
    public static Image seasonImageA;
    public static Image seasonImageB;
    public volatile boolean visible;
    /**
     * Maps stage 0..11 to season 0 (spring images) or 1 (summer images); a stage outside that
     * range throws in the constructor.
     */
    private final byte[] seasonTable = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1 };
    /**
     * Season 0 draws tileImage as a horizontally repeating strip; season 1 draws it as animated
     * 32-pixel tiles.
     */
    private static byte season;
    private int scrollX;
    private int scrollY;
    private int waveX;
    private int waveY;
    private int waveBase;
    private static int fadeStep;
    private static int tickCount;
    /**
     * Per-stage icon frame, 45 or 46, shown with the intro page; frame 45 is placed at x 0, any
     * other at x 143.
     */
    private final byte[] iconTable = { 46, 45, 45, 45, 45, 46, 46, 45, 45, 45, 46, 46 };
    private static final int[] warnColors;
    private static final int[] colors;
    /**
     * Per-character vertical offset of the bouncing label; labelSpeeds holds each character's
     * current velocity.
     */
    private static int[] labelOffsets;
    private static int[] labelSpeeds;
    /**
     * Absolute time in ms when timed mode runs out; waitFrame pushes it forward while play is
     * held.
     */
    private long deadline;
    private long lastTick;
    /**
     * Scheduled start of the next frame, kept by waitFrame.
     */
    private long nextFrame;
    /**
     * frame12 cycles 0..11; frame counts every frame and its low bit drives the blinking effects.
     */
    public static int frame12;
    public static int frame;
    /**
     * Fixed item lists: A is the main menu without the leading entry 3, B with it, C the pause
     * menu, D the reset confirmation and E the continue list.
     */
    private byte[] menuItemsA;
    private byte[] menuItemsB;
    private byte[] menuItemsC;
    private byte[] menuItemsD;
    private byte[] menuItemsE;
    /**
     * Key-repeat counter and its threshold for readMenuInput; both reset when the key is released.
     */
    private static int inputStep;
    private static int inputDelay;
    /**
     * Phase 0..63 of the highlight pulse on the selected row; a cursor move sets it to 56 so the
     * pulse restarts shortly after.
     */
    private static int scrollAnim;
    /**
     * Scratch value: the y of list or page arrows, the row start x of tiles in paint, and a place
     * to hold mode across resetGame.
     */
    private int drawY;
    /**
     * lastKeyCode keeps the raw key code, actionCode the code after mapKey; keyState is 0 when
     * released, 1 when pressed and 2 when repeated.
     */
    public static int lastKeyCode;
    public static int actionCode;
    public static int keyState;
    public static int unusedCounter;
    /**
     * Purchase confirmation dialog, non-null only while a purchase mode (3..7) is open; paint
     * forwards keys to it.
     */
    public static SmsSender dialog;
    /**
     * 0 for normal play, 1 for the shop hint, 2 for the shop menu, and 3..7 for purchase dialogs
     * whose value applyPurchase also takes as the item.
     */
    public static byte screenMode;
    public static final Font smallFont;
    /**
     * Lines of the overlay text, scrolled upward from scrollLine, which is the y of the first
     * line.
     */
    public static String[] lines;
    /**
     * Byte counter stepped each overlay paint; every fourth paint scrolls the text.
     */
    public static byte blinkCounter;
    public static int scrollLine;

    /**
     * Called by the platform when the canvas is shown; clearing backgroundDrawn makes the next
     * paint fill the screen black first.
     */
    public final void showNotify() {
        this.visible = true;
        this.backgroundDrawn = false;
    }

    /**
     * Acts only during live play (no intro page, menu or game over) and not during a transition;
     * marking the canvas invisible makes runLoop skip its work until showNotify.
     */
    public final void hideNotify() {
        if (this.screenState == 0 && !GameScreen.inMenu && !GameScreen.gameOver) {
            if (GameScreen.transitioning) {
                return;
            }
            this.visible = false;
            // In MhenMidlet states 2 and 4, hiding the screen also pauses the game behind the
            // pause menu.
            if (MhenMidlet.state == 2 || MhenMidlet.state == 4) {
                if (!GameScreen.gameOver) {
                    this.openPauseMenu();
                }
                this.backgroundDrawn = false;
            }
        }
    }

    /**
     * Order matters: images first, then menu or intro setup, then the world, which is built with
     * the season images, and then the player placed at the world's start point.
     */
    public GameScreen(final MhenMidlet mhenMidlet, final Display display, final boolean inMenu, final int stage, final int option, final boolean timedMode, final int choice) {
        this.backgroundDrawn = false;
        this.menuItemsA = new byte[] { 2, 4, 5, 67, 7, 9 };
        this.menuItemsB = new byte[] { 3, 2, 4, 5, 67, 7, 9 };
        this.menuItemsC = new byte[] { 3, 4, 5, 67, 13 };
        this.menuItemsD = new byte[] { 63, 64 };
        this.menuItemsE = new byte[] { 63, 64 };
        System.gc();
        // Stage picks the season, and the season picks which pair of image files loads.
        GameScreen.season = this.seasonTable[stage];
        final String s = (GameScreen.season == 0) ? "spring" : "summer";
        // A failed load leaves each field with whatever it held before; the game background checks
        // tileImage for null, the overlays do not.
        try {
            System.gc();
            GameScreen.seasonImageA = Image.createImage("/" + s + "1.png");
            System.gc();
            GameScreen.seasonImageB = Image.createImage("/" + s + "2.png");
            System.gc();
            GameScreen.tileImage = Image.createImage("/springpara.png");
            System.gc();
        }
        catch (Exception ex) {}
        System.gc();
        GameState.loadImages();
        System.gc();
        GameScreen.timedMode = timedMode;
        if (GameScreen.timedMode) {
            // Timed mode starts with no coins.
            GameState.coins = 0;
        }
        GameScreen.bannerShown = false;
        GameScreen.exitRequested = false;
        this.display = display;
        GameScreen.paused = false;
        GameScreen.tickCount = 0;
        this.font = GameState.largeFont;
        try {
            // The assignment stores the inMenu argument and tests it in one step.
            if (GameScreen.inMenu = inMenu) {
                GameScreen.altLayout = false;
                GameScreen.scrollOffset = 0;
                GameScreen.pageSize = 4;
                GameScreen.menuTop = 102;
                // Without unlocked progress the list lacks the leading entry, and updateMenu
                // shifts the cursor by one to keep the same item numbers.
                GameScreen.items = (!GameState.unlocked ? this.menuItemsA : this.menuItemsB);
                GameScreen.savedItems = GameScreen.items;
                GameScreen.confirmPressed = false;
                GameScreen.backPressed = false;
                GameScreen.menuMode = 0;
                GameScreen.visibleCount = 4;
                GameScreen.levelList = new byte[GameState.difficulty + 1];
                // Example: difficulty 2 gives entries 35, 34, 33, so the top row is the highest
                // stage.
                for (int i = 0; i <= GameState.difficulty; ++i) {
                    GameScreen.levelList[i] = (byte)((GameState.difficulty - i + 33) & 0xFF);
                }
                // Option 3 opens the level list with the current stage selected: difficulty 2 and
                // stage 1 give cursor 1, the row for entry 34.
                if (option == 3) {
                    this.openList(GameScreen.levelList, GameState.difficulty - GameState.stage, 5);
                    this.font = GameState.smallFont;
                }
                else {
                    GameScreen.menuKind = 0;
                    GameScreen.cursor = 0;
                }
            }
            else {
                // Outside the menu the player sprite is drawn by paint.
                GameScreen.altLayout = true;
            }
            GameScreen.gameOver = false;
            GameState.stage = stage;
            System.gc();
            GameState.world = new Character((GameScreen.season == 0) ? "spring" : "summer", stage, timedMode, choice, GameScreen.seasonImageA, GameScreen.seasonImageB);
            GameState.countFlagGroups();
            GameState.world.setup();
            GameState.player = new Player2(GameState.moorhenScript);
            // Spawns the player at the world's start point; its resulting fixed-point position is
            // kept as the respawn point.
            GameState.player.init((byte)0, (byte)0, (byte)(-128), GameState.world.startX, GameState.world.startY, (byte)12, (byte)12, (byte)12, (byte)45, (byte)(-10), (byte)10, (byte)(-38), (byte)0, (byte)1, (byte)0, (byte)(-1), (byte)(-1), (byte)(-1));
            Player2.spawnX2 = GameState.player.fixedX;
            Player2.spawnY2 = GameState.player.fixedY;
            GameScreen.cameraTarget = GameState.player;
            GameScreen.transitioning = false;
            GameScreen.countdown = -1;
            GameScreen.fadeStep = 0;
            // Seven slots of three shorts: a timer, the current y and the target y. Slots 0, 3, 6
            // and 9 are the top counters, 12 is the health bar, 15 is lives and 18 is coins. A
            // timer of 0 hides the slot, 255 holds it, and any other value counts down once per
            // frame.
            GameScreen.spritePos = new short[21];
            // Clears the six slots 0..15 to hidden, positioned just above the screen at -16; the
            // next lines move the three bottom slots to 208, just below it.
            for (int j = 0; j < 18; j += 3) {
                GameScreen.spritePos[j] = 0;
                GameScreen.spritePos[j + 1] = GameScreen.spritePos[j + 2] = -16;
            }
            GameScreen.spritePos[13] = (GameScreen.spritePos[14] = 208);
            GameScreen.spritePos[16] = (GameScreen.spritePos[17] = 208);
            GameScreen.spritePos[19] = (GameScreen.spritePos[20] = 208);
            if (!inMenu) {
                GameScreen.itemCount = 0;
                GameScreen.cursor = 0;
                if (!timedMode) {
                    // Builds the intro page as '|'-separated lines: the stage heading with the
                    // number stage + 1, the stage name from entry 33 + stage, a dash line and the
                    // description from entry 45 + stage.
                    GameText.strings[72] = GameText.strings[32] + " " + (stage + 1) + "|" + GameText.strings[33 + stage] + "|-|" + GameText.strings[45 + stage] + "|";
                }
                else {
                    GameText.strings[72] = GameText.strings[69];
                    // Timed mode gets 95 seconds from now.
                    this.deadline = System.currentTimeMillis() + 95000L;
                }
                // Choice 0 holds play behind the intro page (kind 21): screenState stops the world
                // and menuActive stops player input until the page is confirmed; other choices
                // start at once.
                if (choice == 0) {
                    this.menuId = 72;
                    this.screenState = 70;
                    GameScreen.menuActive = false;
                    openTextPage((byte)72, 21);
                    GameScreen.inMenu = false;
                    GameScreen.visibleCount = 6;
                }
                else {
                    GameScreen.menuActive = true;
                }
            }
        }
        catch (Exception ex2) {}
        // Default outcome until a menu choice or the level end changes it.
        GameScreen.state = -1;
        this.lastTick = System.currentTimeMillis();
        System.gc();
        if (MhenMidlet.state != 0) {
            GameState.queueSound(8);
        }
    }

    public final void runLoop() {
        System.gc();
        // Snaps the camera onto the player before the first paint so the view does not slide in.
        GameState.world.follow(GameState.player, true);
        GameState.world.scroll(true);
        this.running = true;
        this.display.setCurrent(this);
        try {
            while (true) {
                // The loop ends only when running is false and no overlay is open, so a shop hint
                // shown on exit is still seen and dismissed first.
                if (!this.running && GameScreen.screenMode == 0) {
                    break;
                }
                // While hidden the loop skips all work until showNotify sets visible again.
                if (!this.visible) {
                    continue;
                }
                this.waitFrame();
                // Overlay frames only repaint; paint itself reads keys and closes the overlay.
                if (GameScreen.screenMode != 0) {
                    this.repaint();
                    this.serviceRepaints();
                }
                else if (this.screenState == 0 && !GameScreen.inMenu && !GameScreen.gameOver && GameScreen.actionCode == 35) {
                    this.showShopMenu();
                }
                else {
                    // The camera follows only in normal play; during a transition or pause the
                    // countdown runs instead.
                    if (!GameScreen.transitioning && !GameScreen.paused) {
                        if (!GameScreen.gameOver) {
                            GameState.world.follow(GameScreen.cameraTarget, false);
                        }
                    }
                    else if (0 < GameScreen.countdown && --GameScreen.countdown == 0) {
                        if (!GameScreen.paused) {
                            this.running = false;
                            // Skipping to the next pass avoids a further world step once the level
                            // has ended.
                            continue;
                        }
                        if (GameState.lastLevel != 0) {
                            this.openList(this.menuItemsE, 0, 22);
                            GameScreen.inMenu = true;
                        }
                        else {
                            GameState.unlockFlag = 0;
                            GameState.unlocked = false;
                            GameState.saveGame();
                            this.running = false;
                            GameScreen.state = -2;
                        }
                    }
                    // Menu input is read every frame, even while the world is paused.
                    this.updateMenu();
                    // World and player advance only with no game over and no intro page;
                    // refreshRequested asks scroll for a full redraw once.
                    if (!GameScreen.gameOver && this.screenState == 0) {
                        GameState.world.tick();
                        GameState.world.scroll(GameScreen.refreshRequested);
                        if (GameScreen.refreshRequested) {
                            GameScreen.refreshRequested = false;
                        }
                        // The update that takes this screen runs only in live play, outside menus;
                        // the plain update runs whenever the world advances.
                        if (!GameScreen.inMenu && GameScreen.menuActive) {
                            GameState.player.update(this);
                        }
                        GameState.player.update();
                        if (!GameScreen.inMenu && GameScreen.menuActive) {
                            this.checkPauseKey();
                        }
                    }
                    GameState.playNextSound();
                    this.repaint();
                    this.serviceRepaints();
                    // rendered lets paint draw the game only after the first full frame has run.
                    GameScreen.rendered = true;
                }
            }
        }
        catch (Exception ex) {}
        // Clears shared input and display flags so the next screen starts without a stale key or
        // warning.
        GameScreen.actionCode = 0;
        GameScreen.rendered = false;
        GameScreen.showWarning = false;
        System.gc();
        this.hideNotify();
    }

    public final void paint(final Graphics graphics) {
        if (GameScreen.screenMode != 0) {
            if (GameScreen.dialog != null) {
                // Only purchase modes with a confirm key count as a confirm, and isConfirmKey then
                // clears the action so it is taken once.
                final boolean confirm = this.isConfirmKey(GameScreen.screenMode, GameScreen.actionCode);
                // Result 1 applies the purchase and returns to play; 2 and 3 return to play with
                // nothing applied; any other result keeps the dialog open.
                switch (GameScreen.dialog.update(confirm, GameScreen.actionCode == -7)) {
                    case 1: {
                        this.applyPurchase(GameScreen.screenMode);
                        GameScreen.screenMode = 0;
                        clearAction();
                        break;
                    }
                    case 2:
                    case 3: {
                        GameScreen.screenMode = 0;
                        clearAction();
                        break;
                    }
                }
                graphics.setClip(0, 0, 176, 208);
                // Lines the top edge with tiles 20 pixels apart, anchored top-left.
                for (int i = 0; i < 176; i += 20) {
                    graphics.drawImage(GameScreen.tileImage, i, 0, 20);
                }
                this.drawPanel(graphics, 0, 9);
                GameScreen.dialog.draw(graphics, this, GameScreen.screenMode, 176, 208, true);
            }
            else if (GameScreen.screenMode == 1 || GameScreen.screenMode == 2) {
                graphics.setClip(0, 0, 176, 208);
                for (int j = 0; j < 176; j += 20) {
                    graphics.drawImage(GameScreen.tileImage, j, 0, 20);
                }
                this.drawPanel(graphics, 0, 9);
                // The scroller moves the text up 6 pixels on every fourth paint; the byte counter
                // wraps past 127 to a negative value and is reset to 0.
                if (GameScreen.lines != null) {
                    graphics.setClip(0, 0, 176, 208);
                    final Font font = graphics.getFont();
                    graphics.setFont(GameScreen.smallFont);
                    graphics.setColor(6044189);
                    final int lineHeight = GameScreen.smallFont.getHeight() + 2;
                    ++GameScreen.blinkCounter;
                    if (GameScreen.blinkCounter < 0) {
                        GameScreen.blinkCounter = 0;
                    }
                    if (GameScreen.blinkCounter % 4 >= 3) {
                        GameScreen.scrollLine -= 6;
                    }
                    int lineY = GameScreen.scrollLine;
                    // A line is drawn only between the margins: with lineHeight 14, a line at y 10
                    // is hidden because 24 <= 28, one at 15 is drawn, and one at 181 is hidden
                    // because 181 + 28 runs past 208.
                    for (int k = 0; k < GameScreen.lines.length; ++k) {
                        if (lineY + lineHeight <= lineHeight << 1) {
                            if (k == GameScreen.lines.length - 1) {
                                break;
                            }
                            lineY += lineHeight;
                        }
                        else if (lineY + (lineHeight << 1) > 208) {
                            lineY += lineHeight;
                        }
                        else {
                            graphics.drawString(GameScreen.lines[k], 88, lineY, 17);
                            lineY += lineHeight;
                        }
                    }
                    // restart the scroller once all lines have left the top
                    if (GameScreen.scrollLine + GameScreen.lines.length * lineHeight <= 0) {
                        // The text restarts two lines above the bottom edge.
                        GameScreen.scrollLine = (short)(208 - (lineHeight << 1));
                    }
                    graphics.setFont(font);
                }
                // Mode 1 closes on key 5 (code 53) or the left soft key (-6).
                switch (GameScreen.screenMode) {
                    case 1: {
                        graphics.setClip(0, 0, 176, 208);
                        final Font font2 = graphics.getFont();
                        graphics.setFont(GameScreen.smallFont);
                        graphics.setColor(16776960);
                        graphics.drawString("\u786e\u5b9a", 4, 208 - (GameScreen.smallFont.getHeight() - 2), 20);
                        graphics.setFont(font2);
                        if (GameScreen.actionCode != 53 && GameScreen.actionCode != -6) {
                            return;
                        }
                        GameScreen.screenMode = 0;
                        clearAction();
                        return;
                    }
                    case 2: {
                        graphics.setClip(0, 0, 176, 208);
                        final Font font3 = graphics.getFont();
                        graphics.setFont(GameScreen.smallFont);
                        graphics.setColor(16776960);
                        // Mode 2 reads lastKeyCode, the raw key, because mapKey may replace the
                        // digit key's code with a game action; digits 1 to 5 open purchase modes 3
                        // to 7 and the right soft key (-7) closes.
                        graphics.drawString("\u8fd4\u56de", 172, 208 - (GameScreen.smallFont.getHeight() - 2), 24);
                        graphics.setFont(font3);
                        if (GameScreen.lastKeyCode == 49) {
                            GameScreen.screenMode = 3;
                            openPurchase("\u4e00\u6b21\u8d2d\u4e705\u652f\uff0c\u6bcf\u6b211.5\u5143\u3002", "IF3");
                            clearAction();
                            return;
                        }
                        if (GameScreen.lastKeyCode == 50) {
                            GameScreen.screenMode = 4;
                            openPurchase("\u5173\u5361\u592a\u96be\uff1f\u60f3\u8981\u66f4\u5feb\u901f\u7684\u901a\u8fc7\u5173\u5361\u5417\uff1f\u60a8\u53ef\u4ee5\u9009\u62e9\u8d2d\u4e70\u8fc7\u5173\u94bb\u77f3\uff0c\u6bcf\u4e2a\u6bcf\u6b211.5\u5143\u3002", "IF3");
                            clearAction();
                            return;
                        }
                        if (GameScreen.lastKeyCode == 51) {
                            GameScreen.screenMode = 5;
                            openPurchase("\u5173\u5361\u592a\u96be\uff1f\u60f3\u8981\u66f4\u5feb\u901f\u7684\u901a\u8fc7\u5173\u5361\u5417\uff1f\u60a8\u53ef\u4ee5\u9009\u62e9\u8d2d\u4e70\u8fc7\u5173\u94bb\u77f3\uff0c\u6bcf\u4e2a\u6bcf\u6b211.5\u5143\u3002", "IF3");
                            clearAction();
                            return;
                        }
                        if (GameScreen.lastKeyCode == 52) {
                            GameScreen.screenMode = 6;
                            openPurchase("\u5173\u5361\u592a\u96be\uff1f\u60f3\u8981\u66f4\u5feb\u901f\u7684\u901a\u8fc7\u5173\u5361\u5417\uff1f\u60a8\u53ef\u4ee5\u9009\u62e9\u8d2d\u4e70\u8fc7\u5173\u94bb\u77f3\uff0c\u6bcf\u4e2a\u6bcf\u6b211.5\u5143\u3002", "IF3");
                            clearAction();
                            return;
                        }
                        if (GameScreen.lastKeyCode == 53) {
                            GameScreen.screenMode = 7;
                            openPurchase("\u8840\u91cf\u4e0d\u591a\u4e86\uff0c\u600e\u4e48\u7ee7\u7eed\u6e38\u620f\u554a\uff1f\u6ca1\u5173\u7cfb\uff0c\u60a8\u53ef\u4ee5\u9009\u62e9\u8840\u91cf\u6062\u590d\u7ee7\u7eed\u8fdb\u884c\u6e38\u620f\u3002\u8840\u91cf\u6062\u590d1.5\u5143\u3002", "IF12");
                            clearAction();
                            return;
                        }
                        if (GameScreen.actionCode != -7) {
                            return;
                        }
                        GameScreen.screenMode = 0;
                        clearAction();
                        return;
                    }
                    default: {}
                }
            }
        }
        else if (GameScreen.rendered && this.visible) {
            // The first game paint after showNotify fills the screen black, since later paints
            // only cover parts of it.
            if (!this.backgroundDrawn) {
                this.backgroundDrawn = true;
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
            }
            if (GameScreen.tileImage != null) {
                if (GameScreen.season == 0) {
                    // Parallax strip at a quarter of the camera speed: cameraX 100 gives (25 % 20)
                    // = 5, so tiles start at -5, 15, ... up to 175; the strip rises one pixel per
                    // 32 of cameraY.
                    this.scrollX = 0 - (Character.cameraX >> 2) % 20;
                    if (this.scrollX == -80) {
                        this.scrollX = 0;
                    }
                    graphics.setClip(0, 0, 176, 208);
                    while (this.scrollX < 176) {
                        graphics.drawImage(GameScreen.tileImage, this.scrollX, -(Character.cameraY >> 5), 20);
                        this.scrollX += 20;
                    }
                }
                else {
                    // Tiles of 32 pixels from a sheet four tiles wide; each tile is clipped to
                    // 32x32 and drawn shifted by waveX so only one column shows, chosen by
                    // ((cameraX >> 5) + frame % 4) & 3. Example: cameraX 70 and frame 5 give
                    // column 3, offset 96, and a scroll of -6.
                    this.scrollX = -(Character.cameraX % 32);
                    this.scrollY = -(Character.cameraY % 32);
                    this.waveX = this.waveBase = ((Character.cameraX >> 5) + GameScreen.frame % 4 & 0x3) * 32;
                    this.waveY = this.scrollY;
                    this.drawY = this.scrollX;
                    while (this.scrollY < 208) {
                        while (this.scrollX < 176) {
                            graphics.setClip(this.scrollX, this.scrollY, 32, 32);
                            graphics.drawImage(GameScreen.tileImage, this.scrollX - this.waveX, this.scrollY, 20);
                            this.scrollX += 32;
                            this.waveX += 32;
                            // Wraps back to the first of the four columns.
                            if (this.waveX == 128) {
                                this.waveX = 0;
                            }
                        }
                        this.waveX = this.waveBase;
                        this.waveY += 32;
                        this.scrollY = this.waveY;
                        this.scrollX = this.drawY;
                    }
                }
            }
            graphics.setClip(0, 0, 176, 208);
            // Back layer, then front layer, then the player on top of both.
            GameState.world.drawBack(graphics);
            GameState.world.drawFront(graphics);
            if (GameScreen.altLayout) {
                GameState.player.draw(graphics);
            }
            graphics.setClip(0, 0, 176, 208);
            if (GameScreen.inMenu) {
                if (!GameScreen.paused) {
                    // The panel sits higher (60) when the game is paused than for the start menu
                    // (80).
                    this.drawPanel(graphics, 80, 4);
                }
                else {
                    this.drawPanel(graphics, 60, 4);
                }
                if (GameScreen.menuMode == 0) {
                    this.drawList(graphics, GameScreen.menuTop, GameScreen.cursor, this.font);
                }
                else if (GameScreen.menuMode == 1) {
                    this.drawTextPage(graphics, GameScreen.menuCode, 96, true, GameScreen.visibleCount, false);
                }
                if (!GameScreen.gameOver && !GameScreen.paused) {
                    GameState.drawFrame(graphics, 0, 0, 4, 6);
                }
                if (GameScreen.menuKind == 20) {
                    // Icon 45 is placed at the left edge, any other at x 143, matching the intro
                    // icon layout.
                    GameState.drawFrame(graphics, 1, GameScreen.iconCode, (GameScreen.iconCode == 45) ? 0 : 143, 63);
                }
            }
            // Intro page: panel, wrapped text and the stage icon, with the timed mode using frame
            // 45.
            if (this.screenState != 0) {
                this.drawPanel(graphics, 34, 6);
                graphics.setClip(0, 0, 176, 208);
                this.drawTextPage(graphics, this.menuId, 52, false, 6, true);
                GameState.drawFrame(graphics, 1, GameScreen.timedMode ? 45 : this.iconTable[GameState.stage], (this.iconTable[GameState.stage] == 45) ? 0 : 143, 10);
            }
            // Four top counters at x 20, 60, 100 and 140, then lives and coins along the bottom;
            // each is drawn only while its timer in spritePos is nonzero.
            this.drawCounter(graphics, 0, 20, 7, GameState.topCount, true);
            this.drawCounter(graphics, 6, 60, 8, GameState.midCount, true);
            this.drawCounter(graphics, 3, 100, 9, GameState.bottomCount, true);
            this.drawCounter(graphics, 9, 140, 10, GameState.arrows, true);
            this.drawCounter(graphics, 15, 140, 11, GameState.lives, false);
            this.drawCounter(graphics, 18, 92, 40, GameState.coins, false);
            // Health bar in slot 12 slides like a bottom counter: up by a quarter of the gap, down
            // by 6 minus a quarter; from 208 toward 184 it goes 208, 202, 198, and so on.
            if (GameScreen.spritePos[12] != 0) {
                if (GameScreen.spritePos[12] != 255) {
                    GameScreen.spritePos[12]--;
                }
                if (GameScreen.spritePos[12] == 10) {
                    GameScreen.spritePos[14] = 208;
                }
                if (GameScreen.spritePos[13] > GameScreen.spritePos[14]) {
                    GameScreen.spritePos[13] -= (short)(GameScreen.spritePos[13] - GameScreen.spritePos[14] >> 2);
                }
                if (GameScreen.spritePos[13] < GameScreen.spritePos[14]) {
                    GameScreen.spritePos[13] += (short)(6 - (GameScreen.spritePos[14] - GameScreen.spritePos[13] >> 2));
                }
                // low health: keep the bar shown and blink it
                if (Player2.health2 <= 48 && (GameScreen.frame & 0x1) != 0x0) {
                    GameScreen.spritePos[12] = 255;
                    GameScreen.spritePos[14] = 184;
                }
                else {
                    // Fill width is (displayHealth >> 2) + 2 rounded down to even, so 255 gives 64
                    // (full) and 100 gives 26; frame 4 draws the filled part and frame 5 the
                    // remaining 64 - width.
                    this.scrollX = (Player2.displayHealth >> 2) + 2;
                    this.scrollX &= 0xFE;
                    GameState.drawFrameClipped(graphics, 0, 4, 10, GameScreen.spritePos[13], 10, this.scrollX);
                    GameState.drawFrameClipped(graphics, 0, 5, 10, GameScreen.spritePos[13], this.scrollX + 10, 64 - this.scrollX);
                }
            }
            graphics.setClip(0, 0, 176, 208);
            // Draws a blinking down arrow at the bottom left and clears the flag, so the arrow
            // stays only while something sets hintShown again every frame.
            if (GameScreen.hintShown) {
                if ((GameScreen.frame & 0x1) == 0x0) {
                    graphics.setColor(-256);
                    graphics.drawLine(24, 200, 32, 200);
                    graphics.drawLine(25, 201, 31, 201);
                    graphics.drawLine(26, 202, 30, 202);
                    graphics.drawLine(27, 203, 29, 203);
                    graphics.drawLine(28, 204, 28, 204);
                    graphics.setColor(0);
                    graphics.drawLine(29, 205, 33, 201);
                }
                GameScreen.hintShown = false;
            }
            // The paused banner bounces in three colours; the single & gives the same result as &&
            // here.
            if (GameScreen.paused & !GameScreen.inMenu) {
                this.drawBouncingLabel(graphics, 31, GameScreen.colors);
            }
            // Wipe of black lines closing from both sides, slanted by l / 8 per row and advancing
            // 8 pixels per paint.
            if (GameScreen.transitioning) {
                graphics.setColor(0);
                for (int l = 0; l < 208; l += 4) {
                    graphics.drawLine((l >> 3) + (176 - GameScreen.fadeStep), l, 176, l);
                    graphics.drawLine(0, l + 2, GameScreen.fadeStep - (l >> 3), l + 2);
                }
                GameScreen.fadeStep += 8;
                // Past 376 the wipe is held at 376 and the result panel shows, with tickCount
                // driving the row animations.
                if (GameScreen.fadeStep > 376) {
                    GameScreen.showWarning = false;
                    ++GameScreen.tickCount;
                    this.drawPanel(graphics, 20, 6);
                    GameScreen.fadeStep -= 8;
                    // Stage 5 restarts the animation at countdown 100, shows the diamond totals
                    // below 90 and the score rows above 110; in between only the panel shows.
                    // Other stages always show the score rows.
                    if (GameState.stage == 5 && GameScreen.countdown == 100) {
                        GameScreen.tickCount = 0;
                    }
                    if (GameState.stage == 5 && GameScreen.countdown < 90) {
                        GameState.drawTextCentered(graphics, GameText.strings[58], 13676608, 2102272, 36, this.font);
                        this.drawCountRow(graphics, GameState.redDiamonds, 12, 60, 3);
                        this.drawCountRow(graphics, GameState.greenDiamonds, 15, 94, 12);
                        this.drawCountRow(graphics, GameState.blueDiamonds, 18, 128, 21);
                    }
                    else if (GameState.stage != 5 || GameScreen.countdown > 110) {
                        GameState.drawTextCentered(graphics, GameText.strings[30], 2102272, 2102272, 36, this.font);
                        this.drawScoreRow(graphics, GameState.topCount, 12, 60, 3);
                        this.drawScoreRow(graphics, GameState.midCount, 15, 94, 12);
                        this.drawScoreRow(graphics, GameState.bottomCount, 18, 128, 21);
                    }
                }
            }
            if (GameScreen.showWarning) {
                this.drawBouncingLabel(graphics, 57, GameScreen.warnColors);
            }
            if (GameScreen.timedMode) {
                final int remaining = (int)(this.deadline - System.currentTimeMillis());
                // Bar width is 2 pixels per remaining second, so 95 seconds give 190; red is 255 -
                // width and green is width, so the bar turns from green toward red.
                final int barWidth = remaining / 1000 << 1;
                // The time-up page opens once, and only if the level has not already been finished.
                if (remaining <= 0 && !GameState.player.canFire && !GameScreen.gameOver) {
                    openTextPage((byte)70, 23);
                    GameScreen.gameOver = true;
                    GameScreen.iconCode = 46;
                    return;
                }
                // the time bar blinks once it gets short
                if (barWidth > 20 || (GameScreen.frame & 0x1) == 0x0) {
                    graphics.setColor(0);
                    // A black copy one pixel down and right gives the bar a shadow.
                    graphics.fillRect(14, 6, barWidth, 10);
                    graphics.setColor(0xFF000000 | (255 - barWidth) << 16 | barWidth << 8);
                    graphics.fillRect(13, 5, barWidth, 10);
                }
            }
        }
    }

    /**
     * After drawing, each character moves by its speed and its speed grows by one up to 16; a
     * character falling to 100 is pinned there and thrown back up at speed -4. Example: a
     * character at -20 with speed 0 goes -20, -19, -17, -14, ...
     */
    private void drawBouncingLabel(final Graphics graphics, final int textId, final int[] palette) {
        graphics.setClip(0, 0, 176, 208);
        GameState.drawWaveText(this.font, graphics, GameText.strings[textId], palette, 0, GameScreen.labelOffsets);
        for (int i = 0; i < GameScreen.labelOffsets.length; ++i) {
            GameScreen.labelOffsets[i] += GameScreen.labelSpeeds[i];
            ++GameScreen.labelSpeeds[i];
            if (GameScreen.labelSpeeds[i] == 17) {
                GameScreen.labelSpeeds[i] = 16;
            }
            if (GameScreen.labelOffsets[i] >= 100 && GameScreen.labelSpeeds[i] > 0) {
                GameScreen.labelOffsets[i] = 100;
                GameScreen.labelSpeeds[i] = -4;
            }
        }
    }

    /**
     * drawBouncingLabel steps these arrays, so they must be set up here for the text it draws.
     * Character i starts at -20 - 16 * i, so the characters arrive one after another; the speeds
     * start at 0.
     */
    public static final void initBouncingLabel(final int textId) {
        GameScreen.labelOffsets = new int[GameText.strings[textId].length()];
        GameScreen.labelSpeeds = new int[GameText.strings[textId].length()];
        int offset = -20;
        for (int i = 0; i < GameScreen.labelOffsets.length; ++i) {
            GameScreen.labelOffsets[i] = offset;
            offset -= 16;
        }
    }

    private void drawScoreRow(final Graphics graphics, final int count, final int frameBase, final int y, final int delay) {
        this.scrollX = 34;
        for (int i = 1; i < 6; ++i) {
            // Icon i appears once (tickCount >> 1) - delay exceeds i: with delay 3, icon 1 appears
            // from tickCount 10, and each frame cycles through frameBase..frameBase + 2.
            if (i != 5 && i <= count && (GameScreen.tickCount >> 1) - delay > i) {
                GameState.drawFrame(graphics, 0, frameBase + (i + (GameScreen.tickCount >> 1)) % 3, this.scrollX, y);
            }
            if (i == 5 && (GameScreen.tickCount >> 1) - delay > 5) {
                // The fifth position shows mark 56 when the count is 4 and 55 otherwise.
                GameState.drawFrame(graphics, 0, (count == 4) ? 56 : 55, 152, y + 6);
            }
            if ((GameScreen.tickCount >> 1) - delay > -3) {
                // The row label frame is (frameBase - 12) / 3 + 7, so bases 12, 15 and 18 give
                // frames 7, 8 and 9.
                GameState.drawFrame(graphics, 0, (frameBase - 12) / 3 + 7, 12, y + 6);
            }
            this.scrollX += 28;
        }
    }

    private void drawCountRow(final Graphics graphics, final int count, final int frameBase, final int y, final int delay) {
        if ((GameScreen.tickCount >> 1) - delay > -3) {
            // Shows the count out of 24, with mark 56 once all 24 are collected.
            GameText.strings[71] = new StringBuffer().append(count).append(" / 24").toString();
            graphics.setClip(0, 0, 176, 208);
            GameState.drawTextCentered(graphics, GameText.strings[71], 2102272, 2102272, y, this.font);
            GameState.drawFrame(graphics, 0, (frameBase - 12) / 3 + 7, 12, y + 6);
        }
        if ((GameScreen.tickCount >> 1) - delay > -3) {
            GameState.drawFrame(graphics, 0, (count == 24) ? 56 : 55, 152, y + 6);
        }
    }

    /**
     * Draws a 32-pixel top cap, rows of 16 pixels, and the bottom piece over the last row: top 80
     * with 4 rows puts the rows at 112..160 and the bottom at 160.
     */
    private void drawPanel(final Graphics graphics, final int top, final int rows) {
        int y = top;
        GameState.drawFrame(graphics, 0, 1, 0, y);
        y += 32;
        for (int i = 0; i < rows; ++i) {
            GameState.drawFrame(graphics, 0, 2, 0, y);
            y += 16;
        }
        GameState.drawFrame(graphics, 0, 3, 0, y - 16);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Each slot is a timer and two y values; the number is drawn 14 pixels right of the icon. At
     * timer 10 the slot is sent back off screen, and at 0 it is no longer drawn.
     */
    public final void drawCounter(final Graphics graphics, final int slot, final int x, final int frameIndex, final int value, final boolean top) {
        if (GameScreen.spritePos[slot] != 0) {
            final short y = GameScreen.spritePos[slot + 1];
            this.drawNumber(graphics, value, x + 14, y);
            GameState.drawFrame(graphics, 0, frameIndex, x, y);
            if (GameScreen.spritePos[slot] != 255) {
                --GameScreen.spritePos[slot];
            }
            if (GameScreen.spritePos[slot] == 10) {
                if (top) {
                    GameScreen.spritePos[slot + 2] = -16;
                }
                else {
                    GameScreen.spritePos[slot + 2] = 208;
                }
            }
            else if (GameScreen.spritePos[slot] == 40 && slot == 18 && GameState.coins >= 99 && !GameScreen.timedMode) {
                // 99 coins are traded for an extra life
                GameState.coins -= 99;
                ++GameState.lives;
                GameScreen.spritePos[15] = 60;
                GameScreen.spritePos[17] = 184;
            }
            if (top) {
                // Top slots move down by half the gap and up by 11 minus half of it; from -16
                // toward 6 they go -16, -5, 0, 3.
                if (GameScreen.spritePos[slot + 1] < GameScreen.spritePos[slot + 2]) {
                    GameScreen.spritePos[slot + 1] += (short)(GameScreen.spritePos[slot + 2] - GameScreen.spritePos[slot + 1] >> 1);
                }
                if (GameScreen.spritePos[slot + 1] > GameScreen.spritePos[slot + 2]) {
                    GameScreen.spritePos[slot + 1] -= (short)(11 - (GameScreen.spritePos[slot + 1] - GameScreen.spritePos[slot + 2] >> 1));
                }
            }
            else {
                // Bottom slots move up by a quarter of the gap and down by 6 minus a quarter.
                if (GameScreen.spritePos[slot + 1] > GameScreen.spritePos[slot + 2]) {
                    GameScreen.spritePos[slot + 1] -= (short)(GameScreen.spritePos[slot + 1] - GameScreen.spritePos[slot + 2] >> 2);
                }
                if (GameScreen.spritePos[slot + 1] < GameScreen.spritePos[slot + 2]) {
                    GameScreen.spritePos[slot + 1] += (short)(6 - (GameScreen.spritePos[slot + 2] - GameScreen.spritePos[slot + 1] >> 2));
                }
            }
        }
    }

    public final void checkPauseKey() {
        // The left soft key (-6), pressed or repeated, opens the pause menu only with no countdown
        // running and no hint arrow shown.
        if (GameScreen.keyState == 1 || GameScreen.keyState == 2) {
            switch (GameScreen.actionCode) {
                case -6: {
                    if (GameScreen.countdown != -1 || GameScreen.hintShown) {
                        break;
                    }
                    this.openPauseMenu();
                    break;
                }
            }
        }
    }

    private void waitFrame() {
        final long lastTick = this.lastTick;
        this.lastTick = System.currentTimeMillis();
        // the timer of the timed mode stands still while a menu or text is shown
        if (GameScreen.timedMode && (GameScreen.gameOver || GameScreen.inMenu || this.screenState != 0)) {
            // The time since the previous frame is added to the deadline, so the clock stands
            // still.
            this.deadline += this.lastTick - lastTick;
        }
        try {
            // On time, it sleeps to the scheduled frame and keeps a fixed cadence of 83 ms; when
            // late, it restarts the schedule from now instead of trying to catch up. Example:
            // scheduled 1000 at 960 sleeps 40 ms and schedules 1083; at 1100 it schedules 1183
            // with no sleep.
            if (this.nextFrame > this.lastTick) {
                synchronized (this) {
                    Thread.sleep(this.nextFrame - this.lastTick);
                    this.nextFrame += 83L;
                }
            }
            else {
                this.nextFrame = this.lastTick + 83L;
            }
        }
        catch (InterruptedException ex) {}
        ++GameScreen.frame12;
        ++GameScreen.frame;
        if (GameScreen.frame12 == 12) {
            GameScreen.frame12 = 0;
        }
    }

    public final void dispose() {
        GameState.world.release();
        GameState.world = null;
        GameState.player = null;
        GameScreen.spritePos = null;
        GameScreen.tileImage = null;
        GameScreen.spritePos = null;
        GameState.releaseImages();
        GameScreen.seasonImageA = null;
        GameScreen.seasonImageB = null;
        System.gc();
    }

    public final int getState() {
        return GameScreen.state;
    }

    public final void drawNumber(final Graphics graphics, final int value, final int x, final int y) {
        int number = value;
        // Values above 99 show as 99; digits use frames 25 + digit, 12 pixels apart, so 47 draws
        // frames 29 and 32.
        if (number > 99) {
            number = 99;
        }
        if (number / 10 != 0) {
            GameState.drawFrame(graphics, 0, number / 10 + 25, x, y);
            number %= 10;
            GameState.drawFrame(graphics, 0, number + 25, x + 12, y);
        }
        else {
            GameState.drawFrame(graphics, 0, number + 25, x, y);
        }
    }

    /**
     * gameOver stops the world from advancing while the pause list is open.
     */
    public final void openPauseMenu() {
        GameScreen.inMenu = true;
        GameScreen.menuMode = 0;
        GameScreen.cursor = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.menuKind = 10;
        GameScreen.menuTop = 102;
        GameScreen.items = this.menuItemsC;
        GameScreen.confirmPressed = false;
        // With inputStep at 1, readMenuInput does not take the soft-key press that opened the menu
        // as a selection on the next frame.
        GameScreen.inputStep = 1;
        GameScreen.gameOver = true;
        // A timer of -1 is nonzero and counts down through the whole short range, so the counters
        // stay in view while the menu is open; resuming sets every timer to 60.
        showCounters((byte)(-1));
    }

    /**
     * The duration is written to every timer. Slots 13/14 and 17/20 are aimed at 184 to slide up,
     * and the top counters at 6 to slide down. In timed mode only lives and coins are shown.
     */
    public static final void showCounters(final byte duration) {
        if (!GameScreen.timedMode) {
            GameScreen.spritePos[0] = (GameScreen.spritePos[3] = (GameScreen.spritePos[6] = (GameScreen.spritePos[9] = (GameScreen.spritePos[12] = duration))));
            GameScreen.spritePos[2] = (GameScreen.spritePos[5] = (GameScreen.spritePos[8] = (GameScreen.spritePos[11] = 6)));
            GameScreen.spritePos[14] = 184;
        }
        // Example: duration 50 shows lives and coins for 40 frames before they slide out at timer
        // 10.
        GameScreen.spritePos[15] = (GameScreen.spritePos[18] = duration);
        GameScreen.spritePos[17] = (GameScreen.spritePos[20] = 184);
    }

    private void updateMenu() {
        // Runs only while the intro page, a menu or game over is active; confirm and back are
        // cleared at the end so each press acts once.
        if (this.screenState != 0 || GameScreen.inMenu || GameScreen.gameOver) {
            this.readMenuInput();
            switch (GameScreen.menuKind) {
                case 0: {
                    // without the continue entry the items are shifted by one
                    if (!GameState.unlocked) {
                        GameScreen.menuStep = GameScreen.cursor + 1;
                    }
                    else {
                        GameScreen.menuStep = GameScreen.cursor;
                    }
                    // Item numbers 0..6 follow list B; step 0 is reachable only with progress.
                    switch (GameScreen.menuStep) {
                        case 0: {
                            if (GameScreen.confirmPressed) {
                                // With more than one stage open the level list follows; otherwise
                                // the game starts with state -1, and the shop hint keeps the loop
                                // running until it is dismissed.
                                if (GameState.difficulty != 0) {
                                    this.openList(GameScreen.levelList, 0, 5);
                                    this.font = GameState.smallFont;
                                    break;
                                }
                                GameScreen.state = -1;
                                this.running = false;
                                this.showShopHint();
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (GameScreen.confirmPressed) {
                                // With progress, starting over first asks for confirmation in list
                                // D, and menuTop is moved 20 pixels lower to make room for the
                                // question drawn above.
                                if (GameState.unlocked) {
                                    this.openList(this.menuItemsD, 1, 6);
                                    GameScreen.menuTop += 20;
                                    break;
                                }
                                // drawY and waveY hold mode and bonus across resetGame.
                                this.drawY = GameState.mode;
                                this.waveY = GameState.bonus;
                                GameState.resetGame();
                                GameState.unlockFlag = 1;
                                GameState.mode = this.drawY;
                                GameState.bonus = this.waveY;
                                GameState.saveGame();
                                GameState.saveGame();
                                GameScreen.state = -1;
                                this.running = false;
                                this.showShopHint();
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (GameScreen.confirmPressed) {
                                openTextPage((byte)14, 2);
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (GameScreen.confirmPressed) {
                                // Toggles between 0 and 1; drawList shows the matching on/off
                                // text.
                                GameState.mode = 1 - GameState.mode;
                                GameState.saveGame();
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (GameScreen.confirmPressed) {
                                GameState.bonus = 1 - GameState.bonus;
                                GameState.saveGame();
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (GameScreen.confirmPressed) {
                                // The text is copied into entry 71 before paging because
                                // openTextPage rewrites its entry with wrapped text.
                                GameText.strings[71] = GameText.strings[0];
                                openTextPage((byte)71, 4);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (GameScreen.confirmPressed) {
                                GameScreen.state = 0;
                                this.running = false;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2:
                case 4: {
                    // Any confirm or back returns to the main list with the earlier row selected.
                    if (GameScreen.confirmPressed || GameScreen.backPressed) {
                        this.openList(GameScreen.savedItems, GameScreen.previousCursor, 0);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (GameScreen.confirmPressed) {
                        GameState.saveGame();
                        // The list runs from the highest stage down: difficulty 3 and cursor 1
                        // select stage 2.
                        GameState.stage = GameState.difficulty - GameScreen.cursor;
                        GameState.saveGame();
                        GameScreen.state = -1;
                        this.running = false;
                        break;
                    }
                    if (GameScreen.backPressed) {
                        this.openList(GameScreen.savedItems, GameScreen.previousCursor, 0);
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameScreen.confirmPressed) {
                        // Row 1 declines and returns to the main list; row 0 starts over.
                        if (GameScreen.cursor == 1) {
                            this.openList(GameScreen.savedItems, GameScreen.previousCursor, 0);
                            break;
                        }
                        // mode and bonus are kept across the reset, as on the path without progress.
                        this.drawY = GameState.mode;
                        this.waveY = GameState.bonus;
                        GameState.resetGame();
                        GameState.unlockFlag = 1;
                        GameState.mode = this.drawY;
                        GameState.bonus = this.waveY;
                        GameState.saveGame();
                        GameState.saveGame();
                        GameScreen.state = -1;
                        this.running = false;
                        this.showShopHint();
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 10: {
                    switch (GameScreen.cursor) {
                        case 0: {
                            if (GameScreen.confirmPressed) {
                                GameScreen.gameOver = false;
                                GameScreen.inMenu = false;
                                GameScreen.actionCode = 0;
                                // Resuming shows every counter for 60 frames.
                                GameScreen.spritePos[18] = (GameScreen.spritePos[15] = (GameScreen.spritePos[12] = (GameScreen.spritePos[9] = (GameScreen.spritePos[3] = (GameScreen.spritePos[6] = (GameScreen.spritePos[0] = 60))))));
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (GameScreen.confirmPressed) {
                                openTextPage((byte)14, 11);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (GameScreen.confirmPressed) {
                                GameState.mode = 1 - GameState.mode;
                                GameState.saveGame();
                                // The cursor is kept on the toggled entry.
                                GameScreen.cursor = 2;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (GameScreen.confirmPressed) {
                                GameState.bonus = 1 - GameState.bonus;
                                GameState.saveGame();
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (GameScreen.confirmPressed) {
                                GameScreen.state = -1;
                                this.running = false;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 11: {
                    if (GameScreen.confirmPressed || GameScreen.backPressed) {
                        // Returns to the pause list with the help entry selected.
                        this.openList(this.menuItemsC, GameScreen.previousCursor, 10);
                        break;
                    }
                    break;
                }
                case 20: {
                    // Closes on key 5, code 8 or a confirm, and clears the key codes so the same
                    // press does not reach the game.
                    if (GameScreen.actionCode != 53 && GameScreen.actionCode != 8 && !GameScreen.confirmPressed) {
                        break;
                    }
                    GameScreen.gameOver = false;
                    GameScreen.inMenu = false;
                    GameScreen.lastKeyCode = (GameScreen.actionCode = 0);
                    GameScreen.confirmPressed = false;
                    break;
                }
                case 21: {
                    if (GameScreen.confirmPressed) {
                        // Confirming the intro starts play: the world resumes, the counters show
                        // for 50 frames and the player is drawn.
                        this.screenState = 0;
                        GameScreen.actionCode = 0;
                        GameScreen.menuActive = true;
                        showCounters((byte)50);
                        GameScreen.visibleCount = 4;
                        GameScreen.altLayout = true;
                        GameScreen.inMenu = false;
                        break;
                    }
                    break;
                }
                case 22: {
                    if (GameScreen.confirmPressed) {
                        // Both choices restore 3 lives and use up one of lastLevel; row 0 ends
                        // with -4, row 1 with -2.
                        GameState.lives = 3;
                        if (GameScreen.cursor == 0) {
                            GameScreen.state = -4;
                            --GameState.lastLevel;
                        }
                        else {
                            GameScreen.state = -2;
                            --GameState.lastLevel;
                        }
                        this.running = false;
                        break;
                    }
                    break;
                }
                case 23: {
                    if (GameScreen.confirmPressed) {
                        GameScreen.state = -1;
                        this.running = false;
                        break;
                    }
                    break;
                }
            }
            GameScreen.confirmPressed = false;
            GameScreen.backPressed = false;
        }
    }

    private void readMenuInput() {
        // Acts only on a fresh press state (1) with the step at 0; a repeated key (state 2) is
        // ignored here.
        if (GameScreen.keyState == 1) {
            if (GameScreen.inputStep == 0) {
                ++GameScreen.inputStep;
                switch (GameScreen.actionCode) {
                    case -7: {
                        GameScreen.backPressed = true;
                        break;
                    }
                    case -6:
                    case 8:
                    case 53: {
                        GameScreen.confirmPressed = true;
                        break;
                    }
                    case 1: {
                        if (GameScreen.menuMode == 0) {
                            // List mode moves the selection, clamped to the list, and scrolls the
                            // window by one row when the cursor leaves it.
                            GameScreen.scrollAnim = 56;
                            --GameScreen.cursor;
                            if (GameScreen.cursor < 0) {
                                GameScreen.cursor = 0;
                            }
                            if (GameScreen.cursor < GameScreen.scrollOffset) {
                                --GameScreen.scrollOffset;
                            }
                            break;
                        }
                        // Text mode scrolls the page: with 9 lines and 6 visible the cursor stops
                        // at 3.
                        if (GameScreen.menuMode == 1 && GameScreen.cursor > 0) {
                            --GameScreen.cursor;
                        }
                        break;
                    }
                    case 6: {
                        if (GameScreen.menuMode == 0) {
                            GameScreen.scrollAnim = 56;
                            ++GameScreen.cursor;
                            if (GameScreen.cursor >= GameScreen.items.length) {
                                GameScreen.cursor = GameScreen.items.length - 1;
                            }
                            if (GameScreen.cursor >= GameScreen.scrollOffset + GameScreen.pageSize) {
                                ++GameScreen.scrollOffset;
                            }
                            break;
                        }
                        if (GameScreen.menuMode == 1 && GameScreen.cursor < GameScreen.itemCount - GameScreen.visibleCount) {
                            ++GameScreen.cursor;
                        }
                        break;
                    }
                }
                return;
            }
            // key repeat: first delay of two frames, then every frame
            ++GameScreen.inputStep;
            // While the key stays held at state 1, the step goes 0 (act), then 1 to 2 and back to
            // 0, then act again, so the action repeats every second frame.
            if (GameScreen.inputStep >= GameScreen.inputDelay) {
                GameScreen.inputStep = 0;
                if (GameScreen.inputDelay == 2) {
                    GameScreen.inputDelay = 1;
                }
            }
        }
        else if (GameScreen.keyState == 0) {
            // Release resets the counter so the next press acts at once.
            GameScreen.inputStep = 0;
            GameScreen.inputDelay = 2;
        }
    }

    private void openList(final byte[] list, final int selected, final int kind) {
        // Resets the font to large; the level-list callers switch to the small font afterwards.
        this.font = GameState.largeFont;
        GameScreen.previousCursor = GameScreen.cursor;
        GameScreen.menuKind = kind;
        GameScreen.cursor = selected;
        // Keeps the selection visible: a length-6 list with pageSize 4 and selected 4 gets offset
        // 2, showing rows 2 to 5; a selection inside the first page keeps offset 0.
        if (GameScreen.cursor >= GameScreen.pageSize) {
            GameScreen.scrollOffset = ((selected >= list.length - GameScreen.pageSize) ? (list.length - GameScreen.pageSize) : selected);
        }
        else {
            GameScreen.scrollOffset = 0;
        }
        GameScreen.menuTop = 102;
        GameScreen.items = list;
        GameScreen.confirmPressed = false;
        GameScreen.menuMode = 0;
    }

    private void drawList(final Graphics graphics, int y, final int selected, final Font font) {
        this.drawY = y;
        GameScreen.scrollAnim += 4;
        if (GameScreen.scrollAnim >= 64) {
            GameScreen.scrollAnim = 0;
        }
        // Draws at most pageSize rows from scrollOffset, 18 pixels apart.
        for (int i = GameScreen.scrollOffset; i < ((GameScreen.items.length < GameScreen.pageSize) ? GameScreen.items.length : (GameScreen.pageSize + GameScreen.scrollOffset)); ++i) {
            // The level list passes its byte to GameText.fitText with a width of 145 and then
            // draws entry 71.
            if (GameScreen.items == GameScreen.levelList) {
                GameText.fitText(GameScreen.items[i], 145, font);
                if (i != selected) {
                    GameState.drawTextCentered(graphics, GameText.strings[71], 6044189, 2102272, y, font);
                }
                else if (GameScreen.scrollAnim < 32) {
                    // The selected row pulses: phases 0..31 raise green and red together, 32..63
                    // bring them down with red at half rate; phase 16 adds 16 to both.
                    GameState.drawTextCentered(graphics, GameText.strings[71], 2918946 + (GameScreen.scrollAnim << 8 & 0xFF00) + (GameScreen.scrollAnim << 16 & 0xFF0000), 2102272, y, font);
                }
                else {
                    GameState.drawTextCentered(graphics, GameText.strings[71], 2918946 + (64 - GameScreen.scrollAnim << 8 & 0xFF00) + (64 - GameScreen.scrollAnim << 15 & 0xFF0000), 2102272, y, font);
                }
            }
            else {
                if (GameScreen.items[i] == 5) {
                    GameText.strings[71] = GameText.strings[10 + GameState.mode];
                }
                else if (GameScreen.items[i] == 67) {
                    GameText.strings[71] = GameText.strings[67 + GameState.bonus];
                }
                else {
                    GameText.strings[71] = GameText.strings[GameScreen.items[i]];
                }
                if (i != selected) {
                    GameState.drawTextCentered(graphics, GameText.strings[71], 6044189, 2102272, y, font);
                }
                else if (GameScreen.scrollAnim < 32) {
                    GameState.drawTextCentered(graphics, GameText.strings[71], 2918946 + (GameScreen.scrollAnim << 8 & 0xFF00) + (GameScreen.scrollAnim << 16 & 0xFF0000), 2102272, y, font);
                }
                else {
                    GameState.drawTextCentered(graphics, GameText.strings[71], 2918946 + (64 - GameScreen.scrollAnim << 8 & 0xFF00) + (64 - GameScreen.scrollAnim << 15 & 0xFF0000), 2102272, y, font);
                }
            }
            y += 18;
        }
        // Lists D and E draw a question above the list, and E also shows the levels left below it.
        if (GameScreen.items == this.menuItemsD) {
            GameState.drawTextCentered(graphics, GameText.strings[62], 6044189, 2102272, GameScreen.menuTop - 20, font);
        }
        else if (GameScreen.items == this.menuItemsE) {
            GameState.drawTextCentered(graphics, GameText.strings[65], 6044189, 2102272, GameScreen.menuTop - 20, font);
            GameText.strings[71] = new StringBuffer().append(GameText.strings[66]).append(GameState.lastLevel).toString();
            GameState.drawTextCentered(graphics, GameText.strings[71], 6044189, 2102272, GameScreen.menuTop + 35, font);
        }
        // Scroll arrows blink on even frames: up when rows are hidden above, down when rows are
        // hidden below.
        if ((GameScreen.frame & 0x1) == 0x0) {
            if (GameScreen.scrollOffset > 0) {
                graphics.setColor(-256);
                graphics.drawLine(88, this.drawY - 17, 88, this.drawY - 17);
                graphics.drawLine(87, this.drawY - 16, 89, this.drawY - 16);
                graphics.drawLine(86, this.drawY - 15, 90, this.drawY - 15);
                graphics.drawLine(85, this.drawY - 14, 91, this.drawY - 14);
                graphics.drawLine(84, this.drawY - 13, 92, this.drawY - 13);
                graphics.setColor(0);
                graphics.drawLine(85, this.drawY - 12, 93, this.drawY - 12);
            }
            if (GameScreen.scrollOffset < GameScreen.items.length - GameScreen.pageSize) {
                this.drawY += GameScreen.pageSize * 20;
                graphics.setColor(-256);
                graphics.drawLine(84, this.drawY, 92, this.drawY);
                graphics.drawLine(85, this.drawY + 1, 91, this.drawY + 1);
                graphics.drawLine(86, this.drawY + 2, 90, this.drawY + 2);
                graphics.drawLine(87, this.drawY + 3, 89, this.drawY + 3);
                graphics.drawLine(88, this.drawY + 4, 88, this.drawY + 4);
                graphics.setColor(0);
                graphics.drawLine(89, this.drawY + 5, 93, this.drawY + 1);
            }
        }
        // The level list shows soft-key labels at the bottom and a completion mark for each
        // visible row's stage.
        if (GameScreen.items == GameScreen.levelList) {
            GameState.drawTextLeft(graphics, GameText.strings[59], -256, 0, 186);
            GameState.drawTextRight(graphics, GameText.strings[8], -256, 0, 186);
            for (int j = GameScreen.scrollOffset; j < ((GameScreen.items.length < GameScreen.pageSize) ? GameScreen.items.length : (GameScreen.pageSize + GameScreen.scrollOffset)); ++j) {
                GameState.drawFrame(graphics, 0, GameState.isRowComplete(GameState.difficulty - j) ? 56 : 55, 8, GameScreen.menuTop + (j - GameScreen.scrollOffset) * 18);
            }
        }
    }

    private void drawTextPage(final Graphics graphics, final byte textId, int y, final boolean confirmLabel, final int rows, final boolean backLabel) {
        this.drawY = y;
        int line = 0;
        int start = 0;
        // the page text starts after its first character and holds '|'-terminated lines
        final String text = GameText.strings[textId].substring(1, GameText.strings[textId].length());
        while (text.indexOf("|", start) != -1) {
            final int end = text.indexOf("|", start);
            final String part = text.substring(start, end);
            start = end + 1;
            if (line >= GameScreen.cursor) {
                GameState.drawTextCentered(graphics, part, 2102272, 2102272, y, GameState.smallFont);
                y += 20;
            }
            ++line;
            if (line >= GameScreen.cursor + rows) {
                break;
            }
        }
        if ((GameScreen.frame & 0x1) == 0x0) {
            if (GameScreen.cursor != 0) {
                graphics.setColor(-256);
                graphics.drawLine(88, this.drawY - 15, 88, this.drawY - 15);
                graphics.drawLine(87, this.drawY - 14, 89, this.drawY - 14);
                graphics.drawLine(86, this.drawY - 13, 90, this.drawY - 13);
                graphics.drawLine(85, this.drawY - 12, 91, this.drawY - 12);
                graphics.drawLine(84, this.drawY - 11, 92, this.drawY - 11);
                graphics.setColor(0);
                graphics.drawLine(85, this.drawY - 10, 93, this.drawY - 10);
            }
            // A down arrow shows while lines remain below the page.
            if (GameScreen.cursor + rows < GameScreen.itemCount) {
                this.drawY += rows * 16 + 27;
                graphics.setColor(-256);
                graphics.drawLine(84, this.drawY, 92, this.drawY);
                graphics.drawLine(85, this.drawY + 1, 91, this.drawY + 1);
                graphics.drawLine(86, this.drawY + 2, 90, this.drawY + 2);
                graphics.drawLine(87, this.drawY + 3, 89, this.drawY + 3);
                graphics.drawLine(88, this.drawY + 4, 88, this.drawY + 4);
                graphics.setColor(0);
                graphics.drawLine(89, this.drawY + 5, 93, this.drawY + 1);
            }
        }
        // The confirm label takes precedence over the back label.
        if (confirmLabel) {
            GameState.drawTextRight(graphics, "\u786e\u5b9a", -256, 0, 186);
        }
        else if (backLabel) {
            GameState.drawTextRight(graphics, GameText.strings[8], -256, 0, 186);
        }
    }

    public static final void openTextPage(final byte textId, final int kind) {
        GameScreen.previousCursor = GameScreen.cursor;
        GameScreen.menuMode = 1;
        GameScreen.menuKind = kind;
        GameScreen.menuCode = textId;
        GameScreen.cursor = 0;
        GameScreen.itemCount = 0;
        // Wraps the text to 160 pixels and stores it back in the same entry; each '|' after the
        // first character ends one line, so itemCount is the line count.
        GameText.strings[textId] = GameText.wrapText(GameText.strings[textId], GameState.smallFont, 160);
        final String text = GameText.strings[textId].substring(1, GameText.strings[textId].length());
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '|') {
                ++GameScreen.itemCount;
            }
        }
        GameScreen.inMenu = true;
        GameScreen.confirmPressed = false;
        // Key codes are cleared so the press that opened the page does not also act on it.
        GameScreen.actionCode = 0;
        GameScreen.lastKeyCode = 0;
    }

    public final void mapKey(final int keyCode) {
        // Both codes start as the raw key; key 5 (53) stays as it is, and other keys are mapped to
        // MIDP game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6, with FIRE becoming 53 so fire and
        // key 5 share one code.
        GameScreen.lastKeyCode = (GameScreen.actionCode = keyCode);
        if (GameScreen.actionCode != 53) {
            try {
                switch (this.getGameAction(keyCode)) {
                    case 1: {
                        GameScreen.actionCode = 1;
                        break;
                    }
                    case 2: {
                        GameScreen.actionCode = 2;
                        break;
                    }
                    case 5: {
                        GameScreen.actionCode = 5;
                        break;
                    }
                    case 6: {
                        GameScreen.actionCode = 6;
                        break;
                    }
                    case 8: {
                        GameScreen.actionCode = 53;
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
        if (GameScreen.actionCode == 20) {
            GameScreen.actionCode = 53;
        }
    }

    public final void keyPressed(final int keyCode) {
        this.mapKey(keyCode);
        // Key events only record codes; the loop and paint act on them.
        GameScreen.keyState = 1;
    }

    public final void keyReleased(final int keyCode) {
        // Release clears both codes, so held-key checks see nothing afterwards.
        GameScreen.actionCode = (GameScreen.lastKeyCode = 0);
        GameScreen.keyState = 0;
    }

    public final void keyRepeated(final int keyCode) {
        this.mapKey(keyCode);
        GameScreen.keyState = 2;
    }

    public final void showShopHint() {
        GameScreen.screenMode = 1;
        GameScreen.dialog = null;
        GameScreen.lines = splitLines("\u6e38\u620f\u4e2d\u6309#\u952e\u8d2d\u4e70\u76f8\u5e94\u7684\u529f\u80fd\uff0c\u53ef\u4ee5\u66f4\u597d\u7684\u5b8c\u6210\u6e38\u620f\uff0c\u8bd5\u8bd5\u54e6\uff01", '^', 136, GameScreen.smallFont);
        // The text starts one line above the bottom edge and scrolls up.
        GameScreen.scrollLine = 208 - (GameScreen.smallFont.getHeight() + 2);
        clearAction();
    }

    public final void showShopMenu() {
        GameScreen.screenMode = 2;
        GameScreen.dialog = null;
        GameScreen.lines = splitLines("1 \u8d2d\u4e70\u7fbd\u6bdb(\u653b\u51fb\u654c\u4eba)^2 \u8d2d\u4e70\u84dd\u94bb\u77f3(\u8fc7\u5173\u7269\u54c1)^3 \u8d2d\u4e70\u7eff\u94bb\u77f3(\u8fc7\u5173\u7269\u54c1)^4 \u8d2d\u4e70\u7ea2\u94bb\u77f3(\u8fc7\u5173\u7269\u54c1)^5 \u8840\u91cf\u6062\u590d^\u5bf9\u5e94\u7684\u6570\u5b57\u952e\u8d77\u786e\u5b9a\u6548\u679c\uff0c\u8fdb\u5165\u5177\u4f53\u7684\u83dc\u5355\u9879\u770b\u8be6\u60c5\u3002", '^', 136, GameScreen.smallFont);
        GameScreen.scrollLine = 208 - (GameScreen.smallFont.getHeight() + 2);
        clearAction();
    }

    public static final void clearAction() {
        GameScreen.actionCode = 0;
    }

    public static final void openPurchase(final String text, final String itemCode) {
        GameScreen.dialog = SmsSender.getInstance();
        GameScreen.dialog.setMessage(MhenMidlet.defaultChannel, MhenMidlet.smsCode + "BY" + MhenMidlet.smsCountry + " " + MhenMidlet.smsChannel + MhenMidlet.smsGameId + " " + itemCode);
        GameScreen.dialog.setPrompt(splitLines(text, '^', 136, GameScreen.smallFont), 208, "\u786e\u5b9a", "\u8fd4\u56de");
    }

    /**
     * 3 adds 5 arrows. 4, 5 and 6 each raise a counter capped at 4 and grant an item. 7 sets health
     * to the full 255.
     */
    public final void applyPurchase(final int item) {
        try {
            switch (item) {
                case 3: {
                    GameState.arrows += 5;
                    break;
                }
                case 4: {
                    // Item 4 pairs with bottomCount and blue, 5 with midCount and green, 6 with
                    // topCount and red; at 4 the purchase changes nothing.
                    if (GameState.bottomCount < 4) {
                        ++GameState.bottomCount;
                        ++GameState.blueDiamonds;
                        this.grantItem(item);
                    }
                    break;
                }
                case 5: {
                    if (GameState.midCount < 4) {
                        ++GameState.midCount;
                        ++GameState.greenDiamonds;
                        this.grantItem(item);
                    }
                    break;
                }
                case 6: {
                    if (GameState.topCount < 4) {
                        ++GameState.topCount;
                        ++GameState.redDiamonds;
                        this.grantItem(item);
                    }
                    break;
                }
                case 7: {
                    Player2.health2 = 255;
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Failures are logged, not thrown.
            Log.logException(ex);
        }
    }

    public final void grantItem(final int item) {
        int first = 0;
        int end = 0;
        switch (item) {
            case 4: {
                first = 8;
                end = 12;
                break;
            }
            case 5: {
                first = 4;
                end = 8;
                break;
            }
            case 6: {
                first = 0;
                end = 4;
                break;
            }
        }
        // Sets the first unset flag of a four-flag group: item 4 uses flags 8..11, 5 uses 4..7 and
        // 6 uses 0..3; if flags 8 and 9 are set, item 4 sets 10, and with all four set nothing
        // changes.
        for (int i = first; i < end; ++i) {
            if (!GameState.isStageFlagSet(i)) {
                GameState.setStageFlag(i);
                break;
            }
        }
    }

    public final boolean isConfirmKey(final int mode, final int action) {
        switch (mode) {
            default: {
                return false;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                // Only the left soft key (-6) or key 5 confirms in purchase modes; the action is
                // cleared so the confirm is taken once.
                if (action != -6 && action != 53) {
                    return false;
                }
                clearAction();
                return true;
            }
        }
    }

    public static final String[] splitLines(final String text, final char separator, final int maxWidth, final Font font) {
        int width = 0;
        int start = 0;
        int index = 0;
        final int length = text.length();
        final Vector vector = new Vector();
        // Splits at each separator and wraps once the summed width passes maxWidth. "ab^c" gives
        // "ab" and "c"; empty text gives one empty line, and a trailing separator gives an empty
        // last line.
        while (true) {
            if (index >= length) {
                vector.addElement(text.substring(start, index));
                final String[] array = new String[vector.size()];
                for (int j = 0; j < array.length; ++j) {
                    array[j] = (String)vector.elementAt(j);
                }
                vector.removeAllElements();
                return array;
            }
            final char ch = text.charAt(index);
            width += font.charWidth(ch);
            // The separator's own width is dropped when width restarts at 0.
            if (ch == separator) {
                vector.addElement(text.substring(start, index));
                width = 0;
                start = ++index;
            }
            else if (width > maxWidth) {
                // the character that overflows begins the next line
                vector.addElement(text.substring(start, index));
                // A first character wider than maxWidth on its own first yields an empty line and
                // then a line holding only that character.
                width = font.charWidth(ch);
                start = index++;
            }
            else {
                ++index;
            }
        }
    }

    public static final void createRecordStore() {
        try {
            // Opens the store, creating it if absent, and closes it again; errors are logged.
            RecordStore.openRecordStore("RMS_AOE", true).closeRecordStore();
        }
        catch (Exception ex) {
            Log.logException(ex);
        }
    }

    static {
        GameScreen.rendered = false;
        GameScreen.refreshRequested = false;
        GameScreen.gameOver = false;
        GameScreen.timedMode = false;
        GameScreen.inMenu = false;
        GameScreen.hintShown = false;
        GameScreen.fadeStep = 0;
        GameScreen.tickCount = 0;
        warnColors = new int[] { -1 };
        colors = new int[] { -65536, -16711936, -256 };
        GameScreen.inputStep = 0;
        // Starts with the key-repeat threshold of two frames.
        GameScreen.inputDelay = 2;
        GameScreen.scrollAnim = 0;
        GameScreen.keyState = 0;
        GameScreen.screenMode = 0;
        // MIDP constants 32, 0, 0 give a monospace, plain, medium font.
        smallFont = Font.getFont(32, 0, 0);
    }
}
