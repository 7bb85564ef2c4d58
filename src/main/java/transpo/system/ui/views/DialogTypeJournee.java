/*
 * Shows the stored day types in an editable table and writes the user's changes back to the
 * database in one transaction. The tables edit copies of the list returned by JourType.getList().
 * A second tab shows the future settings of the same copies, but only when the CAL_PREVISION
 * permission allows viewing. The save, new and delete buttons each appear only if the DAY_TYPE
 * permission allows that action. On save, the pending cell edits are committed first, then each
 * stored entry is matched against the table rows by key so it can be updated or deleted, and rows
 * left over at the end are written as new entries.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.JourType;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;
import transpo.system.ui.editor.ColorEditor;
import transpo.system.ui.modele.TMDayType;
import transpo.system.ui.modele.TMFutureDayType;
import transpo.system.ui.renderer.ColorRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogTypeJournee extends JDialog{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlChoix = null;
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	private JButton btnNouveau = null;
	private JButton btnDelete = null;
	private JScrollPane jspTable = null;
	private JTable tblJour = null;
	private JTabbedPane pnlTbl;
	private JScrollPane jspFuture = null;
	private JTable tblFuture = null;
	
	/**
	 * Built once by getClone and handed to both table models, so both tabs edit the same copied
	 * objects. The stored list changes only when save runs.
	 */
	private Vector<JourType> clone = null;
	
	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogTypeJournee.dispose()#");
		super.dispose();
	}

	public DialogTypeJournee(Frame owner) {
		super(owner);

		TimsLogger.verbose("#DialogTypeJournee()#");

		initialize();
	}
	private void initialize() {
		this.setSize(850, 400);
		this.setTitle(LanguageTranslator.getString("dayType.title"));

		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(getParent());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.weightx = 1.0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 0;
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints20.weightx = 1.0D;
			gridBagConstraints20.weighty = 0D;
			gridBagConstraints20.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints20.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// The button row fills horizontally but has no vertical weight, so any extra height
			// goes to the tabbed tables.
			jContentPane.add(getPnlChoix(), gridBagConstraints20);
			jContentPane.add(getPnlTbl(), gridBagConstraints1);
		}
		return jContentPane;
	}
	private JPanel getPnlChoix() {
		if (pnlChoix == null) {
			GridBagConstraints gridBagConstraintBtNew = new GridBagConstraints();
			gridBagConstraintBtNew.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraintBtNew.gridx = 1;
			gridBagConstraintBtNew.gridy = 1;
			gridBagConstraintBtNew.insets = new Insets(0, 5, 5, 5);
			GridBagConstraints gridBagConstraintBtDelete = new GridBagConstraints();
			gridBagConstraintBtDelete.gridx = 2;
			gridBagConstraintBtDelete.weightx = 1.0;
			gridBagConstraintBtDelete.weighty = 1.0;
			gridBagConstraintBtDelete.insets = new Insets(0, 5, 5, 5);
			gridBagConstraintBtDelete.gridy = 1;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints18.weightx = 1.0;
			gridBagConstraints18.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridy = 1;
			pnlChoix = new JPanel();
			pnlChoix.setLayout(new GridBagLayout());
			// Quit is always added. Save, new and delete are each added only when the connection
			// settings allow that action on DAY_TYPE.
			if (ConnexionSettings.getInstance().isModifiable("DAY_TYPE"))
				pnlChoix.add(getBtnEnregistrer(), gridBagConstraints);
			if (ConnexionSettings.getInstance().isAjoutable("DAY_TYPE"))
				pnlChoix.add(getBtnNouveau(), gridBagConstraintBtNew);
			if (ConnexionSettings.getInstance().isSupprimable("DAY_TYPE"))
				pnlChoix.add(getBtnDelete(), gridBagConstraintBtDelete);
			pnlChoix.add(getBtnQuitter(), gridBagConstraints18);
		}
		return pnlChoix;
	}
	
	/**
	 * Copies each stored day type with clone(), so edits made in the tables do not touch the list
	 * returned by JourType.getList() until save writes them.
	 */
	private Vector<JourType> getClone() {
		if (clone == null) {
			clone = new Vector<JourType>();
			 
			Vector<JourType> original = JourType.getList();
			for (JourType type : original)
				clone.add((JourType)type.clone());
		}
		return clone;
		
	}

	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog closes only after a successful save. After a failed check or an
					// error it stays open so the user can correct the data.
					if (save())
						dispose();
				}
			});
		}
		return btnEnregistrer;
	}
	
	/**
	 * Accepts a code of at most 6 characters. For example, a 7-character code turns the table
	 * pink, sets the limit tooltip and returns false.
	 */
	public boolean check(JourType toCheck) {
		boolean toReturn = true;
		/* si la valeur est trop grande, mettre l'arrière plan rose et renvoyer false*/
		if (toCheck.getCode().length() > 6) {
			// The colour applies to the whole table rather than one cell. It goes back to white
			// only when a later call passes.
			getTblJour().setBackground(new Color(255, 192, 203));
			getTblJour().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "6"));
			toReturn = false;
		}
		else {
			getTblJour().setBackground(Color.white);
		}
		return toReturn;
	}
	
	public boolean save() {
		boolean started = false;
		try {
			// Ends any edit still open in a cell so that its value reaches the model before the
			// rows are read.
			commit();
			BddTransport.getInstance().startTransaction();
			// Records that a transaction exists, so the catch block rolls back only a transaction
			// that was actually opened.
			started = true;
			
			
			TMDayType tmp = (TMDayType)this.getTblJour().getModel();
			Vector<JourType> tmpJour = JourType.getList(); 
			int x, delx = 0;
			for (x = 0; x < tmpJour.size(); x++) {
				// Pairs stored entry x with model row x - delx, which assumes the model keeps the
				// stored order, drops deleted rows and appends new ones at the end. For example,
				// with stored keys A,B,C and rows A,C,N: A matches; B meets C, so B is deleted and
				// delx becomes 1; C then meets row 1, which is C.
				JourType typeJour = x - delx < tmp.getRowCount() ? tmp.getRow(x - delx) : null ;
				
				// A matching key means the row still exists, so its edited values are passed to
				// compareAndUpdate on the stored object. One row failing the check rolls back the
				// whole save.
				if (typeJour != null && typeJour.getCle() == tmpJour.get(x).getCle()) {
					if (check(typeJour))
						tmpJour.get(x).compareAndUpdate(typeJour.getDesignation(), typeJour.getCode(), typeJour.getColor(), typeJour.getService(), typeJour.isPaid(), typeJour.isGenerateHS(), typeJour.isGenerateRC(), typeJour.isDelete(), typeJour.getFutureService(), typeJour.isWillBePaid(), typeJour.isWillGenerateHS(), 
													               typeJour.isWillGenerateRC(), typeJour.getExport(), typeJour.isServiceIncluded(), typeJour.isAvgValue(), typeJour.getSenority());
					else {
						BddTransport.getInstance().rollback();
						return false;
					}
				}
				else { 
					// A stored entry with no matching row was removed in the table, so it is
					// deleted in the database. delx keeps the next comparison on the same model
					// row.
					tmpJour.get(x).delete();
					delx++;
				}
			}
			// The rows left after the stored list is used up were added with the new button. In
			// the A,B,C example, x ends at 3 with delx 1, so row 2 (N) is checked and written with
			// update().
			for (; x - delx < tmp.getRowCount(); x++) {
				if (check(tmp.getRow(x - delx)))
					tmp.getRow(x - delx).update();
				else {
					BddTransport.getInstance().rollback();
					return false;
				}
			}
			
			// Nothing is made permanent until every row has passed its check and been written.
			BddTransport.getInstance().commit();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// The failed save is undone, as when a row fails its check.
			if (started)
				BddTransport.getInstance().rollback();
			Fonctions.showErrorMessage(this, null);
		}
		return false;
	}

	
	
	
	/**
	 * Stops any cell editor still open in either table so that the typed value is stored in the
	 * model. Without this, save would read the old value.
	 */
	public void commit() {
		TimsLogger.verbose("#DialogTypeJournee# commit");
		int row = this.getTblJour().getSelectedRow();
		int column = this.getTblJour().getSelectedColumn();

		if(!this.getTblJour().isEditing())
		{
			TimsLogger.verbose("not editing a cell");
		}
		else
		{
			TimsLogger.verbose("STOP EDITING "+row+" : "+column);
			this.getTblJour().getCellEditor(row, column).stopCellEditing();
		}
		// Uses the same permission test as getPnlTbl, so the future table is only touched when its
		// tab is shown.
		if (ConnexionSettings.getInstance().isConsultable("CAL_PREVISION")) {
			row = this.getTblFuture().getSelectedRow();
			column = this.getTblFuture().getSelectedColumn();

			if(!this.getTblFuture().isEditing())
			{
				TimsLogger.verbose("not editing a cell");
			}
			else
			{
				TimsLogger.verbose("STOP EDITING "+row+" : "+column);
				this.getTblFuture().getCellEditor(row, column).stopCellEditing();
			}
		}
	}


	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}
	private JButton getBtnNouveau() {
		if (btnNouveau == null) {
			btnNouveau = new JButton();
			btnNouveau.setText(LanguageTranslator.getString("button.new"));
			btnNouveau.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newLine();
				}
			});
		}
		return btnNouveau;
	}
	
	/**
	 * Appends an empty day type to the model only. It reaches the database through the second loop
	 * of save.
	 */
	public void newLine() {
		JourType toAdd = new JourType();
		((TMDayType)getTblJour().getModel()).addRow(toAdd);
	}
	
	
	
	
	private JButton getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = new JButton();
			btnDelete.setText(LanguageTranslator.getString("button.delete"));
			btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Removes the selected row from the model only. The stored entry is deleted on
					// the next save, when no row matches its key.
					int row = getTblJour().getSelectedRow();
					((TMDayType)getTblJour().getModel()).removeRow(row);
				}
			});
		}
		return btnDelete;
	}

	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTblJour());
		}
		return jspTable;
	}

	private JTable getTblJour() {
		if (tblJour == null) {
			tblJour = new JTable();
			// Gets the same vector of copies as the future table, so a row edited in one tab shows
			// the change in the other.
			tblJour.setModel(new TMDayType(this.getClone()));
			tblJour.setDefaultRenderer(Color.class, new ColorRenderer(true));
			tblJour.setDefaultEditor(Color.class, new ColorEditor());
		}
		return tblJour;
	}

	private JTabbedPane getPnlTbl() {
		if (pnlTbl == null) {
			pnlTbl = new JTabbedPane();
			pnlTbl.addTab(LanguageTranslator.getString("dayType.parameters"), getJspTable());
			if (ConnexionSettings.getInstance().isConsultable("CAL_PREVISION"))
				pnlTbl.addTab(LanguageTranslator.getString("dayType.futureParameters"), getJspFuture());
		}
		return pnlTbl;
	}

	private JScrollPane getJspFuture() {
		if (jspFuture == null) {
			jspFuture = new JScrollPane();
			jspFuture.setViewportView(getTblFuture());
		}
		return jspFuture;
	}

	private JTable getTblFuture() {
		if (tblFuture == null) {
			tblFuture = new JTable();
			tblFuture.setModel(new TMFutureDayType(this.getClone()));
			tblFuture.setDefaultRenderer(Color.class, new ColorRenderer(true));
			tblFuture.setDefaultEditor(Color.class, new ColorEditor());
		}
		return tblFuture;
	}
}
