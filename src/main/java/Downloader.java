import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Main data download engine.
 * Provides single thread that consumes commands from it request queue and
 * makes able to process one request at time.
 */
final class Downloader
    implements Runnable, StateControl {

    /**
     * Reference to main GUI object.
     */
    private ScreenHost host;
        
    /**
     * Reference to application settings object.
     */
    private AppConfig settings;

    /**
     * Session ID used in HTTP requests.
     */
    private String sessionId = "Z";

    /**
     * Status text, approximately for debug purposes.
     * If ERROR!=null it string contains error message.
     */
    private String errorMessage;

    /**
     * Queue declaration for HTTP requests.
     * Queue is a vector of MenuItem objects containing 
     * HTTP commands and arguments. 
     */
    private Vector requestQueue = null;

    /**
     * Common buffer for read operations.
     */
    private ByteArrayOutputStream responseBuffer = null;

    /**
     * Worker thread that does data download.
     */
    private Thread worker;

    /**
     * Special flag set to <CODE>true</CODE> if downloader entered into
     * stop/destroy phase. 
     */
    public boolean stopped = false;

    /**
     * Stream object used through data flow operations.
     */
    private HttpStreams stream = new HttpStreams();

    /**
     * Parsed lines from server reply. 
     */
    private Vector lines = new Vector();

    /**
     * Set to <CODE>true</CODE> once a POST request has been resent.
     * A POST request can be resent only once.
     */
    private boolean retried = false;

    /**
     * Contains count of unsuccessful (failed) HTTP requests in a row.
     */
    private int failureCount = 0;

    /**
     * Device ID for HTTP requests.
     */
    private String deviceId = "Z";
    
    /**
     * Application version.
     */
    private String appVersion = "Z";
    
    
    /**
     * Constructor.
     * Creates and starts worker thread.
     * 
     * @param host
     * @param settings
     * @param sessionId
     */
    Downloader(ScreenHost host, AppConfig settings, String sessionId) {
        new TextParser();
        this.host = host;
        this.settings = settings;
        this.sessionId = sessionId;
        requestQueue = new Vector();
        worker = new Thread(this);

        if (worker != null) {
            worker.setPriority(Thread.MIN_PRIORITY); // NORM = 5
            worker.start();
            Thread.yield();
        }
    }


    /**
     * Schedules new binary download task.
     * Task is added to request queue. Download will start from first element
     * in queue, and will be executed one by one.
     * 
     * @param location url or path to binary file
     * @param caller object which is responsible for parsing binary or handling
     *        download results. 
     */
    public final void queueBytes(String location, Callback caller, int code) {
        // After stopping, the request is dropped silently and the caller gets no callback.
        if (stopped) {
            return;
        }
        MenuItem menuItem;
        // 2: binary GET request
        menuItem = new MenuItem(2);
        menuItem.label = location;
        // An empty value makes the request URL the location alone, because run appends value to
        // label.
        menuItem.value = "";
        menuItem.selected = false;
        menuItem.handler = caller;
        menuItem.order = code;
        // Adding and notifying under the queue lock wakes a worker blocked in wait inside run.
        synchronized (requestQueue) {
            requestQueue.addElement(menuItem);
            requestQueue.notify();
        }
    }

    /**
     * Schedules HTTP POST request task.
     * 
     * @param request instance of HTTP request object
     * @param caller response callback
     */
    public final void queuePost(Request request, Callback caller) {
        if (stopped) {
            return;
        }
        String url;
        String args;
        // POSTs always go to Config.postUrl. The Request supplies only the body arguments.
        url = Config.postUrl;
        args = request.getArgs();

        MenuItem item;
        // 1: POST request
        item = new MenuItem(1);
        item.label = url;
        //making part of post
        StringBuffer sb = new StringBuffer();         
        // The body is comma-joined client fields followed by the args. Device "D1", version "2.0",
        // custom "x", locale "en" and args "a=1" give "D1,2.0,x,en,a=1".
        sb.append(deviceId);
        sb.append(",");
        sb.append(appVersion);
        sb.append(",");
        sb.append(Config.customValue);
        sb.append(",");
        sb.append(Config.locale);
        sb.append(",");
        
        item.value = sb.append(args).toString(); //full post
        item.selected = false;
        item.handler = caller;
        
        synchronized (requestQueue) {
            requestQueue.addElement(item);
            requestQueue.notify();
        }
    }

    /**
     * Adds new load menu item to the end of the request queue.
     * From HTTP side it does GET request.
     * 
     * @param path unparsed address containing a file location.
     * @param query
     * @param code optional id of menu item
     * 
     * @return returns <CODE>true</CODE> if task scheduled.
     */
    public final boolean queueBytesWithQuery(String path, 
                                             String query,
                                             int code,
                                             Callback caller) {

        if (stopped) {
            return false;
        }

        MenuItem menuItem;
        // 2: binary GET request
        menuItem = new MenuItem(2);
        menuItem.label = path;
        // The query is appended to path with no separator, so it must carry its own "?". A null
        // query leaves the URL as path alone.
        menuItem.value = query;
        menuItem.handler = caller;
        // order carries the code handed back to the caller in onData.
        menuItem.order = code;
        synchronized (requestQueue) {
            requestQueue.addElement(menuItem);
            requestQueue.notify();
        }
        return true;
    }

    /**
     * Downloads text file from URL specified and splits it into lines of text.
     * 
     * @param url address to text file
     * @param caller
     * @return <CODE>true</CODE> if no errors detected through operation.
     */
    private boolean fetchLines(String url, Callback caller) {

        if (stopped) {
            return false;
        }
        errorMessage = null;
        if (!openConnection(url, true)) {
            closeConnection();
            return false;
        }

        lines.removeAllElements();
        responseBuffer = new ByteArrayOutputStream();

        try {
            int ch;

            while ((ch = stream.input.read()) != -1) {
                if (stopped) {
                    responseBuffer.close();
                    closeConnection();
                    return false;
                }

                // Skip \r and zero symbols
                if ((ch != 0x0D) && (ch != 0x00)) {
                    // A newline ends a line and carriage returns and zero bytes are skipped. Bytes
                    // after the last newline stay in the buffer and never become a line.
                    if (ch != '\n') {
                        responseBuffer.write(ch);
                    } else {
                        lines.addElement(responseBuffer.toString());
                        responseBuffer.reset();
                    }
                }
            }

            for (int i = 0; i < lines.size(); ++i) {
                lines.elementAt(i);
            }
            // The collected lines are cleared before returning, so no part of the body outlives
            // this call.
            lines.removeAllElements();

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            responseBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeConnection();
        return true;
    }

    /**
     * Downloads bytes from <CODE>location</CODE> and passes them to caller.
     * 
     * @param url location to file
     * @param code optional code that can be passed to link file with caller 
     *        object.
     * @return <CODE>false</CODE> if the download failed; errorMessage then holds the notice
     *         that run hands to the caller's onError.
     */
    private boolean fetchBytes(String url, int code, Callback caller) {

        if (stopped) {
            return true;
        }
        errorMessage = null;
        boolean success = true;

        // run has already shown this notice for the same request, so it appears twice.
        host.showNotice(LocaleStrings.loading);

        if (!openConnection(url, true)) {
            closeConnection();
            errorMessage = LocaleStrings.networkError;
            return false;
        }
        lines.removeAllElements();
        responseBuffer = new ByteArrayOutputStream();

        try {
            int ch;
            while ((ch = stream.input.read()) != -1) {
                // Stopping mid-read returns without onData or onError reaching the caller.
                if (stopped) {
                    responseBuffer.close();
                    closeConnection();
                    return true;
                }
                responseBuffer.write(ch);
            }
            caller.onData(code, responseBuffer.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = LocaleStrings.serverError;
            success = false;
        }

        try {
            responseBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeConnection();
        return success;
    }

    /**
     * Downloader main thread that runs in loop continuously until
     * all requests processed.
     */
    public final void run() {
        MenuItem item;
        boolean result;

        while (!stopped) {
            try {

                if (!stopped) {
                    // While updateTimers returns false, the worker polls once a second and leaves
                    // the queue untouched.
                    if (!host.updateTimers()) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    item = null;

                    synchronized (requestQueue) {
                        if (!requestQueue.isEmpty()) {
                            // The item is only peeked, so it stays at index 0 while it is
                            // processed. New requests queue behind it and are removed in the
                            // finally below.
                            item = (MenuItem) requestQueue.firstElement();

                        } else {
                            // A wakeup leaves item null, and the loop re-checks stopped and the
                            // timers before looking at the queue again.
                            requestQueue.wait();
                        }
                    }

                    if (item == null) {
                        continue;
                    }

                    if (!stopped) {
                        // An unrecognised id leaves result true, so the handler gets onSuccess
                        // without any request being made.
                        result = true;
                        host.showNotice(
                            LocaleStrings.loading);
                        try {
                            switch (item.id) {
                            case 2: // binary GET
                                // The failure count restarts for every request, so the redirect
                                // limit in openConnection and postRequest applies per request.
                                failureCount = 0;
                                String url;
                                url = item.label;
                                if (item.value != null) {
                                    url += item.value;
                                }
                                result = fetchBytes(url,
                                           item.order,
                                           item.handler);
                                break;

                            case 0: // text GET
                                failureCount = 0;
                                result = fetchLines(
                                    item.value,
                                    item.handler);
                                break;
                                
                            case 1: // POST
                                failureCount = 0;
                                result = this.postRequest(
                                    item.label, "?s=" + this.sessionId, item.value, item.selected, item.handler);
                                break;
                            }

                            if (!result) {
                                item.handler.onError(errorMessage);
                            } else {
                                item.handler.onSuccess();
                            }

                        } finally {
                            // The finally removes the item even when processing throws, so a
                            // failing request is dropped rather than tried again.
                            requestQueue.removeElementAt(0);
                        }
                        System.gc();
                    } else {
                        break;
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                host.recordEvent(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // end while(!stopped)

        closeConnection();
    }

    /**
     * Opens new HTTP GET connection for reading. Any previously opened
     * connection is closed first. Redirects are followed.
     * <p>
     * If this connection succeed, <CODE>ERROR</CODE> contains 
     * <CODE>null</CODE>.
     * 
     * @param address
     * @param readOnly passed on to redirected requests
     * 
     * @return <CODE>true</CODE> if connection established and 
     *         <CODE>ERROR</CODE> contains <CODE>null</CODE>.
     */
    private boolean openConnection(String address, boolean readOnly) {
        errorMessage = null;
        // A non-null url marks an open connection, and that connection is closed before a new one
        // is opened.
        if (stream.url != null) {
            closeConnection();
        }
        try {
            stream.url = address;
            HttpConnection connection;
            connection = (HttpConnection) Connector.open(stream.url, Connector.READ, true);
            stream.connection = connection;
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty(
                "Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty(
                "User-Agent", "Reader Mozilla/4.0 (compatible; MSIE 6.0; Profile/MIDP-2.0 Configuration/CLDC-1.0)");
            DataInputStream inStream;
            // Opening the input stream sends the request, and only then is the response code read.
            inStream = connection.openDataInputStream();
            stream.input = inStream;
            int responseCode;

            responseCode = connection.getResponseCode();
            // A non-OK response that is not a followed redirect fails with serverError.
            if (responseCode != HttpConnection.HTTP_OK) {
                errorMessage = LocaleStrings.serverError;
                // The count is reset per request in run. The first six non-OK responses may be
                // followed, and the seventh fails with networkError.
                ++failureCount;
                if (failureCount < 7) {

                    if ((responseCode == HttpConnection.HTTP_MOVED_PERM) || (responseCode == HttpConnection.HTTP_MOVED_TEMP)) {
                        String redirect;
                        redirect = connection.getHeaderField("location");
                        if (redirect == null) {
                            // we've not being redirected
                        } else {
                            try {
                                if (inStream != null) {
                                    inStream.close();
                                }
                                stream.input = null;
                            } catch (Exception e) {
                                errorMessage = e.toString();
                            }

                            try {
                                if (connection != null) {
                                    connection.close();
                                }
                                stream.connection = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The redirect target is opened recursively, and each hop counts
                            // toward the same failure limit.
                            return openConnection(redirect, readOnly);
                        }

                    }
                } else {
                    errorMessage = LocaleStrings.networkError;
                }
            }
        } catch (IOException e) {
            errorMessage = e.toString();
        } catch (SecurityException e) {
            errorMessage = e.toString();
        } catch (Exception e) {
            errorMessage = e.toString();
        }

        if (errorMessage == null) {
            // Success
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes currently active connection and all open streams from it.
     * Does nothing if no connection is open.
     */
    private void closeConnection() {
        // url, input, output and connection are always cleared together, so a null url means
        // nothing is open.
        if (stream.url == null) {
            return;
        }
        if (stream.input != null) {
            try {
                stream.input.close();
            } catch (Exception e) {
                errorMessage = e.toString();
                System.err.print(errorMessage);
            }
        }

        if (stream.connection != null) {
            try {
                stream.connection.close();
            } catch (Exception e) {
                errorMessage = e.toString();
                System.err.print(errorMessage);
            }
        }

        stream.url = null;
        stream.input = null;
        stream.output = null;
        stream.connection = null;
    }



    public final void wakeWorker() {
        synchronized (requestQueue) {
            requestQueue.notify();
        }
    }



    /**
     * Stops downloader worker thread and terminates all current activity.
     */
    public final void stateControlDestroy() {
        try {

            // Stopping waits up to ten rounds of 500 ms, about five seconds. Priority is raised so
            // a still-running worker gets scheduled and can observe stopped.
            for (int i = 0; i < 10; ++i) {
                synchronized (requestQueue) {
                    stopped = true;
                    requestQueue.notify();
                    requestQueue.notifyAll();
                }

                Thread.yield();
                Thread.sleep(500L);

                if (!worker.isAlive()) {
                    break;

                } else {
                    worker.setPriority(Thread.MAX_PRIORITY);
                }
            }

            if (worker.isAlive()) {
                System.err.print("Streamer still alive!");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        closeConnection();
    }



    
    /**
     * HTTP POST request functionality.
     * 
     * @param url
     * @param query
     * @param body
     * @param secure
     * 
     * @param caller response callback
     * 
     * @return <CODE>true</CODE> on success
     */
    private boolean postRequest(
            String url,
            String query,
            String body,
            boolean secure,
            Callback caller) {
        
        String fullQuery;
        // A secure request sends the session base URL as m, and otherwise m is 0. "?s=ab" becomes
        // "?s=ab&m=0&locale=en" for locale "en".
        if (secure)
            fullQuery = query + "&m=" + this.host.getBaseUrl();
        else 
            fullQuery = query + "&m=0";
                
        fullQuery = fullQuery + "&locale=" + Config.locale;
        boolean success;
        success = false;
        int responseCode;
        responseCode = 0;
        errorMessage = null;
        HttpConnection connection;
        connection = null;
        InputStream inStream;
        inStream = null;

        DataOutputStream outStream;
        outStream = null;

        try {
            connection = (HttpConnection) Connector.open(url + fullQuery, Connector.READ_WRITE, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("User-Agent", "Reader Mozilla/4.0 (compatible; MSIE 6.0; Profile/MIDP-2.0 Configuration/CLDC-1.0)");

            //writing body to output stream
            outStream = connection.openDataOutputStream();
            byte[] bodyBytes;
            if (secure) {
                bodyBytes = (body == null || body.length() == 0) ? null : body.getBytes("UTF-8");
            } else {
                bodyBytes = body.getBytes("UTF-8");
            }
            outStream.write(bodyBytes);

            try {
                inStream = connection.openInputStream();
            } catch (Exception e) {
            }

            try {
                responseCode = connection.getResponseCode();
            } catch (Exception e) {
            }

            // If getResponseCode throws, the code stays 0 and is handled as a non-OK response.
            if (responseCode != HttpConnection.HTTP_OK) {
                errorMessage = LocaleStrings.serverError;

                ++failureCount;
                if (failureCount < 7) {
                    if ((responseCode == HttpConnection.HTTP_MOVED_PERM) || (responseCode == HttpConnection.HTTP_MOVED_TEMP)) {
                        String redirect;
                        // The recursive call gets the query this call was given, and extends it
                        // once again.
                        redirect = connection.getHeaderField("location");
                        if (redirect == null) {
                            // we've not being redirected
                            responseCode = 0;

                        } else {
                            try {
                                if (outStream != null) {
                                    outStream.close();
                                }
                                outStream = null;

                            } catch (Exception e) {
                                errorMessage = e.toString();
                            }

                            try {
                                if (inStream != null) {
                                    inStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (connection != null) {
                                    connection.close();
                                }
                                connection = null;

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Redirected, try to request again
                            return postRequest(redirect, query, body, secure, caller);
                        }
                    } else {
                        // Any other non-OK code ends in failure with serverError.
                        responseCode = 0;
                    }

                } else {
                    responseCode = 0;
                    errorMessage = LocaleStrings.networkError;
                }
            }

            // Only an HTTP 200 reaches here, because every other path above set responseCode to 0
            // or returned.
            if (responseCode != 0) {
                // Success... continue processing
                success = true;

                int ch;
                lines.removeAllElements();
                responseBuffer = new ByteArrayOutputStream();

                DataInputStream input;
                input = new DataInputStream(inStream);

                byte[] data;
                String reply;
                while ((ch = input.read()) != -1) {
                    if (stopped) {
                        responseBuffer.close();
                        closeConnection();
                        return false;
                    }

                    responseBuffer.write(ch);
                }

                  data = responseBuffer.toByteArray();
                  if (secure) {
                      reply = (data == null || data.length == 0) ? "" : new String(data);
                      if (reply == null) {
                          if (!retried) {
                              // Retry again
                              retried = true;
                              // Refresh failure count
                              failureCount = 0;
                              fullQuery = "?m=" + this.host.getBaseUrl() + 
                                  "&s=" + this.sessionId;
                              postRequest(url, fullQuery, body, secure, caller);

                          } else {
                              caller.onError(new String(data));
                          }
                      }
                  } else {
                          reply = new String(data);
                  }
                
                
                // The whole body reaches the caller as one string decoded with the platform
                // default encoding.
                if (caller != null) {
                    if (reply != null) {
                        caller.onMessage(reply);
                    }
                }

                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (caller != null) {
                        caller.onError(LocaleStrings.networkError);
                    }
                }
            }

            try {
                if (responseBuffer != null) {
                    responseBuffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // run hands this to the caller's onError.
            errorMessage = LocaleStrings.networkError;

        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }

            } catch (Exception e) {
                errorMessage = e.toString();
            }

            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (connection != null) {
                    connection.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * queuePost copies these values when a request is queued, so new values affect only requests
     * queued later.
     */
    final void setClientInfo(String deviceId, String appVersion) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;        
    }
    
}
