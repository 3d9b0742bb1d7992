/** The one-time start of the parts that nothing else starts. */
public final class Bootstrap {
    public static void init() {
        ResourceLoader.loadAll();
        MidiPlayer.load();
        Effect.loadImages();
        new UiManager();
    }
}
