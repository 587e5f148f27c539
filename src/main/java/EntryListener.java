/**
  * receives single items of a screen
  */
public interface EntryListener
{
  /**
   * Called once per item; Feed implements it with an empty body.
   */
  void onEntry(MenuItem2 item);
}
