/*
 * Checks the level's non-enemy actors in the emulator: mounting and firing a turret, ejection,
 * enemy names, a pickup, a crate that spawns a turret, a floor button and an inert marker. Enemies
 * are stilled before each test.
 */
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** Turrets, pickups, breakables, buttons and inert actors placed in the level. */
@RunWith(EmulatorRunner.class)
public class LevelTest {
    private Hero hero;

    @Before
    public void fresh() {
        Play.fresh();
        hero = Game.heroes[0];
        Play.stillEnemies();
    }

    /**
     * Moves the hero onto the first turret and fires, which mounts it.
     */
    private Turret mountTurret() {
        Turret turret = (Turret) Play.find(Turret.class, 0);
        Play.heroAt(turret.attr[8], turret.attr[9]);
        Play.fire();
        return turret;
    }

    @Test
    public void aMountedTurretShootsTheEnemyAheadUntilItsShotsRunOut() {
        Turret turret = mountTurret();
        assertSame(turret, hero.parent);
        assertEquals(3, turret.attr[3]);
        Play.ticks(10);
        // Bullets from earlier ticks are cleared, so the count check after the shot starts from
        // zero.
        BulletFactory.bullets.removeAllElements();
        Enemy enemy = Play.enemyAt(60, 0);
        short hp = enemy.vars[4];
        short shots = turret.vars[15];
        int flying = 0;
        Play.fire();
        // Each fire spends one of vars[15], and an enemy 60 pixels ahead loses 50 hp.
        Play.ticks(8);
        assertEquals(shots - 1, turret.vars[15]);
        assertEquals(hp - 50, enemy.vars[4]);
        assertTrue(BulletFactory.bullets.size() <= flying);
        Play.ticks(10);
        // Even with the enemy moved 200 pixels off, a fire still spends a shot.
        enemy.attr[8] += 200;
        Play.fire();
        Play.ticks(8);
        assertEquals(shots - 2, turret.vars[15]);
        // With no shots left, fire ejects the hero and the turret takes flag 8192.
        turret.vars[15] = 0;
        Play.ticks(10);
        Play.fire();
        Play.ticks(8);
        assertNull(hero.parent);
        assertTrue(turret.hasFlag(8192));
    }

    @Test
    public void aHitEjectsTheRiderAndAnIdleTurretBreaks() {
        Turret turret = mountTurret();
        // A hit ejects the rider; the turret passes state 1 and rests in 0, and vars[14] at 2
        // sends it to state 2, then 8192.
        hero.receiveHit(Play.enemyAt(100, 100), 0);
        assertNull(hero.parent);
        assertEquals(1, turret.attr[3]);
        Play.ticks(10);
        assertEquals(0, turret.attr[3]);
        turret.vars[14] = 2;
        Play.ticks(2);
        assertEquals(2, turret.attr[3]);
        Play.ticks(12);
        assertTrue(turret.hasFlag(8192));
    }

    @Test
    public void everyEnemyAndTheBossHaveANameForTheirPanel() {
        assertNotNull(Game.boss);
        for (int i = 0; i < Game.enemyCount; i++) {
            // Names are indexed by enemy type minus 6, so every listed enemy type must be at least
            // 6 with a non-empty name.
            assertTrue(ForgeScreen.enemyNames[Game.enemyTypes[Game.enemyIds[i]] - 6].length() > 0);
        }
    }

    @Test
    public void aPickupGivesMoneyAndItsDropsThenDisablesItself() {
        Turret pickup = (Turret) Play.find(Turret.class, 1);
        long money = hero.money;
        int items = hero.itemsById.size() + hero.itemsByKey.size();
        Play.heroAt(pickup.attr[8], pickup.attr[9]);
        Play.fire();
        // Enough for the cheapest shop item (20) and the stone for the starting sword's first forge.
        assertEquals(money + 20, hero.money);
        assertEquals(1, hero.countItem((Equipment) hero.itemsById.get(String.valueOf(hero.vars[27]))));
        // The pickup adds two entries across itemsById and itemsByKey, then disables itself with
        // 8192.
        assertEquals(items + 2, hero.itemsById.size() + hero.itemsByKey.size());
        assertTrue(pickup.hasFlag(8192));
        // Drop kinds past the table's three give no item.
        pickup.vars[2] = 1;
        pickup.vars[11] = 5;
        pickup.interact(hero);
        assertEquals(items + 2, hero.itemsById.size() + hero.itemsByKey.size());
    }

    @Test
    public void aBrokenCrateSpawnsATurretThatSplashesOnWaterAndHitsTheHero() {
        Destructible crate = (Destructible) Play.find(Destructible.class, 0);
        Play.heroAt(crate.attr[8] - 20, crate.attr[9]);
        short heroHp = hero.vars[4];
        // At 10 hp one hit breaks it: states 6, then 8, then a new listed turret that hits the
        // hero for at least 100.
        crate.vars[4] = 10;
        int turrets = Game.turretCount;
        Play.fire();
        Play.ticks(2);
        assertEquals(6, crate.attr[3]);
        Play.ticks(8);
        assertEquals(8, crate.attr[3]);
        Play.ticks(4);
        assertEquals(turrets + 1, Game.turretCount);
        Turret spawned = (Turret) Game.actors[Game.turretIds[turrets]];
        assertTrue(spawned.isAlive());
        assertTrue(hero.vars[4] <= heroHp - 100);
        Play.ticks(2);
        assertTrue(spawned.onEffectTile);
        assertNotNull(spawned.icons[0]);
        Play.ticks(10);
        assertTrue(crate.hasFlag(8192));
    }

    @Test
    public void aButtonBecomesActiveWhenTheHeroStepsOnItAndRetiresThePreviousOne() {
        UiButton button = (UiButton) Play.find(UiButton.class, 0);
        Actor previous = Play.find(InertActor.class, 0);
        Game.activeActor = previous;
        Play.heroAt(button.attr[8], button.attr[9]);
        Play.ticks(1);
        assertSame(button, Game.activeActor);
        // activeIndex is the button's position in actorIds, not its id; the old actor is retired
        // with 8192 set and 8 cleared.
        assertEquals(Game.indexOf(button.attr[1]), Game.activeIndex);
        assertTrue(previous.hasFlag(8192));
        assertFalse(previous.hasFlag(8));
        // A trigger activates it once; it does not take the activation back later.
        Play.heroAt(button.attr[8] + 200, button.attr[9]);
        Game.activeActor = previous;
        button.trigger();
        Play.ticks(1);
        assertSame(button, Game.activeActor);
        // Off the button and already triggered, it does not reclaim activeActor.
        Game.activeActor = previous;
        Play.ticks(1);
        assertSame(previous, Game.activeActor);
    }

    @Test
    public void anInertActorIsNeitherDrawnNorHitAndExpires() {
        InertActor marker = (InertActor) Play.find(InertActor.class, 0);
        // Without flag 16 paint skips it, it cannot be targeted, and it expires after attr[20]
        // ticks.
        assertFalse(marker.hasFlag(16));
        assertFalse(hero.isTargetable(marker));
        Play.ticks(marker.attr[20]);
        assertTrue(marker.hasFlag(8192));
    }
}
