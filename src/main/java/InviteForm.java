import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Invite screen where mode picks a server request or an SMS. Either way the screen closes as soon
 * as the send is handed off.
 */
final public class InviteForm
    extends Form
    implements ScreenHost2, Callback, CommandListener
{
    private ScreenHost controller;
    private String tag;
    private TextField messageField;
    private TextField subjectField;
    static private Command backCommand =
        new Command(LocaleStrings.back, Command.BACK, 1);
    static private Command sendCommand =
        new Command(LocaleStrings.send, Command.SCREEN, 1);
    private String peerId;
    /**
     * The constructor sets this to 2, so sends go by SMS unless mode is changed elsewhere.
     */
    private int mode;

    public InviteForm(ScreenHost controller, String identity, String phone)
    {
        super(Config.appName);

        newMessage:
        {
            ChoiceGroup group = new ChoiceGroup("", Choice.EXCLUSIVE);
            this.controller = controller;

            // 1 = invite through the server, 2 = invite by SMS
            mode = 2;
            addCommand(backCommand);
            setCommandListener(this);
            peerId = identity;

            messageField = new TextField(LocaleStrings.phoneNumber,
                                          "",
                                          255,
                                          TextField.PHONENUMBER);
            append(messageField);
            subjectField = new TextField(LocaleStrings.yourRegards,
                                         "",
                                         255,
                                         TextField.ANY);
            append(subjectField);
        }

        addCommand(sendCommand);
    }

    public void commandAction(Command command,
                              Displayable displayable)
    {
        try
        {
            if (command == sendCommand)
            {
                String text = messageField.getString().trim();

                if (mode == 1)
                {
                    Request req = new Request("a1");

                    req.addField("invite");
                    req.addField(text);
                    req.addField(peerId);
                    controller.sendRequest(req, this);
                }

                else if (mode == 2)
                {
                    // The SMS body is the regards text, then " \n ", then the identity. For
                    // example "Hi" and "abc" give "Hi \n abc".
                    SmsSender handler = new SmsSender(text, subjectField.getString() + " \n " + peerId);
                    if (handler.error != null)
                    {
                        onError(handler.error);
                    }
                }

                // The screen is popped straight after handing off the send. A server send's result
                // arrives later through the Callback methods; a failed SMS has already shown its alert.
                controller.popScreen(this);
            }

            else
            {
                controller.popScreen(this);
            }
        }

        catch (OutOfMemoryError err)
        {
            err.printStackTrace();
            controller.recordEvent(3);
        }
    }

    public void onResume()
    {
    }

    public void onData(int channel,
                       byte[] data)
    {
    }

    public void onMessage(String response)
    {
        TextParser parser = new TextParser();

        // When a response fails to parse, the method returns and the notice is left as it was.
        if (!parser.parseResponse(response))
        {
            return;
        }

        // The first field is skipped because the second field holds the reply type.
        parser.nextField();

        String type = parser.nextField();

        if (type.equals("invite"))
        {
            if (parser.position < parser.length)
            {
                parser.readRemainingLine();
            }
        }

        else
        {
            parser.readRemainingLine();
        }

        // The notice is cleared once a parsed reply has been consumed, whatever its type.
        controller.updateNotice("");
    }

    public void onError(String params)
    {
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
  
    public void onKeyPressed(int param)
    {
    }

    public void onKeyRepeated(int param)
    {
    }

    public void onKeyReleased(int param)
    {
    }

    public void onPointerDragged(int param, int param1)
    {
    }
  
    public void onPointerPressed(int param, int param1)
    {
    }
  
    public void onPointerReleased(int param, int param1)
    {
    }

    public void paint(Graphics graphics)
    {
    }

    public void setTag(String obj)
    {
        tag = obj;
    }
  
    public String getTag()
    {
        return tag;
    }
    
    public Displayable getDisplayable()
    {
        return this;
    }
}
