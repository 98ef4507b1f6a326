import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * FolderBrowser - display a list of roots, folders and files
 */
public final class FolderBrowser extends List
        implements CommandListener {

    /**
     * Static, so all browsers share the same command objects that commandAction compares against.
     */
    private static Command selectCommand =
            new Command("Выбрать", Command.OK, 1);
    private static Command folderCommand =
            new Command("В этой папке", Command.CANCEL, 0);
    private static Command menuCommand =
            new Command("В меню", Command.BACK, 1);
    
    private String title;
    private String currentPath = "/";
    private String selectedName;
    private String filter = null;
    private Image folderIcon, upIcon, discIcon, fileIcon;
    private CommandListener commandListener;
    private Display display;
    
    /**
     * constructor
     * @param display - the display used to show alerts
     */
    public FolderBrowser(Display display) {
        super("", List.IMPLICIT);
        this.display = display;
        // super is used because setCommandListener is overridden here to store the outside
        // listener, while the List itself must report to this class.
        super.setCommandListener(this);
        this.setSelectCommand(selectCommand);
        this.addCommand(menuCommand);
        try{
            folderIcon=Image.createImage("/res/folder.png");
        }
        catch(IOException e){
            folderIcon=null;
        }
        try{
            upIcon=Image.createImage("/res/up.png");
        }
        catch(IOException e){
            upIcon=null;
        }
        try{
            discIcon=Image.createImage("/res/disc.png");
        }
        catch(IOException e){
            discIcon=null;
        }
        try{
            fileIcon=Image.createImage("/res/css.png");
        }
        catch(IOException e){
            fileIcon=null;
        }
        // Listing runs on a worker thread, since opening a FileConnection can block or raise a
        // permission prompt that the event thread must stay free to show.
        startLoading();
    }
    
    /**
     * Starts loading the browser entries within a worker thread
     */
    private void startLoading() {
        (new Thread( new ListingTask(this))).start();
    }
    
    /**
     * implementation of CommandListener
     * @param c - command object invoked
     * @param s - associated screen
     */
    public final void commandAction(Command c, Displayable s) {
        // At the top level item 0 is "..", which has no parent, so choosing it leaves to the save
        // menu.
        if(currentPath.equals("/")&&this.isSelected(0)){
            CssSaveController.showSaveMenu();
        }
   	if(c==menuCommand){
            CssSaveController.showSaveMenu();
        }
   	if (c==folderCommand){
            CssSaveController.CssLocalFileName(currentPath);
        }
   	// The name is read here, then navigation or hand-off runs on a worker thread because it
   	// touches the file system. Returning keeps the raw select from the outside listener; it gets
   	// selectCommand only for files, from activateSelection.
   	if (c.equals( selectCommand)){
            List list = (List) s;
            selectedName = list.getString(list.getSelectedIndex());
            (new Thread( new EntryActivator(this) )).start();
   		return;
   	}
    	
        // Every other command goes to the outside listener, which must be set by then.
        commandListener.commandAction(c, s);
    }
    
    /**
     * setTitle - sets the title of the screen
     * @param s - the new title
     */
    public final void setTitle(String s) {
        // A stored title stops loadEntries from replacing it with the current path.
        title = s;
        super.setTitle(s);
    }
    
    /**
     * sets the screen title to the current path without storing it as a fixed title
     */
    private void setPathTitle(String s) {
        super.setTitle(s);
    }
    
    /**
     * setFilter - sets the filter to use for file names
     * @param s - the filtr to use (can be null)
     */
    public final void setFilter(String s) {
        filter = s;
    }
    
    /**
     * setCommandListener - sets the listener that receives the chosen file
     * and the commands not handled by this screen.
     * This method overrides the setCommandListener() of the displayable class.
     * @param cl - the listener
     */
    public final void setCommandListener(CommandListener cl) {
     commandListener = cl;
    }
    
    /**
     * Rebuilds the list in this order: "..", then roots or subfolders, then files whose names
     * contain the filter. ".." is added at the top level too, so item 0 always means "up".
     */
    public static void loadEntries(FolderBrowser browser){
        if (browser.title == null) {
             browser.setPathTitle(browser.currentPath);
        }
        Enumeration e = null;
        FileConnection fc = null;
        browser.deleteAll();
        
        String txt;
        if ("/".equals(browser.currentPath)) {
            browser.append("..", browser.upIcon);
            e = FileSystemRegistry.listRoots();
        } 
        else{
            try {
                fc = (FileConnection)Connector.open("file:///" + browser.currentPath);
                e = fc.list();
            } 
            catch (IOException ioe) {}
            browser.append("..", browser.upIcon);
            browser.addCommand(folderCommand);
        }
        // No enumeration means the folder could not be opened, and only ".." remains.
        if (e == null) {
            // fc stays null when the connection itself could not be opened.
            if (fc != null) {
                try {
                    fc.close();
                } 
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
	} 
        else{
            while (e.hasMoreElements()) {
                txt = (String) e.nextElement();
                // Names ending in '/' are folders or roots.
                if (txt.charAt(txt.length() - 1) == '/') {
                    if (browser.currentPath.equals("/")) {
                        browser.append(txt, browser.discIcon);
			// No saving at the top level. Inside a folder the command is offered whether or not
			// it holds subfolders.
			browser.removeCommand(folderCommand);
                    } 
                    else{
			browser.append(txt, browser.folderIcon);
                    }
                }
            }
            // The first loop used up the enumeration, so the folder is listed again for the files,
            // on a new connection once the first one is closed.
            try {
                if (fc != null) {
                    fc.close();
                }
                fc = (FileConnection)Connector.open("file:///" + browser.currentPath);
                e = fc.list();
            } 
            catch (IOException ioe) {}
            while (e.hasMoreElements()) {
                txt = (String) e.nextElement();
                // Folders were listed by the first loop. Substring match; for example, filter ".css"
                // keeps "style.css". A null filter keeps every file.
                if (txt.charAt(txt.length() - 1) != '/' && (browser.filter == null || txt.indexOf(browser.filter) >= 0)) {
                    browser.append(txt, browser.fileIcon);
                }
            }
            System.gc();
            if (fc != null) {
                try {
                    fc.close();
                } 
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
    
    /**
     * allow access from the worker classes
     */
    static Display getDisplay(FolderBrowser browser) { 
        return browser.display; 
    }
    
    /**
     * allow access from the worker classes
     */
    static String getSelectedName(FolderBrowser browser) { 
        return browser.selectedName; 
    }
    
    /**
     * allow access from the worker classes
     */
    static void openEntry(FolderBrowser browser, String entry) {
        // Example path arithmetic from "e:/css/": ".." looks for a '/' before the trailing one,
        // finds index 2 and gives "e:/". From "e:/" none is found and the path becomes "/".
        // Entering "img/" gives "e:/css/img/".
        int index;
        
        // ".." at the top level does nothing and triggers no reload.
        if (browser.currentPath.equals("/")) {
            if (entry.equals("..")) {
                return;
            }
            browser.currentPath = entry;
        }
        else if (entry.equals("..")) {
            if ((index = browser.currentPath.lastIndexOf('/', browser.currentPath.length() - 2)) != -1) {
                browser.currentPath = browser.currentPath.substring(0, index + 1);
            } 
            else{
		browser.currentPath = "/";
            }
        }
	else{
            browser.currentPath = browser.currentPath + entry;
        }
        browser.startLoading();
    }
    
    /**
     * allow access from the worker classes
     */
    static void activateSelection( FolderBrowser browser) {
        // The outside listener receives selectCommand with this browser as source. Without a
        // listener the choice is dropped.
        if (browser.commandListener != null) {
            browser.commandListener.commandAction(selectCommand, browser);
        }
    }
}
