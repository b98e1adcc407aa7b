package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The pay check. The status counts the charge messages sent: it starts at 100, each message that
 * goes out adds one, and 103 means paid. It lives in the class only and is not stored.
 */
public final class LicenseCheck {
    /**
     * The key SmsSendScreen hands on to the explanation page; 0 leaves the page up.
     */
    public static int resultKey = 0;
    private static final String SERVICE_NUMBER = "10660000";
    private static int status = 100;

    public static int getStatus() {
        return status;
    }

    /**
     * Sends one charge message whose text is code. Returns 0 when it made the status 103, 1 when it
     * went out and more are needed, 2 when sending is refused, and -1 on any other failure.
     */
    public final byte sendRequest(byte code) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + SERVICE_NUMBER);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(String.valueOf(code));
            connection.send(message);
            status++;
            return (byte) (status == 103 ? 0 : 1);
        } catch (SecurityException e) {
            return 2;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
