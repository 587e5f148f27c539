import java.io.InterruptedIOException;
import java.util.Hashtable;

final class AsyncPageLoader extends Thread{

   private final String url;
   private final String method;
   private final Hashtable headers;
   private final byte[] body;
   private final PageLoader loader;

   AsyncPageLoader(PageLoader loader, String url, String method, Hashtable headers, byte[] body)
   {
      super();
      this.loader  = loader;
      this.url     = url;
      this.method  = method;
      this.headers = headers;
      this.body    = body;
   }

   public final void run(){
      try {
         LayoutContext page;

         // Attempt to load the page/layout
         page = this.loader.loadPage(this.url, this.method, this.headers, this.body);
         if (page == null) {
            Log.logWarning("loadPageAsync: loadPage returned null page");
            loader.listener.onError(url, method, headers, new NullPointerException("No page loaded.")); // null pointer to signal invalid page
            return;
         }

         if (page.isCancelled()) {
            // Looks like user cancelled before we loaded it
            loader.listener.onError(url, method, headers, new InterruptedIOException("User cancel"));
            return;
         }

         loader.listener.openLink(url, page);

         // Check if we need to refresh the page
         if (page.getRefreshUrl() == null) {
            return;  // No refresh
         }

         // The delay is in seconds, multiply by a thousand to get milliseconds
         long delay = 1000 * page.getRefreshDelay();

         // A delay of zero or less skips the wait and refreshes at once.
         if(delay > 0){
            // Wait for the designated period before refreshing the page/layout,
            // waking up early if the refresh lock is notified.
            long startWaitTime = System.currentTimeMillis();
            synchronized(PageLoader.getRefreshLock(loader)) {
               try {
                  PageLoader.getRefreshLock(loader).wait(delay);
               }
               catch(InterruptedException e) {
                  // An interrupt ends the wait early, so the elapsed-time check below treats it as
                  // a cancelled refresh.
                  Log.logDebug("LoadPageAsync thread interrupted while waiting on the refreshLock for "+delay+"ms.");
               }
            }

            // Woken up before the delay elapsed: the refresh was cancelled.
            if (System.currentTimeMillis() - startWaitTime < delay) {
               Log.logWarning("Meta-Refresh canceled.");
               return;
            }
         }

         // Only refresh if this page is still the one being shown
         UiComponent current = AppContext.getInstance().getCurrentEntry();


         // The shown state may be a HistoryEntry wrapping the page's root, or the root itself.
         if ((current instanceof HistoryEntry && ((HistoryEntry)current).getChild(0) == page.getRootComponent()) ||
               (current == page.getRootComponent())) {
            loader.requestPage(page.getRefreshUrl(), "GET", null, null);
         }
         else
         {
            Log.logWarning("Ignoring refresh to " + page.getRefreshUrl());
         }

      }
      catch (OutOfMemoryError e) {
         // OOM during async processing
         AppContext.getInstance().saveState(false);
         // The state is saved, then the error is rethrown, so OOM is not reported through
         // onError like other failures.
         throw e;
      }
      catch (Throwable e) {
         Log.logWarning("Async load failed", e);
         loader.listener.onError(this.url, this.method, this.headers, e);
      }

   }
}
