import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
  * class for feed objects
  */
public final class Feed
  extends ItemListScreen
  implements EntryListener, Callback
{
  /**
    * the parent feed if this feed has a screen
    * of its own
    */
  private Feed parentFeed;

  /**
    * the key of this feed taken from its tag
    */
  String feedKey = null;

  /**
    * the title for this feed
    */
  String feedTitle;

  /**
    * the description for this feed
    */
  String description;

  /**
    * the screen which shows this feed
    */
  MenuScreen menu;

  /**
    * true if this feed is enabled
    */
  boolean enabled = false;

  /**
    * the initial load flag
    */
  private boolean initialLoad = true;

  /**
    * true until the first refresh response has
    * cleared the items of this feed
    */
  private boolean needsReset = true;

  /**
    * the text of the last seen item
    */
  String lastSeen = null;

  /**
    * an alternate link for a page parsed looking for rss links
    */
  String alternateLink = null;

  /**
    * the starting sequence number for rss message ordering
    */
  private int sequence = 1;

  /**
    * Constructs a new rss feed. host is used to do client
    * queries.
    *
    * @param host the host
    * @param parentFeed the parent feed
    * @param urlTag the url tag for this feed
    */
  public Feed(ScreenHost host,
              Feed parentFeed,
              String urlTag)
  {
    super(host, null);

    this.parentFeed = parentFeed;
    setTag(urlTag);

    // Example: "rss-url-X" gives the key X, and "a-b-c" gives "c". A tag without '-' leaves
    // feedKey null.
    if (urlTag.startsWith("rss-url-"))
    { feedKey = urlTag.substring("rss-url-".length()); }
    else
    {
      int pos = urlTag.lastIndexOf('-');
      if (pos >= 0)
      { feedKey = urlTag.substring(pos + 1); }
    }

    // Only a child feed gets its own screen with a back item. A top feed uses the menu screen, so
    // its host must be an AppController.
    if (parentFeed != null)
    {
      menu = new MenuScreen(host, this,
        null);
      menu.backItem = menu.createMenuItem(LocaleStrings.back);
      menu.backItem.content = this;
      menu.prependItem(menu.backItem);
    }
    else
    { menu = ((AppController)host).view.mainMenu; }
  } // Feed(ScreenHost, Feed, String)

  /**
    * not used by feeds.
    *
    * @param item the item
   */
  public final void onEntry(MenuItem2 item)
  {
  } // onEntry(MenuItem2)

  /**
    * called when this screen is shown again. an empty feed
    * with a parent is refreshed on its first showing, else
    * the last checked feed item is focused.
    */
  public final void onResume()
  {
    // A child feed that is still empty on its first showing requests items instead of moving the
    // focus.
    if (!initialLoad ||
        parentFeed == null ||
        !items.isEmpty())
    {
      focusLastChecked();
    }
    else
    { clearCommandMode(); }

    // Keeps the scroll offset from staying negative.
    if (scrollTop < 0)
    { scrollTop = 0; }
  } // onResume()

  /**
    * does nothing for feeds.
    */
  public final void onPause()
  {
  } // onPause()

  /**
    * parses an entry of a refresh response
    *
    * @param parser the parser
    * @param cacheable true if the entry is also copied
    * to the parent feed
   */
  final void parseEntry(TextParser parser, boolean cacheable)
  {
    // All four fields are read before the cap check, so the parser stays aligned on the next entry
    // even when this one is dropped.
    int seen = parser.nextInt();
    String text = parser.nextField();
    String description = parser.nextField();
    String link = parser.nextField();

    // Once there are 30 unchecked items, further entries are consumed but dropped.
    if (countUnchecked() >= 30)
    { return; }

    // The first server refresh of a child feed clears its items once. Cacheable entries never
    // trigger this.
    if (parentFeed != null &&
        needsReset &&
        !cacheable)
    {
      needsReset = false;
      focusItem(-1);
      contentHeight = 0;
      scrollTop = 0;
      items.removeAllElements();
    }

    // The anchor keeps the highest number received and is sent back as the start of the next
    // refresh.
    if (!cacheable &&
        seen > anchor)
    { anchor = seen; }

    MenuItem2 entry = null;
    if ((entry = createItem(text, description, link)) != null)
    {
      // The order is the entry's sequence number, which mark and anchor are compared against.
      entry.order = seen;

      if (parentFeed != null &&
          cacheable)
      {
        // Only entries newer than the parent's anchor are copied, so a repeated entry is not added
        // to the parent twice.
        if (entry.order > parentFeed.anchor)
        {
          parentFeed.anchor = entry.order;
          parentFeed.appendCopy(entry);
        }
      }
    }
  } // parseEntry(TextParser, boolean)

  /**
    * creates a new item for this feed
    *
    * @param text the item anchor text
    * @param description the item description
    * @param link the item target url
    */
  private MenuItem2 createItem(
    String text,
    String description,
    String link)
  {
    MenuItem2 item = null;

    // Null text yields a null item, which callers check.
    if (text != null)
    {
      item = createItem(text);
      item.expandedHeight = 0;

      if (link != null)
      {
        item.link = link;

        String domain = link;
        if (domain.startsWith("http://"))
        { domain = domain.substring("http://".length()); }

        if (domain.startsWith("https://"))
        { domain = domain.substring("https://".length()); }

        int pos = 0;
        if ((pos = domain.indexOf('/')) < 0)
        { pos = domain.indexOf('?'); }

        if (pos >= 0)
        { domain = domain.substring(0, pos); }

        item.expandedHeight += lineSpacing;

        item.tokens = new TextLabel[1];

        String title = LocaleStrings.read;
        if (feedTitle != null)
        { title = feedTitle; }

        item.tokens[0] = new TextLabel(title);
      }

      if (description != null)
      { wrapText(item, description); }

      item.spacing = 0;

      item.parent = this;
      appendItem(item);
    }

    return item;
  } // createItem(String, String, String)

  /**
    * shows the actions of this screen again
   */
  public final void onSuccess()
  {
    hideActions = false;
    requestRepaint();
  } // onSuccess()

  /**
    * shows the server error notice
    *
    * @param error the error
    */
  public final void onError(String error)
  {
    hideActions = false;
    requestRepaint();
    screenManager.updateNotice(LocaleStrings.serverError);
  } // onError(String)

  /**
    * handles the refresh response of the server
    *
    * @param response the response
    */
  public final void onMessage(String response)
  {
    TextParser parser = new TextParser();
    if (!parser.parseResponse(response))
    {
      screenManager.showNotice(LocaleStrings.serverError);
      return;
    }

    // skips the response type
    parser.nextField();
    String command = parser.nextField();
    if (command.equals("refresh"))
    {
      int count = 0;
      // An empty refresh keeps initialLoad set, so the next non-empty response still sets the
      // first focus.
      if ((count = parser.nextInt()) <= 0)
      {
        screenManager.updateNotice(LocaleStrings.ready);
        return;
      }

      for (int i = 0; i < count; i++)
      {
        parser.nextToken();
        parseEntry(parser, false);
      } // for (int i = 0; i < count; i++)

      // The first non-empty load focuses the last checked item, and only once.
      if (initialLoad)
      {
        focusLastChecked();
        initialLoad = false;
      }

      requestRepaint();
      screenManager.updateNotice(LocaleStrings.ready);
    } // if (command.equals("refresh"))
  } // onMessage(String)

  /**
    * parses the response from an rss url
    *
    * @param mode the update mode
    * @param entity the response body
    */
  public final void onData(int mode, byte[] entity)
  {
    hideActions = false;

    ByteArrayInputStream stream = new ByteArrayInputStream(entity);
    InputStreamReader reader = new InputStreamReader(stream);

    KXmlParser parser = new KXmlParser();
    String name = null;
    FeedEntry item = null;
    alternateLink = null;

    Vector itemArray = new Vector();

    try
    {

      parser.setInput(reader);
      boolean relaxed = true;
      int event = -1;
      int prev = -1;
      parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", relaxed);

      parser.getEventType();
      String encodingType = parser.getInputEncoding();
      if (encodingType != null)
      {
        // A declared encoding restarts parsing from a fresh stream with that charset. If that
        // fails, the default reader is kept.
        try
        {
          stream = new ByteArrayInputStream(entity);
          KXmlParser encoded = new KXmlParser();
          encoded.setInput(stream, encodingType);
          encoded.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", relaxed);
          parser = encoded;
        }
        catch (Exception e)
        { }
      }

      // numbers the parsed items from a new block of 1000
      // so that they sort above the earlier ones
      if (countUnchecked() <= 30)
      {
        // Example: sequence 1 becomes 1001, and items get 1001, 1000, 999 in document order, so
        // the first item in the document has the highest number.
        sequence += 1000;
        anchor = sequence;
      }

      while (countUnchecked() + itemArray.size() <= 30)
      {
        // Before the first next() both values are -1, so the start event is read without
        // advancing.
        if (event == prev)
        { event = parser.getEventType(); }

        prev = event;
        if (event == XmlPullParser.START_TAG)
        {
          name = parser.getName().toLowerCase();
          if (name.equals("feed"))
          {
          }
          else if (name.equals("item") ||
              name.equals("entry"))
          {
            item = new FeedEntry();
            // Orders descend in document order; sequence is left at the next free number.
            item.order = sequence--;
          }
          if (name.equals("link"))
          {
            // A link typed rss+xml or atom+xml, other than a feed's link to itself, sets
            // alternateLink and ends parsing. Otherwise an href inside an item becomes that
            // item's link.
            int count = 0;
            int index1 = 0;
            int index2 = 0;
            boolean self = "self".equals(parser.getAttributeValue(null, "rel"));

            if ((count = parser.getAttributeCount()) > 0)
            {
              for (index1 = 0; index1 < count; index1++)
              {
                if (!self && parser.getAttributeValue(index1).
                    equals("application/rss+xml"))
                {
                  for (index2 = 0; index2 < count; index2++)
                  {
                    if (parser.getAttributeName(index2).
                        equals("href"))
                    {
                      alternateLink =
                          parser.getAttributeValue(index2);
                      break;
                    }
                  }

                  if (index2 < count)
                  { break; }
                }

                if (!self && parser.getAttributeValue(index1).
                    equals("application/atom+xml"))
                {
                  for (index2 = 0; index2 < count; index2++)
                  {
                    if (parser.getAttributeName(index2).
                        equals("href"))
                    {
                      alternateLink =
                          parser.getAttributeValue(index2);
                      break;
                    }
                  }

                  if (index2 < count)
                  { break; }
                }

                if (parser.getAttributeName(index1).
                    equals("href"))
                {
                  if (item != null)
                  {
                    item.link =
                        parser.getAttributeValue(index1);
                    break;
                  }
                }
              } // for (index1 = 0; index1 < count; index1++)

              // This break leaves the whole read loop, not just the attribute scan.
              if (alternateLink != null)
              { break; }
            }
          } // if (name.equals("link"))
        }
        else if (event == XmlPullParser.END_TAG)
        {
          name = parser.getName().toLowerCase();
          if ((name.equals("item") ||
               name.equals("entry")))
          {
            if (item != null)
            {
              itemArray.addElement(item);
              item = null;
            }
          }
          // The name is cleared so that text after a closing tag is not stored as a field.
          name = null;
        }
        else if (event == XmlPullParser.TEXT)
        {
          String text = parser.getText();
          if (item == null &&
              name != null)
          {
            if (name.equals("title"))
            { feedTitle = text; }
            else if (name.equals("description") ||
                     name.equals("subtitle"))
            { description = text; }
            else if (name.equals("link"))
            {
              // the link of the feed itself is not used
            }
          }
          else if (item != null &&
                   name != null)
          {
            if (text != null)
            {
              if (name.equals("title"))
              {
                item.title = text;
                // Reaching the last seen title stops parsing and sets mark one above its order.
                // For example, order 995 gives mark 996, so only the newer entries from 1001 down
                // to 996 are shown.
                if (text.equals(lastSeen))
                {
                  mark = item.order + 1;
                  break;
                }
              }
              else if (name.equals("description") ||
                       name.equals("summary"))
              { item.description = text; }
              else if (name.equals("link"))
              {
                // An href link seen earlier takes precedence over link text.
                if (item.link == null)
                { item.link = text; }
              }
            }
          } // else if (item != null && name != null)
        }
        else if (event == XmlPullParser.END_DOCUMENT)
        { break; }

        event = parser.next();
      } // while (countUnchecked() + itemArray.size() <= 30)
    }
    catch (Throwable e)
    { e.printStackTrace(); }
    finally
    {
      try
      {
        reader.close();
        reader.close();
      }
      catch (Throwable e)
      { e.printStackTrace(); }
    } // finally

    // When an alternate link was found, no parsed items are added.
    if (alternateLink != null)
    { return; }

    if (!itemArray.isEmpty())
    {
      // Walks from the last parsed entry, which has the lowest order, back to the first.
      for (int index = itemArray.size() - 1;
          index >= 0;
          index--)
      {
        item = (FeedEntry) itemArray.elementAt(index);

        if (item.order >= mark)
        {
          MenuItem2 entry = createItem(item.title,
                                      item.description,
                                      item.link);

          if (entry != null)
          {
            entry.order = item.order;
            // Mode 2 also copies each shown entry to the parent feed.
            if (mode == 2 &&
                parentFeed != null)
            { parentFeed.appendCopy(entry); }
          }
        } // if (item.order >= mark)
      } // for (int index = itemArray.size() - 1; index >= 0; index--)
    } // if (!itemArray.isEmpty())

    if (initialLoad)
    {
      focusLastChecked();
      initialLoad = false;
    }

    requestRepaint();
    screenManager.updateNotice(LocaleStrings.ready);
  } // onData(int, byte[])

  /**
    * hides the actions, focuses the last item and requests
    * the new items of this feed
    */
  public final void clearCommandMode()
  {
    hideActions = true;
    if (!items.isEmpty())
    { focusItem(items.size() - 1); }

    // The top feed refreshes through the menu screen, starting from its anchor.
    if (parentFeed == null)
    {
      ((AppController)screenManager).view.mainMenu.
          sendRefresh(anchor);
      return;
    }

    // A url feed fetches its url directly. Both early returns skip the refresh below.
    if (getTag().startsWith("rss-url-"))
    {
      screenManager.sendQuery(
          getTag().substring(
              "rss-url-".length()), this, 3);
      return;
    }
    else
    {
      Request request = new Request("media");
      request.addField("refresh");
      request.addField(anchor + "");
      request.addField("1");
      request.addField(feedKey);
      screenManager.sendRequest(request, this);
    }

    requestRepaint();
  } // clearCommandMode()

  /**
    * sets this feed enabled/disabled
    * @param enabled the enabled/disabled flag
    */
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;

    // Url feeds are stored under the full tag, other feeds under feedKey.
    if (getTag() != null &&
        getTag().startsWith("rss-url-"))
    {
      ((AppController)screenManager).
          view.store.setEnabled(getTag(), enabled);
    }
    else
    {
      ((AppController)screenManager).
          view.store.setEnabled(feedKey, enabled);
    }
  } // setEnabled(boolean)

  /**
    * saves the focused item as the last seen item of the
    * feeds of all items up to it
    * @param index the item which has been focused
    */
  final void onItemFocused(int index)
  {
    MenuItem2 item =
        (MenuItem2)items.elementAt(index);
    for (int i = 0; i <= index; i++)
    {
      MenuItem2 current = (MenuItem2)items.elementAt(i);

      if (current.parent == null ||
          !(current.parent instanceof Feed))
      { continue; }

      Feed feed = (Feed)current.parent;

      // The mark only grows, so focusing an older item never moves it back.
      if (item.order > feed.mark)
      {
        feed.mark = item.order;
        feed.lastSeen = item.text;
        // After a focus, lastSeen is never left null.
        if (feed.lastSeen == null)
        { feed.lastSeen = ""; }

        // Url feeds store the title text, which onData matches against; other feeds store the
        // mark number.
        if (feed.getTag() != null &&
            feed.getTag().startsWith("rss-url-"))
        {
          ((AppController)feed.screenManager).
              view.store.saveSeen(
                  feed.getTag(), feed.lastSeen);
        }
        else
        {
          ((AppController)feed.screenManager).
              view.store.saveSeen(feed.feedKey,
                                  feed.mark + "");
        }

      } // if (item.height > feed.mark)
    } // for (int i = 0; i <= index; i++)
  } // onItemFocused(int)

  /**
    * focuses the last checked feed item before the first
    * unchecked one, else the first item
   */
  private void focusLastChecked()
  {
    int lastChecked = -1;
    for (int i = 0; i < items.size(); i++)
    {
      MenuItem2 item = (MenuItem2)items.elementAt(i);

      // Items that do not belong to a feed, such as the back item, are skipped.
      if (!(item.parent instanceof Feed))
      { continue; }

      if (!isChecked(item))
      { break; }
      else
      { lastChecked = i; }
    }

    if (lastChecked != -1)
    { focusItem(lastChecked); }
    else
    {
      if (!items.isEmpty())
      { focusItem(0); }
    }
  } // focusLastChecked()
}
