/*
 * Shows a feedback form with three rating gauges and a comment field, and sends them to the
 * navigator when the user picks Send. Any other command closes the form. The navigator is passed
 * this form as the callback for the request. Replies come back through onMessage, which closes the
 * form on a feedback action. onSuccess and onError clear the notice and show an alert; the screen
 * and input callbacks do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * UI form for sending feedback
 */
public final class FeedbackForm extends Form implements ScreenHost2, Callback, CommandListener {

   /**
    * Sent as the second field of each request, so setTag changes how outgoing feedback is
    * labelled.
    */
   private String tag = "class-Feedback";
   private static Command backCommand = new Command(LocaleStrings.back, Command.BACK, 1);
   private static Command sendCommand = new Command(LocaleStrings.send, Command.SCREEN, 1);
   private ScreenHost navigator;

   private TextField messageField = new TextField(LocaleStrings.anyComments, "", 255, TextField.ANY);

   /**
    * Each gauge is interactive with a maximum of 4 and starts at 4, so every rating sent is in the
    * range 0 to 4.
    */
   private Gauge functionalityGauge = new Gauge(LocaleStrings.functionalityGood, true, 4, 4);
   private Gauge contentGauge = new Gauge(LocaleStrings.contentGood, true, 4, 4);
   private Gauge recommendGauge = new Gauge(LocaleStrings.recommendIt, true, 4, 4);


   public FeedbackForm(ScreenHost navigator) {
      super(Config.appName);
      this.navigator = navigator;

      addCommand(backCommand);
      addCommand(sendCommand);
      setCommandListener(this);

      append(functionalityGauge);
      append(contentGauge);
      append(recommendGauge);
      append(messageField);
   }

   public final void onResume() {
      // empty
   }

   public final void onPause() {
      // empty
   }

   public final void onKeyPressed(int keyCode) {
      // empty
   }

   public final void onPointerPressed(int x, int y) {
      // empty
   }

   public final void onPointerDragged(int x, int y) {
      // empty
   }

   public final void onPointerReleased(int x, int y) {
      // empty
   }

   public final void paint(Graphics g) {
       // empty

   }

   public final Displayable getDisplayable() {
      return this;
   }

   public final void commandAction(Command command, Displayable screen) {
      try {
          // Send submits the ratings and the message.
          if (command == sendCommand) {
            Request request = new Request("a1");
            request.addField("feedback");
            request.addField(tag);
            // Values are joined by single spaces, for example ratings 4, 3, 4 and the message "ok"
            // give "4 3 4 ok". The message may itself contain spaces, so only the first three
            // tokens are ratings.
            request.setBody(functionalityGauge.getValue()+" "+contentGauge.getValue()+" "+recommendGauge.getValue()+" "+messageField.getString());

            navigator.sendRequest(request, this);
         } else { // any other command closes the form
            navigator.popScreen(this);
         }
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         navigator.recordEvent(3);
      }
   }

   public final void onMessage(String response) {
      TextParser tp = new TextParser();

      // On a failed parse the method returns without clearing the notice. A leading "twitter-auth"
      // field also has the field after it consumed.
      if (!tp.parseResponse(response)) {
         // Check if this is data related to authentication status
         String s = tp.nextField();
         if (s != null && s.equals("twitter-auth")) {
            tp.nextField();
         }

         return;
      }

      // Tag

      tp.nextField();

      String action = tp.nextField();

      // Only a feedback action closes the form, after reading and discarding one more field; every
      // parsed reply still clears the notice below.
      if (action.equals("feedback")) {
         tp.nextField();
         navigator.popScreen(this);
      }

      // clear the notice
      navigator.updateNotice("");

      return;

   }

   public final void onSuccess() {
      navigator.updateNotice("");
      navigator.showAlert(LocaleStrings.messageSent);
   }

   public final void onError(String message) {
      navigator.updateNotice("");
      navigator.showAlert(LocaleStrings.messageSendFailure);
   }

   public final void onData(int dataType, byte[] data) {
   }

   public final String getTag() {
      return tag;
   }

   public final void setTag(String tag) {

      this.tag = tag;
   }

   public final void onKeyRepeated(int keyCode) {
      // not used
   }

   public final void onKeyReleased(int keyCode) {
      // not used
   }
}
