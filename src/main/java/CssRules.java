/*
 * Holds the selectors in the static Vector selectors and drives the screens to list, add, rename,
 * delete and open them. Each element is a String array: [0] is the name and [1] is the type index
 * as text ("0" id, "1" class, "2" tag), followed by slots sized from propertyNames. showSelectors
 * rebuilds selectorList in Vector order, so a list index is also a Vector index. addForm and
 * renameForm share one nameField and one typeGroup. A MIDP Item can belong to only one Form at a
 * time, so each handler clears both forms before appending them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Класс отображения селекторов, добавления, редактирования, удаления селекторов.
 */
public final class CssRules implements CommandListener {
    /**
     * Edit, rename and delete are shown only while at least one selector exists.
     */
    private static Command editCommand, addCommand, deleteCommand, renameCommand;
    /**
     * Holds arrays of length propertyNames.length+2, as built when a selector is added.
     */
    public static Vector selectors = new Vector();
    public static String[] propertyNames = {
                "background-color",      
                "background-image",      
                "background-repeat",     
                "background-attachment", 
                "background-position", 
                
                "font-family", 
                "font-style",  
                "font-variant",
                "font-weight", 
                "font-size",   
                "color", 
                "text-indent", 
                "text-align",  
                "text-decoration",
                "letter-spacing", 
                "text-transform",  
                
                "border-top-color",  
                "border-top-width",  
                "border-top-style",  
                
                "border-left-color", 
                "border-left-width", 
                "border-left-style", 
                
                "border-right-color", 
                "border-right-width", 
                "border-right-style", 
                
                "border-bottom-color",  
                "border-bottom-width",  
                "border-bottom-style",  
                
                "",
                "margin-top",
                "margin-left",
                "margin-right",
                "margin-bottom",
                
                "padding-top",
                "padding-left",
                "padding-right",
                "padding-bottom",
                
                "width",
                "height"
                };
    
    private static List selectorList;
    private static Form addForm, renameForm;
    private static TextField nameField;
    private static ChoiceGroup typeGroup;
    private static Image noneIcon;
    private static Alert deleteAlert;
    /**
     * Holds single characters only. containsOnly lowercases its input first, so uppercase Latin
     * letters also pass.
     */
    public static String[] allowedChars = {" ","a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",":",".",",","/","#","-","_","[","]","(",")","1","2","3","4","5","6","7","8","9","0","@"};
    private static int matchFlag;
    
    public CssRules() {
        try{
            noneIcon=Image.createImage("/res/none.png");
        }
        catch(Exception e){};
        
        // Names are limited to 20 characters.
        nameField=new TextField("Имя селектора","",20,TextField.ANY);
        editCommand=new Command("Редактировать",Command.OK,2);
        addCommand=new Command("Добавить",Command.OK,1);
        deleteCommand=new Command("Удалить",Command.OK,4);
        renameCommand=new Command("Переименовать",Command.OK,3);
        selectorList=new List("Селекторы:",List.IMPLICIT);
        selectorList.setCommandListener(this);
        
        String[] typeArray={"Идентификатор","Класс","Тег"};
        // The index order matches the prefixes in showSelectors: 0 gives "#", 1 gives ".", 2 gives
        // none.
        typeGroup=new ChoiceGroup("Тип селектора",Choice.POPUP,typeArray,null);
        addForm=new Form("Добавление:");
        addForm.addCommand(CSS.back);
        addForm.addCommand(CSS.ok);
        addForm.setCommandListener(this);
        renameForm=new Form("Переименование:");
        renameForm.addCommand(CSS.back);
        renameForm.addCommand(CSS.ok);
        renameForm.setCommandListener(this);
    }
    
    /**
     * For each character of the lowercased subj, the method looks for an equal entry in check and
     * returns false at the first character with none. An empty subj returns true. Example:
     * "Main-1" becomes "main-1", and every character matches, so the result is true.
     */
    public static boolean containsOnly(String subj, String[] check){
        matchFlag=0;
        for (int i=0;i<subj.length();i++){
            for (int j=0;j<check.length;j++){
                if (subj.toLowerCase().substring(i,i+1).equals(check[j])){
                    matchFlag=1;
                    break;
                }
            }
            if (matchFlag==0){
                return false;
            }
            matchFlag=0;
        }
        return true;
    }
    
    /**
     * Switches to the list before filling it. The empty case shows one placeholder item and
     * removes the commands that need a real selector. Commands added earlier stay, and re-adding
     * one that is already present has no effect.
     */
    public static void showSelectors() {
        selectorList.deleteAll();
        CSS.d.setCurrent( selectorList );
        if(selectors.size()==0){
            selectorList.append("Нет селеторов",noneIcon);
            selectorList.removeCommand(editCommand);
            selectorList.removeCommand(renameCommand);
            selectorList.removeCommand(deleteCommand);
            selectorList.addCommand(addCommand);
            selectorList.addCommand(CSS.back);
        }
        else{
            for(int i=0;i<selectors.size();i++){
                String pre;
                // Example: {"menu","1",...} is listed as ".menu".
                if( ((String[])selectors.elementAt(i))[1].equals("0") ){
                    pre = "#";
                } else if( ((String[])selectors.elementAt(i))[1].equals("1") ){
                    pre = ".";
                } else {
                    pre = "";
                }
                selectorList.append(pre + ((String[])selectors.elementAt(i))[0], null);
                selectorList.addCommand(editCommand);
                selectorList.addCommand(renameCommand);
                selectorList.addCommand(deleteCommand);
            }
        }
        System.gc();
    }
    
    public void commandAction(Command command, Displayable displayable) {
        if (displayable==selectorList){
            if (command==CSS.back){
                CSS.Main();
            }
            if (command==addCommand){
                // Both forms are cleared so the shared items belong to neither before being
                // appended.
                renameForm.deleteAll();
                addForm.deleteAll();
                addForm.append(nameField);
                addForm.append(typeGroup);
                CSS.d.setCurrent(addForm);
                nameField.setString("");
                typeGroup.setSelectedIndex(0, true);
            }
            if (command==renameCommand){
                addForm.deleteAll();
                renameForm.deleteAll();
                CSS.d.setCurrent(renameForm);
                // Prefills the form from the selected selector. Its stored type text is parsed
                // back into the ChoiceGroup index.
                nameField.setString(((String[])selectors.elementAt(selectorList.getSelectedIndex()))[0]);
                renameForm.append(nameField);
                typeGroup.setSelectedIndex(Integer.parseInt(((String[])selectors.elementAt(selectorList.getSelectedIndex()))[1]), true);
                renameForm.append(typeGroup);
            }
            // The size check keeps a select on the placeholder item from opening the editor.
            if ((command==editCommand||command==List.SELECT_COMMAND)&&selectors.size()!=0){
                StyleEditor.showElementMenu(selectorList.getSelectedIndex());
            }
            if (command==deleteCommand){
                // A new alert is built each time, and its identity is matched below to route ok
                // and back.
                deleteAlert=new Alert("Удаление","Удалить селектор "+((String[])selectors.elementAt(selectorList.getSelectedIndex()))[0]+"?",null,AlertType.CONFIRMATION);
                CSS.d.setCurrent(deleteAlert);
                deleteAlert.addCommand(CSS.ok);
                deleteAlert.addCommand(CSS.back);
                deleteAlert.setCommandListener(this);
            }
        }
        if (displayable==deleteAlert){
            if (command==CSS.back){
                CssRules.showSelectors();
            }
            if (command==CSS.ok){
                // The list was not rebuilt while the alert showed, so its selection still names
                // the selector in the prompt.
                selectors.removeElementAt(selectorList.getSelectedIndex());
                CssRules.showSelectors();
            }
        }
        if (displayable==addForm){
            if (command==CSS.back){
                CssRules.showSelectors();
            }
            // Blank or whitespace-only names are ignored, and the form stays open.
            if (command==CSS.ok&&nameField.getString().trim().equals("")==false){
                if(containsOnly(nameField.getString().trim(),allowedChars)==true){
                    String[] param;
                    // Only the name and type are set. Every property slot starts null.
                    param=new String[propertyNames.length+2];

                    param[0]=nameField.getString().trim();
                    param[1]=Integer.toString(typeGroup.getSelectedIndex());
                    // A name that is already in the list is added again as a separate selector.
                    selectors.addElement(param);
                    CssRules.showSelectors();
                }
                else{
                    Alert warnAlert;
                    warnAlert=new Alert("Добавление","Имя селектора содержит неверные символы! Имя не должно содержать русские буквы",null,AlertType.ERROR);
                    CSS.d.setCurrent(warnAlert);
                    // With no next screen given, the alert returns to the form after 3000 ms, so
                    // the input can be corrected.
                    warnAlert.setTimeout(3000);
                }
            }
        }
        if (displayable==renameForm){
            if (command==CSS.back){
                CssRules.showSelectors();
            }
            if (command==CSS.ok&&nameField.getString().trim().equals("")==false){
                // Edits the array in place, so the selector's property values are kept.
                if(containsOnly(nameField.getString().trim(),allowedChars)==true){
                    ((String[])selectors.elementAt(selectorList.getSelectedIndex()))[0]=nameField.getString().trim();
                    ((String[])selectors.elementAt(selectorList.getSelectedIndex()))[1]=typeGroup.getSelectedIndex()+"";
                    CssRules.showSelectors();
                }
                else{
                    Alert warnAlert;
                    warnAlert=new Alert("Переименование","Имя селектора содержит неверные символы! Имя не должно содержать русские буквы",null,AlertType.ERROR);
                    CSS.d.setCurrent(warnAlert);
                    warnAlert.setTimeout(3000);
                }
            }
        }
    }
}
