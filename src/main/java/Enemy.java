/**
 * Runs one AI tick per call. think first runs the enemy's script through ScriptRunner, then
 * branches on actionState to steer targetVelocityX/Y toward the player, keep the facing bit and
 * flag 8 up to date, and resolve contacts. A pending contact is marked by flag 0x10 plus target.
 * triggerAction and triggerActionAt either hurt the player or pass the contact to takeDamage, then
 * clear both marks. takeDamage subtracts 20 only when the target carries flag 0x20; a kill sets
 * subState 99 and may drop an item. scratchX/scratchY are static, so all enemies share them within
 * a call.
 */
final public class Enemy extends Sprite {

	public static int scratchX;
	public static int scratchY;

/******************************************************************************
*名称: Enemy
*描述: 构造函数
*参数: type - 类型
*返回: void
******************************************************************************/	
    public Enemy(byte type) {
		super(type);
    }

/******************************************************************************
*名称: think
*描述: 更新精灵状态和行为AI
*参数: 无
*返回: void
******************************************************************************/	
	public final void think() {
        // The script runs before the AI on every tick; once alive is false, none of the steering
        // or contact handling below runs.
        ScriptRunner.runScript(this);
		if (alive == false)
			return;
		
		switch(actionState) {
		case 0:
			triggerAction((byte)4, (byte)5);
			return;
		case 1:
			if (subState == 0) {
				// Chase speed is one eighth of the fixed-point gap, with its magnitude kept
				// between 48 and 56. A gap of 160 gives 20, raised to 48; a gap of -800 gives
				// -100, capped at -56. A gap of 0 gives +48, so the enemy always keeps moving
				// sideways.
				scratchX = (GameState.player.fixedX - fixedX) >> 3;
				if (scratchX > 56)
					scratchX = 56;
				else if (scratchX < -56)
					scratchX = -56;
				else if (scratchX >= 0 && scratchX < 48)
					scratchX = 48;
				else if (scratchX < 0 && scratchX > -48)
					scratchX = -48;
				targetVelocityX = scratchX;
				
				// Aims at the player's fixedY plus boundsRight, capped at ±40; a gap of 240 gives
				// 30 and is kept.
				scratchX = (GameState.player.fixedY + GameState.player.boundsRight - fixedY) >> 3;
				if (scratchX > 40)
					scratchX = 40;
				else if (scratchX < -40)
					scratchX = -40;
				targetVelocityY = scratchX;
				
				// A pending contact (flag 0x10) with the player turns this enemy around and
				// sends it upward.
				if((flags & 0x10)!=0&&target==GameState.player)
				{
					targetVelocityY=-40;
					targetVelocityX=-targetVelocityX;
					setAction((byte)3);
				}
				// Counts whole tiles between the current pixel position and tileX/tileY. For
				// example, pixelX 480 is tile 20; with tileX 8 that is 12, more than 10, so the
				// enemy is steered back at -40.
				scratchX = (this.pixelX/24)-this.tileX;
				scratchY = (this.pixelY/24)-this.tileY;
				if (scratchX > 10 || scratchY > 10 || scratchX < -10 || scratchY < -10)
				{
					setAction((byte)3);
					actionParamA=3;
					if (scratchY < 0)
						targetVelocityY = 40;
					else
						targetVelocityY = -40;
					
					if (scratchX < 0)
						targetVelocityX = 40;
					else
						targetVelocityX = -40;
				}
			}
			GameState.world.checkTiles(this);

			// teamId 1 to 3 reverses both target velocities and switches to action 3, unless
			// subState is 99 or 1.
			if (subState != 99 && subState != 1
					&& (teamId == 1 || teamId == 2 || teamId == 3))
			{
				targetVelocityY=-targetVelocityY;
				targetVelocityX=-targetVelocityX;
				setAction((byte)3);
				actionParamA=3;
			}
			// Bit 1 follows the sign of velocityX; Sprite.move and draw use it to mirror the
			// screen position and flip the image.
			if(this.velocityX<0)
				flags|=1;
			else
				flags&=~1;
			
			triggerAction((byte)4, (byte)5);
			return;
		case 3:
			// Flag 8 is set when the player is behind the facing direction. This case then
			// falls through into case 2.
			if (subState == 3) {
				scratchX = GameState.player.fixedX - this.fixedX;
				if ((scratchX > 0 && (this.flags & 1) != 0) || (scratchX < 0 && (this.flags & 1) == 0)) {
					this.flags |= 8;
				}
				subState = 0;
			}
			// fall through
		case 2:
			if(subState == 1&&(flags&2)!=0)
				flags&=~8;
			else
				if(subState == 1&&velocityY>-70)
					flags|=8;
				else
					if(subState == 2 && stateTimer<12)
						flags|=8;
			// A contact against the player costs 20 health; a hit that kills this enemy switches
			// it to action 10 and also sets flag 4.
			triggerActionAt(-20, (byte)10, true);
			return;
		case 4:
			triggerAction((byte)14, (byte)15);
			return;
		case 5:
			if (subState == 4) {
				if (fixedY >= GameState.player.fixedY)
					return;
				flags |= 8;
			}
			if (this.subState == 1) {
				scratchX = GameState.player.fixedX - this.fixedX;
				if ((scratchX > 0 && (this.flags & 1) != 0)
						|| (scratchX < 0 && (this.flags & 1) == 0)) 
				{
					this.flags |= 8;
				}
				subState = 0;
			}
			// At frame 8, when moving at exactly ±96, this hits the tile at the enemy's pixel
			// position.
			if (frameIndex == 8 && Math.abs(velocityX) == 96)
				GameState.world.hitTile(pixelX, pixelY);
			
			triggerAction((byte)14, (byte)15);
			return;
		case 6:
		case 8:
			// Phase 5 waits until this enemy is at or below the player's pixelY.
			if (subState == 5 && health >= 0) {
				if (this.pixelY < GameState.player.pixelY)
					return;
				
				this.flags |= 8;
				this.subState = 4;
				return;
			}

			if (this.subState == 4) {
				subState = 0;
				
				scratchX = GameState.player.fixedX - this.fixedX;
				if ((scratchX > 0 && (this.flags & 1) != 0)
						|| (scratchX < 0 && (this.flags & 1) == 0)) {

					this.flags |= 8;
				}

			} else if (subState == 0 && (this.flags & 2) != 0) {
				if ((flags & 0x40) != 0) {
					this.flags &= ~8;
				} else
					setAction((byte)17);
			} else if (subState == 1 && velocityY > -70) {
				this.flags |= 8;
			} else if (subState == 2 && stateTimer < 12) {
				this.flags |= 8;
			}

			// In subState 3 contact resolution is skipped, so flag 0x10 and target stay set until
			// a later tick.
			if (subState != 3) {
				triggerActionAt(-20, (byte)20, false);
			}
			return;
		case 7:
			if (subState == 1)
			{
				// Stepping back to subState 0 makes the drop happen once per entry into subState
				// 1; item 58 lands one tile above the enemy.
				subState--;
				GameState.world.dropItem(58, pixelX/24, (pixelY-24)/24, false);
			}
			return;
		case 9:
			break;
		case 10:
			if (subState == 0) {
				scratchX = (GameState.player.fixedX - fixedX) >> 3;
				if (scratchX > 56)
					scratchX = 56;
				else if (scratchX < -56)
					scratchX = -56;
				else if (scratchX >= 0 && scratchX < 48)
					scratchX = 48;
				else if (scratchX < 0 && scratchX > -48)
					scratchX = -48;
				targetVelocityX = scratchX;
				
				// Here boundsRight is shifted by 4 into fixed-point units, so a value of 10 adds
				// 160, which is 10 pixels.
				scratchX = (GameState.player.fixedY+(GameState.player.boundsRight<<4)-fixedY) >> 3;
				if (scratchX > 40)
					scratchX = 40;
				else if (scratchX < -40)
					scratchX = -40;
				targetVelocityY = scratchX;
				
				scratchX = (this.pixelX/24)-this.tileX;
				scratchY = (this.pixelY/24)-this.tileY;
				
				if (scratchX > 10 || scratchY > 10 || scratchX < -10 || scratchY < -10)
				{
					setAction((byte)30);
					
					if (scratchY < 0)
						targetVelocityY = 20;
					else
						targetVelocityY = -20;
					
					if (scratchX < 0)
						targetVelocityX = 40;
					else
						targetVelocityX = -40;
				}
			}
			else
				if (subState == 1) {
					// subState 1 freezes the enemy by zeroing both the current and the target
					// velocities.
					velocityY = 0;
					velocityX = 0;
					targetVelocityY = 0;
					targetVelocityX = 0;
				}

			// Facing changes only when velocityX is nonzero, so a stopped enemy keeps its last
			// facing.
			if (this.velocityX < 0)
				flags|=1;
			else
				if (this.velocityX > 0)
					flags&=~1;
			break;
		case 11:
			if (GameScreen.refreshRequested) {
				Character.removeSprite(this);
				return;
			}
			if(subState ==1)
			{
				// counter rises once per tick in subState 1. At 30 it starts a 32-step flash,
				// which draw counts down; removal follows at 1.
				counter++;
				if(counter ==30)
				{
					invulnerableTimer = 32;
				}
				
				scratchX = (GameState.player.fixedX - fixedX) >> 3;
				// The ranges are uneven: far right gives 112, far left gives -64. A gap of 1000
				// gives 125 and becomes 112.
				if (scratchX > 48) {
					scratchX = 112;
				} else if (scratchX < -48) {
					scratchX = -64;
				} else if (scratchX >= 0 && scratchX < 48)
					scratchX = 48;
				else if (scratchX < 0 && scratchX > -48)
					scratchX = -48;
	
				// Java's % keeps the sign of nextInt, so this adds -15 to 15; the vertical step
				// below adds -23 to 23.
				targetVelocityX = scratchX + MhenMidlet.random.nextInt()%16;
	
				scratchX = (GameState.player.fixedY + GameState.player.boundsRight - fixedY) >> 3;
				if (scratchX > 40)
					scratchX = 40;
				else if (scratchX < -40)
					scratchX = -40;
	
				targetVelocityY = scratchX + MhenMidlet.random.nextInt()%24;
			}
			// Action -1 makes contacts against this enemy harmless, while a contact with the
			// player still costs 20.
			triggerActionAt(-20, (byte)-1, false);
			
			if (invulnerableTimer == 1) {
				invulnerableTimer = 1;
				Character.removeSprite(this);
				
				return;
	
			}
			return;
		case 12:
            if (GameScreen.bannerShown)
            {
                flags|=8;
            }

			if(subState==1)
			{
                // Each branch advances subState so that the text page opens only once; subState 3
                // also requests exit and sets game flag 189.
                GameScreen.openTextPage((byte)15,20);
				GameScreen.gameOver=true;
				subState=2;
				GameScreen.iconCode=46;
			}
			if(subState==3)
			{
                GameScreen.openTextPage((byte)29,20);
                GameScreen.gameOver=true;
				subState=4;
				GameScreen.iconCode=45;
				GameScreen.exitRequested=true;
                GameState.setFlag(189);
			}
			return;
		default:
			return;
		}

		// Shared tail for cases 9 and 10: a contact against the player costs 20, and a killing hit
		// switches to action 27.
		triggerActionAt(-20, (byte)27, false);
		
		// This runs only when counter is exactly 15.
		if(this.counter==15)
		{
			flags &= ~4;
			if ((flags & 2) != 0) 
				flags |= 8;
		}
	}

	/* Resolves a pending attack contact with the player or against this enemy */
	private final void triggerAction(byte onSuccess, byte onFail) {
		
		// During a transition or pause flag 0x10 stays set, so the contact is resolved on the
		// first tick afterwards.
		if(GameScreen.transitioning||GameScreen.paused)
			return;

		// subState 99 is set by takeDamage on death, so contacts with a dying enemy are discarded.
		if ((flags&0x10) == 0 || subState == 99) {
			flags &= ~0x10;
			target = null;
			return;
		}
		
		// This enemy takes the hit if it already queued onSuccess, the player is in action 10 or
		// invulnerable, or the contact is not with the player. Otherwise the player is knocked
		// back and the onSuccess script starts.
		if (nextAction == onSuccess
				|| GameState.player.actionState == 10
				|| GameState.player.invulnerableTimer != 0
				|| target!=GameState.player) {
		
			takeDamage(onFail);
			
		} else {
			GameState.player.knockBack();
			ScriptRunner.startScript(this, onSuccess);

			GameState.queueSound(4);
		}
			
		
		// Clearing both marks makes each contact resolve only once.
		flags &= ~0x10;
		target = null;
	}

	/**
	 * Same as triggerAction but without the nextAction test. A successful hit changes the player's
	 * health by healthChange. An action of -1 deals no damage. keepAttack sets flag 4
	 * only when the hit kills.
	 */
	private final void triggerActionAt(int healthChange, byte action, boolean keepAttack) {	
		
		if(GameScreen.transitioning||GameScreen.paused)
			return;
		
		if ((flags&0x10) == 0 || subState == 99) {
			flags &= ~0x10;
			target = null;
			return;
		}
		
		if ( GameState.player.actionState == 10
				|| GameState.player.invulnerableTimer != 0
				|| target!=GameState.player) {
		
			if(action== -1 ||takeDamage(action)==false)
				;
			else 
				if(keepAttack)
					flags|=4;
	
		} else {
			GameState.player.knockBack();
			
			GameState.player.changeHealth(healthChange);
			GameState.queueSound(4);
			
		}
		flags &= ~0x10;
		target = null;
		
	}
	
	
	
	private final boolean takeDamage(byte onFail){
		
		// if already marked for death, ignore
		if (health < 0)
			return false;
		// Only targets with flag 0x20 cause damage; any other contact leaves health alone and
		// returns false.
		if((target.flags&0x20)!=0)
		{
			// A sprite fresh from init has health 15, so one hit brings it to -5 and kills it. A
			// surviving hit gives 30 steps of flashing.
			health -= 20;
				invulnerableTimer=30;
		if (health < 0 && subState != 99) {
	
			// Clearing the timer keeps the dying sprite visible, since draw hides odd timer
			// values.
			invulnerableTimer = 0;
			setAction(onFail);
			subState = 99;
			
			GameState.queueSound(4);
			// soundId selects the drop: 0 gives a random item, -1 gives none, and any other value
			// gives that item. The roll 0..99 gives item 59 for 0-84, item 60 for 85-97, and item
			// 61 for 98-99.
			if (soundId == 0) {
				scratchX = Math.abs(MhenMidlet.random.nextInt()%100);
				if (scratchX < 85)
					GameState.world.dropItem(59, pixelX
							/ 24, pixelY
							/ 24, false);
				else if (scratchX < 98)
					GameState.world.dropItem(60, pixelX
							/ 24, pixelY
							/ 24, false);
				else
					GameState.world.dropItem(61, pixelX
							/ 24, pixelY
							/ 24, false);
			} else if (soundId != -1) {
				GameState.world.dropItem(soundId, pixelX
						/ 24, pixelY
						/ 24, false);
			}
			return true;
		} 
		} 
		return false;
	}

}
