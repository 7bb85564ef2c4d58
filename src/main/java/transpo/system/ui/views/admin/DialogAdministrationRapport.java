/*
 * Dialog listing the reports from Report.load() in an editable TMReport table. Saving first ends
 * any cell edit in progress through commit(). It then calls update() on every Report in the table
 * model's vector and closes the dialog. As a DataListener, changeUpdate reloads the whole table
 * when a database event names the Report table; this replaces the model and drops any unsaved
 * edits.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Report;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.TMReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogAdministrationRapport extends JDialog implements DataListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane jspTable = null;
	private JTable tblRapport = null;
	private JPanel pnlBtn = null;
	private JButton btnQuitter = null;
	private JButton btnEnregistrer = null;
	

	/* (non-Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose(){
		TimsLogger.verbose("#DialogAdministrationRapport.dispose()#");
		
		super.dispose();
		
	}

	/**
	 * This is the default constructor
	 */
	public DialogAdministrationRapport(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogAdministrationRapport()#");
		
		initialize();
		
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(500, 500);
		this.setTitle(LanguageTranslator.getString("report.title"));
		this.setContentPane(getJContentPane());
		
		// Centering comes last so it uses the 500x500 size and the installed content pane.
		this.setLocationRelativeTo(this.getParent());
		
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			// The table fills row 0 and takes all extra space; the button panel in row 1 keeps its
			// preferred size.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJspTable(), gridBagConstraints);
			jContentPane.add(getPnlBtn(), gridBagConstraints1);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jspTable	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTblRapport());
		}
		return jspTable;
	}

	/**
	 * This method initializes tblRapport	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblRapport() {
		if (tblRapport == null) {
			tblRapport = new JTable();
			tblRapport.setModel(new TMReport(Report.load()));
		}
		return tblRapport;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			// Default constraints place each button in the next cell to the right: quit, then
			// save.
			pnlBtn.add(getBtnQuitter(), new GridBagConstraints());
			pnlBtn.add(getBtnEnregistrer(), new GridBagConstraints());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnQuitter	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			
			btnQuitter.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					dispose();
				}
				
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			
			btnEnregistrer.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					
						// Must run before getTableau is read: a value still in an open cell editor
						// has not yet reached the model and would not be saved.
						commit();
						
						Vector<Report> toUpdate = ((TMReport)getTblRapport().getModel()).getTableau();
						
						Iterator<Report> iter = toUpdate.iterator();
						// Each Report is updated separately, with no surrounding transaction, and
						// the dialog closes even if some updates fail.
						while (iter.hasNext()){
							iter.next().update();
						}
						
						dispose();
				}
				
			});
		}
		return btnEnregistrer;
	}

	public void changeUpdate(DataEvent dataEvent) {
		// Only database events on the Report table trigger a reload; other tables and non-database
		// events are ignored.
		if (dataEvent instanceof BddEvent){
			BddEvent e = (BddEvent)dataEvent;
			if (e.getTable().equals(Report.table)){
				getTblRapport().setModel(new TMReport(Report.load()));
			}
		}
		
	}
	
	/**
	 * Stops any cell edition in progress so the edited value reaches the model.
	 */
	public void commit(){
		
		TimsLogger.verbose("#DialogAdministrationRapport# commit");
		
		// The editor is fetched for the selected cell. When no edit is in progress the method does
		// nothing, so calling it twice is harmless.
		int row = getTblRapport().getSelectedRow();
		int column = getTblRapport().getSelectedColumn();
		if (getTblRapport().isEditing()){
			TimsLogger.verbose("STOP EDITING "+row+" : "+column);
			getTblRapport().getCellEditor(row,column).stopCellEditing();
		}
		
		
	}

}
