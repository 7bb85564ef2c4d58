/*
 * Lets a user view, add, edit and delete regions in a table, then write all changes to storage in
 * one batch. Edits are not saved as they happen. A listener on the table model records inserted
 * rows in rowToAdd and edited rows that have a nonzero key in rowToUpdate, while the delete button
 * records removed keyed rows in rowToDel. Before saving or quitting, commit ends any open cell
 * edit so its value reaches the model and the lists. Save deletes, inserts and updates in that
 * order and closes the dialog, while quit asks for confirmation only when a list is not empty.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMRegion;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogRegion extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlChoix = null;
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	private JPanel pnlCreation = null;
	private JButton btnNouveau = null;
	private JButton btnDelete = null;
	private JPanel pnlTable = null;
	private JScrollPane jspTable = null;
	private JTable tblRegion = null;
	/**
	 * Pending-change lists, created lazily by their getters and filled by the listener and the
	 * delete button. They are read only when saving or confirming, so always reach them through
	 * the getters, which never return null.
	 */
	private Vector<Region> rowToAdd = null;
	private Vector<Region> rowToDel = null;
	private Vector<Region> rowToUpdate = null;
	private JComboBox cbCountry = null;
	/**
	 * Only logs the call before the normal dispose. Pending changes that were not saved are
	 * dropped with the dialog.
	 */
	public void dispose() {
		TimsLogger.verbose("#DialogHardness.dispose()#");
		super.dispose();
	}
	/**
	 * The owner frame is also what initialize centres the dialog on.
	 */
	public DialogRegion(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogHardness()#");
		initialize();
	}
	private void initialize() {
		this.setSize(400, 400);
		this.setTitle(LanguageTranslator.getString("generics.region"));
		this.setContentPane(getJContentPane());
		// Runs after setSize, so the centring uses the final 400 by 400 size.
		setLocationRelativeTo(getParent());
	}
	private JPanel getJContentPane() {
		// Content pane holds a single cell that stretches in both directions, so the creation
		// panel takes the whole dialog.
		if (this.jContentPane == null) {
			GridBagConstraints constraintsContent = new GridBagConstraints();
			constraintsContent.gridx = 0;
			constraintsContent.fill = GridBagConstraints.BOTH;
			constraintsContent.weightx = 1.0;
			constraintsContent.weighty = 1.0;
			constraintsContent.gridy = 0;
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new GridBagLayout());
			this.jContentPane.add(getPnlCreation(), constraintsContent);
		}
		return this.jContentPane;
	}
	private JPanel getPnlChoix() {
		if (this.pnlChoix == null) {
			// Buttons sit on one row ordered by gridx: quit at 0, new at 1, delete at 2 and save
			// at 3.
			GridBagConstraints constraintsNouveau = new GridBagConstraints();
			constraintsNouveau.fill = GridBagConstraints.HORIZONTAL;
			constraintsNouveau.gridx = 1;
			constraintsNouveau.gridy = 1;
			constraintsNouveau.insets = new Insets(0, 1, 2, 1);
			GridBagConstraints constraintsDelete = new GridBagConstraints();
			constraintsDelete.gridx = 2;
			constraintsDelete.weightx = 1.0D;
			constraintsDelete.weighty = 1.0D;
			constraintsDelete.insets = new Insets(0, 1, 2, 1);
			constraintsDelete.gridy = 1;
			GridBagConstraints constraintsQuitter = new GridBagConstraints();
			constraintsQuitter.gridx = 0;
			constraintsQuitter.insets = new Insets(0, 2, 2, 1);
			constraintsQuitter.weightx = 1.0D;
			constraintsQuitter.gridy = 1;
			GridBagConstraints constraintsEnregistrer = new GridBagConstraints();
			constraintsEnregistrer.gridx = 3;
			constraintsEnregistrer.insets = new Insets(0, 1, 2, 2);
			constraintsEnregistrer.weightx = 1.0D;
			constraintsEnregistrer.weighty = 1.0D;
			constraintsEnregistrer.gridy = 1;
			this.pnlChoix = new JPanel();
			this.pnlChoix.setLayout(new GridBagLayout());
			// Save, new and delete are each added only when the REGION rights allow them. A user
			// with no rights sees only the quit button, and the getters for the missing buttons
			// are never called.
			if (ConnexionSettings.getInstance().isModifiable("REGION"))
				this.pnlChoix.add(getBtnEnregistrer(), constraintsEnregistrer);
			if (ConnexionSettings.getInstance().isAjoutable("REGION"))
				this.pnlChoix.add(getBtnNouveau(), constraintsNouveau);
			if (ConnexionSettings.getInstance().isSupprimable("REGION"))
				this.pnlChoix.add(getBtnDelete(), constraintsDelete);
			this.pnlChoix.add(getBtnQuitter(), constraintsQuitter);
		}
		return this.pnlChoix;
	}
	private Vector<Region> getRowToAdd() {
		if (this.rowToAdd == null)
			this.rowToAdd = new Vector();
		return this.rowToAdd;
	}
	private Vector<Region> getRowToDel() {
		if (this.rowToDel == null)
			this.rowToDel = new Vector();
		return this.rowToDel;
	}
	private Vector<Region> getRowToUpdate() {
		if (this.rowToUpdate == null)
			this.rowToUpdate = new Vector();
		return this.rowToUpdate;
	}
	private JButton getBtnEnregistrer() {
		if (this.btnEnregistrer == null) {
			this.btnEnregistrer = new JButton();
			this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			this.btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saves and closes in one click. The boolean from enregistrer is ignored, so
					// the dialog closes even when nothing changed.
					DialogRegion.this.enregistrer(); DialogRegion.this.dispose();
				}
			});
		}
		return this.btnEnregistrer;
	}
	/**
	 * Calls commit first so an unfinished cell edit is recorded. Deletes run before inserts and
	 * updates, and each Region writes itself through its own delete, insert or update. The method
	 * always returns true and does not clear the lists.
	 */
	public boolean enregistrer() {
		commit();
		TimsLogger.debug("#DialogHardness.enregistrer# on doit ajouter " + getRowToAdd().size() + ", update " + getRowToUpdate().size() + " et supprimer " + getRowToDel().size());
		for (Region toDel : getRowToDel())
			toDel.delete();
		for (Region toAdd : getRowToAdd())
			toAdd.insert();
		for (Region toUpdate : getRowToUpdate())
			toUpdate.update();
		return true;
	}
	/**
	 * When a cell is being edited, stopping the editor pushes its value into the model. The
	 * resulting table event then lands in the pending lists before they are counted or saved. With
	 * no open edit, nothing happens.
	 */
	public void commit() {
		int row = getTblRegion().getSelectedRow();
		int column = getTblRegion().getSelectedColumn();
		if (getTblRegion().isEditing()) {
			TimsLogger.verbose("#DialogHardness# STOP EDITING " + row + " : " + column);
			getTblRegion().getCellEditor(row, column).stopCellEditing();
		}
	}
	private JButton getBtnQuitter() {
		if (this.btnQuitter == null) {
			this.btnQuitter = new JButton();
			this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			this.btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (DialogRegion.this.confirm())
						DialogRegion.this.dispose();
				}
			});
		}
		return this.btnQuitter;
	}
	public boolean confirm() {
		commit();
		// Example: with all three lists empty the dialog closes at once. One edited region makes
		// the yes/no warning appear.
		if ((getRowToDel().size() == 0) && (getRowToAdd().size() == 0) && (getRowToUpdate().size() == 0))
			return true;
		// Only a YES answer allows closing. NO or closing the prompt keeps the dialog and its
		// pending changes.
		if (JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("message.confirmQuit"), LanguageTranslator.getString("message.confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	private JPanel getPnlCreation() {
		if (this.pnlCreation == null) {
			GridBagConstraints constraintsTable = new GridBagConstraints();
			// The table goes after the last added component rather than at a fixed cell.
			constraintsTable.gridx = GridBagConstraints.RELATIVE;
			constraintsTable.fill = GridBagConstraints.BOTH;
			constraintsTable.weightx = 1.0D;
			constraintsTable.weighty = 1.0D;
			constraintsTable.gridy = GridBagConstraints.RELATIVE;
			GridBagConstraints constraintsChoix = new GridBagConstraints();
			constraintsChoix.fill = GridBagConstraints.BOTH;
			constraintsChoix.gridy = 1;
			// Zero weights keep the button row at its natural height, so the table absorbs all
			// extra space.
			constraintsChoix.weightx = 0.0D;
			constraintsChoix.weighty = 0.0D;
			constraintsChoix.gridx = 0;
			GridBagConstraints constraintsUnused = new GridBagConstraints();
			constraintsUnused.gridx = 0;
			constraintsUnused.weightx = 1.0D;
			constraintsUnused.weighty = 1.0D;
			constraintsUnused.gridy = 1;
			this.pnlCreation = new JPanel();
			this.pnlCreation.setLayout(new GridBagLayout());
			this.pnlCreation.add(getPnlChoix(), constraintsChoix);
			this.pnlCreation.add(getPnlTable(), constraintsTable);
		}
		return this.pnlCreation;
	}
	private JButton getBtnNouveau() {
		if (this.btnNouveau == null) {
			this.btnNouveau = new JButton();
			this.btnNouveau.setText(LanguageTranslator.getString("button.new"));
			this.btnNouveau.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogRegion.this.newLine();
				}
			});
		}
		return this.btnNouveau;
	}
	/**
	 * Adds a placeholder region with code INC and name INCONNU to the model. This method does not
	 * record it for insertion; the listener's insert case does that when the model reports the new
	 * row.
	 */
	public void newLine() {
		Region toAdd = new Region();
		toAdd.setCode("INC");
		toAdd.setName("INCONNU");
		((TMRegion)getTblRegion().getModel()).addRow(toAdd);
	}
	private JButton getBtnDelete() {
		if (this.btnDelete == null) {
			this.btnDelete = new JButton();
			this.btnDelete.setText(LanguageTranslator.getString("button.delete"));
			this.btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Uses the selected row of the table view as the model index and removes that
					// row from the model. The returned region is then sorted into rowToDel or out
					// of rowToAdd.
					int row = DialogRegion.this.getTblRegion().getSelectedRow();
					Region toDel = ((TMRegion)DialogRegion.this.getTblRegion().getModel()).removeRow(row);
					// a region without key was never saved: just drop the pending insert
					if (toDel.getCle() != 0)
						DialogRegion.this.getRowToDel().add(toDel);
					else
						DialogRegion.this.getRowToAdd().remove(toDel);
				}
			});
		}
		return this.btnDelete;
	}
	private JPanel getPnlTable() {
		if (this.pnlTable == null) {
			GridBagConstraints constraintsTable = new GridBagConstraints();
			constraintsTable.fill = GridBagConstraints.BOTH;
			constraintsTable.weighty = 1.0D;
			constraintsTable.insets = new Insets(0, 2, 0, 2);
			constraintsTable.weightx = 1.0D;
			this.pnlTable = new JPanel();
			this.pnlTable.setLayout(new GridBagLayout());
			this.pnlTable.add(getJspTable(), constraintsTable);
		}
		return this.pnlTable;
	}
	private JScrollPane getJspTable() {
		if (this.jspTable == null) {
			this.jspTable = new JScrollPane();
			this.jspTable.setViewportView(getTblRegion());
		}
		return this.jspTable;
	}
	private JTable getTblRegion() {
		if (this.tblRegion == null) {
			this.tblRegion = new JTable();
			// The model loads its rows through Region.loadList(0) and receives the change listener
			// that fills the pending lists. The table is built once and reused by every later
			// getter call.
			this.tblRegion.setModel(new TMRegion(Region.loadList(0), new ChangeTableListener()));
			DefaultCellEditor dce = new DefaultCellEditor(getCbCountry());
			// The country combo box edits column 2 only after a double click, which matches the
			// tooltip set on that column's renderer. Column 2 must exist in the model or these
			// lookups fail.
			dce.setClickCountToStart(2);
			this.tblRegion.getColumnModel().getColumn(2).setCellEditor(dce);
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setToolTipText(LanguageTranslator.getString("generics.doubleClick"));
			this.tblRegion.getColumnModel().getColumn(2).setCellRenderer(renderer);
		}
		return this.tblRegion;
	}
	class ChangeTableListener implements TableModelListener {
		public ChangeTableListener() {
		}
		/**
		 * Row events are read from e.getFirstRow() only, so each event is treated as concerning a
		 * single row.
		 */
		public void tableChanged(TableModelEvent e) {
			// 0 = row updated, 1 = row inserted
			switch (e.getType()) {
			case 0:
				Region tmp = ((TMRegion)DialogRegion.this.getTblRegion().getModel()).getRow(e.getFirstRow());
				// Rows with key 0 are skipped because they already wait in rowToAdd, and inserting
				// them writes their edited values. The contains check keeps a region from being
				// queued twice. Example: editing an existing region's name and then its country
				// adds it once.
				if ((!DialogRegion.this.getRowToUpdate().contains(tmp)) && (tmp.getCle() != 0)) {
					DialogRegion.this.getRowToUpdate().add(tmp);
				}
				break;
			case 1:
				// Every inserted row is queued, including placeholders from newLine. If such a row
				// is later deleted before saving, the delete button removes it again.
				DialogRegion.this.getRowToAdd().add(((TMRegion)DialogRegion.this.getTblRegion().getModel()).getRow(e.getFirstRow()));
			}
		}
	}
	private JComboBox getCbCountry() {
		if (this.cbCountry == null) {
			this.cbCountry = new JComboBox();
			// Column 2's editor picks from the country vector supplied by Pays.getVector(). The
			// combo box is built once and shared by every cell it edits.
			this.cbCountry.setModel(new ComboBoxModel(Pays.getVector()));
		}
		return this.cbCountry;
	}
}
