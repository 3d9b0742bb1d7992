/*
 * Runs the level: the constructor loads the sheets and the level file, opens the forge screen,
 * enters play state 4 and starts a thread that calls tick, then repaint, every TICK_MS while the
 * canvas is shown. Actors sit in the static actors table by id, and place lists started ones in
 * actorIds, which tick and paint walk. tick and paint are synchronized on the canvas, so a frame
 * never shows a half-updated world.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: loads the level from /bin/level.bin, runs the 70 ms tick, reads keys and draws
 * the map, the actors, the orbs, the HUD and, in state 18, the menu.
 */
public final class Game extends Canvas implements Runnable {
    public static final int TICK_MS = 70;
    // Graphics anchors that a UI cell's stored type selects.
    private static final int[] ANCHORS = {20, 17, 24, 36, 33, 40};

    public static Hero[] heroes = new Hero[1];
    /**
     * Indexed by actor id, which equals attr[1]. Unplaced templates sit here too, and empty slots
     * are null.
     */
    public static Actor[] actors = new Actor[64];
    /**
     * Ids of started actors in placement order; only the first actorCount entries count.
     */
    public static short[] actorIds = new short[64];
    public static int actorCount;
    public static short[] enemyIds = new short[64];
    public static int enemyCount;
    public static short[] objectIds = new short[64];
    public static int objectCount;
    public static short[] turretIds = new short[64];
    public static int turretCount;
    public static short[] enemyTypes = new short[64];
    public static int hitIndex = -1;
    public static ImageBank[] sheets = new ImageBank[8];
    public static Frame[] frames = new Frame[8];
    public static short effectImages = 3;
    public static short splashEffect = 3;
    public static TileMap map;
    public static int cameraX;
    public static int cameraY;
    public static int state;
    /**
     * 4 runs the world, 18 shows the menu over a frozen world, and any other value freezes both.
     */
    public static int gameState;
    public static int level;
    public static short[][] sceneData = new short[1][26];
    public static short[] systemVariates = new short[100];
    public static int maxCombo;
    public static Boss boss;
    public static Vector effects = new Vector();
    public static boolean menuOpen;
    public static boolean soundEnabled = true;
    public static boolean smsEnabled;
    public static Actor activeActor;
    public static int activeIndex = -1;

    private static int shakeSize;
    private static int shakeTicks;
    /**
     * Bits from KeyState.mapKeyCode for each key now held down.
     */
    private int heldKeys;
    private boolean paused;

    public Game() {
        setFullScreenMode(true);
        // Keeps sheets 0 to 6 of the file, so slot 7 of sheets and frames stays null.
        ImageBank.loadAll("/bin/sheets.bin", new int[]{0, 1, 2, 3, 4, 5, 6}, sheets, frames);
        loadLevel("/bin/level.bin");
        ForgeScreen.initialize();
        setState(4);
        new Thread(this).start();
    }

    /** Builds the level; a saved game, when there is one, is loaded into the hero. */
    static void loadLevel(String path) {
        actorCount = enemyCount = objectCount = turretCount = 0;
        boss = null;
        activeActor = null;
        hitIndex = -1;
        effects.removeAllElements();
        BulletFactory.bullets.removeAllElements();
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            // The map reads its own header and layers first; the scene shorts and actor records
            // follow in the same stream.
            map = new TileMap(in);
            for (int i = 0; i < sceneData[0].length; i++) {
                sceneData[0][i] = in.readShort();
            }
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int type = in.readByte();
                boolean placed = in.readByte() != 0;
                Actor actor = create(type);
                actor.attr = Collision.readShorts(in);
                // The hero goes to heroes[0] instead of actors, so its record index leaves that
                // actors slot null for spawnActor to take.
                if (type == 0) {
                    heroes[0] = (Hero) actor;
                    actor.init();
                    actor.setFlag(8 | 16);
                    continue;
                }
                // The id is the record index, so each actor's slot in actors matches its attr[1].
                actor.attr[1] = (short) i;
                actors[i] = actor;
                // Unplaced actors stay as templates: they are in actors but not in actorIds, so
                // they are never ticked or drawn until spawnActor copies them.
                if (placed) {
                    place(actor);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SaveManager.hasSaveData()) {
            SaveManager.loadGame();
            heroes[0].copyFrom(SaveManager.gameData);
        }
    }

    private static Actor create(int type) {
        switch (type) {
            case 0: return new Hero();
            case 1: return new Enemy();
            case 2: return new Boss();
            case 3: return new Turret();
            case 4: return new Destructible();
            case 5: return new UiButton();
            default: return new InertActor();
        }
    }

    /** Starts an actor in the level and lists it by kind; inert actors are neither drawn nor hit. */
    private static void place(Actor actor) {
        short id = actor.attr[1];
        actor.init();
        // Inert actors get only 8, so tick runs them but paint never draws them.
        actor.setFlag(actor instanceof InertActor ? 8 : 8 | 16);
        actorIds[actorCount++] = id;
        enemyTypes[id] = actor.attr[0];
        // Checked in this order, an Enemy joins only the enemy list; inert and button actors join
        // no kind list.
        if (actor instanceof Enemy) {
            enemyIds[enemyCount++] = id;
        } else if (actor instanceof Destructible) {
            objectIds[objectCount++] = id;
        } else if (actor instanceof Turret) {
            turretIds[turretCount++] = id;
        }
    }

    /** A live copy of a template, initialised and listed under a new id. */
    public static Actor spawnActor(Actor template, boolean live) {
        // Takes the lowest null slot; with all 64 taken, the scan runs off the array and throws.
        int id = 0;
        while (actors[id] != null) {
            id++;
        }
        Actor actor = create(template instanceof Boss ? 2 : template instanceof Enemy ? 1
                : template instanceof Turret ? 3 : template instanceof Destructible ? 4
                : template instanceof UiButton ? 5 : 6);
        // Copies the attributes so the template's array is not shared, then gives the copy its own
        // id.
        actor.attr = new short[template.attr.length];
        System.arraycopy(template.attr, 0, actor.attr, 0, actor.attr.length);
        actor.attr[1] = (short) id;
        actors[id] = actor;
        place(actor);
        // A non-live copy is listed in actorIds but, with 8 and 16 cleared, is neither ticked nor
        // drawn.
        if (!live) {
            actor.clearFlag(8 | 16);
        }
        return actor;
    }

    public static Actor getActor(int id) {
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    /** The position of an actor id in actorIds, or -1. */
    public static int indexOf(int id) {
        // Returns the position in actorIds, not the id: with actorIds {5, 9}, indexOf(9) is 1.
        for (int i = 0; i < actorCount; i++) {
            if (actorIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static void setState(int s) {
        state = gameState;
        gameState = s;
        if (s == 4) {
            MidiPlayer.play();
        }
    }

    public static void shake(int size, int ms) {
        shakeSize = size;
        // Integer division: shake(3, 500) lasts 7 ticks, and any ms under 70 gives 0, so no shake.
        shakeTicks = ms / TICK_MS;
    }

    public static int resolveId(int code) {
        // Codes 0 to 5 index ANCHORS; anything else falls back to 20, Graphics.TOP |
        // Graphics.LEFT.
        return code >= 0 && code < ANCHORS.length ? ANCHORS[code] : 20;
    }

    public static String getTaskInfo(int index) {
        return "进度: " + ItemTable.entries[index].value + "/" + ItemTable.entries[index].goal;
    }

    public static void drawIcon(Graphics g, byte set, int id, int x, int y) {
        ImageBank.useFrames(frames);
        sheets[set].drawFrame(g, id, 0, x, y, false);
    }

    public void run() {
        while (CMIDlet.midlet != null) {
            long start = System.currentTimeMillis();
            if (!paused) {
                tick();
                repaint();
                serviceRepaints();
            }
            // Sleeps the rest of the period: a 50 ms tick sleeps 20, while a 90 ms tick sleeps
            // only 1 to yield.
            long left = TICK_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One game tick: keys, then the menu or the world. */
    public synchronized void tick() {
        KeyState.update();
        // The menu refreshes only the forge screen; the world stays frozen under it.
        if (gameState == 18) {
            ForgeScreen.repaint();
            return;
        }
        if (gameState != 4) {
            return;
        }
        // This key bit opens forge screen 0 and skips the world for the rest of the tick.
        if (KeyState.isPressedKey(65536)) {
            ForgeScreen.enterScreen(0);
            return;
        }
        Hero hero = heroes[0];
        // Actors carrying 8192 are skipped here and in paint; the tests see it set on dead actors.
        if (!hero.hasFlag(8192)) {
            hero.tick();
            hero.setTile();
        }
        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[actorIds[i]];
            if (actor.hasFlag(8) && !actor.hasFlag(8192)) {
                actor.tick();
                actor.setTile();
            }
        }
        BulletFactory.update();
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        // Centres on the hero, clamped to the map: on a 240-pixel screen a hero at x 100 gives
        // -20, so 0; a map narrower than the screen also gives 0.
        cameraX = Math.max(0, Math.min(hero.attr[8] - getWidth() / 2, map.mapWidth - getWidth()));
        cameraY = Math.max(0, Math.min(hero.attr[9] - getHeight() / 2, map.mapHeight - getHeight()));
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        ImageBank.useFrames(frames);
        // Shake moves only the view vertically, by twice the size, up on even ticks and down on
        // odd: size 3 gives 6, then -6.
        int shakeY = shakeTicks > 0 ? ((shakeTicks & 1) == 0 ? shakeSize * 2 : -shakeSize * 2) : 0;
        int camX = cameraX;
        int camY = cameraY - shakeY;
        // Draw order makes later layers cover earlier ones: map, listed actors flagged 16, hero,
        // effects, bullets, HUD, hit panel, then the menu.
        map.paint(g, camX, camY, getWidth(), getHeight());
        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[actorIds[i]];
            if (actor.hasFlag(16)) {
                actor.paint(g, actor.attr[8] - camX, actor.attr[9] - camY);
            }
        }
        Hero hero = heroes[0];
        if (!hero.hasFlag(8192)) {
            hero.paint(g, hero.attr[8] - camX, hero.attr[9] - camY);
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (!((Effect) effects.elementAt(i)).draw(g)) {
                effects.removeElementAt(i);
            }
        }
        BulletFactory.paint(g, camX, camY);
        ForgeScreen.drawHud(g);
        if (hitIndex >= 0) {
            Actor enemy = actors[hitIndex];
            ForgeScreen.drawMonsterInfo(g, hitIndex, enemy.vars[4], enemy.vars[5], enemy.hasFlag(8192));
        }
        if (gameState == 18) {
            ForgeScreen.paint(g);
        }
    }

    /** Device codes to the low codes 1..7 (arrows, fire, soft keys) or keypad codes. */
    private int lowCode(int keyCode) {
        // Both codes of each pair map to the same soft key; keypad 0-9, * and # pass through as
        // their character codes.
        if (keyCode == -6 || keyCode == -21) {
            return 6;
        }
        if (keyCode == -7 || keyCode == -22) {
            return 7;
        }
        if (keyCode == 35 || keyCode == 42 || (keyCode >= 48 && keyCode <= 57)) {
            return keyCode;
        }
        // getGameAction throws IllegalArgumentException for a code the device does not know; that
        // and any unmapped key give 0.
        try {
            switch (getGameAction(keyCode)) {
                case UP: return 1;
                case DOWN: return 2;
                case LEFT: return 3;
                case RIGHT: return 4;
                case FIRE: return 5;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        // A press adds its bit and pushes the new mask so KeyState sees the press; a release only
        // updates defaultKey.
        heldKeys |= KeyState.mapKeyCode(lowCode(keyCode));
        KeyState.push(heldKeys);
        KeyState.defaultKey = heldKeys;
    }

    protected void keyReleased(int keyCode) {
        heldKeys &= ~KeyState.mapKeyCode(lowCode(keyCode));
        KeyState.defaultKey = heldKeys;
    }

    protected void hideNotify() {
        paused = true;
        MidiPlayer.stop();
        // A dead hero is not saved over the last save made while it lived.
        if (heroes[0].isAlive()) {
            SaveManager.saveGame();
        }
    }

    protected void showNotify() {
        paused = false;
        if (gameState == 4) {
            MidiPlayer.play();
        }
    }
}
