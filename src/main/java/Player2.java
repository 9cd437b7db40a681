/**
 * Runs one player-controlled sprite each frame. update clamps the position inside the map's
 * horizontal edges and runs the sprite's script. It then folds GameScreen's key and action codes
 * into one reduced set, remapping the alternate keys and mirroring directions when flag bit 1 is
 * set, and steps a state machine held in actionState (0 to 10). startJump, startFall, settle and
 * fallUnlessGrounded move the sprite between ground states, the rising state 4 and the falling
 * state 5, while canAttack, tryAttack and attack spend arrows behind a six-frame cooldown. Health
 * is kept in the static health2 and displayHealth. When health drops below zero, or the sprite
 * falls far below the map, it enters state 10, which respawns at spawnX2/spawnY2 while lives
 * remain.
 */
public final class Player2 extends Sprite
{

	private int gameAction;
	private int keyCode;
	/**
	 * Forward speed carried through a jump; startJump sets it to at least minSlideVelocity, and
	 * each mid-air repeat in state 4 cuts it by a quarter.
	 */
	public int slideVelocity;
	private boolean ducking;
	/**
	 * Respawn position in fixed-point units: state 10 copies these into fixedX/fixedY and derives
	 * pixels with >> 4.
	 */
	public static int spawnX2;
	public static int spawnY2;
	/**
	 * pixelY at the moment startFall ran; state 5 subtracts it from the landing pixelY to get the
	 * drop height.
	 */
	private int jumpStartY;
	/**
	 * Frames left before another shot; attack sets it to 6 and update counts it down once per
	 * call.
	 */
	private byte attackCooldown;
	/**
	 * Real health, kept within 0..255 by changeHealth; static, so every instance shares it.
	 */
	public static int health2;
	public static int displayHealth;
	public boolean invincible;
	public boolean hitFlag;
	public boolean canFire;
	/**
	 * Static, so once a constructor applies the alternate layout it stays in force for every later
	 * instance.
	 */
	private static int keyUpRight = 0x33;
	private static int keyUpLeft = 0x31;
	private static int keyUpA = 0x32;
	private static int keyUpB = 0x32;
	private static int keyDownA = 0x38;
	private static int keyDownB = 0x38;
	private static int keyRightA = 0x36;
	private static int keyRightB = 0x36;
	private static int keyLeftA = 0x34;
	private static int keyLeftB = 0x34;
	private static int keyFire = 0x35;
	private static int keyFireB = 0x14;
	private short minSlideVelocity;

	public Player2(byte spriteType)
	{
		super(spriteType);
		minSlideVelocity = 0x54;
		ducking = false;
		health2 = 255;
		displayHealth = 255;
		attackCooldown = 0;
		invincible = false;
		hitFlag = false;
		// Read once here, so a later change to flag 0xbc has no effect on an existing instance.
		canFire = GameState.isFlagSet(0xbc);
		// Alternative key layout
		if (MhenMidlet.unused)
		{
			keyUpRight = 0x39;
			keyUpLeft = 0x32;
			keyUpA = 0x31;
			keyUpB = 0x30;
			keyDownA = 0x35;
			keyDownB = 0x36;
			keyRightA = 0x37;
			keyRightB = 0x38;
			keyLeftA = 0x33;
			keyLeftB = 0x34;
			keyFire = 0x2a;
			keyFireB = 0x23;
		}
	}

	public final void update(GameScreen screen)
	{
		// fixedX is pixelX times 16, so 0x180 (384) is the 24 px left margin; both are set so they
		// stay in step.
		if (fixedX < 0x180)
		{
			fixedX = 0x180;
			pixelX = 24;
		}
		if (pixelX > GameState.world.mapWidth - 24)
		{
			pixelX = GameState.world.mapWidth - 24;
			// Rebuild fixedX from the clamped pixel value so the next frame does not move it back.
			fixedX = pixelX << 4;
		}
		// Fell below the bottom of the map
		if (pixelY > GameState.world.mapHeight + 50)
		{
			velocityX = 0;
			targetVelocityX = 0;
			// The actionState check lets this fire only once, instead of restarting the death
			// action on every frame below the map.
			if (pixelY > GameState.world.mapHeight + 250 && actionState != 10)
			{
				velocityY = 0;
				actionState = 10;
				setAction((byte)14);
				if (GameState.lives != 0)
				{
					GameState.queueSound(4);
				}
			}
		}
		ScriptRunner.runScript(this);
		// An amount of 0 applies no damage; it only eases displayHealth toward health2.
		changeHealth(0);
		if (attackCooldown > 0)
		{
			attackCooldown--;
		}
		if (GameScreen.lastKeyCode == keyDownA && MhenMidlet.unused)
		{
			GameScreen.actionCode = 666;
		}
		// These codes all collapse to keyFire with actionCode 666, so later checks only need to
		// test keyFire.
		if (GameScreen.lastKeyCode == 0x2a || GameScreen.actionCode == 0x2a || GameScreen.lastKeyCode == keyFire || GameScreen.lastKeyCode == keyFireB)
		{
			GameScreen.actionCode = 666;
			GameScreen.lastKeyCode = keyFire;
		}
		// Work on copies from here on; the remaps below change only these fields, not
		// GameScreen's.
		keyCode = GameScreen.lastKeyCode;
		gameAction = GameScreen.actionCode;
		if (keyCode == keyUpB)
		{
			gameAction = 1;
			keyCode = keyUpA;
		}
		else if (keyCode == keyRightB)
		{
			keyCode = keyRightA;
		}
		else if (keyCode == keyLeftB)
		{
			keyCode = keyLeftA;
		}
		else if (keyCode == keyDownB)
		{
			keyCode = keyDownA;
		}
		// Mirror the directional input when facing the other way
		if ((flags & 1) == 1 && keyCode != keyFire)
		{
			if (keyCode == keyUpLeft)
			{
				keyCode = keyUpRight;
				gameAction = 666;
			}
			else if (keyCode == keyUpRight)
			{
				keyCode = keyUpLeft;
			}
			else if (keyCode == keyRightA)
			{
				keyCode = keyLeftA;
				gameAction = 2;
			}
			else if (keyCode == keyLeftA)
			{
				keyCode = keyRightA;
				gameAction = 5;
			}
			else if (gameAction == 5)
			{
				gameAction = 2;
				keyCode = keyLeftA;
			}
			else if (gameAction == 2)
			{
				gameAction = 5;
				keyCode = keyRightA;
			}
		}
		// Banner is checked after transition, so when both are set keyState ends at 0.
		if (GameScreen.transitioning)
		{
			gameAction = 0;
			keyCode = 0;
			GameScreen.keyState = 1;
		}
		if (GameScreen.bannerShown)
		{
			gameAction = 0;
			keyCode = 0;
			GameScreen.keyState = 0;
		}
		switch (actionState)
		{
		case 0:
			ducking = false;
			// Snaps onto the ground or starts a fall before any input is read.
			settle();
			if (GameScreen.keyState == 1 || GameScreen.keyState == 2)
			{
				if (gameAction == 5 || keyCode == keyRightA)
				{
					actionState = 2;
					setAction((byte)2);
				}
				else if (gameAction == 2 || keyCode == keyLeftA || keyCode == keyUpLeft)
				{
					setAction((byte)1);
					actionState = 1;
				}
				else if (gameAction == 1 || keyCode == keyUpA)
				{
					startJump();
				}
				else if (keyCode == keyUpRight)
				{
					// Jump with a forward target speed of minSlideVelocity (84).
					startJump();
					setTargetX(minSlideVelocity);
				}
				else if (gameAction == 6 || keyCode == keyDownA)
				{
					actionState = 7;
					setAction((byte)8);
				}
				else if (canAttack())
				{
					actionState = 8;
					setAction((byte)10);
				}
			}
			else if (velocityX == 0 && nextAction != 0)
			{
				setAction((byte)0);
			}
			fallUnlessGrounded();
			break;

		case 1:
			break;

		case 2:
			ducking = false;
			settle();
			// Shots leave 20 px above pixelY.
			tryAttack(-20);
			// Holding input resets unusedCounter. Three frames with keyState 0 return to
			// state 0, while releasing for one or two frames and then giving the forward input again
			// enters state 3.
			if (GameScreen.keyState == 0 || !(gameAction == 5 || keyCode == keyRightA))
			{
				if (++GameScreen.unusedCounter >= 3)
				{
					GameScreen.unusedCounter = 0;
					actionState = 0;
					setTargetX(0);
					setAction((byte)0);
				}
			}
			if (GameScreen.keyState != 0)
			{
				if (GameScreen.unusedCounter != 0 && (gameAction == 5 || keyCode == keyRightA) && (flags & 0x40) == 0)
				{
					GameScreen.unusedCounter = 0;
					actionState = 3;
					setAction((byte)3);
					return;
				}
				else
				{
					GameScreen.unusedCounter = 0;
					if (keyCode == keyUpRight || gameAction == 1)
					{
						startJump();
					}
					else if (gameAction == 2 || keyCode == keyLeftA)
					{
						actionState = 0;
						setAction((byte)0);
						// Turning back halves the speed, e.g. 100 becomes 50.
						velocityX >>= 1;
					}
				}
			}
			fallUnlessGrounded();
			// groundLimit nonzero adds a ground effect on every fourth frame (frame & 3 == 0).
			if (groundLimit != 0 && (GameScreen.frame & 3) == 0)
			{
				GameState.world.addGroundEffect(pixelX, groundLimit);
			}
			break;

		case 3:
			ducking = true;
			settle();
			tryAttack(-20);
			// Flag bit 0x40 forces state 3 back to state 2, and the same bit blocks the entry from state 2.
			if ((flags & 0x40) != 0)
			{
				GameScreen.unusedCounter = 0;
				actionState = 2;
				setAction((byte)2);
			}
			// Stopping from state 3 uses action 7 rather than the plain idle action.
			if (GameScreen.keyState == 0)
			{
				if (++GameScreen.unusedCounter >= 3)
				{
					GameScreen.unusedCounter = 0;
					actionState = 0;
					setAction((byte)7);
				}
			}
			else
			{
				GameScreen.unusedCounter = 0;
				if (keyCode == keyUpRight || gameAction == 1)
				{
					startJump();
				}
				else if (gameAction == 2 || keyCode == keyUpLeft || keyCode == keyLeftA)
				{
					// Turn around: flip the facing bit, halve speed and reverse the target.
					flags ^= 1;
					velocityX >>= 1;
					targetVelocityX = -targetVelocityX;
				}
			}
			fallUnlessGrounded();
			break;

		case 4:
			// Bit 8 is cleared on every frame of state 4 and set again only further down.
			flags &= 0xfffffff7;
			// Landed (subState 1 with ground flag 2): back to state 0, keeping or reducing speed
			// by the input.
			if (subState == 1 && (flags & 2) == 2)
			{
				actionState = 0;
				setAction((byte)0);
				// While invincible, speed is kept only when forward is held with keyState 1.
				if (invincible && (!(gameAction == 5 || keyCode == keyRightA) || GameScreen.keyState != 1))
				{
					velocityX = 0;
					targetVelocityX = 0;
				}
				else if (GameScreen.keyState == 0)
				{
					targetVelocityX >>= 1;
					velocityX >>= 1;
				}
				break;
			}
			else if (GameScreen.keyState == 1 || GameScreen.keyState == 2)
			{
				// Mid-air repeat: needs canFire, counter 1, at least one earlier frame without
				// input (unusedCounter > 0) and hitFlag clear. hitFlag then blocks another repeat
				// until velocityY turns positive below.
				if (canFire && counter == 1 && GameScreen.unusedCounter > 0 && !hitFlag && (gameAction == 1 || keyCode == keyUpA || keyCode == keyUpRight || keyCode == keyUpLeft))
				{
					if (keyCode == keyUpLeft)
					{
						flags ^= 1;
						targetVelocityX = -targetVelocityX;
						velocityX = -(velocityX >> 2);
					}
					GameState.setFlag(0x9c);
					hitFlag = true;
					actionState = 4;
					setAction((byte)4);
					setTargetX(0);
					// A quarter of the speed is lost: 100 becomes 75.
					slideVelocity -= slideVelocity >> 2;
					return;
				}
				else
				{
					GameScreen.unusedCounter = 0;
					if (gameAction == 5 || keyCode == keyRightA || keyCode == keyUpRight)
					{
						setTargetX(slideVelocity);
						// Only raises speed toward slideVelocity, never lowers it.
						if (Math.abs(velocityX) < Math.abs(slideVelocity))
						{
							setVelocityX(slideVelocity);
						}
					}
					if (gameAction == 2 || keyCode == keyUpLeft || keyCode == keyLeftA)
					{
						flags ^= 1;
						targetVelocityX = -targetVelocityX;
						// Reversing keeps a quarter of the speed with the opposite sign: 100
						// becomes -25.
						velocityX = -(velocityX >> 2);
					}
					// Holding up adds 6 more upward speed per frame and marks the jump with flag
					// 8; forward alone adds 4.
					if (gameAction == 1 || keyCode == keyUpRight || keyCode == keyUpA)
					{
						velocityY -= 6;
						flags |= 8;
					}
					else if (gameAction == 5 || keyCode == keyRightA)
					{
						velocityY -= 4;
					}
					else
					{
						flags &= 0xfffffff7;
					}
					if (GameScreen.transitioning && GameScreen.state != -3)
					{
						flags |= 8;
						velocityY = -80;
					}
					tryAttack(-20);
				}
			}
			else
			{
				flags &= 0xfffffff7;
				// More than three frames without input drop the target speed to 0.
				if (++GameScreen.unusedCounter > 3)
				{
					setTargetX(0);
				}
			}
			// Falling starts once velocityY turns positive; actionParamA 4 is set only when up was
			// not held on this frame.
			if (velocityY > 0)
			{
				startFall();
				hitFlag = false;
				if ((flags & 8) == 0)
				{
					actionParamA = 4;
				}
			}
			break;

		case 5:
			// Landing is checked only once the sprite has stopped rising.
			if (velocityY < 0)
			{
				break;
			}
			if (gameAction == 5 || keyCode == keyUpRight)
			{
				setTargetX(slideVelocity);
			}
			if (gameAction == 2 || keyCode == keyLeftA || keyCode == keyUpLeft)
			{
				flags ^= 1;
				targetVelocityX = -targetVelocityX;
				velocityX = -(velocityX >> 2);
			}
			tryAttack(-20);
			// Landing: the fall height decides the outcome
			if (subState != 1 && (stateTimer < 8 || (flags & 2) == 2))
			{
				// subState 1 makes the landing outcome run once.
				subState = 1;
				// The drop is measured from jumpStartY, which startFall recorded. Above 192 px the
				// landing costs 40 health when groundLimit is 0, and otherwise stops all
				// horizontal motion.
				if (pixelY - jumpStartY > 192)
				{
					if (groundLimit == 0)
					{
						actionState = 9;
						setAction((byte)12);
						changeHealth(-40);
					}
					else
					{
						// actionState++ moves from 5 to 6.
						actionState++;
						setAction((byte)6);
						setTargetX(0);
						velocityX = 0;
					}
				}
				else if (pixelY - jumpStartY > 312)
				{
					changeHealth(-255);
				}
				else
				{
					actionState++;
					setAction((byte)6);
				}
			}
			break;

		case 6:
			// Forward held with speed left resumes running, in the ducking form if state 3
			// preceded.
			if (velocityX != 0 && (gameAction == 5 || keyCode == keyRightA) && GameScreen.keyState == 1)
			{
				if (ducking)
				{
					actionState = 3;
					setAction((byte)3);
				}
				else
				{
					actionState = 2;
					setAction((byte)2);
				}
			}
			else
			{
				if (invincible)
				{
					velocityX = 0;
					targetVelocityX = 0;
				}
				else if (GameScreen.keyState == 0)
				{
					// Releasing input keeps a quarter of the speed: 100 becomes 25.
					targetVelocityX >>= 2;
					velocityX >>= 2;
				}
				if (subState == 2)
				{
					if ((gameAction == 6 || keyCode == keyDownA) && (GameScreen.keyState == 1 || GameScreen.keyState == 2))
					{
						actionState = 7;
						setAction((byte)8);
					}
					else if ((gameAction == 5 || keyCode == keyRightA) && GameScreen.keyState != 0)
					{
					}
					else
					{
						targetVelocityX >>= 1;
						velocityX >>= 1;
						subState = 0;
					}
				}
			}
			break;

		case 7:
			if (subState == 1 || subState == 2)
			{
				// Holding down keeps the counter at 0; after release, shots leave 10 px above
				// pixelY and action 9 follows once the counter passes 3.
				if (gameAction == 6 || keyCode == keyDownA)
				{
					GameScreen.unusedCounter = 0;
				}
				else
				{
					tryAttack(-10);
					if (++GameScreen.unusedCounter > 3)
					{
						setAction((byte)9);
					}
				}
				if (subState == 2)
				{
					Character.effectTimer = 80;
				}
			}
			fallUnlessGrounded();
			break;

		case 8:
			// subState is advanced after the shot so it is fired only once per attack action.
			if (subState == 1)
			{
				attack(-20);
				subState++;
			}
			break;

		case 9:
			break;

		case 10:
			if (subState == 0)
			{
				// Flag 4 is held during subState 0 and cleared once the death action moves on.
				flags |= 4;
			}
			else
			{
				flags &= 0xfffffffb;
				// Health is refilled before the lives check, on both paths.
				health2 = 255;
				// Respawn while lives remain, otherwise game over
				if (GameState.lives > 0)
				{
					--GameState.lives;
					fixedX = spawnX2;
					fixedY = spawnY2;
					velocityY = 0;
					targetVelocityY = 1024;
					pixelX = fixedX >> 4;
					pixelY = fixedY >> 4;
					// Clears facing bit 1, so the sprite respawns facing the unmirrored way.
					flags &= 0xfffffffe;
					// 30 frames during which changeHealth ignores nonzero amounts.
					invulnerableTimer = 30;
					GameScreen.rendered = false;
					GameScreen.refreshRequested = true;
					GameState.world.follow(this, true);
					GameScreen.showCounters((byte)50);
					setAction((byte)0);
					actionState = 0;
				}
				else
				{
					// -1 marks the countdown as unset; it starts at 60 only once.
					if (GameScreen.countdown == -1)
					{
						GameScreen.countdown = 60;
					}
					// The paused flag makes the sound and label start once.
					if (!GameScreen.paused)
					{
						GameState.queueSound(7);
						GameScreen.initBouncingLabel(31);
						GameScreen.paused = true;
					}
				}
			}
			break;
		}
	}

	/**
	 * Records the height the fall starts from, then enters state 5.
	 */
	public final void startFall()
	{
		jumpStartY = pixelY;
		actionState = 5;
		setAction((byte)5);
	}

	/**
	 * Ignored while invulnerable; otherwise falls with speed -100 both ways and no horizontal
	 * target.
	 */
	public final void knockBack()
	{
		if (invulnerableTimer == 0)
		{
			startFall();
			setVelocityX(-100);
			setTargetX(0);
			velocityY = -100;
		}
	}

	/**
	 * Falls only when off the ground, at least two state frames in, and already moving down.
	 */
	private void fallUnlessGrounded()
	{
		if ((flags & 2) == 0 && stateTimer > 1 && velocityY > 0)
		{
			startFall();
		}
	}

	/**
	 * Requires a cooldown of 0, an attack input, held keyState, actionCode not -7, and at least
	 * one arrow. The non-short-circuit & gives the same result as && because neither side has side
	 * effects.
	 */
	private boolean canAttack()
	{
		if (attackCooldown > 0)
		{
			return false;
		}
		// Action code 53 counts as a fire input too.
		if (keyCode == keyFire || keyCode == keyFireB || gameAction == 53)
		{
			if ((GameScreen.keyState == 1 || GameScreen.keyState == 2) & GameScreen.actionCode != -7 && GameState.arrows > 0)
			{
				return true;
			}
		}
		return false;
	}

	private void tryAttack(int amount)
	{
		if (canAttack())
		{
			attack(amount);
		}
	}

	/**
	 * Shot starts at pixelX facing unmirrored, or 16 px left of it when mirrored, and carries the
	 * facing bit with 4 and 0x20; amount is the vertical offset.
	 */
	private void attack(int amount)
	{
		GameState.world.spawnProjectile((byte)0, (byte)0, (byte)(flags & 1 | 4 | 0x20), (flags & 1) == 0 ? pixelX : pixelX - 16, pixelY + amount, (byte)6, (byte)6, (byte)-5, (byte)5, (byte)-6, (byte)3, (byte)0, (byte)0);
		attackCooldown = 6;
		--GameState.arrows;
		GameScreen.spritePos[9] = 0x3c;
		GameScreen.spritePos[11] = 6;
		GameState.queueSound(2);
	}

	/**
	 * slideVelocity is the larger of velocityX and 84: 40 gives 84, 120 gives 120, and any
	 * negative speed gives 84. Clearing flag 2 marks the sprite as off the ground.
	 */
	public final void startJump()
	{
		actionState = 4;
		setAction((byte)4);
		slideVelocity = velocityX < minSlideVelocity ? minSlideVelocity : velocityX;
		flags &= 0xfffffffd;
	}

	/**
	 * When off the ground, a small gap (landingTimer < 5, stateTimer < 4) is closed by moving down
	 * stateTimer pixels, e.g. 3 px, and setting ground flag 2; otherwise a fall starts.
	 */
	private void settle()
	{
		if ((flags & 2) == 0)
		{
			if (landingTimer < 5 && stateTimer < 4)
			{
				pixelY += stateTimer;
				fixedY = pixelY << 4;
				velocityY = 0;
				stateTimer = 0;
				flags |= 2;
			}
			else
			{
				startFall();
			}
		}
	}

	/**
	 * While paused nothing changes. Nonzero amounts are ignored in state 10 or while invulnerable,
	 * healing included. Example: health 30 with -40 gives -10, which is clamped to 0 and kills;
	 * health 40 with -40 gives 0, which only starts 30 frames of invulnerability.
	 */
	public final void changeHealth(int amount)
	{
		if (!GameScreen.paused)
		{
			if (amount != 0)
			{
				if (actionState == 10)
				{
					return;
				}
				if (invulnerableTimer != 0)
				{
					return;
				}
				health2 += amount;
				if (health2 < 0)
				{
					health2 = 0;
					actionState = 10;
					setAction((byte)13);
					if (GameState.lives != 0)
					{
						GameState.queueSound(4);
					}
				}
				else if (amount < 0)
				{
					invulnerableTimer = 30;
				}
				if (health2 > 255)
				{
					health2 = 255;
				}
				GameScreen.spritePos[12] = 60;
				GameScreen.spritePos[14] = 184;
			}
			else if (health2 != displayHealth && GameScreen.spritePos[13] <= 187)
			{
				// Let the displayed health approach the real value
				displayHealth += health2 - displayHealth >> 3;
			}
		}
	}

}
