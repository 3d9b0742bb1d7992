/*
 * Checks externally called pieces against independent references: channel lookup against a local
 * HTTP responder, the block cipher against its own round trip, MD5 against the JDK's
 * MessageDigest, the SMS connection by its side effect, and outlined text by counting pixel
 * colours. The channel test shares four static fields with the responder thread. requests counts
 * answered connections, failures forces that many 500 replies first, and status and reply shape
 * every other answer.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The calls other code makes: channel lookup, cipher, MD5, the SMS connection, text drawing. */
@RunWith(EmulatorRunner.class)
public class PublicCallsTest {
    private static int requests;
    private static int failures;
    private static int status;
    private static String reply;

    /** A one-connection-at-a-time HTTP responder on 127.0.0.1, set as MicroEmulator's HTTP proxy. */
    private static ServerSocket localPortal() throws Exception {
        // Port 0 picks a free port and the backlog is five; binding to the loopback address keeps
        // the responder local.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                // Closing the server makes accept throw; the empty catch swallows it and this
                // check then ends the loop.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads request lines until the blank line that ends the headers; no
                        // request body is read.
                        while (in.readLine().length() > 0) {
                        }
                        // Each accepted connection counts as one request.
                        requests++;
                        byte[] body = reply.getBytes("UTF-8");
                        OutputStream out = socket.getOutputStream();
                        // While failures is above zero, each reply is a 500 and the counter drops
                        // by one. For example, failures 1 gives one 500 and then status.
                        out.write(("HTTP/1.0 " + (failures-- > 0 ? 500 : status) + " X\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                        socket.close();
                    } catch (Exception closed) {
                    }
                }
            }
        }.start();
        // Routing HTTP through this proxy sends the program's requests here, whatever host they
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    @Test
    public void channelLookupFetchesCachesAndFallsBackToNull() throws Exception {
        ServerSocket server = localPortal();
        try {
            try {
                // Starts with no cached channel, so the first lookup must go to the network.
                RecordStore.deleteRecordStore("channel");
            } catch (Exception noStore) {
            }
            status = 200;
            // The first four comma-separated fields become the id, name, level and extra.
            reply = "7,portal,3,extra,a,b,";
            ChannelConfig config = new ChannelConfig();
            assertEquals("7", config.getChannelId());
            assertEquals("portal", config.getChannelName());
            assertEquals(3, config.getChannelLevel());
            assertEquals("extra", config.getChannelExtra());
            int fetched = requests;
            assertEquals(1, fetched);
            reply = "8,other,4,x,a,b,";
            // A second lookup returns the cached name, not this new reply, and makes no request.
            assertEquals("portal", new ChannelConfig().getChannelName());
            assertEquals(fetched, requests);

            RecordStore.deleteRecordStore("channel");
            // A reply with too few fields yields a null name and level 0.
            reply = "1,2,3";
            config = new ChannelConfig();
            assertNull(config.getChannelName());
            assertEquals(0, config.getChannelLevel());
            status = 500;
            reply = "7,portal,3,extra,a,b,";
            assertNull(new ChannelConfig().getChannelId());
            // Together, these two uncached lookups made four requests.
            assertEquals(fetched + 4, requests);
            // A failed request is tried again, and the first good reply is kept.
            status = 200;
            failures = 1;
            // One 500 reply and then a 200 cost two requests, and the name comes from the second.
            assertEquals("portal", new ChannelConfig().getChannelName());
            assertEquals(fetched + 6, requests);
            // Removes the cached record so that later tests start without one.
            RecordStore.deleteRecordStore("channel");
        } finally {
            server.close();
        }
    }

    @Test
    public void theCipherDecryptsWhatItEncryptedAndRefusesBadHex() {
        BlockCipher cipher = new BlockCipher();
        byte[] key = cipher.setKey("my key");
        // Ten plaintext bytes come back as sixteen, hence 32 hex digits.
        byte[] sealed = cipher.crypt(key, "attack at9".getBytes(), true);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < sealed.length; i++) {
            // OR-ing in 0x100 and dropping the first digit gives two digits per byte with a
            // leading zero, e.g. 0x0a becomes "10a" and then "0a".
            hex.append(Integer.toHexString((sealed[i] & 0xff) | 0x100).substring(1));
        }
        assertEquals(32, hex.length());
        assertEquals("attack at9", cipher.decryptString(hex.toString()));
        try {
            // An odd number of hex digits is rejected.
            BlockCipher.hexToBytes("abc".getBytes());
            fail("odd length accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Non-hex input decrypts to an empty string instead of throwing.
        assertEquals("", cipher.decryptString("zz"));
    }

    @Test
    public void md5MatchesTheJavaDigestForShortAndLongText() throws Exception {
        // The second text is longer than 64 bytes, so the digest runs over more than one block.
        String[] texts = {"abc", "a longer text that runs past one sixty-four byte block of the digest, twice over......"};
        for (int t = 0; t < texts.length; t++) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(texts[t].getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            // Lower-casing makes the comparison independent of the letter case of Md5's hex
            // output.
            assertEquals(hex.toString(), new Md5().md5(texts[t]).toLowerCase());
        }
    }

    @Test
    public void anSmsConnectionTurnsSmsOnAndDoesNothingElse() throws Exception {
        Game.smsEnabled = false;
        XConnection connection = new XConnection();
        // Constructing the connection sets smsEnabled; every later call returns null or zero or
        // does nothing.
        assertTrue(Game.smsEnabled);
        assertNull(connection.newMessage("text"));
        assertEquals(0, connection.numberOfSegments(null));
        assertNull(connection.receive());
        connection.send(null);
        connection.close();
    }

    /**
     * Draws "HI" in white on a black 60×30 image and returns the counts of pure white and pure red
     * pixels; an outline of -1 asks for none.
     */
    private static int[] draw(boolean fontRenderer, int outline) {
        Image image = Image.createImage(60, 30);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 30);
        FontRenderer.enabled = fontRenderer;
        TextRenderer.drawOutlinedText(g, "HI", 30, 5, Graphics.TOP | Graphics.HCENTER, 0xffffff, outline);
        // Reset so that other drawing goes back to the default renderer.
        FontRenderer.enabled = false;
        int[] pixels = new int[60 * 30];
        image.getRGB(pixels, 0, 60, 0, 0, 60, 30);
        int[] counts = new int[2];
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xffffff;
            counts[0] += rgb == 0xffffff ? 1 : 0;
            counts[1] += rgb == 0xff0000 ? 1 : 0;
        }
        return counts;
    }

    @Test
    public void textIsOutlinedOnlyWithAnOutlineColourThroughEitherRenderer() {
        // r 0 draws with the default renderer, r 1 with FontRenderer.
        for (int r = 0; r < 2; r++) {
            int[] outlined = draw(r == 1, 0xff0000);
            assertTrue(outlined[0] > 0 && outlined[1] > 0);
            int[] plain = draw(r == 1, -1);
            assertTrue(plain[0] > 0);
            assertEquals(0, plain[1]);
        }
    }
}
