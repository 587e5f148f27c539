/*
 * Shows a form that collects a phone number and a regards text and sends an invitation carrying
 * the stored url. The mode field picks the route: a server request handed to the controller with
 * this form as its callback, or an SMS built on the spot. The form pops itself right after
 * starting a send, and later results reach onMessage, onSuccess or onError, which clear the
 * controller's notice and show alerts. Most ScreenHost2 input, paint and lifecycle hooks are left
 * empty.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

final public class InviteForm
    extends Form
    implements ScreenHost2, Callback, CommandListener
{
    private ScreenHost controller;
    private String tag;
    private TextField phoneField;
    private TextField regardsField;
    /**
     * Both commands are static, so every form shares the same objects, and commandAction tells
     * them apart by identity with ==.
     */
    static private Command backCommand =
        new Command(LocaleStrings.back, Command.BACK, 1);
    static private Command sendCommand =
        new Command(LocaleStrings.send, Command.SCREEN, 1);
    /**
     * The address that is either appended to the SMS body or sent as the last field of the server
     * request.
     */
    private String url;
    private int mode;

    public InviteForm(ScreenHost controller, String url, String phone)
    {
        super(Config.appName);

        this.controller = controller;

        // 1 = invite through the server, 2 = invite by SMS
        mode = 2;
        addCommand(backCommand);
        setCommandListener(this);
        this.url = url;

        // Both text fields start empty and accept up to 255 characters. The phone field is limited
        // to phone-number input.
        phoneField = new TextField(LocaleStrings.phoneNumber,
                                   "",
                                   255,
                                   TextField.PHONENUMBER);
        append(phoneField);
        regardsField = new TextField(LocaleStrings.yourRegards,
                                     "",
                                     255,
                                     TextField.ANY);
        append(regardsField);

        addCommand(sendCommand);
    }

    public void commandAction(Command command,
                              Displayable displayable)
    {
        try
        {
            if (command == sendCommand)
            {
                // Trimming keeps stray spaces out of the request field and the SMS recipient. An
                // empty field still goes through as "".
                String phone = phoneField.getString().trim();

                if (mode == 1)
                {
                    // The field order is "invite", the phone number, then the url.
                    Request req = new Request("a1");

                    req.addField("invite");
                    req.addField(phone);
                    req.addField(url);
                    controller.sendRequest(req, this);
                }

                else if (mode == 2)
                {
                    // The SMS body is the regards text, then " \n ", then the address. For
                    // example "Hi" and "abc" give "Hi \n abc".
                    SmsSender sender = new SmsSender(phone, regardsField.getString() + " \n " + url);
                    // SmsSender reports failure through its error field. A non-null value goes
                    // through onError, which shows the fixed send-failure alert.
                    if (sender.error != null)
                    {
                        onError(sender.error);
                    }
                }

                // The screen is popped straight after handing off the send. A server send's result
                // arrives later through the Callback methods; a failed SMS has already shown its alert.
                controller.popScreen(this);
            }

            else
            {
                // Any other command, here only back, leaves the screen without sending.
                controller.popScreen(this);
            }
        }

        catch (OutOfMemoryError err)
        {
            // On an out-of-memory error the trace is printed and event code 3 is recorded. The
            // screen is not popped in this case.
            err.printStackTrace();
            controller.recordEvent(3);
        }
    }

    public void onResume()
    {
    }

    public void onData(int code,
                       byte[] data)
    {
    }

    public void onMessage(String response)
    {
        // If parsing fails, the method returns without clearing the notice.
        TextParser parser = new TextParser();

        if (!parser.parseResponse(response))
        {
            return;
        }

        // The first field is skipped, and the second is read as the reply type.
        parser.nextField();

        String type = parser.nextField();

        if (type.equals("invite"))
        {
            // For an "invite" reply the rest of the line is read only if input remains. Any other
            // type always reads it.
            if (parser.position < parser.length)
            {
                parser.readRemainingLine();
            }
        }

        else
        {
            parser.readRemainingLine();
        }

        controller.updateNotice("");
    }

    public void onError(String message)
    {
        // The message text is ignored, and the same localized failure alert is shown for every
        // error.
        controller.updateNotice("");
        controller.showAlert(LocaleStrings.messageSendFailure);
    }

    public void onSuccess()
    {
        controller.updateNotice("");
        controller.showAlert(LocaleStrings.messageSent);
    }

    public void onPause()
    {
    }
  
    public void onKeyPressed(int keyCode)
    {
    }

    public void onKeyRepeated(int keyCode)
    {
    }

    public void onKeyReleased(int keyCode)
    {
    }

    public void onPointerDragged(int x, int y)
    {
    }
  
    public void onPointerPressed(int x, int y)
    {
    }
  
    public void onPointerReleased(int x, int y)
    {
    }

    public void paint(Graphics graphics)
    {
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }
  
    public String getTag()
    {
        return tag;
    }
    
    /**
     * The form is itself the Displayable that the host shows.
     */
    public Displayable getDisplayable()
    {
        return this;
    }
}
