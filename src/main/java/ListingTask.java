/*
 * Loads the browser's entries on a worker thread. A SecurityException from the file API shows a
 * two-second alert, then returns to the browser. Other exceptions are only printed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * private class to load the browser entries
 */
final class ListingTask
        implements Runnable {
    
    private final FolderBrowser browser;
    
    ListingTask(FolderBrowser folderBrowser) {
        browser = folderBrowser;
    }
    
    public final void run(){
        try {
            FolderBrowser.loadEntries(browser);
        } 
        catch (SecurityException se) {
            Alert alert = new Alert("Error", "You are not authorized to access the restricted API", null, AlertType.ERROR);
            alert.setTimeout(2000);
            FolderBrowser.getDisplay( browser).setCurrent(alert, browser);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
