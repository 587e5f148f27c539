import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message by SMS.
 */
public final class SmsSender 
{
    private String phoneNumber;
    private String message;
    /** messageSendFailure once the send failed, else null. */
    String error = null;

    public SmsSender(String phone, String text) {
        this.phoneNumber = phone;
        this.message = text;

        error = null;

        // Build the URL from the phoneNumber
        String smsURL = "sms://" + phoneNumber;

        MessageConnection conn = null;
        try {

            // Create a client Connection.
            conn = (MessageConnection) Connector.open(smsURL);

            TextMessage tmsg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            tmsg.setPayloadText(message);

            conn.send(tmsg);
        }
        catch (SecurityException se) {
            error = LocaleStrings.messageSendFailure;
            System.err.println(se.toString());
        }
        catch (Exception e) {
            error = LocaleStrings.messageSendFailure;
            System.err.println(e.toString());
        }
        finally {
            try {
                // The connection is closed whether or not sending succeeded; a failed close is
                // only logged and does not set error.
                if(conn!=null) {
                    conn.close();
                } else {
                    error = LocaleStrings.messageSendFailure;
                }
            }
            catch (IOException ioe) {
                System.err.println(ioe.toString());
            }
        }
    }
}
