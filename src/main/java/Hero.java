/*
 * Player character built on Actor. Each tick turns held keys and key sequences into an input
 * command, then runs the handler for the current action id attr[3], and the handlers move between
 * actions through changeState. While a Turret is set as parent, frame queries, hit boxes and
 * drawing use the turret's sheet, with the animation offset by the turret's kind. Stats live in
 * vars (level, HP, MP, attack, defence, worn slots); combat goes through attackEnemies and
 * receiveHit, and equipment and bag items sit in two Hashtables. paint draws the hero and its
 * floating texts, and it also turns gathered experience into levels, while several counters are
 * static and shared by every Hero.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {

	/**
	 * Indexed by action id attr[3]. playAnimation reads only the first entry of a row, and actions
	 * 33 and 100 never index it. Rows 16 and 17 both give animation 16, and row 41 gives 20.
	 */
	public static final short[][] spriteFrames = {
			{ 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 },
			{ 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 16 },
			{ 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 },
			{ 25 }, { 26 }, { 27 }, { 28 }, { 29 }, { 30 }, { 31 },
			new short[0], new short[0], { 35 }, { 35 }, new short[0],
			new short[0], new short[0], new short[0], new short[0], { 20 },
			new short[0], { 43 }, new short[0], { 44 }, { 46 } };

	/**
	 * Input command rebuilt every tick by pollInput. It is 0 for no input, 1 to 8 for held single
	 * or diagonal directions, or a slotTable target such as 9 to 16 or 18 to 21 once a key
	 * sequence completes. The per-action update methods switch on it.
	 */
	private int state;

	/**
	 * Set by updateFacing when the input direction is the opposite of attr[15]. Walking and
	 * running react to it by returning to idle.
	 */
	private boolean blocked = false;

	/**
	 * Position 0 to 2 in the three-hit chain; the attack actions are 5 + comboStep.
	 */
	private int comboStep = 0;

	/**
	 * Turret the hero is riding, or null. When set, frame queries and drawing use the turret's
	 * sheet attr[6] and the animation attr[7] plus parent.getKind(), instead of the hero's own.
	 */
	public Turret parent;

	/**
	 * Combo counter scaled by 16. Each hit in attackEnemies adds 16 and rounds down to a multiple
	 * of 16, and tick adds 1 per frame. Example: after the third hit it is 48; with no further hit
	 * it climbs to 63, Game.maxCombo becomes at least 3 and the counter drops to 0. A chain
	 * therefore survives only if the next hit comes within 15 frames.
	 */
	public int attackTicks = 0;

	public static int kills = 0;

	/**
	 * Points counter fed by addScore. tick compares it with a threshold that rises by 60000 per
	 * milestone.
	 */
	public static int elapsed = 0;

	/**
	 * Number of 60000-point thresholds already passed; init resets it to 0.
	 */
	public static int milestone = 0;

	/**
	 * Shared countdown. changeState sets it to 40 on actions 20, 33 and 34, and tick lowers it by
	 * one until it reaches -1. paint blinks the mounted sprite while it is positive, and
	 * isActionable is false while it is above 0.
	 */
	public static int hitStun = -1;

	/**
	 * While true the hero is choosing a weapon: tick only moves the cursor or confirms, then
	 * returns before the action switch. Every changeState clears it.
	 */
	public static boolean inMenu = false;

	/**
	 * Ids recorded by recordUnlock, kept as strings without duplicates.
	 */
	public static Vector messages = new Vector();

	public long money = 0L;

	/**
	 * Multiplier applied to positive amounts in addExp.
	 */
	public static byte expRate = 1;

	public static byte classIndex = 1;

	/**
	 * Cursor stops for the menu action 43, as {x, y} pairs. updateMenu wraps straight to index 0
	 * and to index 4, so index 4 is treated as the last entry.
	 */
	public short[][] targets = { { 164, 80 }, { 140, 140 }, { 60, 190 }, { 150, 239 }, { 24, 261 } };

	/**
	 * True once a hit landed in the current active frame. While it stays true, tick adds nothing
	 * to args[1], so isStanding stays true and the same frame attacks again on the next tick.
	 */
	public boolean attackedFlag = false;

	/**
	 * Attack presses buffered during an attack animation. updateAttack spends one per chained hit,
	 * and changeState to 5, 6 or 7 clears it.
	 */
	public int comboCount = 0;

	/**
	 * When set, the next paint shows the level-up effect and the combo digits, then clears it.
	 */
	public static boolean levelUpShown = false;

	// key sequence of each input slot, matched step by step
	public int[][] hitMasks = { new int[0], { 65, 65 }, { 4098, 4098 }, { 260, 260 }, { 1032, 1032 }, { 32, 32 },
			{ 128, 128 }, { 2048, 2048 }, { 8192, 8192 }, { 262656 }, { 16384 }, { 32768 }, { 16 } };

	// column indices into slotTable
	public static int slotState = 0;

	/**
	 * When several rows are complete in one tick, pollInput keeps the one with the higher
	 * slotPriority.
	 */
	public static int slotPriority = 1;

	/**
	 * Frames since the row's last matched key; pollInput raises it every tick while the row is in
	 * progress.
	 */
	public static int slotCounter = 2;

	/**
	 * A value of 1 keeps a completed row active for as long as its last key is held; any other
	 * value releases the row after one tick.
	 */
	public static int slotTrigger = 3;

	/**
	 * The value a completed row writes into state.
	 */
	public static int slotTarget = 4;

	/**
	 * A row in progress is reset when its counter reaches a multiple of this period, for example 6
	 * for the double-tap rows.
	 */
	public static int slotPeriod = 5;

	/**
	 * Example: row 1 with key 65. A press while that key is held moves slotState from 0 to 1 and
	 * zeroes the counter. A second press within the next 5 ticks makes it 2, the length of its
	 * hitMasks row, so the row becomes -1. On that tick pollInput sets state 9, because priority 1
	 * beats row 0's -1, and since the trigger is 0 it releases the row at once. If 6 ticks pass
	 * first, the counter reaches 6 and the row starts over.
	 */
	public int[][] slotTable = { { -2, -1, 0, 1, 0, 1 }, { 0, 1, 0, 0, 9, 6 }, { 0, 1, 0, 0, 10, 6 },
			{ 0, 1, 0, 0, 11, 6 }, { 0, 1, 0, 0, 12, 6 }, { 0, 1, 0, 0, 13, 6 }, { 0, 1, 0, 0, 14, 6 },
			{ 0, 1, 0, 0, 15, 6 }, { 0, 1, 0, 0, 16, 6 }, { 0, 2, 0, 0, 18, 1 }, { 0, 5, 0, 0, 19, 5 },
			{ 0, 5, 0, 0, 20, 5 }, { 0, 5, 0, 0, 21, 5 } };

	/**
	 * Game.actors index of the enemy currently held, or -1. findTarget sets it; it is cleared when
	 * the hero is hit or enters action 1, 5, 6 or 7.
	 */
	public int targetIndex = -1;

	public static String[] levelTitles = { "棒！", "帅！", "酷！", "厉害！", "疯狂！",
			"连击王！" };

	public static boolean critFlag = false;

	/**
	 * One row per Game.level, listing the sheet ids that may go into attr[6]. It starts with no
	 * rows, so a row for the current Game.level must be assigned before any weapon method runs.
	 */
	public short[][] weaponIds = new short[0][];

	/**
	 * Same layout as weaponIds, indexed by the same weaponCursor.
	 */
	public short[][] altWeaponIds = new short[0][];

	/**
	 * Selection while the menu is open; lastWeaponCursor holds the applied weapon. changeState
	 * copies lastWeaponCursor back, so leaving the menu without confirming drops the choice.
	 */
	public int weaponCursor = 0;
	public int lastWeaponCursor = 0;
	public boolean altWeaponActive = false;
	/**
	 * Experience needed for the next level, shared by all heroes. init, levelUp and copyFrom
	 * recompute it from vars[0].
	 */
	public static short levelExp = 0;
	/**
	 * Equipment keyed by the decimal string of its id; the worn slots vars[27] to vars[31] hold
	 * these ids.
	 */
	public Hashtable itemsById = new Hashtable();
	/**
	 * Bag items keyed by their id string. countItem looks keys up as 0x1000 | typeId.
	 */
	public Hashtable itemsByKey = new Hashtable();
	/**
	 * Next id handed out by addItem; the % 32767 keeps ids in the range 0 to 32766.
	 */
	public static int itemSeq = 0;
	/**
	 * Each entry is a String[2] of {text, age}; drawFloatTexts ages the entries and removes them.
	 */
	public Vector floatTexts = new Vector();

	/**
	 * Vector.contains compares with equals, so each id is stored once.
	 */
	public static final void recordUnlock(int id) {
		if (!messages.contains(String.valueOf(id)))
			messages.addElement(String.valueOf(id));
	}

	/**
	 * With no turret it defers to Actor. When mounted, it is true only on the first tick of a
	 * frame that the sheet marks active, because tick adds frameStep to args[1] right afterwards
	 * and the next call sees args[1] as nonzero. Callers use it to run a frame's hit or effect
	 * once.
	 */
	public final boolean isStanding() {
		if (this.parent == null) {
			return super.isStanding();
		}

		boolean keyFrame = Game.sheets[this.parent.attr[6]].isActiveFrame(this.attr[7] + this.parent.getKind(),
				this.args[0]);

		if (this.args[1] == 0 && keyFrame) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the attack level of the current frame from the sheet. Only levels 1 to 7, on the
	 * frame's first tick, count as in range.
	 */
	public final boolean isInRange() {
		if (this.parent == null) {
			return super.isInRange();
		}

		int i = Game.sheets[this.parent.attr[6]].getAttackLevel(this.attr[7] + this.parent.getKind(),
				this.args[0]);

		if (this.args[1] == 0 && i > 0 && i < 8) {
			return true;
		}
		return false;
	}

	/**
	 * When mounted, the frame type comes from the turret's sheet for the combined animation id.
	 */
	public final int getTileType() {
		if (this.parent == null) {
			return super.getTileType();
		}

		return Game.sheets[this.parent.attr[6]].getFrameType(this.attr[7] + this.parent.getKind(),
				this.args[0]);
	}

	/**
	 * When mounted, the hit box is rect kind 2 of the current frame. When attr[16] is 0 and box[0]
	 * and box[2] are not both zero, both are shifted by the absolute value of their sum: -10 and
	 * 30 give 20 and become 10 and 50. The box is then moved by the hero position attr[8],
	 * attr[9].
	 */
	public final short[] getBounds() {
		if (this.parent == null) {
			return super.getBounds();
		}

		short[] box = Game.sheets[this.parent.attr[6]].getRect((byte) 2,
				this.attr[7] + this.parent.getKind(), this.args[0]);
		if ((box[0] != 0 || box[0] != box[2])
				&& this.attr[16] == 0) {
			short s = (short) (box[0] + box[2]);

			if (s < 0) {
				s = (short) -s;
			}
			box[0] = (short) (box[0] + s);
			box[2] = (short) (box[2] + s);
		}

		Collision.offset(box, this.attr[8], this.attr[9]);

		return box;
	}

	/**
	 * When mounted, advances args through the animation on the turret's sheet. It does nothing
	 * when the sheet id is 0 or less, the combined animation id is negative, or the sheet is not
	 * loaded.
	 */
	public final void setTile() {
		if (this.parent == null) {
			super.setTile();
			return;
		}

		short sheetId = this.parent.attr[6];

		short animId = (short) (this.attr[7] + this.parent.getKind());

		if (sheetId <= 0 || animId < 0) {
			return;
		}
		ImageBank tileSheet;

		if ((tileSheet = Game.sheets[sheetId]) == null) {
			return;
		}
		tileSheet.advanceFrame(animId, this.args);
	}

	/**
	 * Step value of the current animation. changeState stores it in vars[2], which the update
	 * methods pass to move.
	 */
	public final int getHeight() {
		if (this.parent == null) {
			return super.getHeight();
		}

		return Game.sheets[this.parent.attr[6]]
				.getStep(this.attr[7] + this.parent.getKind());
	}

	/**
	 * Reaction value of the current frame, from the hero's sheet or the turret's. attackEnemies
	 * and updateSummon put the hit enemy into state 13 plus this value.
	 */
	public final int getSlope() {
		int i;
		if (this.parent == null) {
			i = Game.sheets[this.attr[6]].getReaction(this.attr[7],
					this.args[0]);
		} else {
			i = Game.sheets[this.parent.attr[6]]
					.getReaction(this.attr[7] + this.parent.getKind(),
							this.args[0]);
		}

		return i;
	}

	/**
	 * Sets up a fresh hero. vars gets 42 entries, base stats come from attr[21] to attr[25], the
	 * level starts at 1 and worn slots 27 to 31 start at -1, meaning empty.
	 */
	public final void init() {
		milestone = 0;

		this.vars = new short[42];
		this.facing = this.attr[15];
		this.flip = this.attr[16];
		this.vars[8] = this.attr[22];

		// Current and maximum HP both start at attr[21]; the next line gives MP the same start.
		this.vars[4] = this.vars[5] = this.attr[21];
		this.vars[6] = this.vars[7] = this.attr[21];
		this.vars[20] = this.attr[23];
		this.vars[21] = this.attr[24];
		this.vars[15] = this.attr[25];
		this.vars[0] = 1;
		// Slots for equipment types 0 to 4; equipById treats -1 as an empty slot.
		this.vars[27] = -1;
		this.vars[28] = -1;
		this.vars[29] = -1;
		this.vars[30] = -1;
		this.vars[31] = -1;
		this.vars[13] = 0;
		Equipment wornItem = Equipment.create((short) 0, (short) 10);

		Equipment spareItem = Equipment.create((short) 0, (short) 0);

		// spareItem gets the lower id, and only wornItem is worn.
		addItem(spareItem);
		addItem(wornItem);
		equip(wornItem);
		// Must come after vars[0] = 1, since computeLevelExp reads the level.
		levelExp = computeLevelExp();
		elapsed = 0;

		hitStun = -1;

		this.lastWeaponCursor = 0;
		this.weaponCursor = 0;
		this.altWeaponActive = false;
		// Nine effects are added in order: four with image 31, four with 32 and one with 33.
		addEffect(Game.effectImages, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);

		addEffect(Game.effectImages, (short) 33, 210, 35, 0, 0, false, (byte) 0, 100);
	}

	/**
	 * Chooses the animation for action attr[3]. Action 100 uses animation 1, action 33 uses 32,
	 * and every other action uses the first entry of its spriteFrames row; for example, action 18
	 * plays 18.
	 */
	public final void playAnimation() {
		if (this.attr[3] == 100) {
			super.setAnimation((short) 1);
		} else if (this.attr[3] == 33) {
			super.setAnimation((short) 32);
		} else {
			super.setAnimation(spriteFrames[this.attr[3]][0]);
		}
	}

	/**
	 * Runs one frame, and the order matters. advanceSlots runs on a new press, pollInput turns
	 * keys into state, and updateFacing derives facing and blocked. Timers, the boss spawn,
	 * milestones and the weapon menu all run before the per-action switch. Every path returns
	 * false.
	 */
	public final boolean tick() {
		if (KeyState.hasPressed()) {
			advanceSlots();
		}
		pollInput();
		updateFacing();
		// The combo counter runs except during action 20 and while a cutscene or lock is active.
		if (this.attr[3] != 20 && !Actor.cutscene && !Actor.locked) {
			this.attackTicks++;
		}
		if (this.attackTicks % 16 == 15) {
			if (this.attackTicks / 16 > Game.maxCombo) {
				Game.maxCombo = this.attackTicks / 16;
			}
			this.attackTicks = 0;
		}
		// With no boss, the boss actor id is read from sceneData[0][25] into vars[15]. If that
		// actor is a Boss, it is spawned, initialised and given flags 16 and 8.
		if (Game.boss == null) {
			this.vars[15] = Game.sceneData[0][25];
			if (this.vars[15] > 0) {
				Actor actor = Game.getActor(this.vars[15]);
				if (actor instanceof Boss) {
					Game.boss = (Boss) Game.spawnActor(actor, false);
					Game.boss.init();
					Game.boss.setFlag(16);
					Game.boss.setFlag(8);
				}
			}
		}
		// Each 60000 points passed raises milestone once, and only when the current animation has
		// ended. Example: at 125000 points with milestone 0, one tick moves it to 1 and the next
		// to 2; after that 180000 is needed. The early return skips the action switch for that
		// tick.
		if (elapsed >= (milestone + 1) * 60000 && isAnimationDone()) {
			milestone++;

			if (this.attr[3] != 37) {
				changeState((short) 20);
			}

			ForgeScreen.addFloatingText(1, ":1", 2031360, 16711680);

			return false;
		}
		// onKeyFrame runs once per active frame, before the action logic.
		if (isStanding()) {
			onKeyFrame();
		}
		if (hitStun >= 0) {
			hitStun--;
		}
		// State 27 opens the weapon menu. It needs more than one weapon for the level and vars[6]
		// of at least vars[7], which is full MP. The first nextWeapon call already moves the
		// cursor one step.
		if (this.state == 27) {
			if (hasNextWeapon()) {
				if (this.vars[6] < this.vars[7]) {
					ForgeScreen.addFloatingText(7, "你没有足够的法力", 2031360, -65536);
				} else {
					inMenu = true;
					nextWeapon();
				}
			} else {
				ForgeScreen.addFloatingText(7, "", 2031360, 16711680);
			}
		}

		// State 28 toggles the alternate weapon. When it is active, action 41 starts, which
		// re-equips the normal weapon when its animation ends; otherwise equipAlt runs first and
		// action 40 plays.
		if (!inMenu && this.state == 28) {
			if (hasAltWeapon()) {
				if (this.altWeaponActive) {
					changeState((short) 41);
					return false;
				}
				equipAlt();

				changeState((short) 40);
				return false;
			}

			ForgeScreen.addFloatingText(7, "", 2031360, 16711680);
		}

		// Menu input: states 3 or 11 step back, 4 or 12 step forward, and 18 confirms. applyWeapon
		// copies the cursor into lastWeaponCursor before changeState, so the choice survives
		// changeState restoring the cursor. A confirmed change drains all MP and plays action 39;
		// confirming the same weapon only closes the menu.
		if (inMenu) {
			if (this.state == 3 || this.state == 11) {
				prevWeapon();
			}
			if (this.state == 4 || this.state == 12) {
				nextWeapon();
			}
			if (this.state == 18) {
				if (applyWeapon()) {
					this.vars[6] = 0;

					changeState((short) 39);
					this.altWeaponActive = false;
					return false;
				}
				inMenu = false;
			}
			return false;
		}

		// Actions 5, 6 and 7 are the three combo hits. 23 to 25 share the stagger handler, 26 and
		// 27 share the special, and 33 and 34 share death. Actions with no case do nothing here.
		switch (this.attr[3]) {
		case 0:
			updateIdle();
			break;
		case 1:
			updateWalk();
			break;
		case 2:
			updateRun();
			break;
		case 5:
		case 6:
		case 7:
			updateAttack();
			break;
		case 9:
			updateSkill();
			break;
		case 11:
			updateCast();
			break;
		case 12:
			updateCastAlt();
			break;
		case 13:
			updateHeldCast();
			break;
		case 14:
			// Holding a grabbed enemy: fire throws it; once it is released the hold ends.
			if (this.targetIndex == -1) {
				changeState((short) 0);
			} else if (this.state == 18) {
				// A hit landed earlier must not hold the throw's active frame.
				this.attackedFlag = false;
				changeState((short) 18);
			}
			break;
		case 18:
			updateThrow();
			break;
		case 19:
			updateShortAction();
			break;
		case 20:
			updateLevelUp();
			break;
		case 21:
			updateRest();
			break;
		case 22:
			updateAfterSkill();
			break;
		case 23:
		case 24:
		case 25:
			updateStagger();
			break;
		case 26:
		case 27:
			updateSpecial();
			break;
		case 31:
			updateSpecialEnd();
			break;
		case 33:
		case 34:
			updateDeath();
			break;
		case 36:
			updatePowerAttack();
			break;
		case 37:
			updateSpin();
			break;
		case 38:
			updateSummon();
			break;
		case 39:
			updateWeaponSwitch();
			break;
		case 40:
			updateAltEquip();
			break;
		case 41:
			updateAltUnequip();
			break;
		case 43:
			updateMenu();
			break;
		case 100:
			updateAutoWalk();
			break;
		default:
			break;
		}

		// Advances the frame timer after an active frame, unless a hit landed on it.
		if (isStanding()) {
			if (this.attackedFlag) {
				return false;
			}
			this.args[1] = (short) (this.args[1] + frameStep());
		}

		return false;
	}

	/**
	 * Opens the menu action 43. changeState returns for 43 right after playAnimation, so vars[2]
	 * and effect 0 are not updated.
	 */
	public final void triggerAfterAction() {
		Game.menuOpen = true;

		changeState((short) 43);
	}

	public final void toIdle() {
		changeState((short) 0);
	}

	public final void updateMenu() {
		switch (this.state) {
		case 1:
		case 4:
			// targets must stay sorted by ascending y. These cases step to the nearest target
			// above and wrap to the last target from the top. KeyState.reset consumes the key, so one
			// press moves one entry.
			for (int i = this.targets.length - 1; i >= 0; i--) {
				if (this.targets[i][1] < this.attr[9]) {
					moveTo(this.targets[i][0], this.targets[i][1]);
					KeyState.reset();
					return;
				}
			}
			moveTo(this.targets[4][0], this.targets[4][1]);
			KeyState.reset();
			return;
		// Steps to the nearest target below the current y, and wraps to target 0 from the bottom.
		case 2:
		case 3:
			for (int i = 0; i < this.targets.length; i++) {
				if (this.targets[i][1] > this.attr[9]) {
					moveTo(this.targets[i][0], this.targets[i][1]);
					KeyState.reset();
					return;
				}
			}
			moveTo(this.targets[0][0], this.targets[0][1]);
			KeyState.reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Idle dispatch. After more than 40 frames with no input the hero rests (action 21).
	 * Directions walk, double taps (9 to 16) run, 17 goes to action 3, 19 to 21 start casts 11 to
	 * 13, and 22 starts action 9.
	 */
	public final void updateIdle() {
		switch (this.state) {
		case 0:
			this.timer++;
			if (this.timer > 40) {
				changeState((short) 21);
				return;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
				changeState((short) 1);
				return;
			}
			changeState((short) 1);
			return;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			changeState((short) 2);
			return;
		case 17:
			changeState((short) 3);
			return;
		// Fire first goes to each turret in turn, and the first one whose canHit accepts the hero
		// gets interact with hero 0. If no turret takes it, or if a boss exists, the first hit
		// (action 5) plays; if mounted with no boss, action 19 plays instead.
		case 18: {
			boolean mounted = false;
			for (int i = 0; i < Game.turretCount; i++) {
				Turret turret;
				if ((turret = (Turret) Game.getActor(Game.turretIds[i])) != null && turret.canHit(this)) {
					turret.interact(Game.heroes[0]);
					mounted = true;
					break;
				}
			}
			if (!mounted) {
				changeState((short) 5);
				return;
			}
			if (Game.boss == null) {
				changeState((short) 19);
				return;
			}
			changeState((short) 5);
			return;
		}
		case 19:
			changeState((short) 11);
			return;
		case 20:
			changeState((short) 12);
			return;
		case 21:
			changeState((short) 13);
			return;
		case 22:
			changeState((short) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * On an active frame with nothing held, the first overlapping actionable enemy is grabbed. It
	 * is turned toward the hero, put in state 10 and placed at the hero's x minus or plus 1,
	 * depending on attr[16], and at y - 1; the hero then enters the hold action 14.
	 */
	public final void updateWalk() {
		if (isStanding() && this.targetIndex == -1 && findTarget(0)) {
			Game.actors[this.targetIndex].flip = invertFlip(this.attr[16]);

			Game.actors[this.targetIndex].changeState((short) 10);
			if (this.attr[16] == 0) {
				Game.actors[this.targetIndex].attr[8] = (short) (this.attr[8] - 1);
			} else {
				Game.actors[this.targetIndex].attr[8] = (short) (this.attr[8] + 1);
			}
			Game.actors[this.targetIndex].attr[9] = (short) (this.attr[9] - 1);

			changeState((short) 14);
			return;
		}
		// Reversing direction stops the walk.
		if (this.blocked) {
			changeState((short) 0);
			return;
		}
		switch (this.state) {
		case 0:
			changeState((short) 0);
			return;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			// Walks in direction attr[15], passing the vars[2] set by changeState.
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			return;
		case 17:
			changeState((short) 3);
			return;
		// Same turret handling as in updateIdle.
		case 18: {
			boolean mounted = false;
			for (int i = 0; i < Game.turretCount; i++) {
				Turret turret;
				if ((turret = (Turret) Game.getActor(Game.turretIds[i])) != null && turret.canHit(this)) {
					turret.interact(Game.heroes[0]);
					mounted = true;
					break;
				}
			}
			if (!mounted) {
				changeState((short) 5);
				return;
			}
			if (Game.boss == null) {
				changeState((short) 19);
				return;
			}
			changeState((short) 5);
			return;
		}
		case 19:
			changeState((short) 11);
			return;
		case 20:
			changeState((short) 12);
			return;
		case 21:
			changeState((short) 13);
			return;
		case 22:
			changeState((short) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * The run continues while a direction or double tap is held. With no input, timer counts down
	 * from 0: the hero keeps moving for six ticks and switches to idle on the sixth.
	 */
	public final void updateRun() {
		if (this.blocked) {
			changeState((short) 0);
			return;
		}
		switch (this.state) {
		case 0:
			if (this.timer > 0) {
				this.timer = -1;
			} else {
				this.timer--;
			}
			if (this.timer < -5) {
				changeState((short) 0);
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 17:
			changeState((short) 4);
			return;
		// Fire while running starts the dash attack, action 9, facing the way attr[16] points.
		case 18:
			this.facing = directionOf(this.attr[16]);
			refreshAnim();
			changeState((short) 9);
			return;
		case 19:
			changeState((short) 11);
			return;
		case 20:
			changeState((short) 12);
			return;
		case 21:
			changeState((short) 13);
			return;
		case 22:
			changeState((short) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * On an active frame, a mounted hero fires the turret when parent.vars[13] is 0 or more,
	 * passing the box's left edge, attr[9] and the distance between the box top and attr[9].
	 * Otherwise the hero strikes in melee. Facing is then reset from attr[16].
	 */
	public final void updateAttack() {
		if (isStanding()) {
			if (this.parent != null && this.parent.vars[13] >= 0) {
				if (this.parent != null && isInRange()) {
					short left = getBounds()[0];

					short top = getBounds()[1];
					this.parent.fire(this.attr[16] == 0, left, this.attr[9],
							Math.abs(top - this.attr[9]));
				}
			} else {
				attackEnemies();
			}
			this.facing = directionOf(this.attr[16]);

			refreshAnim();
		}
		switch (this.state) {
		// With no input, the end of a hit spends one buffered press to chain the next hit. For
		// example, comboStep 0 with comboCount 1 gives comboStep 1 and action 6. After the third
		// hit the chain ends in idle.
		case 0:
			if (isAnimationDone()) {
				if (this.comboCount > 0) {
					this.comboCount--;
					this.comboStep++;

					if (this.comboStep > 2) {
						this.comboStep = 0;

						changeState((short) 0);
						return;
					}
					changeState((short) (5 + this.comboStep));
					return;
				}
				changeState((short) 0);
				return;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (isAnimationDone()) {
				changeState((short) 1);
			}
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
				return;
			}
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			if (isAnimationDone()) {
				changeState((short) 2);
			}
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
				return;
			}
			break;
		case 17:
			changeState((short) 3);
			return;
		// Fire during a hit buffers a press. When the animation ends, the press just added is
		// spent, so fire held at the end always chains; past the third hit the chain restarts at
		// action 5.
		case 18:
			this.comboCount++;

			if (isAnimationDone()) {
				if (this.comboCount > 0) {
					this.comboCount--;
					this.comboStep++;
				} else {
					this.comboStep = 0;
				}
				if (this.comboStep > 2) {
					this.comboStep = 0;

					changeState((short) (5 + this.comboStep));
					return;
				}
				changeState((short) (5 + this.comboStep));
				return;
			}
			break;
		case 19:
			changeState((short) 11);
			return;
		case 20:
			changeState((short) 12);
			return;
		case 21:
			changeState((short) 13);
			return;
		case 22:
			changeState((short) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * Dash attack: it hits on active frames and moves with vars[2]. With direction or double-tap
	 * input it ends into running (action 2); states 0 and 17 to 21 end it into idle.
	 */
	public final void updateSkill() {
		attackEnemies();
		switch (this.state) {
		case 0:
			if (isAnimationDone()) {
				changeState((short) 0);
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (isAnimationDone()) {
				changeState((short) 2);
			}
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			if (isAnimationDone()) {
				changeState((short) 2);
			}
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			move(this.attr[15], this.vars[2], this.vars[2]);
			return;
		case 17:
			if (isAnimationDone()) {
				changeState((short) 0);
				return;
			}
			break;
		case 18:
			if (isAnimationDone()) {
				changeState((short) 0);
				return;
			}
			break;
		case 19:
			if (isAnimationDone()) {
				changeState((short) 0);
				return;
			}
			break;
		case 20:
			if (isAnimationDone()) {
				changeState((short) 0);
				return;
			}
			break;
		case 21:
			if (isAnimationDone()) {
				changeState((short) 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cast action 11, whose MP was paid in changeState. Each tick it may turn with direction
	 * input, hits on active frames, returns to idle when the animation ends and moves with
	 * vars[2].
	 */
	public final void updateCast() {
		this.timer++;

		switch (this.state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			break;
		default:
			break;
		}

		attackEnemies();
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Same steps as updateCast, for action 12.
	 */
	public final void updateCastAlt() {
		this.timer++;

		switch (this.state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			break;
		default:
			break;
		}

		attackEnemies();
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Cast action 13, stepped like updateCast.
	 */
	public final void updateHeldCast() {
		this.timer++;

		switch (this.state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.attr[15] != this.facing) {
				applyFacing();
				refreshAnim();
			}
			break;
		default:
			break;
		}

		attackEnemies();
		// keeps casting while key 16 is held
		if (isAnimationDone() && !KeyState.isHeld(16)) {
			changeState((short) 0);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Action 19 ends into idle with its animation.
	 */
	public final void updateShortAction() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
	}

	/**
	 * Throw, action 18. On an active frame the held enemy is turned and flipped like the hero,
	 * placed beside it, put in state 20 and hit with a bonus of (level - 1) * 20, which is 40 at
	 * attack level 3. Input state 20 during the throw switches to cast 12.
	 */
	public final void updateThrow() {
		if (isStanding() && this.targetIndex != -1) {
			Game.actors[this.targetIndex].facing = directionOf(this.attr[16]);

			Game.actors[this.targetIndex].flip = this.attr[16];

			if (this.attr[16] == 0) {
				Game.actors[this.targetIndex].attr[8] = (short) (this.attr[8] - 1);
			} else {
				Game.actors[this.targetIndex].attr[8] = (short) (this.attr[8] + 1);
			}
			Game.actors[this.targetIndex].attr[9] = (short) (this.attr[9] - 1);

			Game.actors[this.targetIndex].changeState((short) 20);
			int level = (this.parent == null) ? Game.sheets[this.attr[6]]
					.getAttackLevel(this.attr[7], this.args[0])
					: Game.sheets[this.parent.attr[6]].getAttackLevel(
							this.attr[7] + this.parent.getKind(), this.args[0]);

			Game.actors[this.targetIndex].receiveHit(this, (level - 1) * 20);
		}
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		switch (this.state) {
		case 20:
			changeState((short) 12);
			break;
		default:
			break;
		}
	}

	/**
	 * Action 20 also hits enemies on its active frames.
	 */
	public final void updateLevelUp() {
		attackEnemies();
		if (isAnimationDone()) {
			changeState((short) 0);
		}
	}

	/**
	 * Rest ends as soon as any input arrives or the animation ends.
	 */
	public final void updateRest() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		if (this.state > 0) {
			changeState((short) 0);
		}
	}

	/**
	 * Action 22 moves until its animation ends, then returns to idle.
	 */
	public final void updateAfterSkill() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Actions 23 to 25 keep moving with vars[2] until their animation ends.
	 */
	public final void updateStagger() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Actions 26 and 27 lead into action 22 when their animation ends.
	 */
	public final void updateSpecial() {
		if (isAnimationDone()) {
			changeState((short) 22);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Action 31 also leads into action 22.
	 */
	public final void updateSpecialEnd() {
		if (isAnimationDone()) {
			changeState((short) 22);
		}
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Once the death animation ends, flag 8192 is set and flags 16 and 8 are cleared. After that,
	 * isActionable and isMovable are false, receiveHit and loseHp are ignored, and paint skips the
	 * status display.
	 */
	public final void updateDeath() {
		if (isAnimationDone()) {
			setFlag(8192);
			clearFlag(16);
			clearFlag(8);
		}

		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Attack vars[8] becomes attr[22] + 5000 on every tick of action 36; for example, a base of 30
	 * gives 5030.
	 */
	public final void updatePowerAttack() {
		this.vars[8] = (short) (this.attr[22] + 5000);
		attackEnemies();
		if (isAnimationDone()) {
			changeState((short) 0);
		}
	}

	/**
	 * Spin, action 37. The input picks facing 1, 5 or 7 and sets vars[2] to 12; the hero hits on
	 * active frames and moves in attr[15].
	 */
	public final void updateSpin() {
		switch (this.state) {
		case 0:
			this.vars[2] = 12;
			this.facing = 1;
			refreshAnim();
			break;
		case 1:
		case 6:
		case 9:
		case 14:
			this.vars[2] = 12;
			this.facing = 5;
			refreshAnim();
			break;
		case 2:
		case 8:
		case 10:
		case 16:
			this.vars[2] = 12;
			this.facing = 7;
			refreshAnim();
			break;
		case 3:
		case 11:
			this.vars[2] = 12;
			this.facing = 1;
			refreshAnim();
			break;
		case 4:
		case 12:
			this.vars[2] = 12;
			this.facing = 1;
			refreshAnim();
			break;
		case 5:
		case 13:
			this.vars[2] = 12;
			this.facing = 5;
			refreshAnim();
			break;
		case 7:
		case 15:
			this.vars[2] = 12;
			this.facing = 7;
			refreshAnim();
			break;
		default:
			break;
		}
		attackEnemies();
		move(this.attr[15], this.vars[2], this.vars[2]);
	}

	/**
	 * Summon, action 38. MP is refilled to its maximum each tick, and x snaps to cameraX + 120
	 * unless getTile(2, ...) there returns 1. On an active frame the screen shakes and every
	 * alive, actionable enemy is hit regardless of position, each with a bonus of (level - 1) *
	 * 20.
	 */
	public final void updateSummon() {
		this.vars[6] = this.vars[7];
		if (Game.map.getTile((byte) 2, Game.cameraX + 120, this.attr[9]) != 1) {
			this.attr[8] = (short) (Game.cameraX + 120);
		}
		if (isAnimationDone()) {
			changeState((short) 0);
		}
		if (isStanding() && isInRange()) {
			Game.shake(1, 400);
			this.attackedFlag = false;
			for (int i = 0; i < Game.enemyCount; i++) {
				Actor actor;
				if ((actor = Game.actors[Game.enemyIds[i]]) != null && actor.isAlive() && actor.isActionable()) {
					actor.facing = directionToward(actor.attr[8], this.attr[8]);

					actor.changeState((short) (13 + getSlope()));

					int level = (this.parent == null) ? Game.sheets[this.attr[6]]
							.getAttackLevel(this.attr[7], this.args[0])
							: Game.sheets[this.parent.attr[6]].getAttackLevel(
									this.attr[7] + this.parent.getKind(), this.args[0]);

					actor.receiveHit(this, (level - 1) * 20);
				}
			}
		}
	}

	public final void updateWeaponSwitch() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
	}

	public final void updateAltEquip() {
		if (isAnimationDone()) {
			changeState((short) 0);
		}
	}

	/**
	 * Action 41 ends by equipping the normal weapon at weaponCursor.
	 */
	public final void updateAltUnequip() {
		if (isAnimationDone()) {
			changeState((short) 0);

			equipWeapon();
		}
	}

	public final void updateAutoWalk() {
		walkToTarget();
	}

	/**
	 * Walks toward targetX, targetY one axis at a time, x first. Direction 0 decreases x, 1
	 * increases x, 2 decreases y and 3 increases y. A step past the target is clamped back: at x
	 * 100 with target 98, a step to 96 becomes 98.
	 */
	public final void walkToTarget() {
		int i = 1;
		if (this.attr[8] < this.targetX) {
			i = 1;
		} else if (this.attr[8] > this.targetX) {
			i = 0;
		} else if (this.attr[9] < this.targetY) {
			i = 3;
		} else if (this.attr[9] > this.targetY) {
			i = 2;
		}

		if (i != this.attr[15]) {
			setDirection((short) i);
		}
		this.flip = flipForDirection((short) i);

		applyFacing();

		if (!move(this.attr[15], 0, 0)) {
			this.stuckCount++;
		}

		switch (this.attr[15]) {
		case 0:
			if (this.attr[8] < this.targetX) {
				this.attr[8] = this.targetX;
			}
			break;
		case 1:
			if (this.attr[8] > this.targetX) {
				this.attr[8] = this.targetX;
			}
			break;
		case 2:
			if (this.attr[9] < this.targetY) {
				this.attr[9] = this.targetY;
			}
			break;
		case 3:
			if (this.attr[9] > this.targetY) {
				this.attr[9] = this.targetY;
			}
			break;
		default:
			break;
		}
		// The walk stops on arrival or once move has failed 4 times, then the hero faces restDir.
		// Flag 2048 is cleared as Actor.spawnCount is lowered, so the decrement happens once.
		if (this.stuckCount >= 4 || this.attr[8] == this.targetX && this.attr[9] == this.targetY) {
			changeState((short) 0);

			setDirection(this.restDir);

			this.flip = flipForDirection(this.restDir);
			applyFacing();
			if (hasFlag(2048)) {
				clearFlag(2048);
				Actor.spawnCount--;
			}
		}
	}

	/**
	 * Draws the hero body, the turret, floating texts, the status bar and icons. It also applies
	 * pending level-ups and shows the level-up effects.
	 */
	public final void paint(Graphics g, int x,
			int y) {
		if (this.parent == null) {
			ImageBank tileSheet;
			if ((tileSheet = getSprite()) == null) {
				return;
			}
			tileSheet.draw(g, this.attr[7],
					this.args[0], x, y, (this.attr[16] == 0),
					this.shade);
		}

		if (this.parent != null) {
			// When mounted, the body blinks during hitStun. It is drawn when hitStun is negative
			// or a positive even number: at 40 and 38, but not at 39 or 0.
			if (hitStun < 0 || (hitStun > 0 && hitStun % 2 == 0)) {
				this.parent
						.getSprite()
						.drawFrame(g,
								this.attr[7] + this.parent.getKind(), this.args[0],
								x, y,
								(this.attr[16] == 0));
			}

			this.parent.paint(g, x, y);
		}

		if (!hasFlag(8192)) {
			drawFloatTexts(g, (short) x, (short) y);

			drawStatusBar(g, x,
					y - 50);

			drawStatusIcons(g, x,
					y - 55);
		}

		// vars[12] is filled by addExp. Each time it reaches levelExp, that amount is taken
		// off and hero 0 gains a level.
		if (this.vars[12] >= levelExp) {
			this.vars[12] = (short) (this.vars[12] - levelExp);

			Game.heroes[0].levelUp((byte) 1);
		}

		// Shows the level-up effect and the current combo as up to three digit images, each 10 +
		// digit. Combo 123 gives images 11, 12 and 13; combo 7 shows only 17.
		if (levelUpShown) {
			setEffect(4, Game.effectImages, (short) 32, 0, 0, false,
					(byte) 1);

			levelUpShown = false;

			int combo;
			if ((combo = this.attackTicks / 16) >= 100) {
				setEffect(5, Game.effectImages,
						(short) (10 + combo / 100), 0, 0, false, (byte) 1);
			}

			if (combo >= 10) {
				setEffect(6, Game.effectImages,
						(short) (10 + combo % 100 / 10), 0, 0, false, (byte) 1);
			}

			if (combo >= 0) {
				setEffect(7, Game.effectImages,
						(short) (10 + combo % 10), 0, 0, false, (byte) 1);
			}
		}

		this.icons[4].render(g, 210, 100, 100);

		this.icons[5].render(g, 170, 100, 100);

		this.icons[6].render(g, 180, 100, 100);

		this.icons[7].render(g, 190, 100, 100);
	}

	public final byte[][] getFrameData() {
		return null;
	}

	/**
	 * False while vars[4] is exactly -1, after death, without flags 16 and 8, while hitStun is
	 * above 0, and in actions 11, 20, 22, 23, 27, 33, 34 and 37 to 41. findTarget and
	 * attackEnemies apply this same test to enemies.
	 */
	public final boolean isActionable() {
		if (this.vars != null && this.vars[4] == -1) {
			return false;
		}
		if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) && this.attr[3] != 33
				&& this.attr[3] != 20 && this.attr[3] != 34
				&& this.attr[3] != 23 && this.attr[3] != 27
				&& this.attr[3] != 11 && this.attr[3] != 22
				&& this.attr[3] != 37 && this.attr[3] != 39
				&& this.attr[3] != 40 && this.attr[3] != 41
				&& this.attr[3] != 38 && hitStun <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same flag checks as isActionable, but only actions 22 to 34 block it, and hitStun does not.
	 */
	public final boolean isMovable() {
		if (this.vars != null && this.vars[4] == -1) {
			return false;
		}
		if (hasFlag(16) && hasFlag(8) && !hasFlag(8192)
				&& (this.attr[3] < 22 || this.attr[3] > 34)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the input state to facing and flip, with states n and n + 8 giving the same facing; for
	 * example, 3 and 11 face 0 with flip 0. With no input, facing keeps its previous value.
	 */
	public final void updateFacing() {
		this.blocked = false;
		switch (this.state) {
		case 3:
		case 5:
		case 7:
		case 11:
		case 13:
		case 15:
			this.flip = 0;
			break;
		case 4:
		case 6:
		case 8:
		case 12:
		case 14:
		case 16:
			this.flip = 1;
			break;
		default:
			break;
		}

		switch (this.state) {
		case 1:
		case 9:
			this.facing = 2;
			break;
		case 2:
		case 10:
			this.facing = 3;
			break;
		case 3:
		case 11:
			this.facing = 0;
			break;
		case 4:
		case 12:
			this.facing = 1;
			break;
		case 5:
		case 13:
			this.facing = 4;
			break;
		case 6:
		case 14:
			this.facing = 5;
			break;
		case 7:
		case 15:
			this.facing = 6;
			break;
		case 8:
		case 16:
			this.facing = 7;
			break;
		default:
			break;
		}

		// input points against the current direction
		if (this.facing == 2 && this.attr[15] == 3) {
			this.blocked = true;
			return;
		}
		if (this.facing == 3 && this.attr[15] == 2) {
			this.blocked = true;
			return;
		}
		if (this.facing == 0 && this.attr[15] == 1) {
			this.blocked = true;
			return;
		}
		if (this.facing == 1 && this.attr[15] == 0) {
			this.blocked = true;
			return;
		}
		if (this.facing == 4 && this.attr[15] == 7) {
			this.blocked = true;
			return;
		}
		if (this.facing == 7 && this.attr[15] == 4) {
			this.blocked = true;
			return;
		}
		if (this.facing == 5 && this.attr[15] == 6) {
			this.blocked = true;
			return;
		}
		if (this.facing == 6 && this.attr[15] == 5) {
			this.blocked = true;
		}
	}

	/**
	 * Combined keys are tested first, so a diagonal wins over its single directions. For example,
	 * 65 with 260 gives 5, and key 32 alone gives the same; with nothing held, state is 0.
	 */
	public final void pollInput() {
		int chosen = 0;

		this.state = 0;
		if (KeyState.isHeld(65) && KeyState.isHeld(260)
				|| KeyState.isHeld(32)) {
			this.state = 5;
		} else if (KeyState.isHeld(65) && KeyState.isHeld(1032)
				|| KeyState.isHeld(128)) {
			this.state = 6;
		} else if (KeyState.isHeld(4098) && KeyState.isHeld(260)
				|| KeyState.isHeld(2048)) {
			this.state = 7;
		} else if (KeyState.isHeld(4098) && KeyState.isHeld(1032)
				|| KeyState.isHeld(8192)) {
			this.state = 8;
		} else if (KeyState.isHeld(65)) {
			this.state = 1;
		} else if (KeyState.isHeld(4098)) {
			this.state = 2;
		} else if (KeyState.isHeld(260)) {
			this.state = 3;
		} else if (KeyState.isHeld(1032)) {
			this.state = 4;
		}

		// Every effect in phase 1 is sent toward its target each tick, with offset 0 and no flip.
		for (int i = 0; i < Game.effects.size(); i++) {
			Effect effect;
			if ((effect = (Effect) Game.effects.elementAt(i)).phase == 1) {
				effect.offset = 0;

				effect.flip = false;
				effect.moveToTarget();

				Game.effects.setElementAt(effect, i);
			}
		}

		// Slot rows run a small key-sequence matcher. slotState -2 turns a row off for good: row 0
		// has it, and releaseSlot never touches it. -1 means the whole hitMasks sequence was
		// entered. 0 or more is the index of the next key expected. chosen starts at row 0, whose
		// priority is -1, so any completed slot overrides a state set by held direction keys.
		for (int row = 0; row < this.slotTable.length; row++) {
			if (this.slotTable[row][slotState] == -1) {
				if (this.state == 0) {
					this.state = this.slotTable[row][slotTarget];

					chosen = row;
					if (this.slotTable[row][slotTrigger] != 1
							|| !KeyState.isHeld(this.hitMasks[row][this.hitMasks[row].length - 1])) {
						releaseSlot(row);
					}
				} else if (this.slotTable[row][slotPriority] > this.slotTable[chosen][slotPriority]) {
					// A later complete row takes over only with a strictly higher priority, and
					// the row it replaces is reset.
					releaseSlot(chosen);

					this.state = this.slotTable[row][slotTarget];

					chosen = row;
					if (this.slotTable[row][slotTrigger] != 1
							|| !KeyState.isHeld(this.hitMasks[row][this.hitMasks[row].length - 1])) {
						releaseSlot(row);
					}
				}
			} else if (this.slotTable[row][slotState] >= 0) {
				this.slotTable[row][slotCounter]++;

				if (this.slotTable[row][slotCounter]
						% this.slotTable[row][slotPeriod] == 0) {
					releaseSlot(row);
				}
			}
		}
	}

	/**
	 * Resets a row so it waits for its first key again; -1 resets every row. Rows at -2 are left
	 * alone.
	 */
	public final void releaseSlot(int slot) {
		if (slot == -1) {
			for (int b = 0; b < this.slotTable.length; b++) {
				if (this.slotTable[b][slotState] != -2) {
					this.slotTable[b][slotState] = 0;
					this.slotTable[b][slotCounter] = 0;
				}
			}
			return;
		}
		if (this.slotTable[slot][slotState] != -2) {
			this.slotTable[slot][slotState] = 0;
			this.slotTable[slot][slotCounter] = 0;
		}
	}

	/**
	 * Called only on a new key press. Each row in progress advances if its expected key is held
	 * and is reset otherwise, so any other press breaks a sequence. A row that reaches the end of
	 * its hitMasks row becomes -1, complete.
	 */
	public final void advanceSlots() {
		for (int b = 0; b < this.slotTable.length; b++) {
			int step;
			if ((step = this.slotTable[b][slotState]) >= 0) {
				if (KeyState.isHeld(this.hitMasks[b][step])) {
					this.slotTable[b][slotState]++;
					this.slotTable[b][slotCounter] = 0;

					if (this.slotTable[b][slotState] >= this.hitMasks[b].length) {
						this.slotTable[b][slotState] = -1;
					}
				} else {
					releaseSlot(b);
				}
			}
		}
	}

	/**
	 * Switches to action newState, and the order matters. It leaves the menu, restores the applied
	 * weapon cursor, records prevState, resets timer, and refreshes facing and animation before
	 * the per-action setup.
	 */
	public final void changeState(short newState) {
		Actor.unlockAll();

		inMenu = false;
		this.weaponCursor = this.lastWeaponCursor;

		this.prevState = this.attr[3];
		this.attr[3] = newState;
		this.timer = 0;
		applyFacing();

		refreshAnim();
		switch (this.prevState) {
		// Leaving idle restarts the chain; cases 5 to 7 below then set comboStep again.
		case 0:
			this.comboStep = 0;
			break;
		default:
			break;
		}

		switch (this.attr[3]) {
		case 1:
			this.targetIndex = -1;
			break;
		case 5:
			this.comboCount = 0;
			this.comboStep = 0;
			this.targetIndex = -1;
			break;
		case 6:
			this.comboCount = 0;
			this.comboStep = 1;
			this.targetIndex = -1;
			break;
		case 7:
			this.comboCount = 0;
			this.comboStep = 2;
			this.targetIndex = -1;
			break;
		// Casting costs 200 MP unless the alternate weapon is active. With too little, for example
		// vars[6] of 150, a message appears and changeState calls itself to return to the previous
		// action.
		case 11:
			this.facing = directionOf(this.attr[16]);
			refreshAnim();
			if (!this.altWeaponActive) {
				if (this.vars[6] - 200 < 0) {
					ForgeScreen.addFloatingText(7,
							"你没有足够的法力", 2031360, -65536);
					changeState(this.prevState);
					return;
				}
				this.vars[6] = (short) (this.vars[6] - 200);
			}
			break;
		case 12:
			this.facing = directionOf(this.attr[16]);
			refreshAnim();
			if (!this.altWeaponActive) {
				if (this.vars[6] - 200 < 0) {
					ForgeScreen.addFloatingText(7,
							"你没有足够的法力", 2031360, -65536);
					changeState(this.prevState);
					return;
				}
				this.vars[6] = (short) (this.vars[6] - 200);
			}
			break;
		// Actions 20, 33 and 34 start 40 ticks of hitStun.
		case 20:
			hitStun = 40;
			break;
		case 33:
			hitStun = 40;
			break;
		case 34:
			hitStun = 40;
			break;
		case 43:
			playAnimation();
			return;
		default:
			break;
		}
		playAnimation();
		// vars[2] is refreshed from the new animation. Then, if the hero is visible, effect 0 is
		// placed at its position: image 11 for actions 3, 4, 8 to 11, 27, 33 and 34, and image 10
		// otherwise.
		this.vars[2] = (short) getHeight();
		if (this.visible) {
			boolean bool = false;
			switch (this.attr[3]) {
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
			case 11:
			case 27:
			case 33:
			case 34:
				bool = true;
				break;
			default:
				break;
			}
			if (bool) {
				setEffect(0, Game.effectImages, (short) 11, this.attr[8],
						this.attr[9], false, (byte) -1);
				return;
			}
			setEffect(0, Game.effectImages, (short) 10, this.attr[8],
					this.attr[9], false, (byte) -1);
		}
	}

	/**
	 * Picks the first enemy, in Game.enemyIds order, that is targetable, alive and overlaps the
	 * hero's box. Mode 0 also needs it actionable and mode 1 movable; any other mode finds
	 * nothing. targetIndex is cleared first, so a failed search leaves -1.
	 */
	public final boolean findTarget(int mode) {
		this.targetIndex = -1;

		switch (mode) {
		case 0:
			for (int b = 0; b < Game.enemyCount; b++) {
				if (Game.actors[Game.enemyIds[b]] != null && isTargetable(Game.actors[Game.enemyIds[b]])
						&& Game.actors[Game.enemyIds[b]].isAlive() && Game.actors[Game.enemyIds[b]].isActionable()
						&& Collision.intersects(getBounds(), Game.actors[Game.enemyIds[b]].getBodyBounds())) {
					this.targetIndex = Game.enemyIds[b];
					return true;
				}
			}
			break;
		case 1:
			for (int b = 0; b < Game.enemyCount; b++) {
				if (Game.actors[Game.enemyIds[b]] != null && isTargetable(Game.actors[Game.enemyIds[b]])
						&& Game.actors[Game.enemyIds[b]].isAlive() && Game.actors[Game.enemyIds[b]].isMovable()
						&& Collision.intersects(getBounds(), Game.actors[Game.enemyIds[b]].getBodyBounds())) {
					this.targetIndex = Game.enemyIds[b];
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Runs on active frames with attack level 1 to 7. Each overlapping target either dodges into
	 * state 9 or is hit. An enemy in actions 4 to 8 dodges when Collision.chance(vars[18] / 3,
	 * 100) holds, any other when Collision.chance(vars[18], 100) holds; with vars[18] at 30 these
	 * use 10 and 30.
	 */
	public final void attackEnemies() {
		if (isStanding() && isInRange()) {
			this.attackedFlag = false;
			for (int b = 0; b < Game.enemyCount; b++) {
				Actor actor;
				if ((actor = Game.actors[Game.enemyIds[b]]) != null && isTargetable(actor) && actor.isAlive()
						&& actor.isActionable() && Collision.intersects(getBounds(), actor.getBodyBounds())) {
					if ((actor.attr[3] != 4 && actor.attr[3] != 5 && actor.attr[3] != 6 && actor.attr[3] != 7
							&& actor.attr[3] != 8 || !Collision.chance(actor.vars[18] / 3, 100))
							&& (actor.attr[3] == 4 || actor.attr[3] == 5 || actor.attr[3] == 6
									|| actor.attr[3] == 7 || actor.attr[3] == 8
									|| !Collision.chance(actor.vars[18], 100))) {
						actor.facing = directionToward(actor.attr[8], this.attr[8]);
						actor.changeState((short) (13 + getSlope()));

						int level = (this.parent == null) ? Game.sheets[this.attr[6]]
								.getAttackLevel(this.attr[7], this.args[0])
								: Game.sheets[this.parent.attr[6]].getAttackLevel(
										this.attr[7] + this.parent.getKind(), this.args[0]);

						// A crit happens when Collision.randomInt(1, 100) is below vars[10]. critFlag
						// is set only while receiveHit runs and is cleared right after.
						critFlag = Collision.randomInt(1, 100) < this.vars[10];
						// Example: vars[8] of 25 at attack level 3 gives 25 + 40 = 65, or 130 on a
						// crit.
						int damage = this.vars[8] + (level - 1) * 20;
						actor.receiveHit(this, critFlag ? damage * 2 : damage);
						critFlag = false;
						if (level > 4) {
							Game.shake(1, 400);
						}
						this.attackedFlag = true;
						this.attackTicks += 16;
						this.attackTicks = (this.attackTicks >> 4) * 16;
						// attackTicks is a multiple of 16 here, so the % 10 test holds only when
						// the combo is a multiple of 5. The title therefore shows at combos 20, 30
						// and so on, indexed by the combo's tens and clamped to 5, the last entry
						// of levelTitles.
						if (this.attackTicks >> 4 > 10 && (this.attackTicks >> 4) % 10 == 0
								&& this.attackTicks % 10 == 0) {
							int title;
							if ((title = (this.attackTicks >> 4) / 10) > 5) {
								title = 5;
							}
							ForgeScreen.addFloatingText(6, levelTitles[title], 16774656, 16711680);
						}
						// Score per hit: actions 5 to 13 give 2 plus twice the combo, so 12 at a
						// combo of 5; action 37 gives 500.
						switch (this.attr[3]) {
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							addScore(2 + this.attackTicks / 16 * 2);
							break;
						case 37:
							addScore(500);
							break;
						default:
							break;
						}
					} else {
						actor.changeState((short) 9);
					}
				}
			}
			// Objects in Game.objectIds are hit too, with no dodge roll and no alive check.
			hitAllInRange();
		}
	}

	/**
	 * Returns false only after death (flag 8192). A hit while mounted notifies the turret first.
	 * At 0 HP or less, item 2 is bought through PurchaseScreen if its flag is set; otherwise death
	 * action 33 starts with flag 16384. Any held enemy is released into state 1.
	 */
	public final boolean receiveHit(Actor attacker, int bonus) {
		if (hasFlag(8192)) {
			return false;
		}
		if (this.parent != null) {
			this.parent.triggerAfterAction();
		}
		// bonus is made non-negative, so a negative bonus cannot heal.
		bonus = Math.abs(bonus);

		int roll = Collision.randomInt(2, 40);
		int damage;
		// Damage is the attacker's vars[8] plus bonus plus a random roll, minus this hero's
		// vars[9]. If that is not positive, only the roll is taken, so every hit costs something.
		// Example: 30 + 20 + 10 - 50 = 10. Against vars[9] = 70 the hero loses just the 10 rolled.
		if ((damage = attacker.vars[8] + bonus + roll - this.vars[9]) > 0) {
			this.vars[4] = (short) (this.vars[4] - damage);
			addFloatText(damage, null, 0);
		} else {
			this.vars[4] = (short) (this.vars[4] - roll);
			addFloatText(roll, null, 0);
		}
		if (this.vars[4] <= 0) {
			if (PurchaseScreen.validFlags[2]) {
				PurchaseScreen.buyItem((byte) 2, false);
			} else {
				changeState((short) 33);
				setFlag(16384);
			}
		}

		if (this.targetIndex != -1) {
			Game.actors[this.targetIndex].changeState((short) 1);

			this.targetIndex = -1;
		}
		return true;
	}

	/**
	 * Direct HP loss with no defence, roll, floating number or purchase check; 0 HP or less starts
	 * death.
	 */
	public final void loseHp(int amount) {
		if (hasFlag(8192)) {
			return;
		}
		if (this.parent != null) {
			this.parent.triggerAfterAction();
		}
		this.vars[4] = (short) (this.vars[4] - amount);
		if (this.vars[4] <= 0) {
			changeState((short) 33);
			setFlag(16384);
		}
	}

	/**
	 * Hits every targetable, actionable object overlapping the box with a bonus of (level - 1) *
	 * 20, and marks the frame as having landed a hit.
	 */
	private void hitAllInRange() {
		for (int b = 0; b < Game.objectCount; b++) {
			Actor actor;
			if ((actor = Game.actors[Game.objectIds[b]]) != null && isTargetable(actor) && actor.isActionable()
					&& Collision.intersects(getBounds(), actor.getBodyBounds())) {
				int level = (this.parent == null) ? Game.sheets[this.attr[6]]
						.getAttackLevel(this.attr[7], this.args[0])
						: Game.sheets[this.parent.attr[6]].getAttackLevel(
								this.attr[7] + this.parent.getKind(), this.args[0]);

				actor.receiveHit(this, (level - 1) * 20);

				this.attackedFlag = true;
			}
		}
	}

	/**
	 * Points go to elapsed, which drives the milestones in tick.
	 */
	public final void addScore(int points) {
		elapsed += points;
	}

	/**
	 * The menu only opens with at least two weapons for the current level.
	 */
	public final boolean hasNextWeapon() {
		if (this.weaponIds[Game.level].length <= 1) {
			return false;
		}
		return true;
	}

	/**
	 * Wraps around: with 3 weapons, cursor 2 becomes 3 and then 0.
	 */
	public final void nextWeapon() {
		if (this.weaponCursor < (this.weaponIds[Game.level]).length) {
			this.weaponCursor++;
		}
		if (this.weaponCursor >= (this.weaponIds[Game.level]).length) {
			this.weaponCursor = 0;
		}
	}

	/**
	 * From 0 it wraps to the last index.
	 */
	public final void prevWeapon() {
		if (this.weaponCursor > 0) {
			this.weaponCursor--;
		} else {
			this.weaponCursor = (this.weaponIds[Game.level]).length - 1;
		}
	}

	/**
	 * True only when the cursor differs from the applied weapon; in that case the sheet attr[6] is
	 * switched.
	 */
	public final boolean applyWeapon() {
		if (this.lastWeaponCursor != this.weaponCursor) {
			this.lastWeaponCursor = this.weaponCursor;

			this.attr[6] = this.weaponIds[Game.level][this.weaponCursor];

			return true;
		}
		return false;
	}

	public final boolean hasAltWeapon() {
		if (this.altWeaponIds[Game.level].length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the normal weapon cursor, so the alternate row needs an entry at that index.
	 */
	public final void equipAlt() {
		this.attr[6] = this.altWeaponIds[Game.level][this.weaponCursor];

		this.altWeaponActive = true;
	}

	public final void equipWeapon() {
		this.attr[6] = this.weaponIds[Game.level][this.weaponCursor];

		this.altWeaponActive = false;
	}

	public final void levelUp(byte levels) {
		this.vars[0] = (short) (this.vars[0] + levels);
		this.vars[14] = (short) (this.vars[14] + 3 * levels);
		this.vars[5] = (short) (this.vars[5] + 10 * levels);
		this.vars[7] = (short) (this.vars[7] + 10 * levels);
		// HP and MP are set to the new maximum times levels. With levels 1, the only value
		// passed here, that is a full refill. Each level also adds 3 points for trainStat and 10
		// to both maximums.
		this.vars[4] = (short) (this.vars[5] * levels);
		this.vars[6] = (short) (this.vars[7] * levels);

		// levelExp follows the new vars[0]; action 20 also starts hitStun.
		levelExp = computeLevelExp();

		changeState((short) 20);

		setEffect(8, Game.effectImages, (short) 33, 0, 0, false,
				(byte) 1);
	}

	/**
	 * Experience for the current level, from four coefficients in Stats.data[0][11]. Each term is
	 * divided by 100 on its own, with int truncation, and the sum is cut to a short. Example:
	 * coefficients 2, 10, 50 and 100 at level 3 give 24/100 + 300/100 + 150/100 + 100/100 = 0 + 3
	 * + 1 + 1 = 5.
	 */
	public final short computeLevelExp() {
		short level = this.vars[0];
		short cubic = Stats.data[0][11][0];

		short square = Stats.data[0][11][1];

		short linear = Stats.data[0][11][2];

		short constant = Stats.data[0][11][3];

		return (short) (cubic * cubic * cubic * level / 100 + square * square * level / 100 + linear * level
				/ 100 + constant / 100);
	}

	/**
	 * Raises the item's count, gives it the next sequence id, and stores it under that id. Always
	 * returns true.
	 */
	public final boolean addItem(Equipment item) {
		item.info[2]++;

		item.setId(itemSeq++ % 32767);

		this.itemsById.put(String.valueOf(item.getId()), item);

		System.out.println("增加装备： " + item.getName());

		return true;
	}

	/**
	 * Lowers the count of item id. At zero or below the entry is removed and keeps the negative
	 * remainder, so 3 minus 5 leaves -2. False for a negative or unknown id.
	 */
	public final boolean consumeItem(int id, int count) {
		if (id < 0) {
			return false;
		}
		Equipment item;

		if ((item = (Equipment) this.itemsById.get(String
				.valueOf(id))) != null) {
			int left;

			if ((left = item.info[2] - count) > 0) {
				item.info[2] = (short) left;
			} else {
				item.info[2] = (short) left;

				this.itemsById.remove(String.valueOf(id));
			}

			return true;
		}
		return false;
	}

	public final boolean removeItemCount(Equipment item, int count) {
		if (item == null) {
			return false;
		}
		return consumeItem(item.getId(), count);
	}

	/**
	 * The id must be in itemsById, because the lookup result is used directly. It fails when the
	 * level vars[0] is below the item's attribute 2. Types 0 to 4 map to vars[27] to vars[31], and
	 * an item already in that slot is unequipped first, so its bonuses come off before the new
	 * ones go on. Bonus index 2 adds to max HP, 4 to max MP, 5 to attack, 6 to defence and 9 to
	 * the crit chance vars[10].
	 */
	public final boolean equipById(int id) {
		Equipment item = (Equipment) this.itemsById.get(String
				.valueOf(id));

		if (this.vars[0] < item.getAttribute(2)) {
			return false;
		}

		int slot = -1;
		switch (item.getType()) {
		case 0:
			slot = 27;
			break;
		case 1:
			slot = 28;
			break;
		case 2:
			slot = 29;
			break;
		case 3:
			slot = 30;
			break;
		case 4:
			slot = 31;
			break;
		default:
			break;
		}

		if (this.vars[slot] != -1) {
			unequipId(this.vars[slot]);
		}

		this.vars[slot] = (short) id;

		short[] bonuses = item.getBonuses();

		for (int b = 0; b < bonuses.length; b++) {
			if (bonuses[b] != 0) {
				switch (b) {
				case 2:
					this.vars[5] = (short) (this.vars[5] + bonuses[b]);
					break;
				case 4:
					this.vars[7] = (short) (this.vars[7] + bonuses[b]);
					break;
				case 5:
					this.vars[8] = (short) (this.vars[8] + bonuses[b]);
					break;
				case 6:
					this.vars[9] = (short) (this.vars[9] + bonuses[b]);
					break;
				case 9:
					this.vars[10] = (short) (this.vars[10] + bonuses[b]);
					break;
				default:
					break;
				}
			}
		}

		recalcStats();

		return true;
	}

	public final boolean equip(Equipment item) {
		return equipById(item.getId());
	}

	/**
	 * Mirror of equipById: it empties the slot and subtracts the same bonus indexes.
	 */
	public final boolean unequipId(int id) {
		Equipment item = (Equipment) this.itemsById.get(String
				.valueOf(id));

		int slot = -1;
		switch (item.getType()) {
		case 0:
			slot = 27;
			break;
		case 1:
			slot = 28;
			break;
		case 2:
			slot = 29;
			break;
		case 3:
			slot = 30;
			break;
		case 4:
			slot = 31;
			break;
		default:
			break;
		}

		this.vars[slot] = -1;

		short[] bonuses = item.getBonuses();

		for (int b = 0; b < bonuses.length; b++) {
			if (bonuses[b] != 0) {
				switch (b) {
				case 2:
					this.vars[5] = (short) (this.vars[5] - bonuses[b]);
					break;
				case 4:
					this.vars[7] = (short) (this.vars[7] - bonuses[b]);
					break;
				case 5:
					this.vars[8] = (short) (this.vars[8] - bonuses[b]);
					break;
				case 6:
					this.vars[9] = (short) (this.vars[9] - bonuses[b]);
					break;
				case 9:
					this.vars[10] = (short) (this.vars[10] - bonuses[b]);
					break;
				default:
					break;
				}
			}
		}

		recalcStats();

		return true;
	}

	public final boolean unequip(Equipment item) {
		return unequipId(item.getId());
	}

	/**
	 * Stacks onto a bag entry that Equipment.isSameItem matches, capping the count at 999.
	 * Otherwise the item gets count + 1 and is stored under its current id, so its id must already
	 * be set.
	 */
	public final boolean addToBag(Equipment newItem) {
		Enumeration enumeration = this.itemsByKey.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			Equipment item;
			if (Equipment.isSameItem(item = (Equipment) this.itemsByKey.get(key), newItem)) {
				item.info[2]++;
				if (item.info[2] > 999) {
					item.info[2] = 999;
				}

				return true;
			}
		}

		newItem.info[2]++;

		this.itemsByKey.put(String.valueOf(newItem.getId()), newItem);

		System.out.println("增加物品： " + newItem.getName());

		return true;
	}

	/**
	 * The id must be in itemsByKey. Spends one use: bonus 1 adds to HP vars[4] and bonus 3 to MP
	 * vars[6], and the entry is removed when its count reaches 0. False when the count was already
	 * 0 or less.
	 */
	public final boolean useItem(int id) {
		Equipment item;

		if ((item = (Equipment) this.itemsByKey.get(String
				.valueOf(id))).info[2] > 0) {
			item.info[2]--;

			short[] bonuses = item.getBonuses();

			for (int b = 0; b < bonuses.length; b++) {
				if (bonuses[b] != 0) {
					switch (b) {
					case 1:
						this.vars[4] = (short) (this.vars[4] + bonuses[b]);
						break;
					case 3:
						this.vars[6] = (short) (this.vars[6] + bonuses[b]);
						break;
					default:
						break;
					}
				}
			}

			recalcStats();

			if (item.info[2] <= 0) {
				this.itemsByKey.remove(String.valueOf(id));
			}

			return true;
		}
		return false;
	}

	public final boolean useItemObj(Equipment item) {
		return useItem(item.getId());
	}

	/**
	 * Same count rule as consumeItem, applied to the bag. The log for a missing item prints only
	 * the low 12 bits of id.
	 */
	public final boolean discardItem(int id, int count) {
		Equipment item;

		if ((item = (Equipment) this.itemsByKey.get(String
				.valueOf(id))) == null) {
			System.out.println("丢弃的物品不存在，id =  " + (id & 0xFFF));

			return false;
		}
		int left;

		if ((left = item.info[2] - count) > 0) {
			item.info[2] = (short) left;
		} else {
			item.info[2] = (short) left;

			this.itemsByKey.remove(String.valueOf(id));
		}

		return true;
	}

	public final boolean discardItemCount(Equipment item, int count) {
		return discardItem(item.getId(), count);
	}

	/**
	 * Copies vars in full, attr except its last entry, and money, and puts the same Equipment
	 * objects into fresh tables. Each worn slot is then re-equipped. Because the slot already
	 * holds that id, equipById unequips it first, so the bonuses are taken off and put back, and
	 * the stats end up unchanged.
	 */
	public final void copyFrom(Hero source) {
		if (source == null) {
			return;
		}
		System.arraycopy(source.vars, 0, this.vars, 0, this.vars.length);

		System.arraycopy(source.attr, 0, this.attr, 0,
				this.attr.length - 1);

		this.money = source.money;

		levelExp = computeLevelExp();

		this.itemsById = new Hashtable();
		Enumeration enumeration = source.itemsById.keys();
		while (enumeration.hasMoreElements()) {
			String str = (String) enumeration.nextElement();
			Equipment item = (Equipment) source.itemsById.get(str);

			this.itemsById.put(item.getId() + "", item);
		}

		this.itemsByKey = new Hashtable();
		enumeration = source.itemsByKey.keys();
		while (enumeration.hasMoreElements()) {
			Equipment item = (Equipment) source.itemsByKey
					.get(enumeration.nextElement());
			this.itemsByKey.put(item.getId() + "", item);
		}

		for (int i = 27; i <= 31; i++) {
			if (this.vars[i] >= 0) {
				equipById(this.vars[i]);
			}
		}
	}

	public final void addMoney(int amount) {
		this.money += amount;
	}

	/**
	 * Example: changeStat(13, 50) adds 50 to money, and any index shows statLabel(index, delta) as
	 * floating text.
	 */
	public final void changeStat(short index, short delta) {
		// Only indexes 0–41 of the 42 vars are accepted. Index 13 goes to money, a long, instead.
		if (index >= 0 && index < 42) {
			if (index != 13) {
				this.vars[index] = (short) (this.vars[index] + delta);
			} else {
				addMoney(delta);
			}

			addFloatText(0, statLabel(index, delta), 0);
		}
	}

	/**
	 * Label for a stat change shown by changeStat; indexes other than 0, 5, 7, 8, 9, 12 and 13
	 * give an empty string.
	 */
	public static final String statLabel(short index,
			short delta) {
		switch (index) {
		case 0:
			return "等级+" + delta;
		case 5:
			return "最大生命+" + delta;
		case 7:
			return "最大魔法+" + delta;
		case 8:
			return "攻击力+" + delta;
		case 9:
			return "防御力+" + delta;
		case 12:
			return "经验值+" + delta;
		case 13:
			return "金钱+" + delta;
		default:
			return "";
		}
	}

	/**
	 * Spends one vars[14] point: 0 adds 20 to current and max HP, 1 adds 10 to both MP values, 2
	 * adds 1 attack and 3 adds 1 defence. Any other value still spends the point, and with no
	 * point nothing happens.
	 */
	public final void trainStat(int stat) {
		if (this.vars[14] < 1) {
			return;
		}
		switch (stat) {
		case 0:
			this.vars[4] = (short) (this.vars[4] + 20);
			this.vars[5] = (short) (this.vars[5] + 20);
			break;

		case 1:
			this.vars[6] = (short) (this.vars[6] + 10);
			this.vars[7] = (short) (this.vars[7] + 10);
			break;

		case 2:
			this.vars[8] = (short) (this.vars[8] + 1);
			break;

		case 3:
			this.vars[9] = (short) (this.vars[9] + 1);
			break;

		default:
			break;
		}

		this.vars[14] = (short) (this.vars[14] - 1);
	}

	/**
	 * Stack size of the bag entry keyed 0x1000 | typeId, or 0 when that entry is absent.
	 */
	public final int countItem(Equipment kind) {
		short count;

		Equipment item;
		int key = 0x1000 | kind.getTypeId();

		if ((item = (Equipment) this.itemsByKey.get(String.valueOf(key))) == null) {
			count = 0;
		} else {
			count = item.info[2];
		}

		return count;
	}

	/**
	 * Example: with expRate 2, an amount of 15 adds 30; paint later turns the total into levels.
	 */
	public final void addExp(int amount) {
		if (amount > 0) {
			// Zero and negative amounts are ignored; positive amounts are scaled by expRate.
			this.vars[12] = (short) (this.vars[12] + expRate * amount);
		}
	}

	/**
	 * Queues a floating text. With no text given, sign 0 prefixes "-" and sign 1 prefixes "+". The
	 * first entry starts at age 0 and each later one at -TextMetrics.lineHeight, so a plain text
	 * added while others show appears later.
	 */
	public final void addFloatText(int value, String text,
			int sign) {
		if (text == null) {
			if (sign == 0) {
				text = "-" + value;
			} else if (sign == 1) {
				text = "+" + value;
			}
		}

		int offset = 0;
		if (this.floatTexts.size() > 0) {
			offset = Integer.parseInt(((String[]) this.floatTexts
					.elementAt(this.floatTexts.size() - 1))[1]);

			offset = 0 - TextMetrics.lineHeight;
		}

		this.floatTexts.addElement(new String[] { text,
				String.valueOf(offset) });
	}

	/**
	 * Each call ages and draws every entry. Numbers starting with - or + rise 2 per frame from y -
	 * 60 and are shifted left by 4 per character, so "-15" moves by 12. Other texts show once age
	 * is positive, rise 2 per age up to 20 and stack by row. At age 30 an entry is dropped, and
	 * b-- keeps the loop on the next one.
	 */
	public final void drawFloatTexts(Graphics g, short x,
			short y) {
		for (int b = 0; b < this.floatTexts.size(); b++) {
			String[] entry = (String[]) this.floatTexts
					.elementAt(b);
			int row = this.floatTexts.size() - b - 1;

			int age = Integer.parseInt(entry[1]);
			int shift = entry[0].length() << 2;
			if (entry[0].startsWith("-")) {
				age += 2;
				Collision.drawNumber(g, DamageFont.digits,
						entry[0],
						(short) (x - shift),
						(short) (y - 60 - age), 0, 10);
			} else if (entry[0].startsWith("+")) {
				age += 2;
				Collision.drawNumber(g, DamageFont.digits,
						entry[0],
						(short) (x - shift),
						(short) (y - 60 - age), 0, 10);
			} else {
				age++;
				if (age > 0) {
					TextRenderer.drawOutlinedText(g, entry[0],
							x,
							y - ((age * 2 > 20) ? 20 : (age * 2)) - row
									* TextMetrics.lineHeight, 33, 15776265, 0);
				}
			}
			this.floatTexts.removeElementAt(b);

			if (age < 30) {
				entry[1] = String.valueOf(age);
				this.floatTexts.insertElementAt(entry, b);
			} else {
				b--;
			}
		}
	}

	/**
	 * True when the item's id is in any of the slots vars[27] to vars[31].
	 */
	public final boolean isEquipped(Equipment item) {
		for (int i = 27; i <= 31; i++) {
			if (item.getId() == this.vars[i]) {
				return true;
			}
		}
		return false;
	}
}
