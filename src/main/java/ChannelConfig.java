import java.util.Vector;

public final class ChannelConfig {

    private static final String CHANNEL_ENDPOINT =
        "http://wap.portal.example/boss/channel/channel.jsp?MISC_MID=YOUR_APP_ID";
    private static final String RMS_KEY = "channel";
    private static final int MIN_PARSED_LENGTH = 6;

    private RecordCache store = new RecordCache();
    private String[] channelInfo;

    public ChannelConfig() {
        // The network is tried only when no cached record exists; store is dropped after
        // construction, so caching happens only here.
        fetchChannel(loadCached(RMS_KEY) ? false : true);
        store = null;
    }

    private boolean loadCached(String key) {
        byte[] cached;
        if ((cached = store.load(key)) != null) {
            channelInfo = parseChannel(cached);
            return true;
        }
        return false;
    }

    private void fetchChannel(boolean fetch) {
        if (fetch) {
            HttpFetcher fetcher = new HttpFetcher();
            try {
                byte[] response = null;
                // Up to three tries; the first reply ends them.
                for (int retry = 0; retry < 3 && response == null; retry++) {
                    try {
                        response = fetcher.fetch(CHANNEL_ENDPOINT);
                    } catch (Exception ex) {
                    }
                }
                channelInfo = parseChannel(response);
                // Only responses that parse are cached, so a bad reply is fetched again next time.
                if (channelInfo != null) {
                    store.save(RMS_KEY, response);
                }
            } catch (Exception ex) {
                // On any failure channelInfo stays null and the getters return null or 0.
                ;
            }
        }
    }

    private String[] parseChannel(byte[] data) {
        Vector<String> tokens = new Vector<>();
        String content = null;
        String[] result = null;
        try {
            content = new String(data, "UTF-8");
            String value = null;
            int start = 0;
            for (int i = 0, len = content.length(); i < len; i++) {
                // The last character is always treated as a terminator and dropped: "1,2,3,4,5,6,"
                // gives six fields "1" to "6", while "1,2,3,4,5,6" gives "1" to "5" and "".
                if (content.charAt(i) == ',' || i == len - 1) {
                    value = content.substring(start, i);
                    tokens.addElement(value);
                    start = i + 1;
                }
            }
            // Fewer than six fields, empty input or null input all yield null.
            if (tokens.size() < MIN_PARSED_LENGTH) {
                return null;
            }
            result = new String[tokens.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = tokens.elementAt(i).toString();
            }
            tokens.removeAllElements();
        } catch (Exception ex) {
            ;
        }
        return result;
    }

    public final String getChannelName() {
        if (channelInfo == null) {
            return null;
        }
        return channelInfo[1];
    }

    public final String getChannelId() {
        if (channelInfo == null) {
            return null;
        }
        return channelInfo[0];
    }

    public final String getChannelExtra() {
        if (channelInfo == null) {
            return null;
        }
        return channelInfo[3];
    }

    public final int getChannelLevel() {
        if (channelInfo == null) {
            return 0;
        }
        // Field 2 must be numeric or this throws NumberFormatException.
        return Integer.parseInt(channelInfo[2]);
    }
}
