/** Test helper: pauses the game thread the program's own way and steps ticks with keys held. */
public final class Play {
    public static void fresh() {
        CMIDlet.midlet.pauseApp();
        SaveManager.clearAllStores();
        KeyState.reset();
        Game.loadLevel("/bin/level.bin");
        Game.setState(4);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            CMIDlet.canvas.tick();
        }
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
