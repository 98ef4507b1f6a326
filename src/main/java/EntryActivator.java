/**
 * private class to react to a selection
 */
final class EntryActivator
        implements Runnable {
    
    private final FolderBrowser browser;
    
    EntryActivator(FolderBrowser folderBrowser) {
        browser = folderBrowser;
    }
    
    /**
     * A name ending in "/" or equal to ".." is navigated into; any other name is a file passed to
     * the browser's listener.
     */
    public final void run() {
        if( FolderBrowser.getSelectedName(browser).endsWith("/") || FolderBrowser.getSelectedName(browser).equals("..") ) {
            FolderBrowser.openEntry( browser, FolderBrowser.getSelectedName(browser) );
        } 
        else{
            FolderBrowser.activateSelection( browser );
        }
    }
}
