/*
 * Loads the game's bundled text and setting resources into static fields. loadAll reads the help
 * and about strings, then the switch byte, then the list names and infos, and records in
 * listLoaded whether the list was read in full. The static initializer supplies the paths and
 * defaults. Each list resource is an int count followed by that many UTF strings, read twice per
 * file. checkHostEnvironment uses none of these fields and only returns a boolean.
 */
import java.io.DataInputStream;

public final class ResourceLoader {
    public static String[] helpTexts;
    public static String[] aboutTexts;
    public static String helpAboutPath;
    public static boolean switchOn;
    public static String listPath;
    public static String[] listNames;
    public static String[] listInfos;
    public static boolean listLoaded;

    public static final void loadAll() {
        loadHelpAbout();
        loadSwitch();
        listLoaded = loadList();
    }

    public static final void loadHelpAbout() {
        DataInputStream in;
        in = new DataInputStream("1".getClass().getResourceAsStream(helpAboutPath));
        try {
            int size = 0;
            // The array is stored before its strings are read. A read failure therefore leaves
            // helpTexts, or later aboutTexts, partly filled with null entries.
            helpTexts = new String[size = in.readInt()];
            System.out.println("helps len =" + size);
            int helpIndex = 0;
            while ( helpIndex < size ) {
                helpTexts[helpIndex] = in.readUTF();
                System.out.println("helps[" + helpIndex + "]=" + helpTexts[helpIndex]);
                ++helpIndex;
            }
            aboutTexts = new String[size = in.readInt()];
            System.out.println("strAbout len =" + size);
            int aboutIndex = 0;
            while ( aboutIndex < size ) {
                aboutTexts[aboutIndex] = in.readUTF();
                System.out.println("strAbout[" + aboutIndex + "]=" + aboutTexts[aboutIndex]);
                ++aboutIndex;
            }
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static final boolean checkHostEnvironment() {
        // Each later check runs only while nothing is flagged yet. The host counts as suspect if a
        // class loads by one of the given names or if total memory is exactly 8000000 bytes. A
        // class that is not found is simply skipped.
        boolean suspect = false;
        try {
            if (Class.forName(new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116})) != null) {
                suspect = true;
            }
        }
        catch (ClassNotFoundException ex) {}
        try {
            if (!suspect && Class.forName(new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114})) != null) {
                suspect = true;
            }
        }
        catch (ClassNotFoundException ex) {}
        if (!suspect && Runtime.getRuntime().totalMemory() == 8000000L) {
            suspect = true;
        }
        return suspect;
    }

    public static final void loadSwitch() {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
            // Any byte other than 57 turns the switch on. If the file can't be read, switchOn
            // keeps its earlier value, which the static initializer sets to true.
            switchOn = in.readByte() != 57;
            in.close();
        }
        catch (Exception e) {
            System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u5bfc\u5165\u68c0\u6d4b\u6587\u4ef6\u5f02\u5e38\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
        }
    }

    public static final boolean loadList() {
        DataInputStream in = new DataInputStream("1".getClass().getResourceAsStream(listPath));
        try {
            int size = 0;
            // A count of zero or less returns false and leaves listNames and listInfos as they
            // were.
            if ( ( size = in.readInt() ) <= 0 ) {
                in.close();
                return false;
            }
            listNames = new String[size];
            System.out.println("list len =" + size);
            int i = 0;
            while ( i < size ) {
                listNames[i] = in.readUTF();
                System.out.println("helps[" + i + "]=" + listNames[i]);
                ++i;
            }
            // The info count is read separately and need not match the name count.
            listInfos = new String[size = in.readInt()];
            System.out.println("listShowInfo =" + size);
            int infoIndex = 0;
            while ( infoIndex < size ) {
                listInfos[infoIndex] = in.readUTF();
                System.out.println("listShowInfo[" + infoIndex + "]=" + listInfos[infoIndex]);
                ++infoIndex;
            }
            in.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static {
        ResourceLoader.helpAboutPath = "/bin/help_about.bin";
        ResourceLoader.switchOn = true;
        ResourceLoader.listPath = "/bin/list.bin";
        ResourceLoader.listLoaded = false;
    }
}
