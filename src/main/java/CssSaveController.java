/*
 * Builds CSS text from the stored rule sets, shows it as a preview, and saves it either to a local
 * file or to an FTP server. All state is static and shared: forms and text fields are created by
 * the constructor, so it must run before any static method is called. `buildCss` fills
 * `stringToWrite`, which the preview, the local save and the FTP upload all read. `commandAction`
 * routes each command by the screen it came from. `run` performs the FTP login and upload on its
 * own thread and reports the outcome on the status form.
 */
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the command listener for every form it creates and as the `Runnable` for the FTP upload
 * thread started from the FTP settings form.
 */
public final class CssSaveController implements Runnable, CommandListener {

    /**
     * Reset to null at the start of each local save, so the finally block only closes what that
     * save opened.
     */
    private static FileConnection fconn = null;
    private static DataOutputStream os = null;
    /**
     * Holds the last generated CSS; `run` uploads this value without rebuilding it, so it reflects
     * whichever `buildCss` call ran most recently (preview or local save).
     */
    private static String stringToWrite = "";
    /**
     * Set by `CssLocalFileName` and joined directly with the file name, with no separator
     * inserted, so the folder string is used exactly as given.
     */
    private static String pathToUse;
    private static Form ftpForm;
    private static List ProgramMenu;
    private static Form FtpSetupStatus;
    /**
     * Replaced with a new browser each time the file system target is chosen; Back on the file
     * name form returns to the latest one.
     */
    private static FolderBrowser fileBrowser;
    private static Form AllCodesForm;
    private static Form getFileNameForm;
    static TextField server;
    static TextField password;
    static TextField username;
    private static TextField path;
    private static TextField filename;
    /**
     * Local saves use this separate field, so edits made for a local save do not change the FTP
     * file name and vice versa.
     */
    private static TextField filename2;
    /**
     * Cleared before each local save and set by either catch block; only when it stays false is
     * the success alert shown.
     */
    private static boolean exceptionOccured;

    //save form
    public CssSaveController() {

        // create a form for showing a preview of the css code
        AllCodesForm = new Form("Просмотр кода:");
        AllCodesForm.addCommand(CSS.ok);
        AllCodesForm.addCommand(CSS.back);
        AllCodesForm.setCommandListener(CssSaveController.this);

        // create form for showing server status when uloading via ftp
        FtpSetupStatus = new Form("Отправка на FTP:");
        // No commands are added here; `commandAction` adds Back before an upload starts, and `run`
        // adds OK once the attempt ends.
        FtpSetupStatus.setCommandListener(this);

        //load settings
        SettingsStore.load();

        //creating controls for ftp settings
        server = new TextField("Сервер FTP: ", SettingsStore.server, 100, TextField.ANY);
        // Initial values come from `SettingsStore`, which is loaded just above, so saved FTP
        // settings prefill the form.
        username = new TextField("Пользователь: ", SettingsStore.user, 100, TextField.ANY);
        password = new TextField("Пароль: ", SettingsStore.password, 100, TextField.ANY);
        // Each field accepts up to 100 characters; the path defaults to the root and is normalised
        // later in `run`.
        path = new TextField("Папка для сохранения: ", "/", 100, TextField.ANY);
        filename = new TextField("Имя стиля: ", "style.css", 100, TextField.ANY);
        filename2 = new TextField("Имя стиля: ", "style.css", 100, TextField.ANY);

        // create form for entering ftp settings
        ftpForm = new Form("Сохранение на FTP:");
        ftpForm.addCommand(CSS.ok);
        ftpForm.addCommand(CSS.back);
        ftpForm.setCommandListener(CssSaveController.this);

        // create form for setting filename to write to
        getFileNameForm = new Form("Имя файла");
        getFileNameForm.addCommand(CSS.ok);
        getFileNameForm.addCommand(CSS.back);
        getFileNameForm.setCommandListener(CssSaveController.this);

        // create the save target menu with its commands
        ProgramMenu = new List("Сохранить:", List.IMPLICIT);
        ProgramMenu.addCommand(CSS.ok);
        ProgramMenu.addCommand(CSS.back);
        // Selecting a list item fires `CSS.ok`, so a tap on an entry and the OK command take the
        // same branch in `commandAction`.
        ProgramMenu.setSelectCommand(CSS.ok);
        ProgramMenu.setCommandListener(this);
    }

    // choose where to save: local file system or ftp
    public static void showSaveMenu()// show menu items
    {
        // Items are cleared first so repeated calls do not duplicate entries; the order fixes
        // index 0 as file system and index 1 as FTP, which `commandAction` relies on.
        ProgramMenu.deleteAll();
        ProgramMenu.append("В файловую систему", CSS.fs1);
        ProgramMenu.append("По FTP", CSS.ft1);
        CSS.d.setCurrent(ProgramMenu);
    }

    private static void SetupFTP() // show setup form
    {
        // The same `TextField` objects are re-appended each time, so text typed earlier is still
        // there when the form reopens.
        ftpForm.deleteAll();
        ftpForm.append(server);
        ftpForm.append(username);
        ftpForm.append(password);
        ftpForm.append(path);
        ftpForm.append(filename);
        CSS.d.setCurrent(ftpForm);
    }

    /**
     * Stores the chosen folder for the later OK on the file name form, then shows that form with
     * the local file name field.
     */
    public static void CssLocalFileName(String folder) {
        pathToUse = folder;
        getFileNameForm.deleteAll();
        getFileNameForm.append(filename2);
        CSS.d.setCurrent(getFileNameForm);
    }

    /**
     * The form shows a placeholder, the CSS is built on the caller's thread, and the placeholder
     * is then replaced by the full text.
     */
    public static void createPreview() {
        CSS.d.setCurrent(AllCodesForm);
        AllCodesForm.append("wait..");
        buildCss();
        AllCodesForm.deleteAll();
        AllCodesForm.append(stringToWrite);
    }

    /**
     * Rebuilds `stringToWrite` from scratch on each call. For every rule set, property 0 is the
     * selector name and property 1 its type. Example with type "1", name "menu", one value "12" in
     * a px slot, and no quotes or line breaks: ".menu { name: 12px;  }\n".
     */
    private static void buildCss() {
        // load settings before building the css text
        SettingsStore.load();
        stringToWrite = "";

        // do for each rule set starting with the first

        for (int ruleSetNo = 0; ruleSetNo < CssRules.selectors.size(); ruleSetNo++) {
            String selectorName = StyleEditor.getProperty(ruleSetNo, 0);   //display at list

            // name of rule set can be either ID, class or custom
            String type = StyleEditor.getProperty(ruleSetNo, 1);   //display at list

            // prefix the selector depending on type selected
            if (type.equals("0")) {
                stringToWrite = stringToWrite + "#" + selectorName;
            }
            if (type.equals("1")) {
                stringToWrite = stringToWrite + "." + selectorName;
            }
            if (type.equals("2")) {
                stringToWrite = stringToWrite + selectorName;
            }

            stringToWrite = stringToWrite + " { ";

            // add a line break if preferences say so
            if (SettingsStore.addLineBreaks == 1) {
                stringToWrite = stringToWrite + "\n";
            }

            //save each property and value of selected set to list.
            // property names come from CssRules, the slot base from StyleEditor

            for (int i = 0; i < CssRules.propertyNames.length; i++) {
                // A property's value sits at slot `i + StyleEditor.slotBase`; declarations whose
                // value is null or empty are left out entirely.
                if (StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase) != null && !StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase).equals("") && CssRules.propertyNames[i] != "") {
                    stringToWrite = stringToWrite + CssRules.propertyNames[i] + ": ";
                    // add quotation marks if preferences say so
                    if (SettingsStore.addQuotes == 1) {
                        // With quotes enabled, the whole formatted value is wrapped, including a
                        // px suffix or url(...), for example "12px".
                        stringToWrite = stringToWrite + "\"";
                    }

                    // Slot-specific formatting. 1 is wrapped in url('...'), and 9, 11, 14, 17, 20,
                    // 23, 26 and 29 to 38 get "px". For 5 to 8, 12, 13 and 15, the stored value is an
                    // index into a StyleEditor array, so a non-numeric value throws
                    // NumberFormatException.
                    if (i == 1) {
                        // append image URL to css string
                        stringToWrite = stringToWrite + "url('" + StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase) + "')";
                    } else if (i == 5) {
                        stringToWrite = stringToWrite + StyleEditor.fontFamilies[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 6) {
                        stringToWrite = stringToWrite + StyleEditor.fontStyles[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 7) {
                        stringToWrite = stringToWrite + StyleEditor.fontVariantValues[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 8) {
                        stringToWrite = stringToWrite + StyleEditor.fontWeightValues[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 9 || i == 17 || i == 20 || i == 23 || i == 26) {
                        stringToWrite = stringToWrite + StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase) + "px";
                    } else if (i == 11 || i == 14) {
                        stringToWrite = stringToWrite + StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase) + "px";
                    } else if (i == 12) {
                        stringToWrite = stringToWrite + StyleEditor.alignValues[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 13) {
                        stringToWrite = stringToWrite + StyleEditor.decorationValues[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i == 15) {
                        stringToWrite = stringToWrite + StyleEditor.transformValues[Integer.parseInt(StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase))];
                    } else if (i >= 29 && i <= 38) {
                        stringToWrite = stringToWrite + StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase) + "px";
                    } else {
                        stringToWrite = stringToWrite + StyleEditor.getProperty(ruleSetNo, i + StyleEditor.slotBase);
                    }
                    // add quotation marks if preferences say so
                    if (SettingsStore.addQuotes == 1) {
                        stringToWrite = stringToWrite + "\"";
                    }

                    stringToWrite = stringToWrite + "; ";

                    // add line breaks after each property when prefs say so

                    if (SettingsStore.addLineBreaks == 1) {
                        stringToWrite = stringToWrite + "\n";
                    }
                }
            }
            // Each rule set closes with a space, a brace and a newline, whatever the line break
            // setting.
            stringToWrite = stringToWrite + " }\n";
        }
    }

    //navigation commands

    @Override
    public final void commandAction(Command c, Displayable d) {
        //select local file name form
        if (d == getFileNameForm) {

            Thread.yield();

            if (c == CSS.ok) {

                // The file name typed on this form is appended to the folder from
                // `CssLocalFileName` to form the file URL.
                String tmp = filename2.getString();

                exceptionOccured = false;
                // Nothing of an earlier save is flushed or closed again.
                os = null;
                fconn = null;
                try {

                    fconn = (FileConnection) Connector.open("file:///" + pathToUse + tmp);

                    // An existing file is deleted and recreated, so the new text is written into
                    // an empty file and no bytes of the old content remain past its end.
                    if (!fconn.exists()) {
                        fconn.create();
                    } else {
                        fconn.delete();
                        fconn.create();
                    }
                    os = fconn.openDataOutputStream();

                    // The CSS is rebuilt at save time, so the file reflects the current rules;
                    // this also refreshes the text a later FTP upload will send.
                    buildCss();

                    // `getBytes()` uses the platform default encoding, so how non-ASCII characters
                    // are stored depends on the device.
                    byte[] myStringAsByteArray = stringToWrite.getBytes();
                    for (int i = 0; i < myStringAsByteArray.length; i++) {
                        os.writeByte(myStringAsByteArray[i]);
                    }

                } catch (Exception e) {

                    // The alert closes after one second and the display returns to the file name
                    // form, which was current when the alert was shown.
                    exceptionOccured = true;
                    Alert anAlert = new Alert("Сохранение:", "Возникла ошибка при сохранении: " + e.getMessage(), null, AlertType.ERROR);
                    anAlert.setTimeout(1000);
                    CSS.d.setCurrent(anAlert);

                } finally {
                    // The stream is flushed and closed before the connection; a failure here also
                    // marks the save as failed, and its alert replaces any earlier one.
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        if (fconn != null) {
                            fconn.close();
                        }
                    } catch (Exception e) {
                        exceptionOccured = true;

                        Alert anAlert = new Alert("Сохранение:", "Возникла ошибка при сохранении: " + e.getMessage(), null, AlertType.ERROR);
                        anAlert.setTimeout(1000);
                        CSS.d.setCurrent(anAlert);
                    }
                }

                if (!exceptionOccured) {
                    Alert anAlert = new Alert("Сохранение:", "Успешно сохранено!", null, AlertType.INFO);
                    anAlert.setTimeout(1000);
                    // After success the alert leads back to the save target menu instead of the
                    // file name form.
                    CSS.d.setCurrent(anAlert, ProgramMenu);
                }
            }

            if (c == CSS.back) {
                CSS.d.setCurrent(fileBrowser);
            }
        }

        // ftp status form
        if (d == FtpSetupStatus) {
            // Back closes the FTP session and returns to the settings form with its fields kept.
            if (c == CSS.back) {
                FtpClient.disconnect();
                SetupFTP();
            }

            // OK is only added by `run` once the attempt ends, so this branch is reached after a
            // finished upload or a failed login.
            if (c == CSS.ok) {
                showSaveMenu();
            }
        }

        // ftp login form
        if (d == ftpForm) {
            if (c == CSS.back) {
                showSaveMenu();
            }

            // All five fields must pass the `allowedChars` check before any connection is tried; a
            // single failing field shows the error alert instead.
            if (c == CSS.ok) {
                // do a couple of checks if allowed characters are used
                    if (CssRules.containsOnly(server.getString(), CssRules.allowedChars)
                        && CssRules.containsOnly(username.getString(), CssRules.allowedChars)
                        && CssRules.containsOnly(password.getString(), CssRules.allowedChars)
                        && CssRules.containsOnly(path.getString(), CssRules.allowedChars)
                        && CssRules.containsOnly(filename.getString(), CssRules.allowedChars)) {//execute thread to do login and upload stuff via ftp
                    CSS.d.setCurrent(FtpSetupStatus);
                    FtpSetupStatus.addCommand(CSS.back);
                    // OK may still be present from a previous upload, so it is removed until `run`
                    // adds it again.
                    FtpSetupStatus.removeCommand(CSS.ok);
                    FtpSetupStatus.deleteAll();
                    FtpSetupStatus.append("Подключение к серверу...");
                    // The login and upload run off the UI thread; `run` reads the field values
                    // itself when it starts.
                    new Thread(this).start();
                } else {
                    Alert anAlert = new Alert("Ошибка:", "В формах ввода обнаружены недопустимые символы! Учитывайте то, что русские символы использовать нельзя!", null, AlertType.ERROR);

                    CSS.d.setCurrent(anAlert);
                    anAlert.setTimeout(3000);
                    }
            }
        }

        // code preview form
        if (d == AllCodesForm) {
            if (c == CSS.ok) {
                showSaveMenu();
            }
            if (c == CSS.back) {
                // Back from the preview leaves the save flow through `CSS.Main()`.
                CSS.Main();
            }
        }

        // save target menu
        if (d == ProgramMenu) {
            if (c == CSS.ok) {
                int selIndex = ProgramMenu.getSelectedIndex();

                if (selIndex == 0) {
                    //File Path form
                    fileBrowser = new FolderBrowser(CSS.d);
                    fileBrowser.setFilter(".css");   // Show Folder here
                    fileBrowser.setTitle("Выберите папку для сохранения:");
                    // Commands from the browser go to `CSS.sav`, not to the list's listener.
                    fileBrowser.setCommandListener(CSS.sav);
                    CSS.d.setCurrent(fileBrowser);
                }

                if (selIndex == 1) {
                    SetupFTP();
                }
            }
            if (c == CSS.back) {
                // Back from the target menu rebuilds the preview, so `stringToWrite` is
                // regenerated.
                createPreview();
            }
        }
    }

    /**
     * Reads the five FTP fields, normalises the folder, logs in on port 21 and uploads the last
     * built CSS. Status lines on `FtpSetupStatus` report each outcome, and the session is always
     * closed at the end.
     */
    public final void run() {
        String serverAddress = server.getString();
        String usr = username.getString();
        String pwd = password.getString();
        String currPath = path.getString();
        String fname = filename.getString();

        String fixedPath = currPath;

        // The folder gets a leading and trailing slash if missing, so "css" becomes "/css/" and
        // "/" stays "/", keeping `fixedPath + fname` a valid path.
        if (!fixedPath.startsWith("/")) {
            fixedPath = "/" + fixedPath;
        }

        if (!fixedPath.endsWith("/")) {
            fixedPath = fixedPath + "/";
        }

        int loginStatus;
        String uploadResultAsString;
        // The port is always appended, so a server entered with its own port would end up with
        // two.
        loginStatus = FtpClient.login(serverAddress + ":21", usr, pwd);

        // Status 5 is the only code treated as a successful login; codes 1 to 4 each map to an
        // error message below.
        if (loginStatus == 5) {
            FtpSetupStatus.deleteAll();
            FtpSetupStatus.append("Подключение к серверу успешно..\nОтправка файла..\n");
            uploadResultAsString = FtpClient.uploadFile(fixedPath + fname, stringToWrite);
            // On success the line is added under the connection message; any other result clears
            // the form and shows the returned text.
            if (uploadResultAsString.equals("OK")) {
                FtpSetupStatus.append("Файл успешно отправлен..\n");
            } else {
                FtpSetupStatus.deleteAll();
                FtpSetupStatus.append("Ошибка отправки файла: " + uploadResultAsString + " \nНажмите назад и проверьте данные.");
            }
        } else {
            FtpSetupStatus.deleteAll();
            switch (loginStatus) {
                case 1: {
                    FtpSetupStatus.append("Ошибка подключения socket!");
                    break;
                }
                case 2: {
                    FtpSetupStatus.append("Сервер не отвечает!");
                    break;
                }
                case 3: {
                    FtpSetupStatus.append("Неверный пользователь!");
                    break;
                }
                case 4: {
                    FtpSetupStatus.append("Неверный пароль!");
                    break;
                }
                // Any other code leaves the status form empty, since it was cleared above.
                default:
                    break;
            }
        }

        // OK becomes available only now, letting the user return to the save menu; Back stays and
        // reopens the settings form.
        FtpSetupStatus.addCommand(CSS.ok);

        FtpClient.disconnect();
    }
}
