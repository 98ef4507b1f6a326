/*
 * Tests drive the app through AppTest helpers and JobsTest steps to check the character filter for
 * names, the CSS preview text, the folder browser's path, border saving, upload errors, file
 * saving and the settings record store. Most tests first reset state with JobsTest.format and then
 * fill selectors, either directly in CssRules.selectors or through the editor screens. Results are
 * read back from screen text, alerts, files on disk or static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void containsOnlyAcceptsAllowedCharactersInEitherCase() {
        assertTrue(CssRules.containsOnly("Main-Box_1 a:b.c,d/e#f[g](h)@90", CssRules.allowedChars));
        // An empty string passes, since it has no character outside the allowed set.
        assertTrue(CssRules.containsOnly("", CssRules.allowedChars));
        assertFalse(CssRules.containsOnly("box!", CssRules.allowedChars));
        // The middle letter is not the Latin o, so the check fails although the word looks
        // allowed.
        assertFalse(CssRules.containsOnly("bоx", CssRules.allowedChars));
    }

    @Test
    public void previewWritesEachSlotInItsCssForm() {
        JobsTest.format(0, 0);
        int base = StyleEditor.slotBase;
        // Slot 0 holds the name and slot 1 the kind: kind "1" is written with a leading dot
        // (".box") and kind "2" as a bare tag ("p"). Property slots start at slotBase.
        String[] box = new String[CssRules.propertyNames.length + 2];
        box[0] = "box";
        box[1] = "1";
        // An empty slot writes nothing, like a null one, so no rule appears for it in the expected
        // text.
        box[base] = "";
        box[base + 1] = "/img/fon.gif";
        box[base + 5] = "1";
        box[base + 6] = "1";
        box[base + 7] = "1";
        box[base + 8] = "1";
        box[base + 9] = "12";
        box[base + 11] = "3";
        box[base + 12] = "3";
        box[base + 13] = "0";
        box[base + 14] = "2";
        box[base + 15] = "1";
        box[base + 28] = "1";
        // With slot base+28 set to "1", these eight values become margins 1 to 4 and paddings 5 to
        // 8, each in top, left, right, bottom order.
        for (int side = 0; side < 8; side++) {
            box[base + 29 + side] = "" + (side + 1);
        }
        box[base + 37] = "300";
        String[] tag = new String[box.length];
        tag[0] = "p";
        tag[1] = "2";
        tag[base + 10] = "red";
        CssRules.selectors.addElement(box);
        CssRules.selectors.addElement(tag);
        CssSaveController.createPreview();
        assertEquals(".box { background-image: url('/img/fon.gif'); font-family: Arial, Helvetica, sans-serif; "
                + "font-style: italic; font-variant: small-caps; font-weight: bold; font-size: 12px; text-indent: 3px; "
                + "text-align: justify; text-decoration: underline; letter-spacing: 2px; text-transform: uppercase; "
                + "margin-top: 1px; margin-left: 2px; margin-right: 3px; margin-bottom: 4px; padding-top: 5px; "
                + "padding-left: 6px; padding-right: 7px; padding-bottom: 8px; width: 300px;  }\np { color: red;  }\n\n",
                text(waitTitle("Просмотр кода:")));
    }

    @Test
    public void folderBrowserPathGoesIntoFoldersAndUpToTheTop() {
        FolderBrowser browser = new FolderBrowser(CSS.d);
        // Entering a folder appends it, and ".." drops the last folder. At the top the path is "/"
        // and further ".." steps leave it there.
        for (String[] step : new String[][] { { "root1/", "root1/" }, { "css/", "root1/css/" }, { "..", "root1/" },
                { "..", "/" }, { "..", "/" } }) {
            FolderBrowser.openEntry(browser, step[0]);
            assertEquals(step[1], get(browser, FolderBrowser.class, "currentPath"));
        }
    }

    @Test
    public void borderSavesOneSetForEverySideOrEachSideOnItsOwn() {
        JobsTest.format(0, 0);
        JobsTest.openSelectors();
        JobsTest.addAll("#main");
        JobsTest.edit("#main", "Рамка");
        type(0, "red");
        type(1, "2");
        type(2, "solid");
        JobsTest.leave("Сохранить");
        JobsTest.edit("#main", "Рамка");
        // Picking the first item switches to per-side editing. Only field 4, the left width,
        // changes to 5, while the other sides keep the set saved first.
        select(item(StringItem.class, 0));
        type(4, "5");
        JobsTest.leave("Сохранить");
        fire("Назад");
        waitFor(CSS.m);
        String side = "-color: red; border-%1$s-width: %2$spx; border-%1$s-style: solid; ";
        assertEquals("#main { border-top" + String.format(side, "top", 2) + "border-left" + String.format(side, "left", 5)
                + "border-right" + String.format(side, "right", 2) + "border-bottom" + String.format(side, "bottom", 2)
                + " }\n\n", JobsTest.preview());
        // The per-side choice is kept in the same slot base+28 that turned on separate sides in
        // the preview test.
        assertEquals("1", StyleEditor.getProperty(0, StyleEditor.slotBase + 28));
    }

    @Test
    public void uploadShowsWhyTheServerRefusedTheLogin() throws Exception {
        startFtp();
        JobsTest.format(0, 1);
        JobsTest.twoSelectorsInMenu();
        JobsTest.preview();
        JobsTest.saveMenu();
        JobsTest.upload("127.0.0.2", "tester", "secret", "x.css");
        waitUntil(() -> text(current()).equals("Ошибка подключения socket!\n"));
        fire("Назад");
        JobsTest.sendForm("127.0.0.1", "anonymous", "secret", "x.css");
        waitUntil(() -> text(current()).equals("Неверный пользователь!\n"));
        fire("Назад");
        JobsTest.sendForm("127.0.0.1", "tester", "wrong", "x.css");
        waitUntil(() -> text(current()).equals("Неверный пароль!\n"));
        // No failed login leaves a file behind.
        assertFalse(new File(ftpHome, "x.css").exists());
    }

    @Test
    public void saveReplacesAnExistingFileAndReportsAFailure() throws Exception {
        JobsTest.format(0, 1);
        File file = new File(root, "old.css");
        // The 2000 zero bytes are longer than the CSS, so the comparison below shows the old
        // content is replaced, not overwritten in place. The saved file lacks the preview's final
        // newline.
        Files.write(file.toPath(), new byte[2000]);
        JobsTest.twoSelectorsInMenu();
        String css = JobsTest.preview();
        JobsTest.saveMenu();
        JobsTest.browse();
        choose("root1/", "Выбрать");
        waitUntil(() -> text(current()).contains("css/\n"));
        JobsTest.saveHere("old.css");
        assertEquals("Успешно сохранено!", text(waitAlert()));
        assertEquals(css, new String(Files.readAllBytes(file.toPath())) + "\n");
        waitTitle("Сохранить:");
        JobsTest.browse();
        choose("root1/", "Выбрать");
        waitUntil(() -> text(current()).contains("css/\n"));
        // The folder "none" does not exist, so saving fails and the folder is not created.
        JobsTest.saveHere("none/new.css");
        assertTrue(text(waitAlert()).startsWith("Возникла ошибка при сохранении: "));
        assertFalse(new File(root, "none").exists());
    }

    @Test
    public void settingsStoreKeepsOneRecordAcrossSavesWithRecreate() throws Exception {
        SettingsStore.save("a", "b", "c", 1, 0, true);
        SettingsStore.save("host", "user", "pw", 0, 1, true);
        // Two saves with the last argument true still leave one record in "CSSET".
        RecordStore store = RecordStore.openRecordStore("CSSET", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        SettingsStore.load();
        // Load returns the values of the second save.
        assertEquals("host user pw 0 1", SettingsStore.server + " " + SettingsStore.user + " " + SettingsStore.password
                + " " + SettingsStore.addQuotes + " " + SettingsStore.addLineBreaks);
    }
}
