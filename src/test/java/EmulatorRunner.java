import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: starts the game headless once, as the emulator starts
 * it, and loads the test class through the MIDlet's class loader so resources, lcdui and RMS work.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    private static final String[] SHARED = {EmulatorRunner.class.getName(), "org.junit.Test", "org.junit.Test$None",
        "org.junit.runner.RunWith", "org.junit.Assert", "org.junit.Before", "org.junit.After"};
    private static MIDletClassLoader loader;

    public EmulatorRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        if (loader == null) {
            String target = new File("target").getAbsoluteFile().toURI().toString();
            Headless.main(new String[]{"--rms", "memory", "--device", "device/device.xml", "--classpath",
                target + "classes/;" + target + "test-classes/", "CMIDlet"});
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++) {
                loader.disableClassPreporcessing(SHARED[i]);
            }
        }
        return loader.loadClass(testClass.getName());
    }
}
