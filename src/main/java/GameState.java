/*
 * Holds the game's global state in static fields, with helpers around it. The helpers cover
 * progress counters, a bit field of per-stage flags, shadowed text drawing, sprite sheets with
 * their frame tables, a small sound queue, and saving to and loading from a record store. Call
 * clearFlags or resetGame before loadGame or saveGame, because both copy the whole 25-byte flags
 * array. Images and frame tables share the indices 0, 1 and 2, so drawFrame needs both loadImages
 * and loadFrameData first. Sounds are requested with queueSound and only start on a later call to
 * playNextSound, once no player is running.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameState {
    public static Character world;
    public static Player2 player;
    
    public static int lives;
    public static int stage;
    public static int difficulty;
    
    public static int redDiamonds = 0;
    public static int greenDiamonds = 0;
    public static int blueDiamonds = 0;
    public static int coins = 0;
    public static int arrows = 0;
    
    public static int topCount = 0;
    public static int midCount = 0;
    public static int bottomCount = 0;
    
    public static byte flagA, flagB, flagC;
    /**
     * Bit field of progress flags: 25 bytes give 200 bits, and bit n sits in flags[n / 8] at
     * position n % 8.
     */
    public static byte[] flags;
    
    public static Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    public static Font smallFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    
    public static String[] imageNames;
    public static Image[] images;
    public static short[][] frameData;
    
    public static Player[] sounds;
    public static int currentSound;
    public static boolean soundPlaying;
    public static int pendingSound;

    /**
     * Matched by index with soundFiles. A value of -1 means no player is created for that slot and
     * queueSound ignores it. A value of 1 loads the file as WAV and 0 loads it as MIDI.
     */
    public static byte[] soundTypes = {-1, -1, -1, -1, 1, 0, -1, -1, -1};
    
    
    public static final String[] soundFiles = {" ", " ", " ", " ", "hit.wav", "s2.mid", " ", " ", " "};
    
    public static int mode;
    public static int phase;
    public static byte unlockFlag;
    public static boolean unlocked;
    public static byte lastLevel;
    public static int bonus;
    public static int queuedSound;
    public static byte moorhenScript, enemyScript, pickupScript;

    // Flags are stored as a bit field, 13 flags per stage
    public static final void clearFlags() {
        flags = new byte[25];
    }

    public static final void setFlag(int flag) {
        // Example: flag 31 goes to flags[3] with mask 1 << 7, which is 128. Setting an already-set
        // flag changes nothing.
        flags[flag / 8] = (byte) (flags[flag / 8] | 1 << flag % 8);
    }

    public static final boolean isFlagSet(int flag) {
        return (flags[flag / 8] & 1 << flag % 8) != 0;
    }
    
    public static final boolean isStageFlagSet(int flag) {
        // Each stage owns 13 consecutive bits, so stage 2, flag 5 maps to bit 31. Callers must
        // keep stage and flag small enough that the result stays below 200.
        return isFlagSet(stage * 13 + flag);
    }

    public static final void setStageFlag(int flag) {
        setFlag(stage * 13 + flag);
    }
    
    /**
     * Counts only the current stage's flags 0 to 11, in three groups of four: 0-3 add to topCount,
     * 4-7 to midCount and 8-11 to bottomCount. Flag 12 is never counted, and all three counts are
     * cleared first, so repeated calls do not accumulate.
     */
    public static final void countFlagGroups() {
        topCount = 0;
        midCount = 0;
        bottomCount = 0;

        for (int i = 0; i < 12; i++) {
            if (isStageFlagSet(i)) {
                if (i < 4) {
                    topCount++;
                } else if (i < 8) {
                    midCount++;
                } else {
                    bottomCount++;
                }
            }
        }
    }
    
    /**
     * Row is a stage number. The method returns true only if flags 0 to 5 of that stage are all
     * set, and it stops at the first clear one.
     */
    public static final boolean isRowComplete(int row) {
        for (int i=0; i<6; i++) {
            if (!isFlagSet(row * 13 + i)) {
                return false;
            }
        }
        return true;
    }
    
    public static final void drawTextRight(Graphics g, String text, int shadowColor, int textColor, int y) {
        // The right margin is 176 pixels. For a text 50 pixels wide, x is 176 - 52 = 124, and
        // drawShadowText then adds 4, so the text spans 128 to 178.
        drawShadowText(smallFont, g, text, shadowColor, textColor, 176 - (smallFont.stringWidth(text) + 2), y);
    }

    public static final void drawTextLeft(Graphics g, String text, int shadowColor, int textColor, int y) {
        drawShadowText(smallFont, g, text, shadowColor, textColor, 0, y);
    }
    
    public static final void drawTextCentered(Graphics g, String text, int shadowColor, int textColor, int y, Font font) {
        // Subtraction binds tighter than the shift, so x is (176 - width) / 2. A 60-pixel text
        // gets x = 58, which drawShadowText moves to 62.
        drawShadowText(font, g, text, shadowColor, textColor, 176 - font.stringWidth(text) >> 1, y);
    }

    /**
     * Anchor 20 is TOP | LEFT. The text is drawn in textColor at x + 4, then shadowColor one
     * pixel up and left of it, as drawShadowChar does.
     */
    public static final void drawShadowText(Font font, Graphics g, String text, int shadowColor, int textColor, int x, int y) {
        x += 4;
        g.setFont(font);
        g.setColor(textColor);
        g.drawString(text, x, y, 20);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y - 1, 20);
    }

    public static final void drawShadowChar(Font font, Graphics g, char letter, int shadowColor, int textColor, int x, int y) {
        x += 4;
        g.setFont(font);
        g.setColor(textColor);
        g.drawChar(letter, x, y, 20);
        g.setColor(shadowColor);
        g.drawChar(letter, x - 1, y - 1, 20);
    }

    public static final void drawWaveText(Font font, Graphics g, String text, int[] shadowColors, int textColor, int[] yPositions) {
        // Centred like drawTextCentered. Each character then gets its own y from yPositions[i], so
        // yPositions needs at least text.length() entries.
        int x = 176 - font.stringWidth(text) >> 1;
        int colorIndex = 0;

        for (int i = 0; i < text.length(); i++) {
            char letter;
            // Spaces are not drawn, but they still take a colour step and advance x by their width
            // below.
            if ((letter = text.charAt(i)) != ' ') {
                drawShadowChar(font, g, letter, shadowColors[colorIndex], textColor, x, yPositions[i]);
            }

            // The shadow colours repeat in turn: with three colours, characters 0, 3 and 6 share
            // shadowColors[0].
            if (++colorIndex == shadowColors.length) {
                colorIndex = 0;
            }

            x += font.charWidth(letter);
        }
    }

    /**
     * Drops only the three loaded sheets. Frame tables and sound players stay in memory.
     */
    public static final void releaseImages() {
        images[0] = null;
        images[1] = null;
        images[2] = null;
        System.gc();
        System.gc();
        System.gc();
    }
    
    public static final void loadImages() {
        imageNames = new String[5];
        // Five slots are allocated, but only 0 to 2 get names and images. The sheets load in the
        // order moorhen, static, enemy.
        images = new Image[5];
        
        imageNames[0] = "static.png"; 
        imageNames[1] = "moorhen.png";
        imageNames[2] = "enemy.png";
        
        try {
            if (images[1] == null) {
                images[1] = Image.createImage(new StringBuffer().append("/").append(imageNames[1]).toString());
                System.gc();
            }
            
            images[0] = Image.createImage(new StringBuffer().append("/").append(imageNames[0]).toString());
            System.gc();
            
            images[2] = Image.createImage(new StringBuffer().append("/").append(imageNames[2]).toString());
            System.gc();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    public static final void loadFrameData() {
        frameData = new short[3][];
        
        try {
            InputStream static_data = MhenMidlet.instance.getResource("framest.bin");
            
            frameData[0] = new short[300];
            
            for (int i=0; i < frameData[0].length; i++) {
                // Two bytes per value, low byte first: the bytes 0x2C and 0x01 give 300. Each
                // frame uses four values, so this table holds 75 frames.
                frameData[0][i] = (short) (static_data.read() & 255 | (static_data.read() & 255) << 8);
            }
            
            static_data.close();
            
            InputStream chara_data = MhenMidlet.instance.getResource("framemh.bin");
            
            // 188 values, which is 47 frames of four.
            frameData[1] = new short[188];
            
            for (int i=0; i < frameData[1].length; i++) {
                frameData[1][i] = (short) (chara_data.read() & 255 | (chara_data.read() & 255) << 8);
            }
            
            chara_data.close();
            
            InputStream enemy_data = MhenMidlet.instance.getResource("frameen.bin");
            
            // 180 values, which is 45 frames of four.
            frameData[2] = new short[180];
            
            for (int i=0; i < frameData[2].length; i++) {
                frameData[2][i] = (short) (enemy_data.read() & 255 | (enemy_data.read() & 255) << 8);
            }
            
            enemy_data.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * A frame entry is four values: source x, source y, width and height in the sheet. Clipping to
     * width by height at (x, y) and shifting the whole sheet back by the source offset shows just
     * that region at (x, y). The clip stays set after the call.
     */
    public static final void drawFrame(Graphics g, int image, int frame, int x, int y) {
        g.setClip(x, y, frameData[image][frame * 4 + 2], frameData[image][frame * 4 + 3]);
        g.drawImage(images[image], x - frameData[image][frame * 4], y - frameData[image][frame * 4 + 1], 20);
    }

    /**
     * Same drawing as drawFrame, but the horizontal clip is the span from x2 to x2 + w, while the
     * height still comes from the frame. This lets part of a frame be cut off sideways.
     */
    public static final void drawFrameClipped(Graphics g, int image, int frame, int x, int y, int x2, int w) {
        g.setClip(x2, y, w, frameData[image][frame * 4 + 3]);
        g.drawImage(images[image], x - frameData[image][frame * 4], y - frameData[image][frame * 4 + 1], 20);
    }

    public static final void initSounds() {
            InputStream fis = null;
        
        currentSound = -1;
        sounds = new Player[soundFiles.length];
        
        for (int i=0; i<soundFiles.length; i++) {
            // Each player is realized here so that a later start has less work to do. A failure
            // leaves sounds[i] null.
            if (soundTypes[i] == 1) {
                try {
                    fis = soundFiles.getClass().getResourceAsStream(new StringBuffer().append("/").append(soundFiles[i]).toString());
                    sounds[i] = Manager.createPlayer(fis, "audio/x-wav");
                    sounds[i].realize();
                } catch (Exception e) {}
            } else if (soundTypes[i] == 0) {
                try {
                    fis = soundFiles.getClass().getResourceAsStream(new StringBuffer().append("/").append(soundFiles[i]).toString());
                    sounds[i] = Manager.createPlayer(fis, "audio/midi");
                    sounds[i].realize();
                } catch (Exception e) {}
            }
        }
        
        pendingSound = -1;
        queuedSound = -1;
        soundPlaying = false;
    }
    
    /**
     * A request is kept only in mode 0, and only when nothing is already pending. Any request made
     * while one is waiting is dropped, not queued.
     */
    public static final void queueSound(int soundIndex) {
        if (soundTypes[soundIndex] == -1) {
            return;
        }
        
        if (mode == 0) {
            if (pendingSound == -1) {
                pendingSound = soundIndex;    
            }
        }
    }
    
    public static final void playNextSound() {
        // currentSound stays -1 until the first sound starts. Before that, no check for running
        // players is made.
        if (currentSound != -1) {
            int s;
            
            // Wait while any player is still running
            for (s=0; s<sounds.length; s++) {
                if (sounds[s] != null) {
                    try {   
                        // One player still in the STARTED state, or a failed state query, makes
                        // this call return with nothing started. The pending sound stays for a
                        // later call.
                        if (sounds[s].getState() != Player.STARTED) {
                            continue;
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    
        soundPlaying = false;
        
        if (pendingSound != -1 && !soundPlaying) {
            try {
                sounds[pendingSound].start();
                currentSound = pendingSound;
                // The second slot, queuedSound, moves up to pending, so at most two requests can
                // be lined up.
                pendingSound = queuedSound;
                queuedSound = -1;
            } catch (Exception e) {}
        }
    }

    
    public static final void resetGame() {
            mode = 0;
            phase = 1;
            unlocked = false;
            lives = 3;
            stage = 0;
            difficulty = 0;
            redDiamonds = 0;
            greenDiamonds = 0;
            blueDiamonds = 0;
            coins = 0;
            arrows = 0;
            // lastLevel starts at 3, while all progress counters and the flag bits are cleared.
            lastLevel = 3;
            unlockFlag = 0;
            bonus = 0;
            clearFlags();
            unlocked = false;
    }
    
    public static final boolean loadGame() {
        RecordStore rs = null;
        // The record layout is 38 bytes: 13 fields at bytes 0 to 12 and the 25 flag bytes at 13 to
        // 37. saveGame writes the same layout.
        byte[] record = new byte[38];
        int numRecords;
        
        try {
            rs = RecordStore.openRecordStore("MHJRdata1", true);
            numRecords = rs.getNumRecords();
        } catch (Exception e) {
            return false;
        }
        
        // An empty store leaves the current state unchanged and still returns true.
        if (numRecords != 0) {
            try {
                rs.getRecord(1, record, 0);
            } catch (Exception e) {
                return false;
            }
            
            // Bytes are signed, so each stored field comes back in the range -128 to 127. For
            // example, 200 coins saved as a byte load as -56.
            mode = record[0];
            phase = record[1];
            lives = record[2];
            stage = record[3];
            redDiamonds = record[4];
            greenDiamonds = record[5];
            blueDiamonds = record[6];
            coins = record[7];
            arrows = record[8];
            unlockFlag = record[9];
            difficulty = record[10];
            lastLevel = record[11];
            bonus = record[12];
            
            // Only the value 1 sets unlocked. Any other value leaves it as it was.
            if (unlockFlag == 1) {
                unlocked = true;
            }
                
            for (int i=0, f=13; i<flags.length; i++, f++) {
                flags[i] = record[f];
            }
        }
        
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
    public static final boolean saveGame() {
        RecordStore rs = null;
        byte[] record = new byte[38];
        
        record[0] = (byte)mode;
        record[1] = (byte)phase;
        record[2] = (byte)lives;
        record[3] = (byte)stage;
        record[4] = (byte)redDiamonds;
        record[5] = (byte)greenDiamonds;
        record[6] = (byte)blueDiamonds;
        record[7] = (byte)coins;
        record[8] = (byte)arrows;
        record[9] = unlockFlag;
        // Difficulty is capped at 5 when saved, so a level of 7 loads back as 5.
        record[10] = (byte)(difficulty > 5 ? 5 : difficulty);
        record[11] = lastLevel;
        record[12] = (byte)bonus;
        
        for (int i=0, f=13; i<flags.length; i++, f++) {
            record[f] = flags[i];
        }
        
        try {
            rs = RecordStore.openRecordStore("MHJRdata1", true);
            // With exactly one record, that record is overwritten. Otherwise a new record is
            // added, and loadGame reads only record 1.
            if (rs.getNumRecords() == 1) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {}
        }
        
        return true;
    }
    
}
