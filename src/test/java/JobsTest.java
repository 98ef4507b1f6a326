/*
 * Drives the CSS app through its screens as a user does, with one test for each job, and checks
 * what each screen then shows or what lands on disk or on the FTP server. The static helpers at
 * the top chain into paths through the app: openSelectors, addAll and edit reach a part's form,
 * leave returns to the selector list, and twoSelectorsInMenu with preview and saveMenu reach the
 * save targets. Each test starts on the main menu with no selectors, because AppTest's
 * startOrReset clears them and shows the menu first. Selectors, settings and the static pickers
 * belong to one running app, so a test must leave no picker loop or upload thread running when it
 * ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** One test a job of ../shared/jobs.md, through the screens as CSS joins them. */
public class JobsTest extends AppTest {

    /**
     * What text() prints for a background form that was never saved: two empty text fields, the
     * string item between them, and both choice groups on their first entry.
     */
    static final String EMPTY_BACKGROUND = "Цвет фона:=\nФоновая картинка:\nНапример /img/fon.gif=\n"
            + "Повтор фона:=Не добавлять\nФиксация фона:=Не добавлять\n";

    /** From the main menu to the selector list. */
    static void openSelectors() {
        // The first menu entry reads "Новый файл" while no selector exists and "Редактор=>" once
        // one does, as the first test checks.
        choose(CssRules.selectors.isEmpty() ? "Новый файл" : "Редактор=>", "Ок");
        waitTitle("Селекторы:");
    }

    /** Добавить on the selector list, then a name, a type and Ок. */
    static void add(String name, int type) {
        fire("Добавить");
        waitTitle("Добавление:");
        type(0, name);
        pick(0, type);
        fire("Ок");
    }

    /** Adds each selector, written as the list shows it: "#id", ".class" or "tag". */
    static void addAll(String... selectors) {
        for (String s : selectors) {
            // The list's prefix picks the type index of the add form: "#main" becomes add("main",
            // 0), ".box" becomes add("box", 1) and "p" becomes add("p", 2).
            add(s.replaceFirst("^[#.]", ""), s.startsWith("#") ? 0 : s.startsWith(".") ? 1 : 2);
            waitTitle("Селекторы:");
        }
    }

    /** From the selector list, opens a part of the selector's menu. */
    static void edit(String selector, String part) {
        choose(selector, "Редактировать");
        // The selector's menu is titled with the selector as listed for ids and classes, but as
        // "Тег <p>" for a tag.
        waitTitle(selector.matches("[#.].*") ? selector : "Тег <" + selector + ">");
        choose(part, "Ок");
        waitTitle(part + ":");
    }

    /** Сохранить or Назад on a part's form, then Назад from the selector's menu to the list. */
    static void leave(String command) {
        fire(command);
        // Waiting for any List, not a title, lets this return to the selector's menu whichever
        // command was fired.
        waitUntil(() -> current() instanceof List);
        fire("Назад");
        waitTitle("Селекторы:");
    }

    /** Two selectors, then the menu again, so that it offers Сохранить. */
    static void twoSelectorsInMenu() {
        // Leaves #main with a background colour and .box with a font size, so preview has one
        // property for each selector.
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Фон");
        type(0, "#ff0000");
        leave("Сохранить");
        edit(".box", "Шрифт");
        type(0, "14");
        leave("Сохранить");
        // Back on the main menu, which now offers Сохранить because selectors exist.
        fire("Назад");
        waitFor(CSS.m);
    }

    static String preview() {
        // The preview form's text, one line per item plus the newline that text() adds after it.
        choose("Сохранить", "Ок");
        return text(waitTitle("Просмотр кода:"));
    }

    static void format(int quotes, int breaks) {
        // Keeps the stored server, user and password, so that only the two format choices change;
        // the last argument stays true.
        SettingsStore.save(SettingsStore.server, SettingsStore.user, SettingsStore.password, quotes, breaks, true);
    }

    @Test
    public void startShowsTheMenuAndTheEditorOnceASelectorExists() {
        assertEquals("CSS Creator:", CSS.m.getTitle());
        // With no selectors, the menu has no editor entry and no Сохранить.
        assertEquals("Новый файл\nНастройки\nПомощь\nО программе\nВыход\n", text(CSS.m));
        openSelectors();
        addAll("#main");
        fire("Назад");
        waitFor(CSS.m);
        assertEquals("Редактор=>\nСохранить\nНастройки\nПомощь\nО программе\nВыход\n", text(CSS.m));
    }

    @Test
    public void helpAndAboutOpenTheirTextsAndReturn() {
        choose("Помощь", "Ок");
        assertEquals("Тут какбэ помощь\n", text(waitTitle("Помощь:")));
        fire("Назад");
        waitFor(CSS.m);
        openSelectors();
        addAll("p");
        fire("Назад");
        waitFor(CSS.m);
        choose("О программе", "Ок");
        assertTrue(text(waitTitle("О программе:")).contains("Версия: 2.0b"));
        fire("Назад");
        waitFor(CSS.m);
    }

    @Test
    public void exitWithoutSelectorsQuitsAtOnce() {
        fire("Выход");
        appQuit();
    }

    @Test
    public void exitWithSelectorsAsksFirst() {
        openSelectors();
        addAll("p");
        fire("Назад");
        waitFor(CSS.m);
        choose("Выход", "Ок");
        assertEquals("Вы действительно хотите выйти?", text(waitAlert()));
        fire("Назад");
        waitFor(CSS.m);
        fire("Выход");
        waitAlert();
        fire("Ок");
        appQuit();
    }

    @Test
    public void addShowsEachTypeAndRefusesBlankAndCyrillicNames() {
        openSelectors();
        // An empty selector list shows one placeholder entry, spelled as the app spells it.
        assertEquals("Нет селеторов\n", text(current()));
        addAll("#main", ".box", "p");
        assertEquals("#main\n.box\np\n", text(current()));
        // A name of spaces raises no alert and no list; after the pause the add form is still
        // current.
        add("  ", 0);
        pause(300);
        assertEquals("Добавление:", current().getTitle());
        type(0, "кот");
        fire("Ок");
        assertTrue(text(waitAlert()).contains("неверные символы"));
        // Neither the blank nor the Cyrillic name was added, so only the three earlier selectors
        // remain.
        assertEquals(3, CssRules.selectors.size());
    }

    @Test
    public void renameChangesNameAndTypeWithTheSameChecks() {
        openSelectors();
        addAll("#main", ".box");
        choose(".box", "Переименовать");
        // The rename form opens holding the bare name and its type, without the list's "." prefix.
        assertEquals("Имя селектора=box\nТип селектора=Класс\n", text(waitTitle("Переименование:")));
        type(0, "nav");
        pick(0, 2);
        fire("Ок");
        waitTitle("Селекторы:");
        assertEquals("#main\nnav\n", text(current()));
        choose("nav", "Переименовать");
        waitTitle("Переименование:");
        type(0, "меню");
        fire("Ок");
        waitAlert();
        // The refused rename leaves the stored name as it was; each stored selector is a String[]
        // with its name at index 0.
        assertEquals("nav", ((String[]) CssRules.selectors.elementAt(1))[0]);
    }

    @Test
    public void deleteAsksAndBackKeepsTheSelector() {
        openSelectors();
        addAll("#main", ".box");
        choose(".box", "Удалить");
        // The question names the selector without its "." or "#" prefix.
        assertEquals("Удалить селектор box?", text(waitAlert()));
        fire("Назад");
        waitTitle("Селекторы:");
        assertEquals("#main\n.box\n", text(current()));
        choose("#main", "Удалить");
        waitAlert();
        fire("Ок");
        waitTitle("Селекторы:");
        assertEquals(".box\n", text(current()));
    }

    @Test
    public void editMenuIsTitledByTheSelectorsType() {
        openSelectors();
        addAll("#main", ".box", "p");
        // Each pair is the list entry and the title its menu must carry.
        for (String[] selector : new String[][] { { "#main", "#main" }, { ".box", ".box" }, { "p", "Тег <p>" } }) {
            choose(selector[0], "Редактировать");
            assertEquals("Фон\nШрифт\nТекст\nРамка\nПоля и заполнение\nШирина и высота\n", text(waitTitle(selector[1])));
            fire("Назад");
            waitTitle("Селекторы:");
        }
    }

    @Test
    public void backgroundReopensAsSavedAndRefusesBadCharacters() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Фон");
        type(0, "#ff0000");
        type(1, "/img/fon.gif");
        pick(0, 4);
        pick(1, 1);
        leave("Сохранить");
        edit(".box", "Фон");
        assertEquals(EMPTY_BACKGROUND, text(current()));
        leave("Назад");
        edit("#main", "Фон");
        // Choice index 4 of the first group and index 1 of the second reopen as the labels checked
        // here.
        assertEquals("Цвет фона:=#ff0000\nФоновая картинка:\nНапример /img/fon.gif=/img/fon.gif\n"
                + "Повтор фона:=Не повторять\nФиксация фона:=Заблокировано (не прокручивается)\n", text(current()));
        type(0, "красный");
        fire("Сохранить");
        assertTrue(text(waitAlert()).contains("недопустимые символы"));
        // The refused save leaves the earlier saved colour in the selector's background slot.
        assertEquals("#ff0000", StyleEditor.getProperty(0, StyleEditor.slotBase));
    }

    @Test
    public void fontReopensAsSaved() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Шрифт");
        pick(0, 3);
        pick(1, 2);
        pick(2, 2);
        pick(3, 2);
        type(0, "14");
        leave("Сохранить");
        edit(".box", "Шрифт");
        assertEquals("Гарнитура:=Не добавлять\nСтиль:=Не добавлять\nВариант:=Не добавлять\nВес:=Не добавлять\n"
                + "Размер шрифта (px):=\n", text(current()));
        leave("Назад");
        edit("#main", "Шрифт");
        assertEquals("Гарнитура:=Courier New, Courier, monospace\nСтиль:=Курсив\nВариант:=Капитель\nВес:=Жирный\n"
                + "Размер шрифта (px):=14\n", text(current()));
    }

    @Test
    public void textReopensAsSaved() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Текст");
        type(0, "#00ff00");
        type(1, "10");
        type(2, "2");
        pick(0, 3);
        pick(1, 1);
        pick(2, 2);
        leave("Сохранить");
        edit(".box", "Текст");
        assertEquals("Цвет:=\nОтступ первой строки (px):=\nВыравнивание:=Не добавлять\nДекорация:=Не добавлять\n"
                + "Интервал между буквами(px):=\nРегистр:=Не добавлять\n", text(current()));
        leave("Назад");
        edit("#main", "Текст");
        assertEquals("Цвет:=#00ff00\nОтступ первой строки (px):=10\nВыравнивание:=Центр\nДекорация:=Подчёркивание\n"
                + "Интервал между буквами(px):=2\nРегистр:=Верхний\n", text(current()));
    }

    @Test
    public void borderReopensInItsModeWithItsValues() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Рамка");
        type(0, "#000000");
        type(1, "2");
        type(2, "solid");
        leave("Сохранить");
        edit(".box", "Рамка");
        assertTrue(text(current()).startsWith("Цвет рамки=\nШирина рамки (px)=\nТип рамки=\n"));
        leave("Назад");
        edit("#main", "Рамка");
        // Whole-border mode shows one colour, width and style, followed by the "Все параметры"
        // item that switches the form to one set per side.
        assertTrue(text(current()).startsWith("Цвет рамки=#000000\nШирина рамки (px)=2\nТип рамки=solid\nВсе параметры\n"));
        select(item(StringItem.class, 0));
        String side = "Цвет=#000000\nШирина (px)=2\nТип рамки=solid\n";
        // Switching copies the whole-border values into each side's colour, width and style
        // fields.
        assertTrue(text(current()).startsWith("Верхняя рамка:\n\n" + side + "Левая рамка\n\n" + side));
        // Field 3 is the left side's colour and field 1 is the top side's width, since each side
        // takes three fields in the order top, left, right, bottom.
        type(3, "#ff0000");
        type(1, "100");
        leave("Сохранить");
        edit("#main", "Рамка");
        // The form reopens in the per-side mode it was saved in, with the left colour changed and
        // its width unchanged.
        assertTrue(text(current()).contains("Левая рамка\n\nЦвет=#ff0000\nШирина (px)=2\n"));
        // String item 4 switches back to whole-border mode, whose width then shows 100, the top
        // side's width.
        select(item(StringItem.class, 4));
        assertTrue(text(current()).startsWith("Цвет рамки=#000000\nШирина рамки (px)=100\n"));
        leave("Назад");
        edit("#main", "Рамка");
        // After switching back to the whole border and leaving with Назад, the form opens again in
        // whole-border mode.
        assertTrue(text(current()).contains("\nВсе параметры\n"));
    }

    @Test
    public void marginsAndPaddingsReopenAsSaved() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Поля и заполнение");
        for (int i = 0; i < 8; i++) {
            // The eight fields get 1 to 8, margins first and paddings after, top, left, right,
            // bottom.
            type(i, "" + (i + 1));
        }
        leave("Сохранить");
        edit(".box", "Поля и заполнение");
        assertEquals("Поля (margin):\nСверху=\nСлева=\nСправа=\nСнизу=\nЗаполнение (padding)\nСверху=\nСлева=\nСправа=\n"
                + "Снизу=\n", text(current()));
        leave("Назад");
        edit("#main", "Поля и заполнение");
        assertEquals("Поля (margin):\nСверху=1\nСлева=2\nСправа=3\nСнизу=4\nЗаполнение (padding)\nСверху=5\nСлева=6\n"
                + "Справа=7\nСнизу=8\n", text(current()));
    }

    @Test
    public void widthAndHeightReopenAsSaved() {
        openSelectors();
        addAll("#main", ".box");
        edit("#main", "Ширина и высота");
        type(0, "300");
        type(1, "200");
        leave("Сохранить");
        edit(".box", "Ширина и высота");
        assertEquals("Ширина селектора=\nВысота селектора=\n", text(current()));
        leave("Назад");
        edit("#main", "Ширина и высота");
        assertEquals("Ширина селектора=300\nВысота селектора=200\n", text(current()));
    }

    /** Once the picker's last loop has ended, opens it from a field of the current form. */
    static void openPicker(TextField field, String command, Canvas picker) {
        // ColorPicker keeps its key code and loop flag in static fields, so the old loop must have
        // ended before a new one starts; otherwise two loops would poll the same key code.
        waitUntil(() -> loopOf(picker) == null);
        fire(field, command);
        waitFor(picker);
    }

    @Test
    public void colorPickerWritesIntoTheFieldThatOpenedIt() {
        openSelectors();
        addAll("#main");
        edit("#main", "Фон");
        TextField field = item(TextField.class, 0);
        openPicker(field, "Подбор цвета", CSS.rgb);
        // Tracing from black with red chosen: UP makes red 17, RIGHT chooses green, two UPs make
        // it 34, LEFT chooses red, LEFT again wraps to blue, and DOWN wraps blue from 0 to 255,
        // giving #1122ff.
        for (int key : new int[] { Canvas.UP, Canvas.RIGHT, Canvas.UP, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.DOWN }) {
            press(key);
        }
        fire("Ок");
        waitTitle("Фон:");
        assertEquals("#1122ff", field.getString());
        openPicker(field, "Подбор цвета", CSS.rgb);
        press(Canvas.UP);
        // Назад ends the picker without writing, so the field keeps the colour from the first run.
        fire("Назад");
        waitTitle("Фон:");
        assertEquals("#1122ff", field.getString());
        leave("Назад");
        edit("#main", "Текст");
        openPicker(item(TextField.class, 0), "Подбор цвета", CSS.rgb);
        // Each run starts at black again, so one UP on red gives #110000, written into the text
        // colour field.
        press(Canvas.UP);
        fire("Ок");
        waitTitle("Текст:");
        assertEquals("#110000", item(TextField.class, 0).getString());
        leave("Назад");
        edit("#main", "Рамка");
        openPicker(item(TextField.class, 0), "Подбор цвета", CSS.rgb);
        // DOWN on a red of 0 wraps it to 255, giving #ff0000 for the whole-border colour.
        press(Canvas.DOWN);
        fire("Ок");
        waitTitle("Рамка:");
        assertEquals("#ff0000", item(TextField.class, 0).getString());
        select(item(StringItem.class, 0));
        for (int side = 0; side < 4; side++) {
            // In per-side mode every third field, starting at 0, is a side's colour; side 0 gets
            // one UP, giving "#110000", and side 3 gets four, giving 68, "#440000".
            openPicker(item(TextField.class, side * 3), "Подбор цвета", CSS.rgb);
            for (int step = 0; step <= side; step++) {
                press(Canvas.UP);
            }
            fire("Ок");
            waitTitle("Рамка:");
            // Values 17 to 68 always print as two hex digits, so this string has the same form as
            // the picker's own "#rrggbb".
            assertEquals("#" + Integer.toHexString(17 * (side + 1)) + "0000", item(TextField.class, side * 3).getString());
        }
    }

    @Test
    public void borderStylePickerWritesTheStyleIntoTheFieldThatOpenedIt() {
        openSelectors();
        addAll("#main");
        edit("#main", "Рамка");
        // Field 2 is the whole border's style; the asserts expect two RIGHT presses to reach
        // "solid".
        openPicker(item(TextField.class, 2), "Подбор рамки", CSS.bpic);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        fire("Ок");
        waitTitle("Рамка:");
        assertEquals("solid", item(TextField.class, 2).getString());
        select(item(StringItem.class, 0));
        for (int side = 0; side < 4; side++) {
            // Each side's style field is the third of its triple, at side * 3 + 2; one LEFT from
            // the start is expected to give "outset".
            openPicker(item(TextField.class, side * 3 + 2), "Подбор рамки", CSS.bpic);
            press(Canvas.LEFT);
            fire("Ок");
            waitTitle("Рамка:");
            assertEquals("outset", item(TextField.class, side * 3 + 2).getString());
        }
        openPicker(item(TextField.class, 2), "Подбор рамки", CSS.bpic);
        press(Canvas.RIGHT);
        // Назад on the style picker leaves the field at the style written before.
        fire("Назад");
        waitTitle("Рамка:");
        assertEquals("outset", item(TextField.class, 2).getString());
    }

    @Test
    public void previewShowsTheCssOfEverySelector() {
        format(0, 1);
        twoSelectorsInMenu();
        // With quotes 0 and breaks 1, each property sits on its own line and ends with "; ", and a
        // blank line follows the last rule.
        assertEquals("#main { \nbackground-color: #ff0000; \n }\n.box { \nfont-size: 14px; \n }\n\n", preview());
    }

    @Test
    public void saveWritesTheCssIntoTheChosenFolder() throws Exception {
        format(0, 1);
        // notes.txt is absent from the expected listing while a.css is present, so the browser is
        // expected to list folders and .css files only.
        Files.write(new File(root, "notes.txt").toPath(), "not css".getBytes());
        Files.write(new File(root, "a.css").toPath(), "a".getBytes());
        twoSelectorsInMenu();
        String css = preview();
        // Counted before browsing, so that the check after saving shows each connection the
        // browser and the save opened was closed again.
        int open = openFileConnections();
        saveMenu();
        browse();
        choose("root1/", "Выбрать");
        waitUntil(() -> text(current()).equals("..\ncss/\na.css\n"));
        choose("css/", "Выбрать");
        waitUntil(() -> text(current()).equals("..\n"));
        // ".." inside css/ returns to root1/, and ".." in root1/ returns to the list of roots.
        choose("..", "Выбрать");
        waitUntil(() -> text(current()).equals("..\ncss/\na.css\n"));
        choose("..", "Выбрать");
        roots();
        choose("root2/", "Выбрать");
        waitUntil(() -> text(current()).equals("..\n"));
        saveHere("style.css");
        assertEquals("Успешно сохранено!", text(waitAlert()));
        File saved = new File(root.getParentFile(), "root2/style.css");
        // The file holds the code without the final newline that text() adds after the preview's
        // item.
        assertEquals(css, new String(Files.readAllBytes(saved.toPath())) + "\n");
        waitTitle("Сохранить:");
        assertEquals(open, openFileConnections());
        saved.delete();
    }

    /** Ок on the preview: the save target menu. */
    static void saveMenu() {
        fire("Ок");
        waitTitle("Сохранить:");
    }

    /** В файловую систему: the folder browser with its roots. */
    static void browse() {
        choose("В файловую систему", "Ок");
        waitTitle("Выберите папку для сохранения:");
        roots();
    }

    /** Waits until the browser lists the roots. */
    static void roots() {
        waitUntil(() -> text(current()).startsWith("..\n") && text(current()).contains("root1/\n") && text(current()).contains("root2/\n"));
    }

    /** В этой папке, a file name and Ок. */
    static void saveHere(String name) {
        fire("В этой папке");
        waitTitle("Имя файла");
        type(0, name);
        fire("Ок");
    }

    /** По FTP, then the upload form filled in and sent. */
    static void upload(String server, String user, String password, String name) {
        choose("По FTP", "Ок");
        sendForm(server, user, password, name);
    }

    static void sendForm(String server, String user, String password, String name) {
        waitTitle("Сохранение на FTP:");
        type(0, server);
        type(1, user);
        type(2, password);
        type(3, "/");
        type(4, name);
        fire("Ок");
    }

    @Test
    public void uploadSendsTheCssToTheFtpServer() throws Exception {
        startFtp();
        format(0, 1);
        twoSelectorsInMenu();
        String css = preview();
        saveMenu();
        upload("127.0.0.1", "tester", "пароль", "bad.css");
        assertTrue(text(waitAlert()).contains("недопустимые символы"));
        // The alert is dismissed with the Latin "OK" label, unlike the app's own "Ок" commands.
        fire("OK");
        waitTitle("Сохранение на FTP:");
        type(2, "secret");
        // A folder that does not exist on the server makes the upload fail with the server's 551
        // reply.
        type(3, "nosuch");
        type(4, "site.css");
        fire("Ок");
        waitUntil(() -> text(current()).startsWith("Ошибка отправки файла: 551"));
        // The failed upload's thread must end before Назад, so that it and the next upload never
        // run at once.
        waitUntil(() -> loopOf(CSS.sav) == null);
        fire("Назад");
        waitTitle("Сохранение на FTP:");
        type(3, "/");
        fire("Ок");
        waitTitle("Отправка на FTP:");
        waitUntil(() -> text(current()).contains("Файл успешно отправлен..\n"));
        File sent = new File(ftpHome, "site.css");
        // The upload finishes on its own thread, so the test waits for the file to grow to the
        // full code less its final newline; the code is ASCII, so chars and bytes count alike.
        waitUntil(() -> sent.length() == css.length() - 1);
        assertEquals(css, new String(Files.readAllBytes(sent.toPath())) + "\n");
        // The refused form sent nothing, so no bad.css reached the server.
        assertFalse(new File(ftpHome, "bad.css").exists());
    }

    @Test
    public void ftpSettingsAreSavedShownInTheUploadFormAndKeptAfterARestart() throws Exception {
        choose("Настройки", "Ок");
        waitTitle("Настройки:");
        choose("Настройки FTP", "Ок");
        waitTitle("Настройка FTP:");
        type(0, "myhost");
        type(1, "me");
        type(2, "pw1");
        fire("Сохранить");
        waitTitle("Настройки:");
        // Saving the settings also fills the upload form's user field at once.
        assertEquals("me", CssSaveController.username.getString());
        choose("Настройки FTP", "Ок");
        waitTitle("Настройка FTP:");
        type(0, "сервер");
        fire("Сохранить");
        waitAlert();
        SettingsStore.load();
        // The Cyrillic server was refused, so the settings reloaded from the store still hold
        // "myhost".
        assertEquals("myhost", SettingsStore.server);
        fire("OK");
        waitTitle("Настройка FTP:");
        fire("Назад");
        waitTitle("Настройки:");
        fire("Назад");
        waitFor(CSS.m);
        fire("Выход");
        appQuit();
        // A fresh start must show the stored FTP settings, which proves they outlived the quit.
        startOrReset();
        twoSelectorsInMenu();
        preview();
        saveMenu();
        choose("По FTP", "Ок");
        assertTrue(text(waitTitle("Сохранение на FTP:")).startsWith("Сервер FTP: =myhost\nПользователь: =me\nПароль: =pw1\n"));
    }

    @Test
    public void codeFormattingIsSavedAndUsedByThePreview() {
        format(0, 1);
        choose("Настройки", "Ок");
        waitTitle("Настройки:");
        choose("Оформление кода", "Ок");
        waitTitle("Оформление кода:");
        // Index 0 of the first group selects quoting; clearing index 0 of the second drops the
        // line breaks, so each rule comes out on one line with quoted values.
        item(ChoiceGroup.class, 0).setSelectedIndex(0, true);
        item(ChoiceGroup.class, 1).setSelectedIndex(0, false);
        fire("Сохранить");
        waitTitle("Настройки:");
        fire("Назад");
        waitFor(CSS.m);
        twoSelectorsInMenu();
        assertEquals("#main { background-color: \"#ff0000\";  }\n.box { font-size: \"14px\";  }\n\n", preview());
    }
}
