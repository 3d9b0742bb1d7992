/*
 * Exercises saving end to end through the midlet's own lifecycle. pauseApp writes the save and
 * Game.loadLevel reads it back into a new hero, so each test changes state, pauses, reloads and
 * compares. Other tests check what the resource loader read at startup and how the music player
 * follows pause, resume and the sound switch. fresh clears the record stores before each test, so
 * no save carries over.
 */
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** Saving, resources, the UI layout and the music, as the game starts and pauses them. */
@RunWith(EmulatorRunner.class)
public class SaveTest {
    private Hero hero;

    @Before
    public void fresh() {
        Play.fresh();
        hero = Game.heroes[0];
    }

    @Test
    public void pausingSavesAndTheNextStartLoadsTheHeroBack() {
        // levelUp by 2 leaves vars[0] at 3, as checked after the reload.
        hero.levelUp((byte) 2);
        hero.vars[4] = 123;
        hero.money = 456;
        hero.addToBag(Equipment.create((short) 1, (short) 4));
        hero.addToBag(Equipment.create((short) 1, (short) 4));
        Equipment sword = Equipment.create((short) 0, (short) 3);
        hero.addItem(sword);
        hero.equip(sword);
        short attack = hero.vars[8];
        // A system variable and an item table value are saved too. Both are static, so they are
        // zeroed before the reload to show that the load restores them.
        Game.systemVariates[5] = 7;
        ItemTable.entries[0].value = 3;
        CMIDlet.midlet.pauseApp();
        assertTrue(SaveManager.hasSaveData());

        Game.systemVariates[5] = 0;
        ItemTable.entries[0].value = 0;
        Game.loadLevel("/bin/level.bin");
        Hero loaded = Game.heroes[0];
        assertNotSame(hero, loaded);
        assertEquals(3, loaded.vars[0]);
        assertEquals(123, loaded.vars[4]);
        assertEquals(attack, loaded.vars[8]);
        assertEquals(456, loaded.money);
        // The two stones counted for the sword survive the save.
        assertEquals(2, loaded.countItem(sword));
        assertEquals(sword.getId(), loaded.vars[27]);
        assertEquals(3, ((Equipment) loaded.itemsById.get(String.valueOf(sword.getId()))).values[1]);
        assertEquals(7, Game.systemVariates[5]);
        assertEquals(3, ItemTable.entries[0].value);
        // Put back because these statics outlive the test.
        ItemTable.entries[0].value = 0;
        Game.systemVariates[5] = 0;
    }

    @Test
    public void aDeadHeroIsNotSavedSoTheNextStartLoadsTheLastLivingSave() {
        // Moves the hero so that the saved position differs from the level's start.
        Play.hold(javax.microedition.lcdui.Canvas.DOWN, 5);
        hero.vars[4] = 77;
        short x = hero.attr[8];
        short y = hero.attr[9];
        // This save, with 77 in vars[4] and the moved position, is the one the reload must find.
        CMIDlet.midlet.pauseApp();
        hero.vars[4] = 1;
        // With vars[4] at 1, the hit from a distant enemy ends with flag 8192 set after 14 ticks.
        hero.receiveHit(Play.enemyAt(200, 200), 0);
        Play.ticks(14);
        assertTrue(hero.hasFlag(8192));
        // Pausing now must leave the earlier save in place.
        CMIDlet.midlet.pauseApp();
        Game.loadLevel("/bin/level.bin");
        Hero loaded = Game.heroes[0];
        assertTrue(loaded.isAlive());
        assertEquals(0, loaded.attr[3]);
        assertEquals(77, loaded.vars[4]);
        assertEquals(x, loaded.attr[8]);
        assertEquals(y, loaded.attr[9]);
    }

    @Test
    public void withoutAStoreNothingLoadsAndClearingRemovesEveryStore() throws Exception {
        SaveManager.saveGame();
        SaveManager.saveJoinData();
        // Each save call makes its own store, two in all.
        assertEquals(2, RecordStore.listRecordStores().length);
        SaveManager.clearAllStores();
        // MIDP returns null, not an empty array, when no store exists.
        assertNull(RecordStore.listRecordStores());
        assertFalse(SaveManager.hasSaveData());
        hero.money = 99;
        Game.loadLevel("/bin/level.bin");
        // With no save, the reload gives the new hero 0 money, not the 99 set on the old hero.
        assertEquals(0, Game.heroes[0].money);
    }

    @Test
    public void resourcesLoadFromTheirShippedFilesAndAnEmptyListIsNotLoaded() {
        assertEquals(3, ResourceLoader.helpTexts.length);
        assertEquals(1, ResourceLoader.aboutTexts.length);
        assertEquals(2, ResourceLoader.listNames.length);
        assertEquals(2, ResourceLoader.listInfos.length);
        assertTrue(ResourceLoader.listLoaded);
        assertTrue(ResourceLoader.switchOn);
        // These counts match the shipped resource files.
        assertEquals(10, UiManager.cells.length);
        assertNotNull(UiManager.animations[0]);
        assertNotNull(Effect.fBlue);
        assertNotNull(Effect.fGreenHit);
        String path = ResourceLoader.listPath;
        ResourceLoader.listPath = "/bin/emptylist.bin";
        // An empty list file makes loadList report false.
        assertFalse(ResourceLoader.loadList());
        ResourceLoader.listPath = path;
    }

    @Test
    public void musicPlaysInPlayStopsOnPauseAndTheSameGameResumes() throws Exception {
        // The player field is private, so reflection reads it.
        Field field = MidiPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(null);
        assertEquals(Player.STARTED, player.getState());
        CMIDlet.midlet.pauseApp();
        // Pausing stops playback but keeps the player prefetched.
        assertEquals(Player.PREFETCHED, player.getState());
        Game game = CMIDlet.canvas;
        CMIDlet.midlet.startApp();
        // The wait lets the resumed game restart the player before its state is read.
        Thread.sleep(300);
        // Resuming keeps the same canvas rather than building a new game.
        assertSame(game, CMIDlet.canvas);
        assertEquals(Player.STARTED, player.getState());
        CMIDlet.midlet.pauseApp();
        // With sound off, entering play state 4 leaves the player stopped.
        Game.soundEnabled = false;
        Game.setState(4);
        assertEquals(Player.PREFETCHED, player.getState());
        // Restored because soundEnabled is static.
        Game.soundEnabled = true;
    }
}
