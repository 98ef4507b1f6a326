/*
 * Shows the eight frame styles one at a time: run cuts eight 100×40 previews out of one tall
 * image, then polls the last pressed key every 10 ms and moves a wrapping cursor with LEFT and
 * RIGHT. paint draws the preview and style name for that cursor. Choosing a command sets go, which
 * ends the loop in run and releases the images; OK writes the chosen style name into one of five
 * StyleEditor fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FramePickerCanvas extends Canvas implements Runnable, CommandListener {

    private static Image border;
    private static Image[] preview = new Image[8];
    /**
     * Shared statics: keyPressed writes keyCode, run reads and clears it, and go is the stop flag
     * set by commandAction; 0 means keep looping.
     */
    private static int go = 0, cursor = 0, keyCode;

    public FramePickerCanvas() {
        setTitle("Выбор рамки");
        addCommand(CSS.ok);
        addCommand(CSS.back);
        setCommandListener(this);
    }

    public final void run() {
        try {
            border = Image.createImage("/res/border.png");
        } catch (Exception e) {
        }
        // Strip i starts at y = 40·i, so the source image is at least 320 pixels tall, with
        // preview[7] taken from y = 280.
        preview[0] = Image.createImage(border, 0, 0, 100, 40, Sprite.TRANS_NONE);
        preview[1] = Image.createImage(border, 0, 40, 100, 40, Sprite.TRANS_NONE);
        preview[2] = Image.createImage(border, 0, 80, 100, 40, Sprite.TRANS_NONE);
        preview[3] = Image.createImage(border, 0, 120, 100, 40, Sprite.TRANS_NONE);
        preview[4] = Image.createImage(border, 0, 160, 100, 40, Sprite.TRANS_NONE);
        preview[5] = Image.createImage(border, 0, 200, 100, 40, Sprite.TRANS_NONE);
        preview[6] = Image.createImage(border, 0, 240, 100, 40, Sprite.TRANS_NONE);
        preview[7] = Image.createImage(border, 0, 280, 100, 40, Sprite.TRANS_NONE);
        // Both are reset on every run, so the screen starts on the first style each time it is
        // opened, even though the fields are static.
        cursor = 0;
        go = 0;
        while (go == 0) {
            int gameAction = keyCode;
            if (gameAction != 0) {
                // A zero keyCode means no key is waiting; getGameAction is called only for a real
                // key code.
                gameAction = this.getGameAction(keyCode);
            }
            switch (gameAction) {
                // The cursor wraps: RIGHT on 7 goes to 0, and LEFT on 0 goes to 7.
                case Canvas.RIGHT:
                    if (cursor == 7)
                        cursor = 0;
                    else
                        cursor++;
                    break;
                case Canvas.LEFT:
                    if (cursor == 0)
                        cursor = 7;
                    else
                        cursor--;
                    break;
            }
            repaint();
            // Cleared after each pass, so one press moves the cursor by one step, even if the key
            // is still held.
            keyCode = 0;
            try {
                Thread.sleep(10);
                System.gc();
            } catch (Exception e) {
            }
        }
        // Clears the previews after the loop so the images can be collected once the picker
        // closes.
        border = null;
        preview[0] = null;
        preview[1] = null;
        preview[2] = null;
        preview[3] = null;
        preview[4] = null;
        preview[5] = null;
        preview[6] = null;
        preview[7] = null;
        System.gc();
    }

    protected final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // The preview is centred by its fixed 100×40 size; on a 240×320 screen it is drawn at
            // (70, 140). The try lets the text still be drawn while the preview slots are null.
            g.drawImage(preview[cursor], getWidth() / 2 - 50, getHeight() / 2 - 20, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
        g.setColor(0, 0, 0);
        // The name goes on top of the preview, centred on the screen by its measured width and
        // font height; it is read from the same cursor index as the image.
        g.drawString(StyleEditor.borderStyles[cursor], getWidth() / 2 - g.getFont().stringWidth(StyleEditor.borderStyles[cursor]) / 2, getHeight() / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode) {
        FramePickerCanvas.keyCode = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // Releasing a key clears it, so a press that run has not read yet can be lost.
        FramePickerCanvas.keyCode = 0;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == CSS.back) {
            go = 1;
            CSS.d.setCurrent(StyleEditor.borderForm);
        }
        if (c == CSS.ok) {
            go = 1;
            // imagePickerMode decides which field gets the name: 0 border type, then 1 top, 2
            // left, 3 right, 4 bottom. Any other value changes no field, but the border form is
            // still shown.
            if (StyleEditor.imagePickerMode == 0) {
                StyleEditor.borderTypeField.setString(StyleEditor.borderStyles[cursor]);
            }
            CSS.d.setCurrent(StyleEditor.borderForm);
            if (StyleEditor.imagePickerMode == 1) {
                StyleEditor.topTypeField.setString(StyleEditor.borderStyles[cursor]);
            }
            CSS.d.setCurrent(StyleEditor.borderForm);
            if (StyleEditor.imagePickerMode == 2) {
                StyleEditor.leftTypeField.setString(StyleEditor.borderStyles[cursor]);
            }
            CSS.d.setCurrent(StyleEditor.borderForm);
            if (StyleEditor.imagePickerMode == 3) {
                StyleEditor.rightTypeField.setString(StyleEditor.borderStyles[cursor]);
            }
            CSS.d.setCurrent(StyleEditor.borderForm);
            if (StyleEditor.imagePickerMode == 4) {
                StyleEditor.bottomTypeField.setString(StyleEditor.borderStyles[cursor]);
            }
            CSS.d.setCurrent(StyleEditor.borderForm);
        }
    }
}
