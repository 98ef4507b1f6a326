import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The colour picker behind every "Подбор цвета" command. Key events only store the last key code.
 * run() polls it, LEFT and RIGHT choose the channel, UP and DOWN change it by 17, and
 * commandAction ends the loop.
 */
public final class ColorPicker extends Canvas implements Runnable, CommandListener {

    private static String[] channelNames = { "Красный", "Зелёный", "Синий" };
    /**
     * Red, green and blue, each 0 to 255 in steps of 17. channel indexes this array.
     */
    private static int[] color = new int[3];
    private static int go = 0, channel = 0, keyCode;

    public ColorPicker() {
        setTitle("Подбор цвета");
        addCommand(CSS.ok);
        addCommand(CSS.back);
        setCommandListener(this);
    }

    public final void run() {
        // Each run starts at black with the red channel chosen.
        color[0] = 0;
        color[1] = 0;
        color[2] = 0;
        channel = 0;
        go = 0;
        while (go == 0) {
            int gameAction = keyCode;
            if (gameAction != 0) {
                gameAction = this.getGameAction(keyCode);
            }
            switch (gameAction) {
                case Canvas.RIGHT:
                    // The channel wraps at both ends: blue goes to red and red goes to blue.
                    if (channel == 2)
                        channel = 0;
                    else
                        channel++;
                    break;
                case Canvas.LEFT:
                    if (channel == 0)
                        channel = 2;
                    else
                        channel--;
                    break;
                case Canvas.UP:
                    // 255 is 15 steps of 17, so the value wraps from 255 to 0 and back.
                    if (color[channel] == 255)
                        color[channel] = 0;
                    else
                        color[channel] += 17;
                    break;
                case Canvas.DOWN:
                    if (color[channel] == 0)
                        color[channel] = 255;
                    else
                        color[channel] -= 17;
                    break;
            }
            repaint();
            // One press changes the colour once; holding a key does not repeat.
            keyCode = 0;
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The colour as "#rrggbb" in lower-case hex.
     */
    private static String hex() {
        return "#" + Integer.toHexString(0x1000000 | color[0] << 16 | color[1] << 8 | color[2]).substring(1);
    }

    protected final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(color[0], color[1], color[2]);
        g.fillRect(getWidth() / 2 - 50, getHeight() / 2 - 40, 100, 40);
        g.setColor(0, 0, 0);
        g.drawRect(getWidth() / 2 - 50, getHeight() / 2 - 40, 100, 40);
        String text = hex();
        g.drawString(text, getWidth() / 2 - g.getFont().stringWidth(text) / 2, getHeight() / 2 + 5, Graphics.TOP | Graphics.LEFT);
        g.drawString(channelNames[channel], getWidth() / 2 - g.getFont().stringWidth(channelNames[channel]) / 2, getHeight() / 2 + 5 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode) {
        ColorPicker.keyCode = keyCode;
    }

    public final void keyReleased(int keyCode) {
        ColorPicker.keyCode = 0;
    }

    /**
     * StyleEditor.pickerMode 0 to 6 selects the target field: background, text, whole border, top,
     * left, right, bottom. Back returns to the same form and changes nothing.
     */
    public final void commandAction(Command c, Displayable s) {
        go = 1;
        if (c == CSS.ok) {
            TextField[] fields = { StyleEditor.backgroundColorField, StyleEditor.textColorField, StyleEditor.borderColorField,
                    StyleEditor.topColorField, StyleEditor.leftColorField, StyleEditor.rightColorField, StyleEditor.bottomColorField };
            fields[StyleEditor.pickerMode].setString(hex());
        }
        if (StyleEditor.pickerMode == 0) {
            CSS.d.setCurrent(StyleEditor.backgroundForm);
        } else if (StyleEditor.pickerMode == 1) {
            CSS.d.setCurrent(StyleEditor.textForm);
        } else {
            CSS.d.setCurrent(StyleEditor.borderForm);
        }
    }
}
