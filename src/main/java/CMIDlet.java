import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static Game canvas;
    public static CMIDlet midlet;

    public CMIDlet() {
        // Assigned before Bootstrap.init so the static reference is already set while it runs.
        midlet = this;
        Bootstrap.init();
    }

    public final void startApp() {
        // startApp also runs on resume after pauseApp; the existing canvas is kept.
        if (canvas == null)
            canvas = new Game();

        Display.getDisplay(midlet).setCurrent(canvas);
        // pauseApp hid the canvas, so it is shown again.
        canvas.showNotify();
    }

    public final void pauseApp() {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        canvas = null;
    }
}
