/**
 * A scripted map object whose update runs its script each frame and then acts on actionState:
 * pickups that raise a counter, flash a HUD slot and remove themselves, signs that open text
 * pages, exits and markers that set GameScreen transition fields, and platforms the player can
 * ride. Most effects need target to be GameState.player, and subState marks a touch as already
 * handled so it acts once; counter picks a variant or counts frames. Platform riding lives in
 * handleTouch, and the three diamond counters in applyUpgrade, which also sets a per-stage flag so
 * a collected item is removed on later visits.
 */
public final class Trigger extends Sprite
{
	public Trigger(byte b)
	{
		super(b);
	}

	@Override
	public final void update()
	{
		ScriptRunner.runScript(this);
		switch(actionState)
		{
		default:
			break;
		// Cases 0, 1 and 2 pass 0, 6 and 3, which both select the counter in applyUpgrade and give
		// the first of the two spritePos slots it sets.
		case 0:
			applyUpgrade(0);
			return;
		case 1:
			applyUpgrade(6);
			return;
		case 2:
			applyUpgrade(3);
			return;
		case 3:
			if(target == GameState.player)
				if(subState == 0)
				{
					GameState.arrows += 5;
					// The count is capped at 99, and a negative result is treated as having
					// wrapped and also set to 99.
					if(GameState.arrows > 99 || GameState.arrows < 0)
						GameState.arrows = 99;
					GameScreen.spritePos[9] = 60;
					GameScreen.spritePos[11] = 6;
					subState++;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 4:
			if(target == GameState.player)
			{
				// The page opens by itself only on the first touch, while flag 156 + counter is
				// unset and no bonus is running; afterwards the hint shows and key -6 reopens it.
				// Page id is counter + 15 (counter 1 gives 16 and icon 45, counter 0 gives 15 and
				// icon 46), and the player is stopped and snapped onto this object.
				if(subState == 0 && !GameState.isFlagSet(156 + counter) && GameState.bonus == 0)
				{
					GameState.setFlag(156 + counter);
					GameScreen.openTextPage((byte)((counter + 15) & 0xff), 20);
					GameScreen.gameOver = true;
					GameScreen.iconCode = (byte)(counter != 0 ? 45 : 46);
					subState = 1;
					boundsRight = -10;
					GameState.player.actionState = 0;
					GameState.player.setTargetX(0);
					GameState.player.setVelocityX(0);
					GameState.player.setAction((byte)0);
					GameState.player.fixedX = fixedX;
					GameState.player.fixedY = fixedY;
				} else
				{
					GameScreen.hintShown = true;
					if(GameScreen.lastKeyCode == -6 && GameScreen.keyState == 1)
					{
						GameScreen.openTextPage((byte)((counter + 15) & 0xff), 20);
						GameScreen.gameOver = true;
						subState = 1;
						GameScreen.iconCode = (byte)(counter != 0 ? 45 : 46);
						GameState.player.actionState = 0;
						GameState.player.setTargetX(0);
						GameState.player.setVelocityX(0);
						GameState.player.setAction((byte)0);
						GameState.player.fixedX = fixedX;
						GameState.player.fixedY = fixedY;
					}
				}
				// Clearing target means the touch has to be detected again next frame.
				target = null;
				return;
			}
			break;
		case 5:
			// Frame 24 shows once all three diamond counters reach 4 (4 + 4 + 4 = 12), otherwise
			// frame 23.
			if(GameState.topCount + GameState.midCount + GameState.bottomCount == 12)
				setFrame(24);
			else
				setFrame(23);
			if(target == GameState.player)
			{
				// Only a player in actionState 5 triggers the exit: a jump, zeroed speeds, flag
				// bit 4 set and transition state 1 with countdown 140.
				if(GameState.player.actionState == 5)
				{
					GameState.player.startJump();
					GameState.player.slideVelocity = 0;
					GameState.player.velocityX = 0;
					GameState.player.targetVelocityX = 0;
					GameState.player.flags |= 4;
					GameScreen.transitioning = true;
					GameScreen.state = 1;
					GameScreen.countdown = 140;
					GameState.queueSound(5);
				}
				target = null;
				return;
			}
			break;
		case 8:
			// With counter 1 this is a ridable platform; otherwise a player touch in subState 1
			// makes the player fall and clears flag bits 2 and 4 (mask 6).
			if(counter == 1)
			{
				handleTouch();
				return;
			}
			if(target == GameState.player && subState == 1)
			{
				GameState.player.startFall();
				GameState.player.invincible = false;
				GameState.player.flags &= ~6;
				subState = 0;
				target = null;
				return;
			}
			break;
		case 9:
			// The projectile is spawned once, 24 pixels above this object.
			if(subState == 0)
			{
				subState = 1;
				GameState.world.spawnProjectile((byte)25, (byte)0, (byte)-124, pixelX, pixelY - 24, (byte)0, (byte)0, (byte)0, (byte)15, (byte)0, (byte)13, (byte)0, (byte)0);
				return;
			}
			break;
		case 10:
			// Case 10 falls through to case 11, so it is also a platform, and it sets flag bit 8
			// once ridden and standing still.
			if(subState == 1 && velocityX == 0)
				flags |= 8;
		case 11:
			handleTouch();
			return;
		case 12:
			if(target == GameState.player)
				if(subState == 0)
				{
					GameState.player.changeHealth(127);
					subState++;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 13:
			if(target == GameState.player)
				if(subState == 0)
				{
					GameState.lives++;
					GameScreen.spritePos[15] = 60;
					GameScreen.spritePos[17] = 184;
					subState++;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 14:
			if(target == GameState.player)
				if(subState == 0)
				{
					GameState.coins++;
					GameScreen.spritePos[18] = 60;
					GameScreen.spritePos[20] = 184;
					subState++;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 15:
			if(subState == 0 && target == GameState.player)
			{
				// The spawn point is stored 24 pixels lower (384 in 1/16-pixel units); another
				// such object whose fixedX matches the stored X marks itself used as well.
				subState++;
				flags |= 8;
				Player2.spawnX2 = fixedX;
				Player2.spawnY2 = fixedY + 384;
				GameState.queueSound(5);
			} else
			if(subState == 0 && Player2.spawnX2 == fixedX)
			{
				subState = 1;
				flags |= 8;
			}
			target = null;
			return;
		case 16:
			// Shown only while coins are exactly 99 and firing is not yet unlocked.
			if(GameState.coins == 99 && !GameState.player.canFire)
			{
				visible = true;
				if(target == GameState.player)
				{
					if(subState == 0)
					{
						GameState.player.canFire = true;
						GameState.setFlag(188);
						alive = false;
						GameState.queueSound(5);
						GameScreen.openTextPage((byte)26, 23);
						GameScreen.gameOver = true;
						GameScreen.iconCode = 46;
						return;
					}
				} else
				if(GameState.player.canFire)
				{
					alive = false;
					return;
				}
			} else
			{
				visible = false;
				return;
			}
			break;
		case 17:
			if(target == GameState.player)
				if(subState == 0)
				{
					GameScreen.transitioning = true;
					GameScreen.state = -3;
					GameScreen.countdown = 2;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 18:
			// Once firing is unlocked the object switches to action 9 and runs its script again so
			// the new action takes effect this frame.
			if(GameState.player.canFire)
			{
				setAction((byte)9);
				ScriptRunner.runScript(this);
				return;
			}
			if(target == GameState.player)
				if(subState == 0)
				{
					// Same transition as case 17: state -3 after a countdown of 2.
					GameScreen.transitioning = true;
					GameScreen.state = -3;
					GameScreen.countdown = 2;
					alive = false;
					GameState.queueSound(5);
					return;
				}
			break;
		case 19:
			// Removed once it falls 6 pixels below the bottom of the view.
			if(pixelY > Character.cameraY + 208 + 6)
			{
				alive = false;
				return;
			}
			break;
		case 20:
			// The first touch points the camera here and shows the banner; while exitRequested is
			// set, counter rises once per frame, showing the warning at 50 and starting the
			// transition with countdown 220 at 100.
			if(target == GameState.player)
				if(subState == 0)
				{
					GameScreen.cameraTarget = this;
					subState = 1;
					GameScreen.bannerShown = true;
					GameScreen.initBouncingLabel(57);
					GameState.queueSound(5);
				}
			if(GameScreen.exitRequested)
			{
				Character.advanceFrame();
				counter++;
				if(counter == 50)
					GameScreen.showWarning = true;
				if(counter == 100)
				{
					GameScreen.transitioning = true;
					GameScreen.countdown = 220;
					return;
				}
			}
			break;
		}
	}

	// Lets the player stand on this object and carries it along with the object's movement.
	private void handleTouch()
	{
		// Landing needs a falling player whose x lies between pixelX + boundsLeft and pixelX +
		// boundsTop and whose y lies from pixelY up to pixelY + boundsBottom; the player is
		// snapped to the top with bits 2 and 4 set.
		if(subState == 0)
			if(GameState.player.velocityY > 0 && GameState.player.pixelX > pixelX + boundsLeft && GameState.player.pixelX < pixelX + boundsTop && GameState.player.pixelY >= pixelY && GameState.player.pixelY < pixelY + boundsBottom)
			{
				GameState.player.flags |= 6;
				GameState.player.pixelY = pixelY;
				GameState.player.fixedY = GameState.player.pixelY << 4;
				GameState.player.velocityY = 0;
				GameState.player.invincible = true;
				subState = 1;
			} else
			{
				target = null;
			}
		// This also runs in the same call right after landing, so carrying starts at once; moving
		// upward or past either edge releases the player.
		if(subState == 1)
			if(GameState.player.velocityY < 0 || GameState.player.pixelX < pixelX + boundsLeft || GameState.player.pixelX > pixelX + boundsTop)
			{
				GameState.player.invincible = false;
				GameState.player.flags &= ~6;
				subState = 0;
				target = null;
			} else
			{
				GameState.player.pixelY = pixelY;
				GameState.player.fixedY = GameState.player.pixelY << 4;
				// Platform velocity is added in 1/16-pixel units, so a velocityX of 32 moves the
				// player 2 pixels.
				GameState.player.fixedX += velocityX;
				GameState.player.fixedY += velocityY;
				GameState.player.pixelX = GameState.player.fixedX >> 4;
				GameState.player.pixelY = GameState.player.fixedY >> 4;
				GameState.player.velocityY = 0;
			}
	}

	private void applyUpgrade(int i)
	{
		// The per-stage flag at damage - 8 marks the item as already collected.
		if(GameState.isStageFlagSet(damage - 8))
			alive = false;
		if(target == GameState.player)
			if(subState == 0)
			{
				switch(i)
				{
				case 0:
					if(GameState.topCount < 4)
					{
						GameState.topCount++;
						GameState.redDiamonds++;
					}
					break;
				case 3:
					if(GameState.bottomCount < 4)
					{
						GameState.bottomCount++;
						GameState.blueDiamonds++;
					}
					break;
				case 6:
					if(GameState.midCount < 4)
					{
						GameState.midCount++;
						GameState.greenDiamonds++;
					}
					break;
				default:
					break;
				}
				// spritePos[i] and spritePos[i + 2] drive the HUD flash, so i = 3 sets slots 3 and
				// 5; with all 12 diamonds all three pairs flash.
				GameScreen.spritePos[i] = 60;
				GameScreen.spritePos[i + 2] = 6;
				subState++;
				alive = false;
				if(GameState.topCount + GameState.midCount + GameState.bottomCount == 12)
				{
					GameScreen.spritePos[3] = GameScreen.spritePos[6] = GameScreen.spritePos[0] = 60;
					GameScreen.spritePos[5] = GameScreen.spritePos[8] = GameScreen.spritePos[2] = 6;
					GameState.queueSound(5);
				} else
				{
					GameState.queueSound(5);
				}
				GameState.setStageFlag(damage - 8);
			}
	}
}
