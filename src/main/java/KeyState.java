import java.util.Vector;

/**
 * Keyboard state polled once per game tick: a small key queue feeds the held mask, or a scripted
 * event list overrides it while active.
 */
public final class KeyState {

    private static final int MAX_PENDING_KEYS = 6;
    private static final int REPEAT_THRESHOLD = 0x04;

    private static int heldKeys;
    private static int frameCount;
    private static int lastPressed;
    private static int pressedKeys;
    private static int pendingRepeat;
    private static int[] keyQueue;
    private static int queueTail;
    private static int queueHead;

    public static int defaultKey = 0;
    // Scripted input: groups of four entries (key index, release flag, duration ticks, repeat count)
    public static Vector scriptedEvents = new Vector();
    public static boolean active = false;

    static {
        keyQueue = new int[MAX_PENDING_KEYS];
    }

    public static final void reset() {
        heldKeys = 0;
        pressedKeys = 0;
        pendingRepeat = 0;
        lastPressed = 0;
        frameCount = 0;
        defaultKey = 0;
        for (int i = 0; i < MAX_PENDING_KEYS; i++) {
            keyQueue[i] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    public static final boolean push(int keyCode) {
        // One slot always stays empty to tell full from empty, so six slots hold at most five
        // keys; a push beyond that returns false and the key is dropped.
        if ((queueTail + 1) % MAX_PENDING_KEYS == queueHead) {
            return false;
        }
        keyQueue[queueTail] = keyCode;
        queueTail = (queueTail + 1) % MAX_PENDING_KEYS;
        return true;
    }

    public static final int poll() {
        if (queueTail == queueHead) {
            // An empty queue yields defaultKey, which update then treats as held.
            return defaultKey;
        }
        int keyCode = keyQueue[queueHead];
        queueHead = (queueHead + 1) % MAX_PENDING_KEYS;
        return keyCode;
    }

    /**
     * Index n maps to the same bit mapKeyCode gives keypad digit n; 10 matches star and 11 pound.
     * Unknown indexes give -1, every bit set.
     */
    public static final int keyToBit(int keyCode) {
        switch (keyCode) {
            case 0:     return 16;
            case 1:     return 32;
            case 2:     return 1;
            case 3:     return 128;
            case 4:     return 4;
            case 5:     return 262144;
            case 6:     return 8;
            case 7:     return 2048;
            case 8:     return 2;
            case 9:     return 8192;
            case 10:    return 16384;
            case 11:    return 32768;
            default:    return -1;
        }
    }

    public static final void setKeyEvents(int[] keyEvents) {
        active = true;
        for (int i = 0; i < keyEvents.length; i++) {
            scriptedEvents.addElement(String.valueOf(keyEvents[i]));
        }
    }

    public static final void update() {
        if (active) {
            if (scriptedEvents.size() == 0) {
                active = false;
                if (Game.gameState == 8) {
                    Game.setState(Game.gameState);
                }
                return;
            }

            // Only the first four entries are read, so the vector must hold whole groups of four.
            int durationTicks = Integer.parseInt((String) scriptedEvents.elementAt(2));
            int releaseFlag = Integer.parseInt((String) scriptedEvents.elementAt(1));
            int repeatCount = Integer.parseInt((String) scriptedEvents.elementAt(3));
            int mapped = keyToBit(Integer.parseInt((String) scriptedEvents.elementAt(0)));

            int keyCode = mapped;

            if (releaseFlag == 2) {
                heldKeys &= ~mapped;
            }

            // A zero duration reports no key this tick. With repeats left it clears all key state,
            // decrements the count and returns before frameCount advances; otherwise the group is
            // dropped.
            if (durationTicks == 0) {
                keyCode = mapped & ~mapped;
                if (repeatCount > 0) {
                    reset();
                    repeatCount--;
                    scriptedEvents.removeElementAt(3);
                    scriptedEvents.insertElementAt(String.valueOf(repeatCount), 3);
                    return;
                }
                scriptedEvents.removeElementAt(3);
                scriptedEvents.removeElementAt(2);
                scriptedEvents.removeElementAt(1);
                scriptedEvents.removeElementAt(0);
            } else if (durationTicks > 0) {
                durationTicks--;
                scriptedEvents.removeElementAt(2);
                scriptedEvents.insertElementAt(String.valueOf(durationTicks), 2);
            }

            // pressedKeys holds only keys that were up last tick, so a held key counts as pressed
            // once.
            pressedKeys = ~heldKeys & keyCode;
            heldKeys = keyCode;
        } else {
            int keyCode = poll();
            pressedKeys = ~heldKeys & keyCode;
            heldKeys = keyCode;
        }

        frameCount++;

        if (pressedKeys != 0) {
            // A second press of the same keys within four ticks of the first sets pendingRepeat
            // and clears lastPressed, so a third press starts a new pair.
            if (lastPressed != 0 && frameCount < REPEAT_THRESHOLD && lastPressed == pressedKeys) {
                pendingRepeat = pressedKeys;
                lastPressed = 0;
            } else {
                frameCount = 0;
                pendingRepeat = 0;
                lastPressed = pressedKeys;
            }
            return;
        }

        // pendingRepeat lasts only until the next tick with no new press.
        if (pendingRepeat != 0) {
            pendingRepeat = 0;
        }
    }

    public static final boolean isHeld(int keyCode) {
        if ((heldKeys & keyCode) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasPressed() {
        if (pressedKeys != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isPressedKey(int keyCode) {
        // Asking about key 0 is true when nothing was newly pressed this tick.
        if (keyCode == 0 && pressedKeys == 0) {
            return true;
        }
        if ((pressedKeys & keyCode) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepts low codes 1 to 7 and MIDP keypad codes (48 to 57 for digits, 42 star, 35 pound);
     * unrecognised codes give 0, no key.
     */
    public static final int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -1:    return 524288;
            case 1:
            case 50:    return 1;
            case 2:
            case 56:    return 2;
            case 3:
            case 52:    return 4;
            case 4:
            case 54:    return 8;
            case 5:
            case 53:    return 262144;
            case 6:     return 65536;
            case 7:     return 131072;
            case 35:    return 32768;
            case 42:    return 16384;
            case 48:    return 16;
            case 49:    return 32;
            case 51:    return 128;
            case 55:    return 2048;
            case 57:    return 8192;
            default:    return 0;
        }
    }
}
