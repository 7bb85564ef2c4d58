/*
 * A modal, borderless dialog that opens just below its owner and edits one LienJourConducteur in a
 * table. The table's first column uses a combo box of day types as its editor. Save first ends any
 * cell edit still in progress, then checks that every row has a non-zero day-type key, then calls
 * update on each row and closes. Delete calls delete on each row, clears the model's vector and
 * closes, and Quit only closes. Because the dialog is modal, the caller can read the rows through
 * getOthers once the dialog returns.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDay;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogCompleteLJC extends JDialog {

	private JPanel jContentPane = null;
	private JPanel pnlCompleteLJC = null;
	private JScrollPane jsp = null;
	private JTable tblJour = null;
	private JComboBox cbJourType = null;
	private JButton btnValid = null;
	private JPanel pnlBtn = null;
	private JButton btnCancel = null;
	/**
	 * The record being edited. It may be null. The table row and the Delete button's enabled state
	 * are both built from it.
	 */
	private LienJourConducteur other = null;
	private JButton btnDelete = null;

	public DialogCompleteLJC(JDialog owner, LienJourConducteur other)
	{
		super(owner);
		// This must be set before initialize runs, because building the table and the Delete
		// button both read it.
		this.other = other;
		initialize();
	}

	private void initialize() {
		this.setModal(true);
		this.setUndecorated(true);
		this.setSize(400, 71);
		// The dialog keeps its owner's x and places its top edge at the owner's bottom edge. For
		// example, an owner at (100, 200) with height 300 puts the dialog at (100, 500).
		this.setLocation(this.getParent().getLocation().x, this.getParent().getLocation().y + this.getParent().getHeight());
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPnlCompleteLJC(), gridBagConstraints1);
		}
		return jContentPane;
	}

	private JPanel getJPnlCompleteLJC() {
		if (pnlCompleteLJC == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 0.0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			// The button row sits in row 1 with weighty 0, so the table in row 0 (weighty 1) takes
			// all the extra height.
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			pnlCompleteLJC = new JPanel();
			pnlCompleteLJC.setLayout(new GridBagLayout());
			pnlCompleteLJC.add(getJsp(), gridBagConstraints);
			pnlCompleteLJC.add(getPnlBtn(), gridBagConstraints2);
		}
		return pnlCompleteLJC;
	}

	private JScrollPane getJsp() {
		if (jsp == null) {
			jsp = new JScrollPane();
			jsp.setViewportView(getTblJour());
		}
		return jsp;
	}

	private JTable getTblJour() {
		if (tblJour == null) {
			tblJour = new JTable();
			// The model is given a one-element vector that holds the constructor's record, null
			// included.
			Vector<LienJourConducteur> others = new Vector<LienJourConducteur>();
			others.add(other);
			tblJour.setModel(new TMDay(others));
			// Only column 0 gets the day-type combo editor.
			cbEditor(tblJour.getColumnModel().getColumn(0));
		}
		return tblJour;
	}

	/**
	 * Editeur combo (type de jour) pour la colonne donnee
	 */
	private void cbEditor(TableColumn col) {
		// The one combo instance from getCbJourType is reused for every cell of this column.
		col.setCellEditor(new DefaultCellEditor(getCbJourType()));
		DefaultTableCellRenderer renderer =  new DefaultTableCellRenderer();
		renderer.setToolTipText("Cliquer pour modifier");
		col.setCellRenderer(renderer);
	}

	private JComboBox getCbJourType() {
		if (cbJourType == null) {
			cbJourType = Fonctions.getCustomizedCB();
			cbJourType.setModel(new ComboBoxModel(JourType.getList(), true, null));
		}
		return cbJourType;
	}

	private JButton getBtnValid() {
		if (btnValid == null) {
			btnValid = new JButton();
			btnValid.setText(LanguageTranslator.getString("button.save"));
			btnValid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enregistrer();
				}
			});
		}
		return btnValid;
	}

	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnCancel(), null);
			pnlBtn.add(getBtnDelete(), null);
			pnlBtn.add(getBtnValid(), null);
		}
		return pnlBtn;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(LanguageTranslator.getString("button.quit"));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnCancel;
	}

	public void enregistrer() {
		// Without this step, a day type still held in the open editor would not have reached the
		// model, and the check below would see the old key.
		commit();
		Vector<LienJourConducteur> toSave = ((TMDay)getTblJour().getModel()).getData();
		for (LienJourConducteur iter : toSave) {
			// A missing record or a day-type key of 0 means no type was chosen; the save aborts
			// before any update runs, so no row is written and the dialog stays open.
			if (iter == null || iter.getCleJourType() == 0) {
				JOptionPane.showMessageDialog(this,
					LanguageTranslator.getString("calendar.emptyDayType"),
					LanguageTranslator.getString("message.inputError"),
					JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// This pass runs only after every row passed the check, so either all rows are updated or
		// none are.
		for (LienJourConducteur iter : toSave) {
			iter.update();
		}
		dispose();
	}

	/**
	 * Force l'update de la JTable en arretant l'edition de cellule en cours
	 */
	public void commit()
	{
		TimsLogger.verbose("#DialogCalendrier# commit");
		int row = getTblJour().getSelectedRow();
		int column = getTblJour().getSelectedColumn();
		// If no cell is being edited, the model already holds every value, so nothing needs to be
		// stopped.
		if (!getTblJour().isEditing())
		{
			TimsLogger.verbose("not editing a cell");
		}
		else
		{
			TimsLogger.verbose("STOP EDITING " + row + " : " + column);
			// stopCellEditing pushes the editor's current value into the table model.
			getTblJour().getCellEditor(row, column).stopCellEditing();
		}
	}

	public Vector<LienJourConducteur> getOthers()
	{
		return ((TMDay)getTblJour().getModel()).getData();
	}

	private JButton getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = new JButton();
			btnDelete.setText(LanguageTranslator.getString("button.delete"));
			// Delete is enabled only when a record was passed in and its key is non-zero.
			btnDelete.setEnabled(other != null && other.getCle() != 0);
			btnDelete.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					delete();
				}
			});
		}
		return btnDelete;
	}
	
	public void delete()
	{
		Vector<LienJourConducteur> toSave = ((TMDay)getTblJour().getModel()).getData();
		for (LienJourConducteur iter : toSave)
		{
			iter.delete();
		}
		// The vector is emptied after each record is deleted.
		toSave.clear();
		dispose();
	}
}
