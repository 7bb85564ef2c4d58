/*
 * A popup menu, opened from a table header, edits one report column's display settings: a
 * read-only original name, an editable visible name and, for Date or Integer columns, a list of
 * formats. The panel is built lazily by getters that read the CustomReportColumn passed to the
 * constructor. Any hide of the popup, including the one the OK button triggers, runs saveAndExit
 * first. saveAndExit writes the name and chosen format back to the column object, renames the
 * header column at the stored index and repaints. The invoker must be a JTableHeader, because
 * saveAndExit casts it.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class CustomReportColumnPopup extends JPopupMenu implements DataListener {

	/**
	 * Preferred width of the content panel; its height is fixed at 120.
	 */
	public static final int WIDTH = 240;

	CustomReportColumn columnDetail = null;
	JPanel content = null;
	JTextField originalName = null ;
	JTextField visibleName = null ;
	JComboBox format = null ;
	JList availableFormat = null ;
	JButton btnOk = null ;
	MouseListener lsl = null ;
	/**
	 * Index into the header's TableColumnModel whose header value saveAndExit replaces with the
	 * visible name.
	 */
	int columnIndex = 0 ;
	boolean isShowingComboBox = false ;
	
	/**
	 * The content is built here, so the fields take the column's values as they are at
	 * construction.
	 */
	public CustomReportColumnPopup(CustomReportColumn i_columnDetail, int _columnIndex) {
		super();
		columnDetail = i_columnDetail ;
		columnIndex = _columnIndex ;
		add(getContent());
	}
	
	/**
	 * Saving runs before the popup is hidden on every false call, so edits are applied even when
	 * the popup is dismissed without pressing OK.
	 */
	public void setVisible(boolean b) {
		if (!b) {
			saveAndExit();
		}
		super.setVisible(b) ;
	}

	public JPanel getContent() {
		if (content == null) {
			content = new JPanel();
			content.setLayout(new GridBagLayout());
			Insets ins = new Insets(2,2, 2, 2);
			// Labels go in grid column 0 and editors in column 1, over rows 0 to 3. Both columns
			// share horizontal weight 1, and no row takes vertical weight.
			GridBagConstraints line1 = new GridBagConstraints(0, 0, 1, 1, 1, 0,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			GridBagConstraints line12 = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);

			GridBagConstraints line2 = new GridBagConstraints(0, 1, 1, 1, 1, 0,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			GridBagConstraints line22 = new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			
			GridBagConstraints line3 = new GridBagConstraints(0, 2, 1, 1, 1, 0,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			GridBagConstraints line32 = new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			
			GridBagConstraints line4 = new GridBagConstraints(0, 3, 1, 1, 1, 0,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins, 0, 0);
			
			
			content.setPreferredSize(new Dimension(WIDTH,120));
			content.add(new JLabel(LanguageTranslator.getString("generics.originalName")), line1) ;
			content.add(getTxtOriginalName(), line12) ;
			
			content.add(new JLabel(LanguageTranslator.getString("generics.customizedName")), line2) ;
			content.add(getTxtVisibleName(), line22) ;

			// getListFormat returns null for a column that is neither Date nor Integer, so the
			// format label and list are left out for it. With no column detail, an empty list is
			// shown.
			if (getListFormat() != null)
				content.add(new JLabel(LanguageTranslator.getString("generics.format")), line3) ;
			if (getListFormat() != null)
				content.add(getListFormat(), line32) ;
			content.add(getBtnOk(), line4) ;
			
			
		}
		return content ;
	}

	public JTextField getTxtVisibleName() {
		if (visibleName == null) {
			visibleName = new JTextField();
			if (columnDetail != null) {
				visibleName.setText(columnDetail.getVisibleName());			
			}
		}
		return visibleName ;
	}

	public JTextField getTxtOriginalName() {
		if (originalName == null) {
			originalName = new JTextField();
			if (columnDetail != null) {
				originalName.setText(columnDetail.getName());				
			}
			// Disabled, so the original name is shown for reference but can't be edited.
			originalName.setEnabled(false);
		}
		return originalName ;
	}

	public JList getListFormat() {
		if (availableFormat == null) {			
			if (columnDetail != null) {
				// The type is compared as a class-name string, so only a value equal to
				// "java.util.Date" picks the date formats.
				if (columnDetail.getType().equals(Date.class.getName())) {
					availableFormat = new JList(CustomReportColumn.DATE_FORMAT) ;
					// The tooltip shows the current date formatted with the column's current
					// expression, as a preview.
					availableFormat.setToolTipText(ConversionTime.dateToString(new Date(), columnDetail.getExpression()));
				} else if (columnDetail.getType().equals(Integer.class.getName())) {
					availableFormat = new JList(CustomReportColumn.INTEGER_FORMAT) ;
				}			
				if (availableFormat != null) {
					// Preselects the current expression and scrolls to it. If that expression is
					// not one of the choices, nothing is selected, and saveAndExit then leaves the
					// format as it is.
					availableFormat.setSelectedValue(columnDetail.getExpression(), true);		
				}
			} else {
			    availableFormat = new JList() ;	
			}
		}
		return availableFormat ;
	}

	public JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton(LanguageTranslator.getString("button.valid"));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button only hides the popup; the save happens through the overridden
					// setVisible.
					CustomReportColumnPopup.this.setVisible(false);
				}
			});
		}
		return btnOk ;
	}
	
	public void saveAndExit() {
		boolean repaintTable = false ;
		// The visible name is written back on every close, whether or not it was edited.
		columnDetail.setVisibleName(getTxtVisibleName().getText()) ;
		String selectedFormat = getListFormat() == null ? null : (String)getListFormat().getSelectedValue() ;	
		// The format is touched only when a value is selected and it differs from the stored
		// expression.
		if (selectedFormat != null && !columnDetail.getExpression().equals(selectedFormat)) {
			TimsLogger.debug("#CRCP.saveAndExit# update format : " + columnDetail.getExpression() + " => " + selectedFormat) ;
			if (columnDetail.getType().equals(Date.class.getName())) {
				if (!columnDetail.getExpression().equals(selectedFormat)) {
					repaintTable = true ;
					columnDetail.setExpression(selectedFormat);
				} 
			}
			if (columnDetail.getType().equals(Integer.class.getName())) {
				// An Integer column stores "# ###" when "nombre" is selected and "time" for any
				// other selection, so the stored expression is not the list label itself.
				if (selectedFormat.equals("nombre")) {
					columnDetail.setExpression("# ###"); // TODO supprimer tous ces noms d'entiers... ca craint.
				} else {
					columnDetail.setExpression("time");
				}
				repaintTable = true ;
			}
		}
		TimsLogger.debug("#CRCP.saveAndExit# : " + columnDetail.getExpression() + " => " + selectedFormat) ;
		// The popup must have been shown with the table header as invoker, or this cast fails.
		JTableHeader invoker = (JTableHeader)getInvoker();
		TableColumnModel model = invoker.getColumnModel();
		model.getColumn(columnIndex).setHeaderValue(getTxtVisibleName().getText());	
		// The whole table is repainted only when the format changed, because cell text depends on
		// the expression. The header is repainted every time to show the new name.
		if (repaintTable)
			invoker.getTable().repaint();
		invoker.repaint();
	}

    public void changeUpdate(DataEvent dataEvent) {
		// Data change events are only logged; the popup does not refresh from them.
		TimsLogger.verbose("changeUpate");
	}
    
    private class CustomizedComboBox extends JComboBox {
    	/**
    	 * True only while super.setPopupVisible(true) runs, so code triggered while the popup
    	 * opens can tell it apart from other calls.
    	 */
    	public boolean isAboutToShowPopup = false ;
    	public CustomizedComboBox(String[] integerFormat) {
			super(integerFormat);
			TimsLogger.debug("customizedCb");
		}
    	public CustomizedComboBox() {
			TimsLogger.debug("customizedCb");
		}
		public void showPopup() {
			TimsLogger.debug("on attrape le showpupup : ");
			setPopupVisible(true);
		}
		public void setPopupVisible(boolean v) {
			TimsLogger.debug("on attrape le popup setPopupVisible : " + v);
			// Only opening sets the flag; a false call leaves it as it is.
			if (v)
				isAboutToShowPopup = v ;
			super.setPopupVisible(v);
			if (v)
				isAboutToShowPopup = !v ;
		}
    }
    
    // Logs the child components of c and looks for the combo popup mouse handler on Metal combo buttons
    void testComponent(Component c, MouseListener lsl) { 
    	// Only the direct children of c are scanned. A component that is not a container is just
    	// logged.
    	if (c instanceof Container) {
        	TimsLogger.debug(" container " + c.getClass().getName() + " => ");
	    	Component[] comps = ((Container) c).getComponents();
	    	for( int i = 0 ; i < comps.length ; i++ ) { 
	    		TimsLogger.debug(i + " " + comps[i].getClass().getName() + "-- ");
	    		if (comps[i] instanceof MetalComboBoxButton) {
	    			MouseListener[] tmp = ((MetalComboBoxButton)comps[i]).getMouseListeners() ;
	    			TimsLogger.debug(tmp.length + " listeners :");
	    			MouseListener toRemove = null ;
	    			for (MouseListener t : tmp) {
	    				// The popup handler is recognised by its class name string.
	    				if (t.getClass().getName().equals("javax.swing.plaf.basic.BasicComboPopup$Handler")) {
	    					toRemove = t ;
	    				}
		    		}
	        	}
	    	} 
    	} 
    	else { 
        	TimsLogger.debug("non container " + c.getClass().getName());
    	} 
    }
}
