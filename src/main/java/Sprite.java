/*
 * Holds one on-screen object: position both as fixed point (×16) and in pixels, velocities,
 * collision box, frame and flags. init places the sprite on a 24-pixel tile and calls move. move
 * eases velocities toward their targets, advances position, collides with the world, works out the
 * camera-relative screen position and removes far-off sprites. draw counts down the flash timer,
 * clips the frame to the screen or groundLimit, and draws it from the sprite-set image, flipped
 * when flag bit 1 is set.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/*
 * Defines a single rendered object in the game, its movement and drawing
 */
public class Sprite {

    /* Sprite base data */
    public byte flags;

    /* Movement */
    public int fixedX, fixedY; /* World position times 16 */
    /**
     * Recomputed by move as fixed >> 4; init first sets it to the tile corner, without xo/yo.
     */
    public int pixelX, pixelY; /* World position in pixels */
    public int savedTargetX, savedTargetY, savedVelocityX, savedVelocityY;
    public int velocityX, velocityY, targetVelocityX, targetVelocityY;
    public byte counter, soundId;
    public short stateTimer, invulnerableTimer;
    public byte landingTimer;
    public byte hitboxOffsetX, hitboxOffsetY;
    public byte boundsLeft, boundsTop, boundsRight, boundsBottom;
    /**
     * The tile passed to init; Enemy measures how far it has wandered from it.
     */
    public int tileX, tileY;
    public int screenX, screenY;

    /* Animation data */
    public byte actionState;
    public byte subState;
    public boolean visible;
    public short frameSrcX, frameSrcY;
    public short frameWidth, frameHeight;
    public short health;
    public byte spriteSetIndex, frameIndex, teamId;

    /* Behaviour data */
    public byte nextAction;
    public byte actionParamA, actionParamB;
    public byte typeId;

    /* Fighting related data */
    public byte returnBank, returnPos;
    public byte returnLoop, savedSubState;
    public byte damage;
    public byte attackType;
    public byte knockback;

    /* Movement restrictions */
    public int groundLimit;

    /* State flags */
    public boolean alive;
    public boolean active;

    public Sprite target;

    /**
     * Static scratch shared by all sprites, valid only inside one draw call.
     */
    private static int clipHeight;
    private static int clipY, clipOffset;

    /**
     * setFrame runs while spriteSetIndex is still 0, so GameState.frameData must already hold set
     * 0.
     */
    public Sprite(byte objType) {

        /* Initialise object */
        setFrame(0);
        visible = false;
        flags = 0;

        typeId = objType;
        nextAction = 0;
        actionParamA = 0;
        actionParamB = 0;
        stateTimer = 0;
        alive = false;
    }

    public final void init(byte action, byte action2, byte affectsFlags, int x, int y,
            byte xo, byte yo, byte offsetX, byte offsetY, byte left, byte top, byte right,
            byte bottom, byte frameSet, byte damage, byte attackType, byte knockback,
            byte soundId) {

        /* Activate */
        this.active = false;

        /* Setup attack properties */
        this.soundId = soundId;
        this.attackType = attackType;
        this.knockback = knockback;
        this.damage = damage;

        /* Setup action */
        this.health = 15;
        this.actionState = 0;
        this.subState = 0;
        this.counter = 0;
        this.nextAction = action;
        this.actionParamA = action2;
        this.actionParamB = 0;
        this.stateTimer = 0;
        this.invulnerableTimer = 0;
        this.flags = affectsFlags;
        this.alive = true;
        this.visible = true;

        /* sets pos and face over tile */
        this.fixedX = (24 * x + xo) << 4;
        this.fixedY = (24 * y + yo) << 4;
        this.pixelX = 24 * x;
        this.pixelY = 24 * y;
        this.tileX = x;
        this.tileY = y;
        this.targetVelocityX = 0;
        this.velocityX = 0;
        this.velocityY = 0;

        /* Fall unless flag bit 2 is set */
        if ((this.flags & 4) == 0) {
            // A target of 1024 makes move add 22 per call until velocityY reaches 1024, which is
            // 64 pixels per step.
            this.targetVelocityY = 1024;
        } else {
            this.targetVelocityY = 0;
        }

        /* Collision box */
        this.boundsLeft = left;
        this.boundsTop = top;
        this.boundsRight = right;
        this.boundsBottom = bottom;
        this.hitboxOffsetX = offsetX;
        this.hitboxOffsetY = offsetY;

        this.target = null;
        this.spriteSetIndex = frameSet;
        this.groundLimit = 0;
        // Makes pixel and screen positions valid at once; a sprite placed far from the camera is
        // removed right here.
        move();
    }

    public final void setTargetX(int targetX) {
        // When bit 1 is set, the value is stored negated, so callers give speeds relative to the
        // facing direction.
        if ((flags&1) == 1)
            this.targetVelocityX = -targetX;
        else
            this.targetVelocityX = targetX;
    }

    public final void setVelocityX(int velocityX) {
        if ((flags&1) == 1)
            this.velocityX = -velocityX;
        else
            this.velocityX = velocityX;
    }

    public final void setFrame(int frameIndex) {
        this.frameIndex = (byte) (frameIndex & 0xFF);
        // Four shorts per frame: srcX, srcY, width, height; frame 3 reads entries 12 to 15.
        frameIndex *= 4;
        this.frameSrcX = GameState.frameData[this.spriteSetIndex][frameIndex++];
        this.frameSrcY = GameState.frameData[this.spriteSetIndex][frameIndex++];
        this.frameWidth = GameState.frameData[this.spriteSetIndex][frameIndex++];
        this.frameHeight = GameState.frameData[this.spriteSetIndex][frameIndex];
    }

    /**
     * Only queues nextAction and resets the parameters and subState; actionState is left
     * unchanged.
     */
    public final void setAction(byte action) {
        this.nextAction = action;
        this.actionParamA = 0;
        this.actionParamB = 0;
        this.subState = 0;
    }

    public final void move() {

        /* Decelerate horizontal */
        if (velocityX > targetVelocityX) {
            velocityX -= 8;
            if (this.velocityX < this.targetVelocityX) {
                velocityX = targetVelocityX;
            }
        } else if (velocityX < targetVelocityX) {
            velocityX += 8;
            if (velocityX > targetVelocityX) {
                velocityX = targetVelocityX;
            }
        }

        /* decelerate vertical */
        if (velocityY > targetVelocityY) {
            velocityY -= 22;
            if (velocityY < targetVelocityY) {
                velocityY = targetVelocityY;
            }
        } else if (velocityY < targetVelocityY) {
            velocityY += 22;
            if (velocityY > targetVelocityY) {
                velocityY = targetVelocityY;
            }
        }

        /* Update fixed position */
        this.fixedX += velocityX;
        this.fixedY += velocityY;

        /* Calculate basic pixel position */
        this.pixelX = (fixedX >> 4);
        this.pixelY = (fixedY >> 4);

        /* Collide with the surroundings unless flag bit 2 is set */
        if ((flags&4) == 0) {
            GameState.world.collide(this);
        }

        /* Calculate screen position */

        if ((flags&1) == 1) {
            this.screenX = (((fixedX >> 4) - Character.cameraX) - (this.frameWidth - this.hitboxOffsetX));
        } else {
            this.screenX = (((fixedX >> 4) - Character.cameraX) - this.hitboxOffsetX);
        }
        this.screenY = ((fixedY >> 4) - Character.cameraY) - this.hitboxOffsetY;

        /* Remove sprites far outside the view */
        if (pixelX < Character.cameraX - 144
                || pixelX > Character.cameraX + 360
                || pixelY < Character.cameraY - 144
                || pixelY > Character.cameraY + 384) {
            Character.removeSprite(this);
        }
    }

    /* Per-frame step, which for a plain sprite is its move */
    public void update() {
        move();
    }

    /* Updates and renders the sprite to the graphics context */
    public final void draw(Graphics g) {

        /* Skip invalid sprites */
        if (!active) {
            return;
        }

        /* Update flash timer */
        if (invulnerableTimer != 0) {
            invulnerableTimer--;
        }
        // A timer that reaches 253 jumps to 255, so one started at 254 or above alternates 254,
        // 255 for as long as it is left alone.
        if (invulnerableTimer == 0xFD) {
            invulnerableTimer = 0xFF;
        }

        /* If visible or flashing object, render */
        if (visible && (invulnerableTimer & 1) == 0) {

            /* Perform clipping */
            clipHeight = frameHeight;
            clipOffset = frameSrcY;
            clipY = screenY;

            // Trims the part above the screen. With screenY -10 and height 40, clipHeight becomes
            // 30, clipY 0, and the source offset advances by 10.
            if (clipY < 0) {
                clipHeight -= (0 - screenY);
                clipY = 0;
                clipOffset += (0 - screenY);
            }
            // groundLimit cuts the frame at a world pixel row rather than the screen bottom. A top
            // at 100, height 40 and limit 120 leave 20 rows.
            if (groundLimit != 0) {
                if (pixelY - hitboxOffsetY + clipHeight > groundLimit) {
                    clipHeight -= ((pixelY - hitboxOffsetY + clipHeight) - groundLimit);
                }
            } else if (clipY > 208 - clipHeight) {
                clipHeight = 208 - clipY;
            }

            g.setClip(screenX, clipY, frameWidth, clipHeight);

            try {
                /* Perform horizontal flipping if required */
                if ((flags&1) == 0) {

                    g.setClip(screenX, clipY, frameWidth, clipHeight);

                    // The whole sheet is offset so that only this frame's rectangle falls inside
                    // the clip.
                    g.drawImage(GameState.images[spriteSetIndex],
                            screenX - frameSrcX,
                            clipY - clipOffset,
                            Graphics.LEFT | Graphics.TOP);


                } else {

                    g.setClip(screenX, clipY, frameWidth, clipHeight);
                    // FLIP_HORIZONTAL mirrors the whole sheet, so the frame's x is mirrored too. A
                    // sheet 200 wide with srcX 20 and width 40 gives 140.
                    int frameX = (GameState.images[spriteSetIndex].getWidth()
                            - (frameSrcX + frameWidth));

                    DirectGraphics d = DirectUtils.getDirectGraphics(g);
                    d.drawImage(GameState.images[spriteSetIndex],
                            screenX - frameX,
                            clipY - clipOffset,
                            Graphics.LEFT | Graphics.TOP,
                            DirectGraphics.FLIP_HORIZONTAL);




                }
            } catch (Exception e) {
            }
            // Restores the full-screen clip for whatever is drawn next.
            g.setClip(0, 0, 176, 208);
        }
    }
}
