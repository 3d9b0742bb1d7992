import javax.microedition.lcdui.Image;

/** Test helper: pauses the game thread the program's own way and steps ticks with keys held. */
public final class Play {
    public static void fresh() {
        CMIDlet.midlet.pauseApp();
        SaveManager.clearAllStores();
        KeyState.reset();
        Game.loadLevel("/bin/level.bin");
        ForgeScreen.initialize();
        Game.maxCombo = 0;
        Game.setState(4);
    }

    /** One tick (the boss spawns), then every enemy loses sight of the hero and stays put. */
    public static void stillEnemies() {
        ticks(1);
        for (int i = 0; i < Game.enemyCount; i++) {
            Game.actors[Game.enemyIds[i]].attr[26] = 0;
        }
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            CMIDlet.canvas.tick();
        }
    }

    /** Ticks and draws, as the game thread does. */
    public static void steps(int n) {
        Image screen = Image.createImage(240, 320);
        for (int i = 0; i < n; i++) {
            CMIDlet.canvas.tick();
            CMIDlet.canvas.paint(screen.getGraphics());
        }
    }

    /** The first live enemy, moved to dx, dy from the hero and made unable to dodge. */
    public static Enemy enemyAt(int dx, int dy) {
        Enemy enemy = (Enemy) Game.actors[Game.enemyIds[0]];
        enemy.attr[8] = (short) (Game.heroes[0].attr[8] + dx);
        enemy.attr[9] = (short) (Game.heroes[0].attr[9] + dy);
        enemy.vars[18] = 0;
        return enemy;
    }

    /** The n-th live actor of a class, in level order. */
    public static Actor find(Class type, int n) {
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor = Game.actors[Game.actorIds[i]];
            if (type.isInstance(actor) && n-- == 0) {
                return actor;
            }
        }
        return null;
    }

    /** Moves the hero onto a point, the way it would stand there after walking. */
    public static void heroAt(int x, int y) {
        Game.heroes[0].attr[8] = (short) x;
        Game.heroes[0].attr[9] = (short) y;
    }

    public static void fire() {
        tap(CMIDlet.canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
    }

    /** Presses a key code, then lets one more tick see it released; the screen is drawn each tick. */
    public static void tap(int code) {
        CMIDlet.canvas.keyPressed(code);
        CMIDlet.canvas.keyReleased(code);
        steps(2);
    }

    public static void tapAction(int action) {
        tap(CMIDlet.canvas.getKeyCode(action));
    }

    /** Holds a game action (Canvas.UP, FIRE, ...) for n ticks, then releases it. */
    public static void hold(int action, int n) {
        int code = CMIDlet.canvas.getKeyCode(action);
        CMIDlet.canvas.keyPressed(code);
        ticks(n);
        CMIDlet.canvas.keyReleased(code);
        ticks(1);
    }

    /** Presses and releases a key code within one tick. */
    public static void press(int code) {
        CMIDlet.canvas.keyPressed(code);
        CMIDlet.canvas.keyReleased(code);
        ticks(1);
    }
}
