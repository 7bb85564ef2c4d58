/*
 * Text field that edits a time as a fixed five-character mask: two hour digits, the letter h, then
 * two minute digits, with underscores marking empty slots. The mask lives in value and the edit
 * cursor in pos. keyReleased routes each key to insert or deleteLast, which update both, then
 * rewrites the display and selects the single character at pos. getText reads blanks as zeros,
 * while isFilled and isValidHour report whether any blank is left.
 */
package fr.bradevio.component;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import transpo.system.TimsLogger;

public class JTextHour extends JTextField implements FocusListener, KeyListener {

    private String value = "__h__";
    /**
     * Index of the next slot to fill, from 0 to 5; insert and deleteLast never leave it on index
     * 2, the h.
     */
    private int pos = 0;

    private boolean isDayHour = true;
    
    public JTextHour() {
    	this(false);
    }
    
    /**
     * The flag turns on the 00 to 23 hour limit in insert; the no-argument constructor passes
     * false, so the field initializer is always overwritten.
     */
    public JTextHour(boolean isDureeHeure) {
        super("__h__");
        this.isDayHour = isDureeHeure;
        this.setMinimumSize(new Dimension(45,20));
        this.setPreferredSize(new Dimension(45,20));
        this.setMaximumSize(new Dimension(45,20));
        this.setHorizontalAlignment(JTextField.CENTER);
        this.addFocusListener(this);
        this.getKeyListeners();
        this.addKeyListener(this);
    }

    @Override
	public void focusGained(FocusEvent e) {
        // Selecting one character at pos shows where the next digit will go.
        this.setSelectionStart(pos);
        this.setSelectionEnd(pos+1);
    }

    @Override
	public void focusLost(FocusEvent e) {
    }

    @Override
	public void keyTyped(KeyEvent e) {
    }

    @Override
	public void keyPressed(KeyEvent e) {
    }
    
    @Override
	public void keyReleased(KeyEvent e) {
        int code = e.getKeyCode();
        int charCode = (int) e.getKeyChar();
        TimsLogger.debug("#JTextHour.keyReleased# Code "+code+" ("+e.getKeyChar()+") "+(int)e.getKeyChar());
        

        // Codes 48 to 57 are the digits 0 to 9, and at pos 5 the mask is full so digits are
        // dropped; h or : pads the remaining hour slots with 0, so 1_h__ at pos 1 becomes 10h__ at
        // pos 3.
        if (charCode>=48 && charCode<=57) {
            if (pos<5) insert(e.getKeyChar());
        } else if (e.getKeyChar()=='h' || ((e.getKeyChar()==':'))) {
            while (pos<3) insert('0');
        } else if (code==KeyEvent.VK_RIGHT) {
            // Right arrow fills the current slot with 0 and moves on, passing the same checks as a
            // typed digit.
            if (pos<5) insert('0');
        } else if (code==KeyEvent.VK_LEFT||code==KeyEvent.VK_BACK_SPACE||code==KeyEvent.VK_DELETE) {
            deleteLast();
        } 

        this.setText(value);
        this.setSelectionStart(pos);
        this.setSelectionEnd(pos+1);
    }

    private void insert(char car) {

        TimsLogger.debug("#JTextHour.insert# set value = "+value.substring(0, pos)
         + car + value.substring(pos+1));
        
        if (isDayHour) {
            // First hour digit 0 to 2, and second 0 to 3 only when the first is 2, so 23 is the
            // highest hour; a rejected key leaves value and pos unchanged.
            if (pos==0 && car!='0' && car!='1' && car!='2'){
            	return;
            }
            if (pos==1 && value.substring(0,1).equals("2") && car!='0' && car!='1'  && car!='2' && car!='3'){
            	return;
            }
        } 
        // Minute tens digit is limited to 0 to 5 whatever isDayHour is.
        if (pos==3 && car!='0' && car!='1' && car!='2' && car!='3' && car!='4' && car!='5'){
        	return;
        }
        value = value.substring(0, pos) + car + value.substring(pos+1);
        pos++;
        // Skip index 2 so the h is never overwritten: typing 1 then 4 from the start gives 14h__
        // with pos 3.
        if (pos==2) pos++;
    }

    private void deleteLast() {
        TimsLogger.debug("#JTextHour.insert# delete last on "+value+" (pos="+pos+")");
        if (pos==0) {
            return;
        } else if (pos==3) {
            pos--;
        }

        value = value.substring(0, pos-1)+'_'+value.substring(pos);
        pos--;
    }

    public boolean isFilled() {
        return !value.contains("_");
    }

    @Override
    public String getText() {
        // Blanks read as zeros, so 1_h3_ gives 10h30.
        return value.replace('_', '0');
    }

    @Override
	public void setText(String text) {
        // A null or empty text resets the blank mask; pos is left as it was.
        if (text==null || text.equals("")) text = "__h__";
        value = text;
        super.setText(text);
    }
    
    /**
     * Retourn true si la saisie est valide
     * @return true si saisi ok
     */
    public boolean isValidHour(){
    	if (value!=null
    	&& !value.contains("_")){
    		return true;
    	}
    	return false;
    }

    public int getMinuteHour(){
		return ConversionTime.heureStringToInt(getText(), "h");
	}
	
	public void setHourMinute(int length){
		String toSet = ConversionTime.heureIntToString(length, "h");
		
		// Keeps only the last five characters of the formatted string so it fits the mask.
		value = toSet.substring(toSet.length() - 5);
		
		setText(value);
	}
    
}
