/*
 * Drives the hero's fight through key presses and game ticks in the emulator. It checks states in
 * attr[3] and stats in vars for hits, dodges, runs, throws, mana, damage, levelling, orbs and the
 * boss spawn.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The hero's fight, driven by keys through the game's own tick. */
@RunWith(EmulatorRunner.class)
public class FightTest {
    private Hero hero;

    @Before
    public void fresh() {
        Play.fresh();
        hero = Game.heroes[0];
    }

    /**
     * Sends the device code of game action FIRE, which Game.lowCode maps back to fire.
     */
    private void fire() {
        Play.press(CMIDlet.canvas.getKeyCode(Canvas.FIRE));
    }

    @Test
    public void fireHitsTheEnemyInReachAndChainsTheCombo() {
        Enemy enemy = Play.enemyAt(20, 0);
        short hp = enemy.vars[4];
        // Fire starts state 5; a second fire a tick later hits the enemy into state 13 for the
        // hero's vars[8] plus 20.
        fire();
        assertEquals(5, hero.attr[3]);
        Play.ticks(1);
        fire();
        Play.ticks(1);
        assertEquals(13, enemy.attr[3]);
        assertEquals(hp - (hero.vars[8] + 20), enemy.vars[4]);
        assertEquals(1, hero.attackTicks / 16);
        assertEquals(4, Hero.elapsed);
        Play.ticks(6);
        assertEquals(6, hero.attr[3]);
        Play.ticks(30);
        assertEquals(1, Game.maxCombo);
    }

    @Test
    public void anEnemyDodgesByItsChance() {
        Enemy enemy = Play.enemyAt(20, 0);
        // A dodge value of 100 makes the dodge certain: state 9 and no hp lost.
        enemy.vars[18] = 100;
        short hp = enemy.vars[4];
        fire();
        Play.ticks(3);
        assertEquals(9, enemy.attr[3]);
        assertEquals(hp, enemy.vars[4]);
    }

    @Test
    public void doubleTapRunsAndWalkingIntoAnEnemyGrabsItForAThrow() {
        Play.stillEnemies();
        // Two RIGHT presses a tick apart start the run: state 2 with vars[2] at 8.
        Play.press(CMIDlet.canvas.getKeyCode(Canvas.RIGHT));
        Play.ticks(1);
        Play.press(CMIDlet.canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(2, hero.attr[3]);
        assertEquals(8, hero.vars[2]);
        Play.ticks(10);
        Enemy enemy = Play.enemyAt(24, 0);
        // A landed hit first: the level-up's last frame strikes the enemy as the hero goes idle.
        hero.addExp(Hero.levelExp);
        Play.steps(14);
        assertEquals(90, enemy.vars[4]);
        Play.ticks(8);
        // Walking into the enemy grabs it (hero 14, enemy 10); fire then throws it for 40 and the
        // hero returns to 0.
        Play.hold(Canvas.RIGHT, 6);
        assertEquals(14, hero.attr[3]);
        assertEquals(10, enemy.attr[3]);
        short hp = enemy.vars[4];
        fire();
        Play.ticks(8);
        assertEquals(20, enemy.attr[3]);
        assertEquals(hp - 40, enemy.vars[4]);
        assertEquals(0, hero.attr[3]);
    }

    @Test
    public void aHitReleasesTheGrabbedEnemy() {
        Enemy enemy = Play.enemyAt(24, 0);
        Play.hold(Canvas.RIGHT, 6);
        assertEquals(10, enemy.attr[3]);
        hero.receiveHit(enemy, 0);
        assertEquals(1, enemy.attr[3]);
        Play.ticks(2);
        assertEquals(0, hero.attr[3]);
    }

    @Test
    public void skillsCostManaAndAreRefusedWhenItIsShort() {
        // Keypad * (42) costs 200 mana; # (35) with only 150 is refused, leaving state 0, mana
        // untouched and a floating message.
        Play.press(42);
        assertEquals(11, hero.attr[3]);
        assertEquals(hero.vars[7] - 200, hero.vars[6]);
        Play.ticks(20);
        hero.vars[6] = 150;
        Play.press(35);
        assertEquals(0, hero.attr[3]);
        assertEquals(150, hero.vars[6]);
        assertTrue(java.util.Arrays.asList(ForgeScreen.floatingTexts).contains("你没有足够的法力"));
    }

    @Test
    public void damageTakesAttackPlusRollLessDefenceAndZeroHpKills() {
        Enemy enemy = Play.enemyAt(200, 200);
        short hp = hero.vars[4];
        // With a roll of 10, the loss lies between the enemy's attack plus 12 and plus 50; even
        // with defence 1000 it stays within 2..40.
        hero.receiveHit(enemy, 10);
        int lost = hp - hero.vars[4];
        assertTrue(lost >= enemy.vars[8] + 10 + 2 && lost <= enemy.vars[8] + 10 + 40);
        hero.vars[9] = 1000;
        hp = hero.vars[4];
        hero.receiveHit(enemy, 0);
        assertTrue(hp - hero.vars[4] >= 2 && hp - hero.vars[4] <= 40);
        hero.vars[4] = 1;
        // At 1 hp a hit kills: state 33, then flag 8192 after 14 ticks.
        hero.receiveHit(enemy, 0);
        assertEquals(33, hero.attr[3]);
        Play.ticks(14);
        assertTrue(hero.hasFlag(8192));
    }

    @Test
    public void experienceFillsTheBarAndLevelsUp() {
        short maxHp = hero.vars[5];
        // One point short keeps level 1; the last point gives level 2, vars[14] 3, max hp +10 with
        // hp refilled, and state 20.
        hero.addExp(Hero.levelExp - 1);
        Play.steps(1);
        assertEquals(1, hero.vars[0]);
        hero.addExp(1);
        Play.steps(1);
        assertEquals(2, hero.vars[0]);
        assertEquals(3, hero.vars[14]);
        assertEquals(maxHp + 10, hero.vars[5]);
        assertEquals(hero.vars[5], hero.vars[4]);
        assertEquals(20, hero.attr[3]);
        hero.changeStat((short) 8, (short) 5);
        assertEquals("攻击力+5", ((String[]) hero.floatTexts.lastElement())[0]);
    }

    @Test
    public void aKilledEnemyLeavesAnOrbThatHealsTheHero() {
        Enemy enemy = Play.enemyAt(20, 0);
        enemy.vars[4] = 10;
        hero.vars[4] = 100;
        hero.vars[6] = 100;
        fire();
        Play.steps(3);
        assertEquals(enemy.attr[1], Game.hitIndex);
        Play.steps(20);
        assertTrue(enemy.hasFlag(8192));
        assertEquals(1, Game.effects.size());
        Play.steps(60);
        assertEquals(0, Game.effects.size());
        // The kill leaves one effect, gone 60 steps later, and hp plus mana rises from 200 to 250.
        assertEquals(250, hero.vars[4] + hero.vars[6]);
    }

    @Test
    public void theBossSpawnsOnceFromTheSceneTemplate() {
        assertNull(Game.boss);
        // The first tick spawns the boss with hp from attr[21] of the template whose id is
        // sceneData[0][25]; later ticks keep the same boss.
        Play.ticks(1);
        Boss boss = Game.boss;
        assertNotNull(boss);
        assertTrue(boss.isAlive());
        assertEquals(Game.actors[Game.sceneData[0][25]].attr[21], boss.vars[4]);
        Play.ticks(1);
        assertSame(boss, Game.boss);
    }
}
