/*
 * Starts the application, builds the shared commands, icons, exit alert and helper screens once,
 * and keeps them in static fields that the other screens reach through CSS. The constructor must
 * run before Main, which uses d, the icons and css. Main rebuilds the top menu each time it is
 * shown, and its layout depends on the flag is. commandAction routes each command by the screen it
 * came from, and on the top menu by the selected index.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class CSS extends MIDlet implements CommandListener {  
    
    public static Display d;
    public static List m; //Меню
    public static Form a;
    public static Command ok, exit, back, save;
    
    public static Image se1, n1, h1, ab1, ex1, sa1, ft1, fs1;
    public static int is;
    public static SettingsScreen set;
    public static CSS css;
    public static SettingsStore rms;
    
    public static CssRules rules;
    public static StyleEditor editor;
    public Alert exi;
    public static ColorPicker rgb;
    public static CssSaveController sav;
    public static FramePickerCanvas bpic;
    
    public CSS() {
        // Static methods such as Main, About and Help register this instance as listener through
        // css.
        css=this;
        d = Display.getDisplay(this);
        
        // Other screens add these same objects and compare commands by identity, for example
        // CssRules checks command==CSS.ok.
        ok=new Command("Ок",Command.OK,0);
        exit=new Command("Выход",Command.EXIT,0);
        back=new Command("Назад",Command.BACK,0);
        save=new Command("Сохранить",Command.OK,0);
        
        a=new Form("");
        a.addCommand(back);
        // Each icon loads in its own try, so a missing resource leaves only that field null, and
        // List.append then shows text alone.
        try{
            n1=Image.createImage("/res/new.png");
        }
        catch(Exception e){};          
 	try{
            se1=Image.createImage("/res/set.png");
        }
        catch(Exception e){};
        try{
            h1=Image.createImage("/res/help.png");
        }
        catch(Exception e){};
        try{
            ab1=Image.createImage("/res/about.png");
        }
        catch(Exception e){};
        try{
            ex1=Image.createImage("/res/ex.png");
        }
        catch(Exception e){};
        try{
            sa1=Image.createImage("/res/save.png");
        }
        catch(Exception e){};
        try{
            ft1=Image.createImage("/res/ftp.png");
        }
        catch(Exception e){};
        try{
            fs1=Image.createImage("/res/fs.png");
        }
        catch(Exception e){};
        
        exi=new Alert("Выход","Вы действительно хотите выйти?",null,AlertType.CONFIRMATION);
        exi.addCommand(ok);
        exi.addCommand(back);
        exi.setCommandListener(this);
        
        // If SettingsStore construction throws, rms stays null.
        try{
            rms=new SettingsStore();
        }
        catch(Exception e){};
        // These screens are built after the commands, since CssRules adds CSS.back and CSS.ok to
        // its forms in its constructor.
        set=new SettingsScreen();
        rules=new CssRules();
        editor=new StyleEditor();
        rgb=new ColorPicker();
        sav=new CssSaveController();
        
        bpic=new FramePickerCanvas();
    }
    
    /**
     * The flag is is 1 when at least one selector exists. In that case a save item is inserted at
     * index 1, which shifts every later item down by one.
     */
    public static void Main() {
        if(CssRules.selectors.size()!=0){
            is=1;
        }
        else{
            is=0;
        }
        
        m=new List("CSS Creator:",List.IMPLICIT);
        if(is!=1){
            m.append("Новый файл",n1);
        }
        else{
            m.append("Редактор=>",n1);
        }
		if(is==1){
            m.append("Сохранить",sa1);
        }
        m.append("Настройки",se1);
        m.append("Помощь",h1);
        m.append("О программе",ab1);
        m.append("Выход",ex1);
        m.addCommand(ok);
        m.addCommand(exit);
        m.setSelectCommand(ok);
        d.setCurrent(m);
        m.setCommandListener(css);
        System.gc();
    }
    
    public static void About(){
        a.setTitle("О программе:");
        a.deleteAll();
        a.append("Автор программы: Sample Author\nВерсия: 2.0b\nhttp://cssapp.example\n#ICQ: 123456789\n");
        d.setCurrent(a);
        a.setCommandListener(css);
    }
    
    public static void Help(){
        a.setTitle("Помощь:");
        a.deleteAll();
        a.append("Тут какбэ помощь");
        d.setCurrent(a);
        a.setCommandListener(css);
    }
    
    /**
     * Also runs on resume after a pause, so the menu is rebuilt each time.
     */
    public void startApp() {
        Main();
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
            notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        if(displayable==m){
            if (command==exit){
                // With no selectors the application exits at once; otherwise the confirmation
                // alert exi is shown first.
                if(is==0){
                    destroyApp(true);
                }
                else{
                    d.setCurrent(exi);
                }
            }
            if (command==ok){
                // The five-item menu: 0 new file, 1 settings, 2 help, 3 about, 4 exit.
                if(is!=1){
                    int act;
                    act=m.getSelectedIndex();
                    if (act==4){
                        if(is==0){
                            destroyApp(true);
                        }
                        else{
                            d.setCurrent(exi);
                        }
                    }
                    if (act==3){
                        About();
                    }
                    if (act==2){
                        Help();
                    }
                    if (act==1){
                        d.setCurrent(SettingsScreen.menuList);
                    }
                    if (act==0){
                        CssRules.showSelectors();
                    }
                }
                else{
                    // The six-item menu: 0 editor, 1 save, 2 settings, 3 help, 4 about, 5 exit.
                    // Here is is 1, so exit always goes through exi.
                    int act;
                    act=m.getSelectedIndex();
                    if (act==5){
                        if(is==0){
                            destroyApp(true);
                        }
                        else{
                            d.setCurrent(exi);
                        }
                    }
                    if (act==4){
                        About();
                    }
                    if (act==3){
                        Help();
                    }
                    if (act==2){
                        d.setCurrent(SettingsScreen.menuList);
                    }
                    if (act==1){
                        CssSaveController.createPreview();
                    }
                    if (act==0){
                        CssRules.showSelectors();
                    }
                }
            }
        }
        // Form a is shared by About and Help, and back rebuilds the top menu.
        if(displayable==a){
            if (command==back){
                Main();
            }
        }
        // Confirming exits; back rebuilds the top menu.
        if(displayable==exi){
            if (command==ok){
                destroyApp(true);
            }
            if (command==back){
                Main();
            }
        }
    }
}
