/*
 * Builds the settings menu and its two forms, FTP account and code style, and handles their
 * commands. Each form is filled from the values SettingsStore holds. On opening, a form is
 * refilled from the stored values, so edits left with Back are dropped. Save writes all five
 * values through SettingsStore.save with the record rebuilt, then loads them again. The FTP values
 * are also copied into the CssSaveController fields.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class SettingsScreen implements CommandListener {

    /**
     * Public so other screens can return to the menu. The forms and fields are static, and the
     * constructor replaces them each time it runs.
     */
    public static List menuList;
    private static Form ftpForm, codeForm;
    private static TextField serverField, userField, passwordField;
    private ChoiceGroup quotesChoice, breaksChoice;

    public SettingsScreen() {
        menuList = new List("Настройки:", List.IMPLICIT);
        menuList.append("Настройки FTP", CSS.se1);
        menuList.append("Оформление кода", CSS.se1);
        menuList.addCommand(CSS.back);
        menuList.addCommand(CSS.ok);
        // Choosing an item in the IMPLICIT list fires CSS.ok, so selecting an entry works the same
        // as pressing OK.
        menuList.setSelectCommand(CSS.ok);
        menuList.setCommandListener(this);
        ftpForm = new Form("Настройка FTP:");
        // Loaded before the text fields are built, so they start with the stored server, user and
        // password.
        SettingsStore.load();
        serverField = new TextField("Сервер FTP: ", SettingsStore.server, 100, TextField.ANY);
        userField = new TextField("Пользователь: ", SettingsStore.user, 100, TextField.ANY);
        passwordField = new TextField("Пароль: ", SettingsStore.password, 100, TextField.ANY);
        ftpForm.append(serverField);
        ftpForm.append(userField);
        ftpForm.append(passwordField);
        ftpForm.addCommand(CSS.back);
        ftpForm.addCommand(CSS.save);
        ftpForm.setCommandListener(this);
        codeForm = new Form("Оформление кода:");
        // Each ChoiceGroup is a MULTIPLE group with a single "Да" item, used as a checkbox; index
        // 0 is the only item.
        String[] s = { "Да" };
        quotesChoice = new ChoiceGroup("Добавлять кавычки к парамтерам", Choice.MULTIPLE, s, null);
        breaksChoice = new ChoiceGroup("Добавлять переносы", Choice.MULTIPLE, s, null);
        // The stored flags are ints: 1 ticks the box, and any other value leaves it clear.
        if (SettingsStore.addQuotes == 1) {
            quotesChoice.setSelectedIndex(0, true);
        } else {
            quotesChoice.setSelectedIndex(0, false);
        }
        if (SettingsStore.addLineBreaks == 1) {
            breaksChoice.setSelectedIndex(0, true);
        } else {
            breaksChoice.setSelectedIndex(0, false);
        }
        codeForm.append(quotesChoice);
        codeForm.append(breaksChoice);
        codeForm.addCommand(CSS.back);
        codeForm.addCommand(CSS.save);
        codeForm.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (s == menuList) {
            if (c == CSS.back) {
                CSS.Main();
            }
            if (c == CSS.ok) {
                if (menuList.getSelectedIndex() == 0) {
                    // Refilled from the store on every opening, which throws away text typed
                    // before an earlier Back.
                    serverField.setString(SettingsStore.server);
                    userField.setString(SettingsStore.user);
                    passwordField.setString(SettingsStore.password);
                    CSS.d.setCurrent(ftpForm);
                }
                if (menuList.getSelectedIndex() == 1) {
                    // Same mapping as in the constructor, so the checkboxes always show the saved
                    // flags rather than an unsaved tick.
                    if (SettingsStore.addQuotes == 1) {
                        quotesChoice.setSelectedIndex(0, true);
                    } else {
                        quotesChoice.setSelectedIndex(0, false);
                    }
                    if (SettingsStore.addLineBreaks == 1) {
                        breaksChoice.setSelectedIndex(0, true);
                    } else {
                        breaksChoice.setSelectedIndex(0, false);
                    }
                    CSS.d.setCurrent(codeForm);
                }
            }
        }
        if (s == ftpForm) {
            if (c == CSS.save) {
                // All three values must pass CssRules.containsOnly with allowedChars. Otherwise an error
                // alert is shown and nothing is saved.
                if (CssRules.containsOnly(serverField.getString(), CssRules.allowedChars) &&
                        CssRules.containsOnly(userField.getString(), CssRules.allowedChars) &&
                        CssRules.containsOnly(passwordField.getString(), CssRules.allowedChars)) {
                    // The code-style flags are passed through unchanged from the store, so saving
                    // FTP data never changes them. recreate true leaves the record store with only
                    // this record.
                    SettingsStore.save(serverField.getString(), userField.getString(), passwordField.getString(), SettingsStore.addQuotes, SettingsStore.addLineBreaks, true);
                    // Copies the accepted values into the upload screen's fields so they are
                    // current without reloading that screen.
                    CssSaveController.server.setString(serverField.getString());
                    CssSaveController.username.setString(userField.getString());
                    CssSaveController.password.setString(passwordField.getString());
                    // Reload brings the static fields of SettingsStore in line with what was just
                    // written.
                    SettingsStore.load();
                    CSS.d.setCurrent(menuList);
                } else {
                    Alert noSpaceAlert = new Alert("Ошибка:", "В формах ввода обнаружены недоспустимые символы! Учитывайте то, что русские символы использовать нельзя!", null, AlertType.ERROR);
                    // An Alert shown through setCurrent returns to the screen that was current
                    // before it, the FTP form here, so the entered text stays for correcting.
                    CSS.d.setCurrent(noSpaceAlert);
                    noSpaceAlert.setTimeout(3000);
                }
            }
        }
        if (s == codeForm) {
            if (c == CSS.save) {
                int q, b;
                // Ticked becomes 1 and clear becomes 0. For example, quotes ticked and breaks
                // clear saves q = 1, b = 0.
                if (quotesChoice.isSelected(0)) {
                    q = 1;
                } else {
                    q = 0;
                }
                if (breaksChoice.isSelected(0)) {
                    b = 1;
                } else {
                    b = 0;
                }
                // The stored FTP values are written back unchanged, so only the two flags change.
                SettingsStore.save(SettingsStore.server, SettingsStore.user, SettingsStore.password, q, b, true);
                SettingsStore.load();
                CSS.d.setCurrent(menuList);
            }
        }
        // Back on either form only goes back to the menu and saves nothing.
        if (s == ftpForm || s == codeForm) {
            if (c == CSS.back) {
                CSS.d.setCurrent(menuList);
            }
        }
    }
}
