import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The start job: the MIDlet builds the game, the hero stands in the level and walks to the wall. */
@RunWith(EmulatorRunner.class)
public class GameTest {
    @Before
    public void pause() {
        Play.fresh();
    }

    @Test
    public void startsTheLevelAndWalksTheHeroUntilBlocked() {
        assertTrue(CMIDlet.canvas instanceof Game);
        Hero hero = Game.heroes[0];
        assertEquals(1, hero.vars[0]);
        assertEquals(hero.attr[21], hero.vars[5]);
        assertEquals(hero.attr[22] + 5, hero.vars[8]);
        short startX = hero.attr[8];
        Play.hold(Canvas.LEFT, 10);
        assertTrue(hero.attr[8] < startX);
        Play.hold(Canvas.LEFT, 100);
        short stopped = hero.attr[8];
        assertTrue(Game.map.isBlocked(stopped - 4, hero.attr[9]));
        Play.hold(Canvas.LEFT, 10);
        assertEquals(stopped, hero.attr[8]);
    }
}
