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

        // On resume the kept canvas may still be current: pauseApp hid it, so it is shown again.
        if (Display.getDisplay(midlet).getCurrent() == canvas)
            canvas.showNotify();
        else
            Display.getDisplay(midlet).setCurrent(canvas);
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
