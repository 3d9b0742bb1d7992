/** Level curve: data[0][11] holds the four terms Hero.computeLevelExp turns into the experience a level needs. */
public final class Stats {
    public static final short[][][] data = {
        {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            new short[0], new short[0], new short[0], new short[0], new short[0], {5, 10, 20, 3000}}
    };
}
