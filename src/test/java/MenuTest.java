/*
 * Drives the in-game menus through the same key path a player uses: each test restarts the level,
 * presses raw soft-key codes or game actions through Play, and then reads the static state of
 * ForgeScreen, Game and the hero. The helpers build on each other: open reaches a numbered
 * main-menu entry, select walks a screen's list down to an item, and worn finds an owned item by
 * its table id. Static flags and tables that a test changes are put back, because they outlive the
 * test.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The in-game menus, opened from play and driven by keys as the game delivers them. */
@RunWith(EmulatorRunner.class)
public class MenuTest {
    /**
     * Raw key codes for the left and right soft keys, passed to Play.tap as they are rather than
     * mapped through getKeyCode.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private Hero hero;

    @Before
    public void fresh() {
        // Reloads the level into play state 4 with no save data; stillEnemies then keeps enemies
        // from moving toward the hero during menu tests.
        Play.fresh();
        hero = Game.heroes[0];
        Play.stillEnemies();
        // Dialogs left open by an earlier test.
        ForgeScreen.forgeSuccess = ForgeScreen.gemShortage = ForgeScreen.forgeConfirm = false;
        ForgeScreen.messageShown = ForgeScreen.sellConfirm = false;
    }

    /**
     * Opens main-menu entry number entry (0 to 4). It presses the left soft key only when not
     * already in state 18, the menu, then steps down and fires. It relies on the cursor standing
     * on the first entry, which is where it is after the menu opens or a screen is left.
     */
    private void open(int entry) {
        if (Game.gameState != 18) {
            Play.tap(LEFT_SOFT);
        }
        for (int i = 0; i < entry; i++) {
            Play.tapAction(Canvas.DOWN);
        }
        Play.tapAction(Canvas.FIRE);
    }

    private void select(Equipment item) {
        // Steps down at most ten times until the list's selection is item, and fails the test if
        // it never gets there.
        for (int i = 0; i < 10 && ForgeScreen.menu.selectedItem() != item; i++) {
            Play.tapAction(Canvas.DOWN);
        }
        assertSame(item, ForgeScreen.menu.selectedItem());
    }

    /**
     * Returns an owned item whose values[1] equals tableId, or null if there is none; with several
     * matches, the Hashtable's enumeration order decides which one is returned.
     */
    private Equipment worn(int tableId) {
        for (Enumeration e = hero.itemsById.elements(); e.hasMoreElements(); ) {
            Equipment item = (Equipment) e.nextElement();
            if (item.values[1] == tableId) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theMainMenuOpensEachScreenAndBackReturnsToPlay() {
        // The left soft key from play opens the menu, state 18, on screen 0.
        Play.tap(LEFT_SOFT);
        assertEquals(18, Game.gameState);
        assertEquals(0, ForgeScreen.screenId);
        // Each entry opens screen entry + 1, and back returns to screen 0. The down presses are
        // not cumulative, so leaving a screen must put the cursor back on the first entry.
        for (int entry = 0; entry < 5; entry++) {
            for (int i = 0; i < entry; i++) {
                Play.tapAction(Canvas.DOWN);
            }
            Play.tapAction(Canvas.FIRE);
            assertEquals(entry + 1, ForgeScreen.screenId);
            Play.tap(RIGHT_SOFT);
            assertEquals(0, ForgeScreen.screenId);
        }
        // From the first entry, UP wraps to the last, index 4 of the five.
        Play.tapAction(Canvas.UP);
        assertEquals(4, ForgeScreen.cursor);
        // Back from the menu itself returns to play, state 4.
        Play.tap(RIGHT_SOFT);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void statsTrainTheChosenStatWhilePointsLast() {
        open(0);
        // With one point to spend, the first FIRE adds 20 to vars[5] and uses the point up; the
        // second FIRE finds none and changes nothing.
        hero.vars[14] = 1;
        short maxHp = hero.vars[5];
        Play.tapAction(Canvas.FIRE);
        assertEquals(maxHp + 20, hero.vars[5]);
        assertEquals(0, hero.vars[14]);
        Play.tapAction(Canvas.FIRE);
        assertEquals(maxHp + 20, hero.vars[5]);
    }

    @Test
    public void equipmentShowsDeltasEquipsAndRefusesItemsAboveTheLevel() {
        Equipment sword = worn(0);
        short attack = hero.vars[8];
        open(1);
        // The first FIRE opens the item list; the second, on the sword, equips it.
        Play.tapAction(Canvas.FIRE);
        select(sword);
        // Before equipping, the screen shows the attack change of +5 in statDeltas[2].
        assertEquals(5, ForgeScreen.statDeltas[2]);
        Play.tapAction(Canvas.FIRE);
        assertEquals(sword.getId(), hero.vars[27]);
        assertEquals(attack + 5, hero.vars[8]);
        // This new item is refused: a message shows and vars[27] still holds the sword. The right
        // soft key then closes the message.
        Equipment steel = Equipment.create((short) 0, (short) 6);
        hero.addItem(steel);
        Play.tapAction(Canvas.FIRE);
        select(steel);
        Play.tapAction(Canvas.FIRE);
        assertTrue(ForgeScreen.messageShown);
        assertEquals(sword.getId(), hero.vars[27]);
        Play.tap(RIGHT_SOFT);
        assertFalse(ForgeScreen.messageShown);
    }

    @Test
    public void theBagUsesPotionsAndSellsOnlyUnwornItems() {
        // FIRE opens the bag and FIRE again uses the added item. vars[4] goes from 10 to 110, the
        // entry under key 0x1000 is gone and the list is empty.
        hero.addToBag(Equipment.create((short) 1, (short) 0));
        hero.vars[4] = 10;
        open(2);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        assertEquals(110, hero.vars[4]);
        assertNull(hero.itemsByKey.get(String.valueOf(0x1000)));
        assertEquals(0, ForgeScreen.menu.size());
        // RIGHT switches tabs. There the table-0 sword sells for 50 and leaves itemsById, while
        // the table-10 one stays and earns nothing.
        Play.tapAction(Canvas.RIGHT);
        Equipment sword = worn(0);
        select(sword);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        assertEquals(50, hero.money);
        assertNull(hero.itemsById.get(String.valueOf(sword.getId())));
        Equipment wornSword = worn(10);
        select(wornSword);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        assertEquals(50, hero.money);
        assertNotNull(hero.itemsById.get(String.valueOf(wornSword.getId())));
        // A stone sells for the twentieth of its price that the picker shows.
        hero.addToBag(Equipment.create((short) 1, (short) 4));
        // Another RIGHT reaches the tab that holds the new stone.
        Play.tapAction(Canvas.RIGHT);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        assertEquals(50 + 200 / 20, hero.money);
    }

    @Test
    public void theForgeCountsAndSpendsStonesFromTheBag() {
        Equipment sword = worn(10);
        // With no stones in the bag, forging the first item raises gemShortage; the right soft key
        // closes that dialog.
        open(3);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        assertTrue(ForgeScreen.gemShortage);
        Play.tap(RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            hero.addToBag(Equipment.create((short) 1, (short) 4));
        }
        // With three stones added, the first FIRE shows the cost text with the stone count. The
        // second forges: level 1, vars[8] up by 1, stones down from 3 to 2.
        select(sword);
        short attack = hero.vars[8];
        Play.tapAction(Canvas.FIRE);
        assertEquals("锻造需要: 利矛石1个&已有石头: 3个", ForgeScreen.forgeCostText);
        Play.tapAction(Canvas.FIRE);
        assertTrue(ForgeScreen.forgeSuccess);
        assertEquals(1, sword.getLevel());
        assertEquals(attack + 1, hero.vars[8]);
        assertEquals(2, hero.countItem(sword));
        // A sword in the bag costs its stone too, and adds nothing to the hero.
        Play.tap(RIGHT_SOFT);
        Equipment spare = worn(0);
        select(spare);
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.FIRE);
        // The stones fall from 2 to 1, while vars[8] keeps its earlier forged value.
        assertEquals(1, spare.getLevel());
        assertEquals(1, hero.countItem(spare));
        assertEquals(attack + 1, hero.vars[8]);
    }

    /** Forges the bag's sword from level 9 until a try fails (30 % a try), 10 stones a try. */
    private Equipment failAForge() {
        // Lifts the sword to level 9 first. After each success the dialog is closed and levelDown
        // puts the sword back to 9, so every try forges from the same level.
        Equipment sword = worn(0);
        for (int i = 0; i < 9; i++) {
            sword.levelUp();
        }
        open(3);
        select(sword);
        // If every try fails with 30 % chance, sixty tries in a row all succeed with chance
        // 0.7^60, about 5e-10.
        for (int tries = 0; tries < 60; tries++) {
            for (int i = 0; i < 10; i++) {
                hero.addToBag(Equipment.create((short) 1, (short) 4));
            }
            int stones = hero.countItem(sword);
            Play.tapAction(Canvas.FIRE);
            Play.tapAction(Canvas.FIRE);
            // Each try must spend exactly its ten stones, whether it succeeds or fails.
            assertEquals(stones - 10, hero.countItem(sword));
            if (!ForgeScreen.forgeSuccess) {
                return sword;
            }
            Play.tap(RIGHT_SOFT);
            sword.levelDown();
        }
        fail("no failed forge in 60 tries at 30 %");
        return null;
    }

    @Test
    public void aFailedForgeTakesTheLevelBackWithTheInsuranceUnpaid() {
        short[] stats = hero.vars.clone();
        Equipment sword = failAForge();
        // The failed try drops the sword from 9 to 8 and closes the forge back to screen 0.
        assertEquals(8, sword.getLevel());
        assertEquals(0, ForgeScreen.screenId);
        // The sword lay in the bag, so the hero's stats stay.
        assertArrayEquals(stats, hero.vars);
    }

    @Test
    public void theFailureDialogTakesTheKeysWhileTheInsuranceIsOffered() {
        // Marking purchase 7 valid makes the failure dialog offer the insurance; the flag is reset
        // in finally because it is static.
        PurchaseScreen.validFlags[7] = true;
        try {
            Equipment sword = failAForge();
            // While the dialog is open, DOWN and FIRE go to it. The list keeps the sword selected,
            // no forge confirm opens, and the level stays 9 until the right soft key declines and
            // takes it to 8.
            Play.tapAction(Canvas.DOWN);
            Play.tapAction(Canvas.FIRE);
            assertSame(sword, ForgeScreen.menu.selectedItem());
            assertFalse(ForgeScreen.forgeConfirm);
            assertEquals(9, sword.getLevel());
            Play.tap(RIGHT_SOFT);
            assertEquals(8, sword.getLevel());
            assertEquals(0, ForgeScreen.screenId);
        } finally {
            PurchaseScreen.validFlags[7] = false;
        }
    }

    @Test
    public void missionsListTheOpenOnesWithTheirProgress() {
        // With none open yet there is no list, and scrolling does nothing.
        int[] states = new int[ItemTable.entries.length];
        // Every entry's state is saved and zeroed here, then restored once the empty case is
        // checked.
        for (int i = 0; i < states.length; i++) {
            states[i] = ItemTable.entries[i].state;
            ItemTable.entries[i].state = 0;
        }
        ForgeScreen.itemRows = null;
        open(4);
        Play.tapAction(Canvas.DOWN);
        assertNull(ForgeScreen.itemRows);
        for (int i = 0; i < states.length; i++) {
            ItemTable.entries[i].state = states[i];
        }
        // Back twice to play, so that reopening entry 4 rebuilds the rows from the restored
        // states.
        Play.tap(RIGHT_SOFT);
        Play.tap(RIGHT_SOFT);
        open(4);
        // Three open missions: column 0 holds the title with its status, column 2 the progress.
        assertEquals(3, ForgeScreen.itemRows.length);
        assertEquals("消灭南瓜(未完成)", ForgeScreen.itemRows[0][0]);
        assertEquals("寻找玉佩(未提交)", ForgeScreen.itemRows[2][0]);
        assertEquals("进度: 0/5", ForgeScreen.itemRows[0][2]);
        // Three DOWN presses over three rows stop on the last, index 2, rather than wrapping.
        Play.tapAction(Canvas.DOWN);
        Play.tapAction(Canvas.DOWN);
        Play.tapAction(Canvas.DOWN);
        assertEquals(2, ForgeScreen.listCursor + ForgeScreen.listOffset);
    }

    @Test
    public void theShopSellsForMoneyAndOffersMoneyWhenShort() {
        Play.tap(LEFT_SOFT);
        // Key code 48, the MIDP code for the 0 key, opens the shop, screen 8, from the menu.
        Play.tap(48);
        assertEquals(8, ForgeScreen.screenId);
        // With no money, buying opens sellConfirm; FIRE closes it and nothing is spent.
        Play.tapAction(Canvas.FIRE);
        Play.tapAction(Canvas.RIGHT);
        Play.tapAction(Canvas.FIRE);
        assertTrue(ForgeScreen.sellConfirm);
        Play.tapAction(Canvas.FIRE);
        assertFalse(ForgeScreen.sellConfirm);
        assertEquals(0, hero.money);
        int items = hero.itemsById.size();
        // With 1000, one purchase costs 2 × 100 and adds two items.
        hero.money = 1000;
        Play.tapAction(Canvas.FIRE);
        assertEquals(1000 - 2 * 100, hero.money);
        assertEquals(items + 2, hero.itemsById.size());
        // Two backs return to play, state 4.
        Play.tap(RIGHT_SOFT);
        Play.tap(RIGHT_SOFT);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void aShownCellWithNoAnimationIsSkipped() {
        // Sets cell (0, 2)'s animation to -1 and draws it. The test passes if drawing does not
        // throw, and the old value is put back in finally.
        short anim = UiManager.getCellY(0, 2);
        UiManager.setCellY(0, 2, (short) -1);
        try {
            UiManager.drawCell(Image.createImage(240, 320).getGraphics(), 0, 2);
        } finally {
            UiManager.setCellY(0, 2, anim);
        }
    }

    @Test
    public void theHudShowsTheExpBarAndRetiresFloatingTexts() {
        // 16 exp makes the bar's filled part end at x = 57 + 157 × 16 / Hero.levelExp.
        hero.addExp(16);
        Image screen = Image.createImage(240, 320);
        CMIDlet.canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // x 60 lies inside the filled part, so it has the bar colour.
        screen.getRGB(pixel, 0, 1, 60, 45, 1, 1);
        assertEquals(302102, pixel[0] & 0xffffff);
        // Two pixels past the filled end, the colour differs.
        screen.getRGB(pixel, 0, 1, 57 + 157 * 16 / Hero.levelExp + 2, 45, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 302102);
        // After 41 drawn ticks, the floating text must have left floatingTexts.
        ForgeScreen.addFloatingText(2, "木剑", 255, 16711680);
        Play.steps(41);
        assertFalse(java.util.Arrays.asList(ForgeScreen.floatingTexts).contains("木剑"));
    }
}
