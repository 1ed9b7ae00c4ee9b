/*
 * Submits a score over HTTP on its own thread. run first checks the credentials locally; if they
 * fail it stores {INVALID_RESPONSE} without any network traffic. Otherwise it builds a query URL
 * with every value percent-encoded and fetches it through download. The reply is split into lines
 * and stored in result, or a failed or non-200 request stores {ERROR_RESPONSE}. Callers start the
 * thread and read getResult later; it stays null until run has finished.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class ScoreSubmitter extends Thread {
    public static final String HOST = "highscores.example";
    public static final String ERROR_RESPONSE = "-1";
    public static final String INVALID_RESPONSE = "2";
    public static final String EMPTY_RESPONSE = "0";
    private String groupId;
    private HttpConnection connection = null;
    private String level;
    /**
     * Number of extra key/value pairs to send; the pairs go out only when it equals both array
     * lengths.
     */
    private int entryCount;
    private String[] paramKeys;
    private String password;
    private String[] result;
    private String score;
    private String username;
    private String[] paramValues;

    public ScoreSubmitter(String username, String password, String groupId, String score, String level, int entryCount, String[] paramKeys, String[] paramValues) {
        this.username = username;
        this.password = password;
        this.groupId = groupId;
        this.score = score;
        this.level = level;
        this.entryCount = entryCount;
        this.paramKeys = paramKeys;
        this.paramValues = paramValues;
    }

    private static String unescape(byte[] b) {
        StringBuffer result = new StringBuffer(b.length);
        StringBuffer entity = null;

        for (int i = 0; i < b.length; i++) {
            if ((i <= (b.length - 6)) && (b[i] == '\\') && (b[i + 1] == 'u')) {
                i += 5;

                entity = new StringBuffer(4);

                for (int j = i - 3; j <= i; j++) {
                    entity.append((char) b[j]);
                }

                result.append(hexToChar(entity.toString()));
            } else {
                result.append((char) b[i]);
            }
        }

        return result.toString();
    }

    private static String hexToChar(String hex) {
        return String.valueOf((char) Long.parseLong(hex.trim(), 16));
    }

    /**
     * Percent-encodes the UTF-8 bytes (falling back to the default encoding), keeping letters,
     * digits and - _ . ~ as they are. The & 0xff keeps bytes above 127 positive so both hex
     * lookups index correctly. Example: a space becomes %20 and é becomes %C3%A9; a null s is
     * first turned into the text "null".
     */
    private static String encode(String s) {
        String value = String.valueOf(s);
        byte[] b;

        try {
            b = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            b = value.getBytes();
        }

        StringBuffer out = new StringBuffer(b.length);

        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;

            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '-') || (c == '_') || (c == '.') || (c == '~')) {
                out.append((char) c);
            } else {
                out.append('%');
                out.append("0123456789ABCDEF".charAt(c >> 4));
                out.append("0123456789ABCDEF".charAt(c & 0x0f));
            }
        }

        return out.toString();
    }

    /**
     * Reads the body only on HTTP 200, one byte per char. With a known length it reads exactly
     * that many bytes and treats an early end as an error; otherwise it reads until end of stream.
     * An IOException or a non-200 status returns null, and the connection and stream are closed in
     * every case.
     */
    private String download(String url) {
        StringBuffer buffer = null;
        DataInputStream dataInputStream = null;

        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            dataInputStream = new DataInputStream(connection.openDataInputStream());

            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                buffer = new StringBuffer();
                long length = connection.getLength();

                if (length != -1) {
                    int ch;

                    for (int i = 0; i < length; i++) {
                        if ((ch = dataInputStream.read()) != -1) {
                            buffer.append((char) ch);
                        } else {
                            throw new IOException("response ended early");
                        }
                    }
                } else {
                    int ch;

                    while ((ch = dataInputStream.read()) != -1) {
                        buffer.append((char) ch);
                    }
                }
            }
        } catch (IOException ioe) {
            // a response cut off by the error is no response
            buffer = null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }

                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (IOException ioe) {
                // ignore
            }

            connection = null;
            dataInputStream = null;
        }

        if (buffer != null) {
            return buffer.toString();
        } else {
            return null;
        }
    }

    public String[] getResult() {
        return result;
    }

    /**
     * True when every char is 0-9; an empty string passes.
     */
    public static boolean isDigits(String n) {
        boolean ok = true;

        for (int i = 0; i < n.length(); i++) {
            char ch = n.charAt(i);

            if ((ch < '0') || (ch > '9')) {
                return false;
            }
        }

        return ok;
    }

    public void run() {
        if (!isValidCredentials(username, password)) {
            result = new String[]{INVALID_RESPONSE};
        } else {
            StringBuffer url = new StringBuffer("http://" + HOST + "/hs/add.php?u=" + encode(username) + "&p=" + encode(password) + "&l=" + encode(level) + "&g=" + encode(groupId) + "&s=" + encode(score));

            // A count of zero sends n=0; a count that does not match both array lengths sends
            // neither n nor any pairs.
            if (entryCount == 0) {
                url.append("&n=0");
            } else {
                if ((entryCount == paramKeys.length) && (entryCount == paramValues.length)) {
                    url.append("&n=" + entryCount);

                    // Pairs are numbered from 1, so entryCount 2 appends n=2, p1, v1, p2 and v2.
                    for (int i = 0; i < entryCount; i++) {
                        url.append("&p" + (i + 1) + "=" + encode(paramKeys[i]));
                        url.append("&v" + (i + 1) + "=" + encode(paramValues[i]));
                    }
                }
            }

            String response = download(url.toString());

            if (response != null) {
                result = splitLines(response);
            } else {
                result = new String[]{ERROR_RESPONSE};
            }
        }
    }

    /**
     * Username must be 5 to 10 chars with no space; password must be 6 to 8 chars, all digits.
     */
    private static boolean isValidCredentials(String username, String password) {
        boolean ok = true;

        if ((username.length() < 5) || (username.length() > 10)) {
            ok = false;
        }

        if ((password.length() < 6) || (password.length() > 8)) {
            ok = false;
        }

        if (username.indexOf(' ', 0) != -1) {
            ok = false;
        }

        if (!isDigits(password)) {
            ok = false;
        }

        return ok;
    }

    /**
     * Splits on \n and keeps empty pieces, so "0\n5\n" gives {"0", "5", ""}; a \r before a newline
     * stays in its line. Only the line at index 2 is passed through unescape.
     */
    private static String[] splitLines(String s) {
        if (s == null) {
            return null;
        }

        Vector lines = new Vector();
        int start = 0;
        int end = s.indexOf('\n', start);

        while (end != -1) {
            lines.addElement(s.substring(start, end));
            start = end + 1;
            end = s.indexOf('\n', start);
        }

        lines.addElement(s.substring(start, s.length()));

        String[] l = new String[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            if (i == 2) {
                l[i] = unescape(((String) lines.elementAt(i)).getBytes());
            } else {
                l[i] = (String) lines.elementAt(i);
            }
        }

        return l;
    }
}
