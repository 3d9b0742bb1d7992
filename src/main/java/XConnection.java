import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class XConnection implements MessageConnection {
    /**
     * Merely constructing this connection turns SMS support on in Game.
     */
    public XConnection() {
        Game.smsEnabled = true;
    }
    public final void close() throws IOException {
    }

    /**
     * Every operation is a no-op: messages come back null, segment counts are zero and sends are
     * dropped, so callers must accept null.
     */
    public final Message newMessage(String type) {
        return null;
    }

    public final Message newMessage(String type, String address) {
        return null;
    }

    public final int numberOfSegments(Message msg) {
        return 0;
    }

    public final Message receive() throws IOException, InterruptedIOException {
        return null;
    }

    public final void send(Message msg) throws IOException, InterruptedIOException {
    }

    public final void setMessageListener(MessageListener listener) throws IOException {
    }

    public final String toString() {
        return "javax.wireless.messaging.MessageConnection";
    }
}
