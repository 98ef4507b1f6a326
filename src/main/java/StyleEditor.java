/*
 * Builds and runs the screens that edit the style slots of one rule in CssRules.selectors: a
 * six-entry menu list, six forms (background, font, text, border, spacing, size) and their
 * controls. The constructor must run first, because it creates every screen, registers this
 * instance as the listener for all of them and sets slotBase to 2. All state is static, so one set
 * of screens is shared. showElementMenu picks the rule and opens the menu, and a menu choice fills
 * the matching form from the rule's slots. Save writes the controls back through setProperty and
 * returns to the menu, while colour and border-type commands record a mode number and start
 * CSS.rgb or CSS.bpic on a new thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Edits the style slots of one rule in CssRules.selectors, a Vector of String arrays. Slot 0 is the
 * selector name, slot 1 its kind, and style slots start at slotBase. Offsets from slotBase: +0..+3
 * background, +5..+9 font, +10..+15 text, +16..+27 borders as colour, width and type for top,
 * left, right and bottom, +28 the per-side flag, +29..+32 margin, +33..+36 padding, +37 and +38
 * width and height. Each array needs at least slotBase + 39 entries (41 with slotBase 2). With
 * fewer, setProperty drops writes without notice.
 */
public final class StyleEditor implements CommandListener, ItemCommandListener {
	/**
	 * Index into CssRules.selectors of the rule being edited. Only showElementMenu sets it, and
	 * every form fill and every Save reads it, so showElementMenu must run before any form is
	 * opened. Otherwise reads and writes go to whichever rule was chosen last, or to rule 0 before
	 * any choice.
	 */
	private static int recordIndex;
	/**
	 * 0 while the border form shows one colour, width and type for the whole border, 1 while it
	 * shows the four sides. Save on the border form reads it to choose which fields to write and
	 * which per-side flag to store.
	 */
	private static int borderMode;
	/**
	 * Records which field asked for the colour picker before CSS.rgb starts: 0 background colour,
	 * 1 text colour, 2 whole-border colour, 3 to 6 the top, left, right and bottom border colours.
	 * Both listeners set the same number for the same field.
	 */
	public static int pickerMode;
	/**
	 * Records which border-type field asked for CSS.bpic before it starts: 0 the whole-border
	 * type, 1 to 4 the top, left, right and bottom types.
	 */
	public static int imagePickerMode;
	private static List settingsList;
	private static Command colorPickCommand;
	private static Command saveCommand;
	private static Command allParamsCommand;
	private static Command wholeBorderCommand;
	private static Command borderPickCommand;
	private static Command topColorCommand;
	private static Command leftColorCommand;
	private static Command rightColorCommand;
	private static Command bottomColorCommand;
	private static Command topTypeCommand;
	private static Command leftTypeCommand;
	private static Command rightTypeCommand;
	private static Command bottomTypeCommand;
	private static ChoiceGroup repeatChoice;
	private static ChoiceGroup attachmentChoice;
	private static ChoiceGroup fontFamilyChoice;
	private static ChoiceGroup fontStyleChoice;
	private static ChoiceGroup fontVariantChoice;
	private static ChoiceGroup fontWeightChoice;
	private static ChoiceGroup alignChoice;
	private static ChoiceGroup decorationChoice;
	private static ChoiceGroup transformChoice;
	private static StringItem allParamsItem;
	private static StringItem wholeBorderItem;
	/**
	 * Serves both background popups. Entries 0 to 3 are the stored values for repeat labels 1 to
	 * 4, and entries 4 and 5 are the stored values for attachment labels 1 and 2. Reordering it
	 * changes what both the fill code and the Save code in commandAction read and write.
	 */
	private static String[] repeatValues;
	static String[] borderStyles;
	/**
	 * Used directly as the family popup's labels, with entry 0 the "Не добавлять" choice. Unlike
	 * the other font popups, the family slot stores the popup index itself, so the stored number
	 * indexes this array.
	 */
	static String[] fontFamilies;
	static String[] fontStyles;
	/**
	 * Each label array here has one more entry than its values array: entry 0 is "Не добавлять",
	 * and label i stands for values entry i-1. For example, fontStyleLabels[2] "Курсив" goes with
	 * fontStyles[1] "italic".
	 */
	private static String[] fontStyleLabels;
	static String[] fontVariantValues;
	private static String[] fontVariantLabels;
	static String[] fontWeightValues;
	private static String[] fontWeightLabels;
	private static String[] alignLabels;
	static String[] alignValues;
	private static String[] decorationLabels;
	static String[] decorationValues;
	private static String[] transformLabels;
	static String[] transformValues;
	public static Form backgroundForm;
	private static Form fontForm;
	public static Form textForm;
	public static Form borderForm;
	private static Form spacingForm;
	private static Form sizeForm;
	public static TextField backgroundColorField;
	private static TextField backgroundImageField;
	private static TextField fontSizeField;
	public static TextField textColorField;
	private static TextField textIndentField;
	private static TextField letterSpacingField;
	public static TextField borderTypeField;
	public static TextField borderColorField;
	private static TextField borderWidthField;
	private static TextField selectorWidthField;
	private static TextField selectorHeightField;
	public static TextField topColorField;
	private static TextField topWidthField;
	public static TextField topTypeField;
	public static TextField leftColorField;
	private static TextField leftWidthField;
	public static TextField leftTypeField;
	public static TextField rightColorField;
	private static TextField rightWidthField;
	public static TextField rightTypeField;
	public static TextField bottomColorField;
	private static TextField bottomWidthField;
	public static TextField bottomTypeField;
	private static TextField marginTopField;
	private static TextField marginLeftField;
	private static TextField marginRightField;
	private static TextField marginBottomField;
	private static TextField paddingTopField;
	private static TextField paddingLeftField;
	private static TextField paddingRightField;
	private static TextField paddingBottomField;
	/**
	 * Kept between calls: a selector kind other than "0", "1" or "2" leaves the previous title in
	 * place.
	 */
	private static String title;
	private static String []repeatLabels;
	private static String []attachmentLabels;
	// Offset of the first style slot inside a rule's property array
	public static int slotBase;

	static {
		// The label and value tables are filled when the class loads, so they exist before the
		// constructor builds the ChoiceGroups that use them.
		StyleEditor.repeatValues = new String[]{ "repeat-x", "repeat-y", "repeat", "no-repeat", "fixed", "scroll" };
		StyleEditor.borderStyles = new String[]{ "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset" };
		StyleEditor.fontFamilies = new String[]{ "Не добавлять", "Arial, Helvetica, sans-serif", "Cambria, Cochin, Georgia, Times, Times New Roman, serif", "Courier New, Courier, monospace", "Franklin Gothic Medium,  Arial Narrow, Arial, sans-serif", "Lucida Sans, Lucida Sans Regular, Lucida Grande, Lucida Sans Unicode, Geneva, Verdana, sans-serif", "Georgia, Times New Roman, Times, serif", "Gill Sans, Gill Sans MT, Calibri, Trebuchet MS, sans-serif", "Impact, Haettenschweiler, Arial Narrow Bold, sans-serif", "Segoe UI, Tahoma, Geneva, Verdana", "Times New Roman, Times, serif", "Trebuchet MS, Lucida Sans Unicode, Lucida Grande, Lucida Sans, Arial, sans-serif", "Verdana, Geneva, Tahoma, sans-serif" };
		StyleEditor.fontStyles = new String[]{ "normal", "italic", "oblique" };
		StyleEditor.fontStyleLabels = new String[]{ "Не добавлять", "Обычный", "Курсив", "Наклонный" };
		StyleEditor.fontVariantValues = new String[]{ "normal", "small-caps" };
		StyleEditor.fontVariantLabels = new String[]{ "Не добавлять", "Обычный", "Капитель" };
		StyleEditor.fontWeightValues = new String[]{ "normal", "bold" };
		StyleEditor.fontWeightLabels = new String[]{ "Не добавлять", "Обычный", "Жирный" };
		StyleEditor.alignLabels = new String[]{ "Не добавлять", "Влево", "Вправо", "Центр", "По ширине" };
		StyleEditor.alignValues = new String[]{ "left", "right", "center", "justify" };
		StyleEditor.decorationLabels = new String[]{ "Не добавлять", "Подчёркивание", "Линия над текстом", "Перечёркнутый" };
		StyleEditor.decorationValues = new String[]{ "underline", "overline", " line-through" };
		StyleEditor.transformLabels = new String[]{ "Не добавлять", "Первая заглавная", "Верхний", "Нижний" };
		StyleEditor.transformValues = new String[]{ "capitalize", "uppercase", "lowercase" };
		StyleEditor.repeatLabels = new String[]{ "Не добавлять", "По горизотали", "По вертикали", "По вертикали и горизонтали", "Не повторять" };
		StyleEditor.attachmentLabels = new String[]{ "Не добавлять", "Заблокировано (не прокручивается)", "Разблокировано(прокручивается)" };
	}

	/**
	 * Creates every screen, item and command and registers this instance as their listener.
	 * Because all of them are static fields, a second construction replaces the screens for every
	 * caller. slotBase stays 0 until this runs.
	 */
	public StyleEditor() {
		StyleEditor.saveCommand = new Command("Сохранить", Command.OK, 0);
		StyleEditor.slotBase = 2;
		StyleEditor.colorPickCommand = new Command("Подбор цвета", Command.OK, 0);
		// IMPLICIT list whose select command is CSS.ok, so picking an entry sends CSS.ok to
		// commandAction. That code branches on the selected index 0 to 5, so the order of entries
		// appended here must match those branches.
		StyleEditor.settingsList = new List("", List.IMPLICIT);
		StyleEditor.settingsList.append("Фон", null);
		StyleEditor.settingsList.append("Шрифт", null);
		StyleEditor.settingsList.append("Текст", null);
		StyleEditor.settingsList.append("Рамка", null);
		StyleEditor.settingsList.append("Поля и заполнение", null);
		StyleEditor.settingsList.append("Ширина и высота", null);
		StyleEditor.settingsList.addCommand(CSS.ok);
		StyleEditor.settingsList.addCommand(CSS.back);
		StyleEditor.settingsList.setSelectCommand(CSS.ok);
		StyleEditor.settingsList.setCommandListener(this);
		// The colour fields accept any text up to 25 characters. Only the background form checks
		// the characters on Save; the text and border forms store what was typed.
		StyleEditor.backgroundColorField = new TextField("Цвет фона:", "", 25, TextField.ANY);
		// Allows up to 90 characters. On Save it is trimmed and checked together with the colour
		// field.
		StyleEditor.backgroundImageField = new TextField("Фоновая картинка:\nНапример /img/fon.gif", "", 90, TextField.ANY);
		// Label index 0 is always "Не добавлять" and is saved as null.
		StyleEditor.repeatChoice = new ChoiceGroup("Повтор фона:", Choice.POPUP, StyleEditor.repeatLabels, null);
		StyleEditor.attachmentChoice = new ChoiceGroup("Фиксация фона:", Choice.POPUP, StyleEditor.attachmentLabels, null);
		StyleEditor.backgroundForm = new Form("Фон:");
		// This one colorPickCommand is attached to the background, text and whole-border colour
		// fields. The item listener tells the three apart by the item it receives and sets a
		// different pickerMode for each.
		StyleEditor.backgroundColorField.addCommand(StyleEditor.colorPickCommand);
		StyleEditor.backgroundForm.addCommand(StyleEditor.saveCommand);
		StyleEditor.backgroundForm.addCommand(CSS.back);
		StyleEditor.backgroundColorField.setItemCommandListener(this);
		StyleEditor.backgroundForm.setCommandListener(this);
		StyleEditor.fontForm = new Form("Шрифт:");
		StyleEditor.fontForm.addCommand(StyleEditor.saveCommand);
		StyleEditor.fontForm.addCommand(CSS.back);
		StyleEditor.fontForm.setCommandListener(this);
		StyleEditor.fontFamilyChoice = new ChoiceGroup("Гарнитура:", Choice.POPUP, StyleEditor.fontFamilies, null);
		StyleEditor.fontStyleChoice = new ChoiceGroup("Стиль:", Choice.POPUP, StyleEditor.fontStyleLabels, null);
		StyleEditor.fontVariantChoice = new ChoiceGroup("Вариант:", Choice.POPUP, StyleEditor.fontVariantLabels, null);
		StyleEditor.fontWeightChoice = new ChoiceGroup("Вес:", Choice.POPUP, StyleEditor.fontWeightLabels, null);
		// This slot only receives integer text of up to 3 characters.
		StyleEditor.fontSizeField = new TextField("Размер шрифта (px):", "", 3, TextField.NUMERIC);
		StyleEditor.textForm = new Form("Текст:");
		StyleEditor.textForm.addCommand(StyleEditor.saveCommand);
		StyleEditor.textForm.addCommand(CSS.back);
		StyleEditor.textForm.setCommandListener(this);
		StyleEditor.textColorField = new TextField("Цвет:", "", 25, TextField.ANY);
		// Holds at most two characters, so the largest spacing that can be typed is 99.
		StyleEditor.letterSpacingField = new TextField("Интервал между буквами(px):", "", 2, TextField.NUMERIC);
		// Unlike most numeric fields here, the indent field allows 25 characters.
		StyleEditor.textIndentField = new TextField("Отступ первой строки (px):", "", 25, TextField.NUMERIC);
		StyleEditor.alignChoice = new ChoiceGroup("Выравнивание:", Choice.POPUP, StyleEditor.alignLabels, null);
		StyleEditor.decorationChoice = new ChoiceGroup("Декорация:", Choice.POPUP, StyleEditor.decorationLabels, null);
		StyleEditor.transformChoice = new ChoiceGroup("Регистр:", Choice.POPUP, StyleEditor.transformLabels, null);
		StyleEditor.textColorField.addCommand(StyleEditor.colorPickCommand);
		StyleEditor.textColorField.setItemCommandListener(this);
		StyleEditor.borderForm = new Form("Рамка:");
		// Priority 1, against 0 for the colour command, so where the device orders commands by
		// priority the border-type pick comes after colour pick.
		StyleEditor.borderPickCommand = new Command("Подбор рамки", Command.OK, 1);
		StyleEditor.borderTypeField = new TextField("Тип рамки", "", 20, TextField.ANY);
		StyleEditor.borderTypeField.addCommand(StyleEditor.borderPickCommand);
		StyleEditor.borderTypeField.setItemCommandListener(this);
		StyleEditor.borderColorField = new TextField("Цвет рамки", "", 20, TextField.ANY);
		StyleEditor.borderColorField.addCommand(StyleEditor.colorPickCommand);
		StyleEditor.borderColorField.setItemCommandListener(this);
		// The whole-border width allows 3 characters, as each side's width field does, since it shows
		// the top side's width.
		StyleEditor.borderWidthField = new TextField("Ширина рамки (px)", "", 3, TextField.NUMERIC);
		// A button's default command fires through the item listener.
		StyleEditor.allParamsItem = new StringItem("", "Все параметры", Item.BUTTON);
		// An ITEM command set as the button's default command, so activating the button sends it
		// to the item listener, which checks both the item and this command.
		StyleEditor.allParamsCommand = new Command("Все параметры", Command.ITEM, 0);
		StyleEditor.wholeBorderItem = new StringItem("", "Для всей рамки", Item.BUTTON);
		StyleEditor.wholeBorderCommand = new Command("Для всей рамки", Command.ITEM, 0);
		StyleEditor.allParamsItem.setDefaultCommand(StyleEditor.allParamsCommand);
		StyleEditor.allParamsItem.setItemCommandListener(this);
		StyleEditor.wholeBorderItem.setDefaultCommand(StyleEditor.wholeBorderCommand);
		StyleEditor.wholeBorderItem.setItemCommandListener(this);
		// Each side gets its own colour and type commands instead of sharing colorPickCommand and
		// borderPickCommand. This lets both listeners match on the command alone and set a
		// side-specific mode number. The four blocks below differ only in the side.
		StyleEditor.topColorField = new TextField("Цвет", "", 20, TextField.ANY);
		StyleEditor.topWidthField = new TextField("Ширина (px)", "", 3, TextField.NUMERIC);
		StyleEditor.topTypeField = new TextField("Тип рамки", "", 20, TextField.ANY);
		StyleEditor.topColorCommand = new Command("Подбор цвета", Command.OK, 0);
		StyleEditor.topTypeCommand = new Command("Подбор рамки", Command.OK, 1);
		StyleEditor.topColorField.addCommand(StyleEditor.topColorCommand);
		StyleEditor.topColorField.setItemCommandListener(this);
		StyleEditor.topTypeField.addCommand(StyleEditor.topTypeCommand);
		StyleEditor.topTypeField.setItemCommandListener(this);
		StyleEditor.leftColorField = new TextField("Цвет", "", 20, TextField.ANY);
		StyleEditor.leftWidthField = new TextField("Ширина (px)", "", 3, TextField.NUMERIC);
		StyleEditor.leftTypeField = new TextField("Тип рамки", "", 20, TextField.ANY);
		StyleEditor.leftColorCommand = new Command("Подбор цвета", Command.OK, 0);
		StyleEditor.leftTypeCommand = new Command("Подбор рамки", Command.OK, 1);
		StyleEditor.leftColorField.addCommand(StyleEditor.leftColorCommand);
		StyleEditor.leftColorField.setItemCommandListener(this);
		StyleEditor.leftTypeField.addCommand(StyleEditor.leftTypeCommand);
		StyleEditor.leftTypeField.setItemCommandListener(this);
		StyleEditor.rightColorField = new TextField("Цвет", "", 20, TextField.ANY);
		StyleEditor.rightWidthField = new TextField("Ширина (px)", "", 3, TextField.NUMERIC);
		StyleEditor.rightTypeField = new TextField("Тип рамки", "", 20, TextField.ANY);
		StyleEditor.rightColorCommand = new Command("Подбор цвета", Command.OK, 0);
		StyleEditor.rightTypeCommand = new Command("Подбор рамки", Command.OK, 1);
		StyleEditor.rightColorField.addCommand(StyleEditor.rightColorCommand);
		StyleEditor.rightColorField.setItemCommandListener(this);
		StyleEditor.rightTypeField.addCommand(StyleEditor.rightTypeCommand);
		StyleEditor.rightTypeField.setItemCommandListener(this);
		StyleEditor.bottomColorField = new TextField("Цвет", "", 20, TextField.ANY);
		StyleEditor.bottomWidthField = new TextField("Ширина (px)", "", 3, TextField.NUMERIC);
		StyleEditor.bottomTypeField = new TextField("Тип рамки", "", 20, TextField.ANY);
		StyleEditor.bottomColorCommand = new Command("Подбор цвета", Command.OK, 0);
		StyleEditor.bottomTypeCommand = new Command("Подбор рамки", Command.OK, 1);
		StyleEditor.bottomColorField.addCommand(StyleEditor.bottomColorCommand);
		StyleEditor.bottomColorField.setItemCommandListener(this);
		StyleEditor.bottomTypeField.addCommand(StyleEditor.bottomTypeCommand);
		StyleEditor.bottomTypeField.setItemCommandListener(this);
		StyleEditor.borderForm.addCommand(StyleEditor.saveCommand);
		StyleEditor.borderForm.addCommand(CSS.back);
		StyleEditor.borderForm.setCommandListener(this);
		StyleEditor.spacingForm = new Form("Поля и заполнение:");
		StyleEditor.spacingForm.addCommand(StyleEditor.saveCommand);
		// Margin and padding fields each hold up to three digits, for example 250, and Save stores
		// the text exactly as typed.
		StyleEditor.marginTopField = new TextField("Сверху", "", 3, TextField.NUMERIC);
		StyleEditor.marginLeftField = new TextField("Слева", "", 3, TextField.NUMERIC);
		StyleEditor.marginRightField = new TextField("Справа", "", 3, TextField.NUMERIC);
		StyleEditor.marginBottomField = new TextField("Снизу", "", 3, TextField.NUMERIC);
		StyleEditor.paddingTopField = new TextField("Сверху", "", 3, TextField.NUMERIC);
		StyleEditor.paddingLeftField = new TextField("Слева", "", 3, TextField.NUMERIC);
		StyleEditor.paddingRightField = new TextField("Справа", "", 3, TextField.NUMERIC);
		StyleEditor.paddingBottomField = new TextField("Снизу", "", 3, TextField.NUMERIC);
		StyleEditor.spacingForm.addCommand(CSS.back);
		StyleEditor.spacingForm.setCommandListener(this);
		StyleEditor.sizeForm = new Form("Ширина и высота:");
		// Width and height allow four digits, for example 1024.
		StyleEditor.selectorWidthField = new TextField("Ширина селектора", "", 4, TextField.NUMERIC);
		StyleEditor.selectorHeightField = new TextField("Высота селектора", "", 4, TextField.NUMERIC);
		StyleEditor.sizeForm.addCommand(StyleEditor.saveCommand);
		StyleEditor.sizeForm.addCommand(CSS.back);
		StyleEditor.sizeForm.setCommandListener(this);
	}

	// Reads one slot of a rule's property array; any failure yields an empty string
	public static String getProperty(final int rule, final int slot) {
		// A rule index outside the Vector, a slot past the array's end or an element that is not a
		// String[] all end in the catch and give "". A slot that exists but holds null is returned
		// as null, so callers can tell an unset slot (null) from an unreadable one ("").
		try {
			return ((String[])CssRules.selectors.elementAt(rule))[slot];
		}
		catch (Exception ex) {
			return "";
		}
	}

	/**
	 * The text a field shows for one slot: an unset (null) slot shows as an empty field, since
	 * MicroEmulator's TextField.setString(null) throws.
	 */
	private static String getFieldText(final int rule, final int slot) {
		final String property = getProperty(rule, slot);
		return (property == null) ? "" : property;
	}

	/**
	 * Writes value into the rule's array in place, so the change is seen at once by every holder
	 * of that array. A null value marks the slot unset, which the fill code shows as the "Не
	 * добавлять" entry or an empty field. Any exception, such as a bad rule index or slot, is
	 * caught and the write is lost.
	 */
	private static void setProperty(final int rule, final int slot, final String value) {
		try {
			((String[])CssRules.selectors.elementAt(rule))[slot] = value;
		}
		catch (Exception ex) {}
	}

	/**
	 * Rebuilds the border form with a labelled colour, width and type field for each side, filled
	 * from slots +16 to +27 of the rule in recordIndex. It sets borderMode to 1 so Save writes
	 * each side from its own fields. It does not touch the per-side flag; only Save stores "1"
	 * there.
	 */
	private static void showFullBorderForm() {
		StyleEditor.borderMode = 1;
		// Cleared first, because the same form also holds the single-border layout. Under MIDP,
		// appending an Item that a Form already owns throws IllegalStateException, so the
		// re-appends below need the form empty.
		StyleEditor.borderForm.deleteAll();
		StyleEditor.borderForm.append("Верхняя рамка:\n");
		StyleEditor.borderForm.append(StyleEditor.topColorField);
		StyleEditor.topColorField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 16));
		StyleEditor.borderForm.append(StyleEditor.topWidthField);
		StyleEditor.topWidthField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 17));
		StyleEditor.borderForm.append(StyleEditor.topTypeField);
		StyleEditor.topTypeField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 18));
		StyleEditor.borderForm.append("Левая рамка\n");
		StyleEditor.borderForm.append(StyleEditor.leftColorField);
		StyleEditor.leftColorField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 19));
		StyleEditor.borderForm.append(StyleEditor.leftWidthField);
		StyleEditor.leftWidthField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 20));
		StyleEditor.borderForm.append(StyleEditor.leftTypeField);
		StyleEditor.leftTypeField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 21));
		StyleEditor.borderForm.append("Правая рамка\n");
		StyleEditor.borderForm.append(StyleEditor.rightColorField);
		StyleEditor.rightColorField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 22));
		StyleEditor.borderForm.append(StyleEditor.rightWidthField);
		StyleEditor.rightWidthField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 23));
		StyleEditor.borderForm.append(StyleEditor.rightTypeField);
		StyleEditor.rightTypeField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 24));
		StyleEditor.borderForm.append("Нижняя рамка\n");
		StyleEditor.borderForm.append(StyleEditor.bottomColorField);
		StyleEditor.bottomColorField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 25));
		StyleEditor.borderForm.append(StyleEditor.bottomWidthField);
		StyleEditor.bottomWidthField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 26));
		StyleEditor.borderForm.append(StyleEditor.bottomTypeField);
		StyleEditor.bottomTypeField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 27));
		// The button returns to the single-border layout; the item listener resets the flag before
		// doing so.
		StyleEditor.borderForm.append(StyleEditor.wholeBorderItem);
		StyleEditor.borderForm.append("\nВыбрав пункт \"Для всей рамки\" вы сможете настроить рамку сразу для всех сторон");
		CSS.d.setCurrent(StyleEditor.borderForm);
		System.gc();
	}

	/**
	 * Opens the border form for the given rule. When the per-side flag is set it defers to
	 * showFullBorderForm, which sets borderMode to 1. Otherwise borderMode stays 0, so Save copies
	 * the single colour, width and type onto all four sides.
	 */
	private static void showSimpleBorderForm(final int rule) {
		// Reset before the flag check. When the flag is not "1", Save then copies one set of
		// values to all four sides, even if the per-side form was open earlier in the session.
		StyleEditor.borderMode = 0;
		// Slot +28 holds "1" when each side of the border is configured separately
		if ("1".equals(getProperty(rule, StyleEditor.slotBase + 28))) {
			showFullBorderForm();
		}
		else {
			StyleEditor.borderForm.deleteAll();
			StyleEditor.borderForm.append(StyleEditor.borderColorField);
			// The single set shows the top side's slots. On Save they are copied to all four
			// sides, so sides that differed take the top side's values.
			StyleEditor.borderColorField.setString(getFieldText(rule, StyleEditor.slotBase + 16));
			StyleEditor.borderForm.append(StyleEditor.borderWidthField);
			StyleEditor.borderWidthField.setString(getFieldText(rule, StyleEditor.slotBase + 17));
			StyleEditor.borderForm.append(StyleEditor.borderTypeField);
			StyleEditor.borderTypeField.setString(getFieldText(rule, StyleEditor.slotBase + 18));
			StyleEditor.borderForm.append(StyleEditor.allParamsItem);
			StyleEditor.borderForm.append("\nВыбрав пункт \"Все параметры\" вы сможете настроить рамку для каждой стороны отдельно");
			CSS.d.setCurrent(StyleEditor.borderForm);
			System.gc();
		}
	}

	/**
	 * Selects the rule at recordIndex for all later form work and titles the menu after it. Kind
	 * "0" gives "#" plus the name, "1" gives "." plus the name, and "2" gives "Тег <name>"; a rule
	 * named menu with kind "1" gets ".menu". Every Save and Back on a form ends here, so the title
	 * is rebuilt from the current slots each time.
	 */
	public static void showElementMenu(final int recordIndex) {
		StyleEditor.recordIndex = recordIndex;
		final String property = getProperty(recordIndex, 0);
		final String selectorType = getProperty(recordIndex, 1);
		// An index with no rule makes getProperty return "", which matches no kind and leaves the
		// previous title.
		if (selectorType.equals("0")) {
			StyleEditor.title = "#" + property;
		}
		if (selectorType.equals("1"))
            StyleEditor.title = "." + property;
		if (selectorType.equals("2"))
            StyleEditor.title = "Тег <" + property + ">";
		StyleEditor.settingsList.setTitle(StyleEditor.title);
		CSS.d.setCurrent(StyleEditor.settingsList);
		System.gc();
	}

	/**
	 * Dispatches first on the screen and then on the command. The menu's CSS.ok fills and shows
	 * the chosen form. Save branches write slots and return to the menu. Back returns to the menu,
	 * or from the menu to CssRules.showSelectors. Each check is a separate if, but a call reaches
	 * only the branch for its own screen.
	 */
	public final void commandAction(final Command command, final Displayable obj) {
		if (obj == StyleEditor.settingsList) {
			if (command == CSS.ok) {
				final int selectedIndex = StyleEditor.settingsList.getSelectedIndex();
				// Background: the colour and image slots go straight into their fields, and the
				// repeat and attachment slots are matched against repeatValues to pick a popup
				// entry.
				if (selectedIndex == 0) {
					StyleEditor.backgroundForm.deleteAll();
					StyleEditor.backgroundForm.append(StyleEditor.backgroundColorField);
					StyleEditor.backgroundForm.append(StyleEditor.backgroundImageField);
					StyleEditor.backgroundForm.append(StyleEditor.repeatChoice);
					StyleEditor.backgroundForm.append(StyleEditor.attachmentChoice);
					CSS.d.setCurrent(StyleEditor.backgroundForm);
					StyleEditor.backgroundColorField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase));
					StyleEditor.backgroundImageField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 1));
					// A stored value selects the label one past its repeatValues index; for
					// example "repeat-y" (entry 1) selects label 2. A value that matches none of
					// the four, or "" from an unreadable slot, leaves the popup's previous
					// selection in place.
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2) == null) {
						StyleEditor.repeatChoice.setSelectedIndex(0, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2).equals(StyleEditor.repeatValues[0])) {
						StyleEditor.repeatChoice.setSelectedIndex(1, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2).equals(StyleEditor.repeatValues[1])) {
						StyleEditor.repeatChoice.setSelectedIndex(2, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2).equals(StyleEditor.repeatValues[2])) {
						StyleEditor.repeatChoice.setSelectedIndex(3, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2).equals(StyleEditor.repeatValues[3])) {
						StyleEditor.repeatChoice.setSelectedIndex(4, true);
					}
					// "fixed" (repeatValues[4]) selects label 1 and "scroll" (repeatValues[5])
					// selects label 2. Any other non-null value leaves the earlier selection.
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 3) == null) {
						StyleEditor.attachmentChoice.setSelectedIndex(0, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 3).equals(StyleEditor.repeatValues[4])) {
						StyleEditor.attachmentChoice.setSelectedIndex(1, true);
					}
					else if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 3).equals(StyleEditor.repeatValues[5])) {
						StyleEditor.attachmentChoice.setSelectedIndex(2, true);
					}
					System.gc();
				}
				if (selectedIndex == 1) {
					StyleEditor.fontForm.deleteAll();
					StyleEditor.fontForm.append(StyleEditor.fontFamilyChoice);
					StyleEditor.fontForm.append(StyleEditor.fontStyleChoice);
					StyleEditor.fontForm.append(StyleEditor.fontVariantChoice);
					StyleEditor.fontForm.append(StyleEditor.fontWeightChoice);
					StyleEditor.fontForm.append(StyleEditor.fontSizeField);
					// The family slot holds the popup index itself, so "3" selects fontFamilies[3]
					// directly. The slot is expected to hold integer text as Save writes it,
					// because Integer.parseInt reads it.
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 5) != null) {
						StyleEditor.fontFamilyChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 5)), true);
					}
					else {
						StyleEditor.fontFamilyChoice.setSelectedIndex(0, true);
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 6) != null) {
						// Style, variant and weight slots hold the value index, so one is added to
						// step past the "Не добавлять" label. A stored style of "1" selects label
						// 2, "Курсив".
						StyleEditor.fontStyleChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 6)) + 1, true);
					}
					else {
						StyleEditor.fontStyleChoice.setSelectedIndex(0, true);
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 7) != null) {
						StyleEditor.fontVariantChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 7)) + 1, true);
					}
					else {
						StyleEditor.fontVariantChoice.setSelectedIndex(0, true);
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 8) != null) {
						StyleEditor.fontWeightChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 8)) + 1, true);
					}
					else {
						StyleEditor.fontWeightChoice.setSelectedIndex(0, true);
					}
					// The null check keeps setString from receiving null, as getFieldText does for
					// the other forms.
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 9) != null) {
						StyleEditor.fontSizeField.setString(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 9));
					}
					else {
						StyleEditor.fontSizeField.setString("");
					}
					CSS.d.setCurrent(StyleEditor.fontForm);
					System.gc();
				}
				if (selectedIndex == 2) {
					StyleEditor.textForm.deleteAll();
					StyleEditor.textForm.append(StyleEditor.textColorField);
					StyleEditor.textForm.append(StyleEditor.textIndentField);
					StyleEditor.textForm.append(StyleEditor.alignChoice);
					StyleEditor.textForm.append(StyleEditor.decorationChoice);
					StyleEditor.textForm.append(StyleEditor.letterSpacingField);
					StyleEditor.textForm.append(StyleEditor.transformChoice);
					// Text: colour, indent and letter spacing fill text fields, and align,
					// decoration and transform use the same plus-one mapping as the font popups.
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 10) != null) {
						StyleEditor.textColorField.setString(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 10));
					}
					else {
						StyleEditor.textColorField.setString("");
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 11) != null) {
						StyleEditor.textIndentField.setString(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 11));
					}
					else {
						StyleEditor.textIndentField.setString("");
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 12) != null) {
						StyleEditor.alignChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 12)) + 1, true);
					}
					else {
						StyleEditor.alignChoice.setSelectedIndex(0, true);
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 13) != null) {
						StyleEditor.decorationChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 13)) + 1, true);
					}
					else {
						StyleEditor.decorationChoice.setSelectedIndex(0, true);
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 14) != null) {
						StyleEditor.letterSpacingField.setString(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 14));
					}
					else {
						StyleEditor.letterSpacingField.setString("");
					}
					if (getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 15) != null) {
						StyleEditor.transformChoice.setSelectedIndex(Integer.parseInt(getProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 15)) + 1, true);
					}
					else {
						StyleEditor.transformChoice.setSelectedIndex(0, true);
					}
					CSS.d.setCurrent(StyleEditor.textForm);
					System.gc();
				}
				// The border form has two layouts, and the per-side flag in the rule decides which
				// one opens.
				if (selectedIndex == 3) {
                    showSimpleBorderForm(StyleEditor.recordIndex);
				}
				if (selectedIndex == 4) {
					StyleEditor.spacingForm.deleteAll();
					StyleEditor.spacingForm.append("Поля (margin):");
					// Margin slots +29 to +32 and padding slots +33 to +36 both follow top, left,
					// right, bottom order, matching the order of the fields on the form.
					StyleEditor.marginTopField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 29));
					StyleEditor.spacingForm.append(StyleEditor.marginTopField);
					StyleEditor.spacingForm.append(StyleEditor.marginLeftField);
					StyleEditor.marginLeftField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 30));
					StyleEditor.spacingForm.append(StyleEditor.marginRightField);
					StyleEditor.marginRightField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 31));
					StyleEditor.spacingForm.append(StyleEditor.marginBottomField);
					StyleEditor.marginBottomField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 32));
					StyleEditor.spacingForm.append("Заполнение (padding)");
					StyleEditor.spacingForm.append(StyleEditor.paddingTopField);
					StyleEditor.paddingTopField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 33));
					StyleEditor.spacingForm.append(StyleEditor.paddingLeftField);
					StyleEditor.paddingLeftField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 34));
					StyleEditor.spacingForm.append(StyleEditor.paddingRightField);
					StyleEditor.paddingRightField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 35));
					StyleEditor.spacingForm.append(StyleEditor.paddingBottomField);
					StyleEditor.paddingBottomField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 36));
					CSS.d.setCurrent(StyleEditor.spacingForm);
					System.gc();
				}
				if (selectedIndex == 5) {
					StyleEditor.sizeForm.deleteAll();
					StyleEditor.sizeForm.append(StyleEditor.selectorWidthField);
					StyleEditor.selectorWidthField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 37));
					StyleEditor.sizeForm.append(StyleEditor.selectorHeightField);
					StyleEditor.selectorHeightField.setString(getFieldText(StyleEditor.recordIndex, StyleEditor.slotBase + 38));
					CSS.d.setCurrent(StyleEditor.sizeForm);
					System.gc();
				}
			}
			// Back from the menu leaves the editor for the selector list. recordIndex keeps its
			// value until showElementMenu is called again.
			if (command == CSS.back) {
				CssRules.showSelectors();
			}
		}
		if (obj == StyleEditor.fontForm) {
			if (command == StyleEditor.saveCommand) {
				// Family is stored as the popup index, the other three as index minus one, and
				// index 0 as null. For weight, label 2 "Жирный" stores "1", which is
				// fontWeightValues[1], "bold"; the fill code adds the one back when the form
				// reopens.
				final int familyIndex = StyleEditor.fontFamilyChoice.getSelectedIndex();
				final int styleIndex = StyleEditor.fontStyleChoice.getSelectedIndex();
				final int variantIndex = StyleEditor.fontVariantChoice.getSelectedIndex();
				final int weightIndex = StyleEditor.fontWeightChoice.getSelectedIndex();
				if (familyIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 5, familyIndex + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 5, null);
				}
				if (styleIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 6, styleIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 6, null);
				}
				if (variantIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 7, variantIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 7, null);
				}
				if (weightIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 8, weightIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 8, null);
				}
				// An empty size field stores "" rather than null; the fill code shows both as an
				// empty field.
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 9, StyleEditor.fontSizeField.getString());
				showElementMenu(StyleEditor.recordIndex);
			}
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
		}
		if (obj == StyleEditor.borderForm) {
			// These branches launch the same pickers, with the same mode numbers, as the matching
			// item-listener branches, so either path leaves the same picker state.
			if (command == StyleEditor.topTypeCommand) {
				StyleEditor.imagePickerMode = 1;
				// The mode field is written before Thread.start, so the picker's run method sees
				// the new value; the picker is then made the current screen.
				new Thread(CSS.bpic).start();
				CSS.d.setCurrent(CSS.bpic);
			}
			if (command == StyleEditor.leftTypeCommand) {
				StyleEditor.imagePickerMode = 2;
				new Thread(CSS.bpic).start();
				CSS.d.setCurrent(CSS.bpic);
			}
			if (command == StyleEditor.rightTypeCommand) {
				StyleEditor.imagePickerMode = 3;
				new Thread(CSS.bpic).start();
				CSS.d.setCurrent(CSS.bpic);
			}
			if (command == StyleEditor.bottomTypeCommand) {
				StyleEditor.imagePickerMode = 4;
				new Thread(CSS.bpic).start();
				CSS.d.setCurrent(CSS.bpic);
			}
			if (command == StyleEditor.topColorCommand) {
				StyleEditor.pickerMode = 3;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.leftColorCommand) {
				StyleEditor.pickerMode = 4;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.rightColorCommand) {
				StyleEditor.pickerMode = 5;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.bottomColorCommand) {
				StyleEditor.pickerMode = 6;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.saveCommand) {
				// In the single layout one set is copied to every side. For colour "#f00", width
				// "2" and type "solid", slots +16, +19, +22 and +25 all get "#f00", the width
				// slots get "2" and the type slots get "solid".
				if (StyleEditor.borderMode == 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 16, StyleEditor.borderColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 17, StyleEditor.borderWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 18, StyleEditor.borderTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 19, StyleEditor.borderColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 20, StyleEditor.borderWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 21, StyleEditor.borderTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 22, StyleEditor.borderColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 23, StyleEditor.borderWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 24, StyleEditor.borderTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 25, StyleEditor.borderColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 26, StyleEditor.borderWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 27, StyleEditor.borderTypeField.getString());
					// Flag "0" makes the next showSimpleBorderForm open the single layout.
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 28, "0");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 16, StyleEditor.topColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 17, StyleEditor.topWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 18, StyleEditor.topTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 19, StyleEditor.leftColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 20, StyleEditor.leftWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 21, StyleEditor.leftTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 22, StyleEditor.rightColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 23, StyleEditor.rightWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 24, StyleEditor.rightTypeField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 25, StyleEditor.bottomColorField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 26, StyleEditor.bottomWidthField.getString());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 27, StyleEditor.bottomTypeField.getString());
					// Flag "1" makes the next showSimpleBorderForm hand over to
					// showFullBorderForm, so the per-side values reopen as saved.
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 28, "1");
				}
				showElementMenu(StyleEditor.recordIndex);
			}
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
			// Whole-border colour uses mode 2, which the item listener also sets for
			// borderColorField.
			if (command == StyleEditor.colorPickCommand) {
				StyleEditor.pickerMode = 2;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.borderPickCommand) {
				StyleEditor.imagePickerMode = 0;
				new Thread(CSS.bpic).start();
				CSS.d.setCurrent(CSS.bpic);
			}
		}
		if (obj == StyleEditor.textForm) {
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
			if (command == StyleEditor.colorPickCommand) {
				StyleEditor.pickerMode = 1;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			// Colour, indent and letter spacing are trimmed before storing, so " #333 " is stored
			// as "#333", and an empty field stores "". Align, decoration and transform store the
			// popup index minus one, or null for index 0.
			if (command == StyleEditor.saveCommand) {
				final int alignIndex = StyleEditor.alignChoice.getSelectedIndex();
				final int decorationIndex = StyleEditor.decorationChoice.getSelectedIndex();
				final int transformIndex = StyleEditor.transformChoice.getSelectedIndex();
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 10, StyleEditor.textColorField.getString().trim());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 11, StyleEditor.textIndentField.getString().trim());
				if (alignIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 12, alignIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 12, null);
				}
				if (decorationIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 13, decorationIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 13, null);
				}
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 14, StyleEditor.letterSpacingField.getString().trim());
				if (transformIndex > 0) {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 15, transformIndex - 1 + "");
				}
				else {
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 15, null);
				}
				showElementMenu(StyleEditor.recordIndex);
			}
		}
		if (obj == StyleEditor.spacingForm) {
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
			if (command == StyleEditor.saveCommand) {
				// Margin and padding text is stored as typed, untrimmed, and an empty field stores
				// "" rather than null.
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 29, StyleEditor.marginTopField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 30, StyleEditor.marginLeftField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 31, StyleEditor.marginRightField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 32, StyleEditor.marginBottomField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 33, StyleEditor.paddingTopField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 34, StyleEditor.paddingLeftField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 35, StyleEditor.paddingRightField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 36, StyleEditor.paddingBottomField.getString());
				showElementMenu(StyleEditor.recordIndex);
			}
		}
		if (obj == StyleEditor.sizeForm) {
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
			if (command == StyleEditor.saveCommand) {
				// Width and height are stored as typed; an empty field stores "".
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 37, StyleEditor.selectorWidthField.getString());
				setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 38, StyleEditor.selectorHeightField.getString());
				showElementMenu(StyleEditor.recordIndex);
			}
		}
		if (obj == StyleEditor.backgroundForm) {
			if (command == StyleEditor.colorPickCommand) {
				StyleEditor.pickerMode = 0;
				new Thread(CSS.rgb).start();
				CSS.d.setCurrent(CSS.rgb);
			}
			if (command == StyleEditor.saveCommand) {
				// The raw field text is read once here. The check and the slot writes both use the
				// trimmed form, so the stored values have no outer spaces.
				final String color = StyleEditor.backgroundColorField.getString();
				final String image = StyleEditor.backgroundImageField.getString();
				// Both trimmed fields must pass CssRules.containsOnly against allowedChars before
				// anything is written. On failure no slot changes, the form keeps its input, and
				// an alert shows for 3000 ms.
				if (CssRules.containsOnly(image.trim(), CssRules.allowedChars) && CssRules.containsOnly(color.trim(), CssRules.allowedChars)) {
					final int repeatIndex = StyleEditor.repeatChoice.getSelectedIndex();
					final int attachmentIndex = StyleEditor.attachmentChoice.getSelectedIndex();
					// Repeat labels 1 to 4 map to repeatValues[0] to [3]; label 3, for example,
					// stores "repeat". Label 0 stores null. The popup only offers indices 0 to 4,
					// so the "" start value is always replaced.
					String repeat = "";
					String attachment = "";
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase, color.trim());
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 1, image.trim());
					if (repeatIndex == 0) {
						repeat = null;
					}
					if (repeatIndex == 1) {
						repeat = StyleEditor.repeatValues[0];
					}
					if (repeatIndex == 2) {
						repeat = StyleEditor.repeatValues[1];
					}
					if (repeatIndex == 3) {
						repeat = StyleEditor.repeatValues[2];
					}
					if (repeatIndex == 4) {
						repeat = StyleEditor.repeatValues[3];
					}
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 2, repeat);
					// Attachment label 1 stores repeatValues[4], "fixed", label 2 stores
					// repeatValues[5], "scroll", and label 0 stores null.
					if (attachmentIndex == 0) {
						attachment = null;
					}
					if (attachmentIndex == 1) {
						attachment = StyleEditor.repeatValues[4];
					}
					if (attachmentIndex == 2) {
						attachment = StyleEditor.repeatValues[5];
					}
					setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 3, attachment);
					showElementMenu(StyleEditor.recordIndex);
				}
				else {
					// When Display.setCurrent is given an Alert alone, MIDP returns to the screen
					// that was current before once the alert ends. That screen is the background
					// form, still holding the rejected input.
					final Alert warnAlert = new Alert("Ошибка:", "В формах ввода обнаружены недопустимые символы! Учитывайте то, что русские символы использовать нельзя!", null, AlertType.ERROR);
					CSS.d.setCurrent(warnAlert);
					warnAlert.setTimeout(3000);
				}
			}
			if (command == CSS.back) {
				showElementMenu(StyleEditor.recordIndex);
			}
		}
	}

	/**
	 * Handles commands fired on items. Each branch checks both the item and the command, because
	 * colorPickCommand is shared by three fields and each must set its own pickerMode.
	 */
	public final void commandAction(final Command command, final Item item) {
		// Switches to the per-side layout without saving. Its fields load from the stored slots,
		// so unsaved edits in the single set are not carried over.
		if (item == StyleEditor.allParamsItem && command == StyleEditor.allParamsCommand) {
			showFullBorderForm();
		}
		if (item == StyleEditor.wholeBorderItem && command == StyleEditor.wholeBorderCommand) {
			// The flag is written to the rule at once, before any Save, because
			// showSimpleBorderForm would otherwise see "1" and reopen the per-side layout. If the
			// user then leaves with Back, the flag stays "0".
			setProperty(StyleEditor.recordIndex, StyleEditor.slotBase + 28, "0");
			showSimpleBorderForm(StyleEditor.recordIndex);
		}
		// Side border-type pickers: modes 1 to 4 stand for top, left, right and bottom, the same
		// numbers the form-level branches use.
		if (item == StyleEditor.topTypeField && command == StyleEditor.topTypeCommand) {
			StyleEditor.imagePickerMode = 1;
			new Thread(CSS.bpic).start();
			CSS.d.setCurrent(CSS.bpic);
		}
		if (item == StyleEditor.leftTypeField && command == StyleEditor.leftTypeCommand) {
			StyleEditor.imagePickerMode = 2;
			new Thread(CSS.bpic).start();
			CSS.d.setCurrent(CSS.bpic);
		}
		if (item == StyleEditor.rightTypeField && command == StyleEditor.rightTypeCommand) {
			StyleEditor.imagePickerMode = 3;
			new Thread(CSS.bpic).start();
			CSS.d.setCurrent(CSS.bpic);
		}
		if (item == StyleEditor.bottomTypeField && command == StyleEditor.bottomTypeCommand) {
			StyleEditor.imagePickerMode = 4;
			new Thread(CSS.bpic).start();
			CSS.d.setCurrent(CSS.bpic);
		}
		// Side colour pickers: modes 3 to 6 stand for top, left, right and bottom, after the three
		// shared colour fields at 0 to 2.
		if (item == StyleEditor.topColorField && command == StyleEditor.topColorCommand) {
			StyleEditor.pickerMode = 3;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		if (item == StyleEditor.leftColorField && command == StyleEditor.leftColorCommand) {
			StyleEditor.pickerMode = 4;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		if (item == StyleEditor.rightColorField && command == StyleEditor.rightColorCommand) {
			StyleEditor.pickerMode = 5;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		if (item == StyleEditor.bottomColorField && command == StyleEditor.bottomColorCommand) {
			StyleEditor.pickerMode = 6;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		// Whole-border type field, mode 0. It is shown only in the single-border layout.
		if (item == StyleEditor.borderTypeField && command == StyleEditor.borderPickCommand) {
			StyleEditor.imagePickerMode = 0;
			new Thread(CSS.bpic).start();
			CSS.d.setCurrent(CSS.bpic);
		}
		// Whole-border colour field, mode 2.
		if (item == StyleEditor.borderColorField && command == StyleEditor.colorPickCommand) {
			StyleEditor.pickerMode = 2;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		// Background colour field, mode 0, the same value the background form's own command branch
		// sets.
		if (item == StyleEditor.backgroundColorField && command == StyleEditor.colorPickCommand) {
			StyleEditor.pickerMode = 0;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
		// Text colour field, mode 1, the same value the text form's own command branch sets.
		if (item == StyleEditor.textColorField && command == StyleEditor.colorPickCommand) {
			StyleEditor.pickerMode = 1;
			new Thread(CSS.rgb).start();
			CSS.d.setCurrent(CSS.rgb);
		}
	}
}
