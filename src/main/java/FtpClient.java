import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * This class implements the following features:
 * <UL>
 * <LI>connect ftp server</LI>
 * <LI>upload a file to server.</LI>
 * <LI>disconnect ftp server</LI>
 * </UL>
 */

final class FtpClient {

    /**
     * Static state allows only one control connection at a time; login, uploadFile and disconnect
     * all share it.
     */
    private static SocketConnection ftpSocket;
    private static InputStream is;
    private static OutputStream os;
    private static String lastStatus = "";
    private static String echo = "";

    /**
     * Returns 0 on success and -1 on any failure. On failure the socket or stream fields may be
     * left partly set.
     */
    private static int connect(String connString) {
        try {
            ftpSocket = (SocketConnection) Connector.open(connString);
            is = ftpSocket.openInputStream();
            os = ftpSocket.openOutputStream();
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Spins until at least one byte is available, then reads only the bytes already buffered. A
     * reply split across packets is returned only in part. Returns "" on any read error.
     */
    private static String readResponse() {
        StringBuffer result = new StringBuffer();
        try {
            // busy-wait until the server starts answering
            try {
                if (is != null) {
                    while (is.available() == 0) {
                    }
                }
            } catch (Exception ex2) {
            }
            if (is != null) {
                while (is.available() != 0) {
                    result.append((char) is.read());
                }
            }
        } catch (Exception ex) {
            return "";
        }
        echo = echo + "<<" + result.toString();
        return result.toString();
    }

    /**
     * The caller must append CRLF. Returns 0 on success and -1 on a write error, but the callers
     * ignore the result.
     */
    private static int sendCommand(String command) {
        try {
            os.write(command.getBytes());
            os.flush();
            echo = echo + ">>" + command;
            return 0;
        } catch (Exception ex2) {
            return -1;
        }
    }

    /**
     * Records lastStatus even on success. Leading whitespace is ignored and a null response gives
     * false.
     */
    private static boolean checkResponse(String response, String responseCode, String action) {
        lastStatus = action + ":" + response;
        if (response != null && response.trim().startsWith(responseCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Result codes: 1 connect failed, 2 no 220 greeting, 3 USER not answered with 331, 4 PASS not
     * answered with 230, 5 logged in.
     */
    public static int login(String address, String username, String password) {
        echo = "";

        if (FtpClient.connect("socket://" + address) != 0) {
            return 1;
        }

        if (!checkResponse(readResponse(), "220", "server not answer")) {
            return 2;
        }

        sendCommand("USER " + username + '\r' + '\n');

        if (!checkResponse(readResponse(), "331", "user-login")) {
            return 3;
        }

        sendCommand("PASS " + password + '\r' + '\n');
        if (!checkResponse(readResponse(), "230", "password")) {
            return 4;
        }

        return 5;
    }

    /**
     * Sends QUIT and closes the connection to the server.
     */
    public static void disconnect() {
        // QUIT is written before the streams are closed, so it still reaches the server.
        sendCommand("QUIT\r\n");
        try {
            if (is != null) {
                is.close();
                is = null;
            }
            if (os != null) {
                os.flush();
                os.close();
                os = null;
            }
            ftpSocket.close();
        } catch (Exception ex) {
        }
        ftpSocket = null;
    }

    public static String uploadFile(String fname, String fsource) {
        SocketConnection soc2 = null;
        OutputStream os2 = null;
        String response;

        // reset the restart offset, then switch to binary transfer
        sendCommand("REST 0\r\n");
        if (!checkResponse(readResponse(), "350", "REST")) {
            return lastStatus;
        }

        sendCommand("TYPE I\r\n");
        if (!checkResponse(readResponse(), "200", "TYPE I")) {
            return lastStatus;
        }

        // let remote end prepare for passive mode data send
        sendCommand("PASV\r\n");
        if (!checkResponse(response = readResponse(), "227", "PASV")) {
            return lastStatus;
        }

        // extract IP address and port to send data to.
        int idx = 0;
        // Four address octets, then the port's high and low bytes. A reply with more than five
        // commas throws ArrayIndexOutOfBoundsException.
        String IPaddr[] = { "", "", "", "", "", "" };

        int endpIdx = response.indexOf(")");
        int startpIdx = response.indexOf("(") + 1;
        while (startpIdx < endpIdx) {
            if (response.charAt(startpIdx) != ',') {
                IPaddr[idx] += response.charAt(startpIdx);
            } else {
                idx++;
            }
            startpIdx++;
        }

        // open data socket (with IP address and port)
        String sockConnString;
        try {
            sockConnString = "socket://"
                    + IPaddr[0] + "."
                    + IPaddr[1] + "."
                    + IPaddr[2] + "."
                    + IPaddr[3]
                    + ":"
                    + Integer.toString(Integer.parseInt(IPaddr[4]) * 256 + Integer.parseInt(IPaddr[5]));
        } catch (NumberFormatException ex) {
            // no port in the reply, as when it has no parentheses or came only in part
            return lastStatus;
        }

        echo = echo + "CONNECTING TO: " + sockConnString + '\r' + '\n';
        try {
            // The data socket is opened before STOR is sent.
            soc2 = (SocketConnection) Connector.open(sockConnString);
            os2 = soc2.openOutputStream();
        } catch (Exception ex2) {
            // without a data connection STOR is not sent
            return "CONNECTING TO: " + sockConnString;
        }

        sendCommand("STOR " + fname + '\r' + '\n');

        // Send data and close data socket
        try {
            // getBytes uses the platform default encoding.
            os2.write(fsource.getBytes());
            os2.flush();
        } catch (Exception ex3) {
        }

        try {
            soc2.close();
            os2.close();
        } catch (Exception ex3) {
        }
        System.gc();

        response = readResponse();
        // 150 only opens the transfer. The reply after it, in the same read or a later one, tells
        // how the transfer ended: 226 on success.
        if (response.startsWith("150")) {
            response = response.substring(response.indexOf('\n') + 1);
            if (response.length() == 0) {
                response = readResponse();
            }
        }
        if (response.startsWith("226")) {
            return "OK";
        }
        return response;
    }
}
