/**
 * Stand-in for the in-app billing service, which is not rebuilt here. It always answers unpaid:
 * no purchase is valid, nothing is bought and buyItem buys nothing.
 */
public final class PurchaseScreen {
    public static boolean[] validFlags = new boolean[8];
    public static boolean[] bought = new boolean[8];
    public static short[][][] results = new short[8][1][2];
    public static boolean unlocked = false;

    public static final void buyItem(byte item, boolean confirm) {
        unlocked = false;
    }
}
