/*
 * Interprets compact byte scripts that drive sprite animation, movement and state. loadScript
 * fills consecutive banks of the static scriptData table, and reset must run first to allocate it.
 * Each sprite keeps its place as a bank relative to its typeId (nextAction) and a byte offset
 * (actionParamA). runScript resumes from that place, executes opcodes until one sets a frame or
 * yields, then stores the place back. The shared static fields scriptBank and scriptPos hold the
 * place only while a run is in progress. startScript switches a sprite to another script and saves
 * the current place so that a return opcode can come back to it.
 */
import java.io.InputStream;

public final class ScriptRunner {

    /**
     * Up to 255 banks, each one sub-script.
     */
    private static byte[][] scriptData;
    /**
     * Index of the next free bank. It grows with every loadScript until reset.
     */
    private static byte bankIndex;
    private static short lastArg;
    private static byte scriptBank;
    /**
     * A signed byte, so only the first 127 bytes of a bank can be reached.
     */
    private static byte scriptPos;
    private static short opcode;
    private static boolean running;

    /**
     * Scratch values for readWord, kept public.
     */
    public static short tempHigh, tempLow;

    public static final void reset() {
        scriptData = null;
        System.gc();
        scriptData = new byte[255][];
        bankIndex = 0;
    }

    /**
     * The file starts with one count byte, then each sub-script as a length byte followed by that
     * many bytes. Example: with bankIndex 10 and a file of three sub-scripts, banks 10 to 12 are
     * filled, bankIndex becomes 13 and the method returns 10. That return value is the base a
     * sprite's typeId can be added to.
     */
    public static final byte loadScript(String fileName) {
        //Loads a script into bank scriptData[bankIndex], increases bankIndex by the number of sub-scripts in the file
        byte subscripts = 0;
        
        try {
            InputStream data = MhenMidlet.instance.getResource(fileName);
            subscripts = (byte) data.read();
            for (int i=0; i<subscripts; i++) {
                byte len = (byte) data.read();
                scriptData[bankIndex + i] = new byte[len];
                for (int j=0; j<len; j++) {
                    scriptData[bankIndex + i][j] = (byte) data.read();
                }
            }
            bankIndex += subscripts;
            data.close();
        } catch (Exception e) {}
        
        return (byte) (bankIndex - subscripts);
    }

    // Runs the sprite's script until a frame is set or execution yields
    public static final void runScript(Sprite spr) {
        if (scriptBank == -1) {
            return;
        }

        running = true;
        spr.active = true;
        // The absolute bank is nextAction plus typeId. For example, typeId 10 and nextAction 2 run
        // bank 12.
        scriptBank = (byte) (spr.nextAction + spr.typeId);
        scriptPos = spr.actionParamA;

        do {
            opcode = scriptData[scriptBank][scriptPos++];
            // Bytes are signed, so opcode 200 is stored as -56. Masking restores 200.
            opcode &= 255; //get bit range

            if ((opcode & 128) == 0) { //if (opcode < 128)
                // Opcodes 0 to 127 select a frame and end this run. The sprite then resumes at the
                // next byte on its next call.
                spr.setFrame(opcode & 127);
                running = false;
            } else if (opcode >= 128 && opcode <= 159) {
                spr.actionState = (byte) (opcode & 31);
                //32 actionState
            } else if (opcode >= 160 && opcode <= 175) {
                spr.subState = (byte) (opcode & 15);
            } else if (opcode >= 176 && opcode <= 191) {
                spr.counter = (byte) (opcode & 15);
            } else {
                switch (opcode) {
                    case 192:
                        // Bit 0 of flags is toggled. Opcode 229 toggles the same bit when it
                        // reverses horizontal speed.
                        spr.flags ^= 1;
                        break;
                    case 193:
                        // readWord consumes two bytes, so scriptPos moves past the argument.
                        spr.setTargetX(readWord());
                        break;
                    case 194:
                        spr.targetVelocityY = readWord();
                        break;
                    case 195:
                        spr.setVelocityX(readWord());
                        break;
                    case 196:
                        spr.velocityY = readWord();
                        break;
                    case 197:
                        // A relative jump: the offset byte is added to the position of that offset
                        // byte itself. An offset of 5 stored at position 10 moves execution to 15.
                        scriptPos += scriptData[scriptBank][scriptPos];
                        break;
                    case 198:
                        // Loads the counter that opcode 199 counts down.
                        spr.actionParamB = scriptData[scriptBank][scriptPos++];
                        break;
                    case 199:
                        // A counted loop: at zero the offset byte is skipped and execution falls
                        // through. Otherwise the counter drops by one and the jump is taken, so a
                        // count of 3 repeats the body three more times.
                        if (spr.actionParamB == 0) {
                            scriptPos++;
                            break;
                        }
                        spr.actionParamB--;
                        scriptPos += scriptData[scriptBank][scriptPos];
                        break;
                    case 200:
                        // Jumps to the start of another bank. The bank number is relative to
                        // typeId.
                        scriptBank = (byte) (scriptData[scriptBank][scriptPos] + spr.typeId);
                        scriptPos = 0;
                        break;
                    case 201:
                        // The position follows the bank number in the current script.
                        final byte bank = (byte) (scriptData[scriptBank][scriptPos++] + spr.typeId);
                        scriptPos = scriptData[scriptBank][scriptPos];
                        scriptBank = bank;
                        break;
                    case 202:
                        // Waits while flags bit 3 is set by stepping back onto this opcode and
                        // yielding, so the next run tests it again.
                        if ((spr.flags & 8) != 0) {
                            scriptPos--;
                            running = false;
                        }
                        break;
                    case 203:
                        // The opposite wait: the script holds here until bit 3 is set.
                        if ((spr.flags & 8) == 0) {
                            scriptPos--;
                            running = false;
                            spr.flags = (byte) (spr.flags & -9);
                        }
                        break;
                    case 204:
                        spr.flags = (byte) (spr.flags & -9);
                        break;
                    case 205:
                        spr.flags = (byte) (spr.flags | 8);
                        break;
                    case 206: //No-op?
                        break;
                    case 207:
                        running = false;
                        break;
                    case 208:
                    case 209:
                    case 210:
                    case 211:
                    case 212:
                    case 213:
                    default:
                        break;
                    case 214:
                        // Call a sub-script, saving the return bank, position and counter
                        spr.returnBank = (byte) (scriptBank - spr.typeId);
                        scriptBank = (byte) (scriptData[scriptBank][scriptPos++] + spr.typeId);
                        spr.returnPos = scriptPos;
                        scriptPos = 0;
                        spr.returnLoop = spr.actionParamB;
                        break;
                    case 215:
                        // Return from a sub-script
                        scriptBank = (byte) (spr.returnBank + spr.typeId);
                        scriptPos = spr.returnPos;
                        spr.actionParamB = spr.returnLoop;
                        break;
                    case 216:
                        // Takes the relative jump only when bit 3 is set. Otherwise the offset
                        // byte is skipped.
                        if ((spr.flags & 8) == 0) {
                            scriptPos++;
                            break;
                        }
                        scriptPos += scriptData[scriptBank][scriptPos];
                        break;
                    case 217:
                        // Takes the relative jump only when bit 3 is clear.
                        if ((spr.flags & 8) != 0) {
                            scriptPos++;
                            break;
                        }
                        scriptPos += scriptData[scriptBank][scriptPos];
                        break;
                    case 218:
                        lastArg =  readWord();
                        GameState.player.changeHealth(lastArg);
                        
                        // Only a negative change plays sound 4, the hit sound in GameState.
                        if (lastArg < 0) { 
                            GameState.queueSound(4);
                        }
                        
                        break;
                    case 219:
                        spr.savedSubState = spr.subState;
                        break;
                    case 220:
                        spr.subState = spr.savedSubState;
                        break;
                    case 221:
                        // Freezes the sprite: all four motion values are saved and then zeroed,
                        // and opcode 222 restores them.
                        spr.savedTargetX = spr.targetVelocityX;
                        spr.savedTargetY = spr.targetVelocityY;
                        spr.savedVelocityX = spr.velocityX;
                        spr.savedVelocityY = spr.velocityY;
                        spr.targetVelocityX = 0;
                        spr.targetVelocityY = 0;
                        spr.velocityX = 0;
                        spr.velocityY = 0;
                        break;
                    case 222:
                        spr.targetVelocityX = spr.savedTargetX;
                        spr.targetVelocityY = spr.savedTargetY;
                        spr.velocityX = spr.savedVelocityX;
                        spr.velocityY = spr.savedVelocityY;
                        break;
                    case 223:
                        spr.actionState = scriptData[scriptBank][scriptPos++];
                        break;
                    case 224:
                        spr.alive = false;
                        // Stops the sprite for good: it is marked dead, subState 99 is set and the
                        // run ends.
                        spr.subState = 99;
                        running = false;
                        break;
                    case 225:
                        spr.invulnerableTimer = 255;
                        break;
                    case 226:
                        spr.hitboxOffsetY = scriptData[scriptBank][scriptPos++];
                        break;
                    case 227:
                        spr.visible = false;
                        break;
                    case 228:
                        spr.hitboxOffsetX = scriptData[scriptBank][scriptPos++];
                        break;
                    case 229:
                        spr.velocityX = -spr.velocityX;
                        spr.targetVelocityX = -spr.targetVelocityX;
                        spr.flags ^= 1;
                        break;
                    case 230:
						// Java evaluates the left operand first, so the mask is read and scriptPos
						// moves onto the value byte before the compare. With mask 3 and value 0,
						// execution passes once every fourth frame. On a mismatch, stepping back 2
						// returns to this opcode, so the test repeats on the next run.
						if ((GameScreen.frame & scriptData[scriptBank][scriptPos++]) == scriptData[scriptBank][scriptPos]) {
							scriptPos++;
						} else {
							scriptPos -= 2;
							running = false;
						}
							break;
					case 231:
						spr.boundsRight = scriptData[scriptBank][scriptPos++];
						break;
                }
            }
        } while (running);

        // Saves the place relative to typeId, so the next runScript call resumes right after the
        // opcode that stopped this one.
        spr.nextAction = (byte) (scriptBank - spr.typeId);
        spr.actionParamA = scriptPos;
    }

    private static short readWord() {
        tempHigh = scriptData[scriptBank][scriptPos++];
        tempLow = scriptData[scriptBank][scriptPos++];
        // Big-endian and signed: the bytes 0x01 and 0x2C give 300, and a high byte of 0x80 or
        // above gives a negative value.
        return (short) ((tempHigh & 255) << 8 | tempLow & 255);
    }

    /**
     * Takes effect on the next runScript: execution starts at position 0 of scriptId. The old
     * bank, position and loop counter are saved so that opcode 215 returns to them.
     */
    public static final void startScript(Sprite spr, byte scriptId) {
        spr.returnBank = spr.nextAction;
        spr.nextAction = scriptId;
        spr.returnPos = spr.actionParamA;
        spr.actionParamA = 0;
        spr.returnLoop = spr.actionParamB;
    }
}
