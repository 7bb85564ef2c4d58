/*
 * Shows one day's activity details in a table inside a dialog titled with that day. The
 * constructor stores the vector and the day label. Then initialize sets the content pane, built
 * through lazy getters: a panel holding a scroll pane around a table whose ModelTableApercu model
 * wraps the vector.
 */
package transpo.system.ui.views;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;

public class DialogDetailActivApercu extends JDialog {

	private static final long serialVersionUID = 1L;
	/** le vecteur à afficher */
	private Vector activiteJournee;
	private String jourActivite;
	private JPanel mainPanel = null;
	private JScrollPane jspTable = null;
	private JTable tableDetailActivite = null;

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogDetailActivApercu.dispose()#");
		super.dispose();
		}
	
	
	/**
	 * Both fields have to be set before initialize, because the title and the table model are read
	 * from them while the content is built.
	 */
	public DialogDetailActivApercu(JFrame f,String jour,Vector detailActiv) {
		super(f);
		TimsLogger.verbose("#DialogDetailActivApercu()#");
		activiteJournee = detailActiv;
		jourActivite = jour;
		initialize();
	}

	private void initialize() {
		this.setLocation(170, 90);
		this.setSize(new Dimension(600, 300));  
        this.setContentPane(getMainPanel());  
        this.setTitle(jourActivite);  
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			  // Fill BOTH with both weights at 1 lets the table's scroll pane grow with the
			  // dialog, keeping a 10-pixel margin on every side.
			  GridBagConstraints gridBagConstraints = new GridBagConstraints();   
		      gridBagConstraints.fill = GridBagConstraints.BOTH; 	      
		      gridBagConstraints.gridy = 0;   
		      gridBagConstraints.weightx = 1.0;   
		      gridBagConstraints.weighty = 1.0;  		     
		      gridBagConstraints.gridx = 0;   
		      gridBagConstraints.insets = new Insets(10, 10, 10, 10);  
		      mainPanel = new JPanel();  
			  mainPanel.setLayout(new GridBagLayout());  
				
			  mainPanel.add(getJspTable(),gridBagConstraints);
		}
		return mainPanel;
	}

	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setSize(new Dimension(300, 100));
			jspTable.setViewportView(getTableDetailActivite());
		}
		return jspTable;
	}
	
	/**
	 * The model is built on the first call from the vector given to the constructor; later calls
	 * return the same table.
	 */
	private JTable getTableDetailActivite() {
		if (tableDetailActivite == null) {
			//Fournir au modele l'information
			ModelTableApercu modele = new ModelTableApercu(activiteJournee);
			tableDetailActivite  = new JTable(); 
			tableDetailActivite.setRowHeight(20);
			tableDetailActivite.setModel(modele);
		}
		return tableDetailActivite;
	}
}
