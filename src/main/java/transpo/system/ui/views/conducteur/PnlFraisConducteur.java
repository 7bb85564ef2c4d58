/*
 * Shows one driver's expense lines for one day in an editable Swing table and records which of
 * them must be deleted or written back when sauvegarde is called. The inner TableModel wraps a
 * Vector of DriverExpenses, and its setValueAt keeps the amount in line with the fixed-price flag
 * or base × rate. It also queues edited stored rows in rowToUpdate. The add button appends a new
 * id-0 row to both the model and rowToUpdate; the delete button moves stored rows to rowToDel and
 * drops unsaved ones. When the day is locked by expense validation, the buttons are disabled, a
 * label is shown and isCellEditable refuses every cell.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.ButtonFactory;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class PnlFraisConducteur extends JPanel implements Observer {

	private static final long serialVersionUID = 1L;
	/**
	 * Parsed with the pattern dd/MM/yyyy wherever it is used, so it must follow that format.
	 */
	private String dateJour = null; // valeur pour la feuille de route
	private Conducteur driver = null; // driver pour filtre table
	private Vector<ExpensesType> listeTypeFrais = null;
	private JButton btnAdd = null;
	private JButton btnDel = null;
	private JScrollPane jspTable = null;
	private JTable tableFrais = null;
	private TableModel modeleTableFrais = null;
	private JComboBox cbTypeFrais = null;
	/**
	 * Stored rows (id != 0) the user removed; sauvegarde calls delete() on each.
	 */
	private Vector<DriverExpenses> rowToDel = null;
	/**
	 * New id-0 rows plus stored rows changed by the user; sauvegarde calls update() on each, after
	 * the deletions.
	 */
	private Vector<DriverExpenses> rowToUpdate = null;
	/**
	 * Read by isCellEditable on every call, so changing it makes the whole table read-only or
	 * editable again without rebuilding the model.
	 */
	private boolean validated = false;
	/**
	 * Shown only while the day is locked; initialize and initialise toggle its visibility.
	 */
	JLabel lblValidated = new JLabel(LanguageTranslator.getString("expenses.validated"));


	/**
	 * Only logs; labels and headers are not refreshed. Observable ignores an observer already
	 * registered, so the addObserver call does not add a second entry.
	 */
	@Override
	public void update(Observable o, Object arg) {
		TimsLogger.verbose(new StringBuilder("#").append(this.getClass()).append(".update# a faire").toString());
		LanguageTranslator.getInstance().addObserver(this);
	}

	/**
	 * Only this constructor registers for language changes. driver and dateJour stay null, so the
	 * model starts empty and initialise must supply them before newLine, which dereferences
	 * driver.
	 */
	public PnlFraisConducteur() {
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	public PnlFraisConducteur(String dateJour, Conducteur driver) {
		this.dateJour = dateJour;
		this.driver = driver;


		// The lock is checked only when the user may consult EXPENSES_VALIDATION; otherwise
		// validated stays false. It must be known before initialize() decides whether the buttons
		// are enabled.
		if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
			// Computed before initialize so the buttons are created already enabled or disabled.
			validated = ExpensesValidation.checkLocked(ConversionTime.stringToDate(dateJour,
					"dd/MM/yyyy"), driver.getCleConducteur());
		}

	
		initialize();


	}

	/**
	 * Grid: the table fills row 0 across both columns and takes all extra space, add and delete
	 * sit side by side in row 1, and the lock label spans row 2.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.gridx = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(2, 0, 5, 0);
		gridBagConstraints2.gridy = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(2, 0, 5, 0);
		gridBagConstraints1.gridy = 1;
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;	
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;

		this.setSize(400, 150);
		this.setLayout(new GridBagLayout());
		// A locked day gets its add and delete buttons disabled.
		if (ConnexionSettings.getInstance().isAjoutable("FRAIS")) {
			this.add(getBtnAdd(), gridBagConstraints2);
			getBtnAdd().setEnabled(!validated);
		}
		if (ConnexionSettings.getInstance().isSupprimable("FRAIS")) {
			this.add(getBtnDel(), gridBagConstraints1);
			getBtnDel().setEnabled(!validated);
		}
		this.add(lblValidated, gridBagConstraints);
		if (!validated) {
			lblValidated.setVisible(false);
		}else{
			lblValidated.setVisible(true);			
		}
		this.add(getJspTable(), gridBagConstraints3);
	}

	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = ButtonFactory.getBtnAdd(true);
			btnAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newLine();
				}
			});
		}
		return btnAdd;
	}

	/**
	 * Appends an unsaved line (id 0) for this driver and day and queues it so sauvegarde sends it
	 * through update().
	 */
	public void newLine() {

		// When the system property price-fixed_default is "1", the boolean argument is true and
		// the argument after the next 0 is 0; otherwise that argument takes the driver's
		// getTaux().
		DriverExpenses toAdd = new DriverExpenses(0, driver.getCleConducteur(),
				ConversionTime.stringToDate(this.dateJour,"dd/MM/yyyy"), 0,
				"1".equals(System.getProperty("price-fixed_default")), 0,
				"1".equals(System.getProperty("price-fixed_default")) ? 0 : this.driver
						.getTaux(), 0, false, 0);

		getRowToUpdate().add(toAdd);
		getModeleTableFrais().addRow(toAdd);
	}

	private JButton getBtnDel() {
		if (btnDel == null) {
			btnDel = ButtonFactory.getBtnDelete(true);
			btnDel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// clic sur SUPPRIMER
					commit();
					int row = getTableFrais().getSelectedRow();
					if (row < 0) {
						return;
					}
					// A stored row is taken out of the update queue so it is only deleted; an
					// unsaved row simply disappears from both queues.
					DriverExpenses toDel = getModeleTableFrais().removeRow(row);
					toDel.affiche();
					if (toDel.getId() != 0) {
						getRowToUpdate().remove(toDel);
						getRowToDel().add(toDel);
						// si on est sur un id!=0 alors on est dans le cas
						// DELETE
						// on le met dans la liste PDT a persister en base
					} else
					// on est sur une ligne a id==0 (ajout de l'utilisateur
					// encore en cours)
					{
						getRowToUpdate().remove(toDel); // on enleve en vu
															// d'update l'objet
															// car il est
															// inconnu en bdd
					}
				}
			});
		}
		return btnDel;
	}

	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTableFrais());
		}
		return jspTable;
	}

	private JTable getTableFrais() {
		if (tableFrais == null) {
			tableFrais = new JTable();
			tableFrais.setModel(getModeleTableFrais());

			// Enter no longer triggers the table's default row-moving action while focus is inside
			// it.
			tableFrais.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
			// Column 0 holds the expense type, so it is edited with the combo of expense types.
			cbEditor(tableFrais.getColumnModel().getColumn(0));
		}
		return tableFrais;
	}

	/**
	 * Editing starts only on a double click, which the tooltip tells the user. The same combo
	 * instance is reused by every call.
	 */
	private void cbEditor(TableColumn col) {
		DefaultCellEditor dce = new DefaultCellEditor(getCbTypeFrais());
		dce.setClickCountToStart(2);
		col.setCellEditor(dce);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText(LanguageTranslator.getString("generics.doubleClick"));
		col.setCellRenderer(renderer);
	}

	/**
	 * Loads the stored lines only when a driver with a nonzero key and a date are known; otherwise
	 * the model starts on an empty Vector.
	 */
	private TableModel getModeleTableFrais() {
		if (modeleTableFrais == null) {
			Vector<DriverExpenses> tmp = null;
			if (driver != null && driver.getCleConducteur() != 0 && this.dateJour != null)
				tmp = DriverExpenses.loadList(0, driver.getCleConducteur(),
						ConversionTime.stringToDate(this.dateJour,"dd/MM/yyyy"), null);
			else {
				tmp = new Vector<DriverExpenses>();
			}
			modeleTableFrais = new TableModel(tmp);
		}
		return modeleTableFrais;
	}

	private void setModeleTableFrais(TableModel modelTableFrais) {
		this.modeleTableFrais = modelTableFrais;
	}

	// valide l'edition en cours d'une cellule de la table
	public void commit() {
		TimsLogger.verbose("#PnlFraisConducteur# commit");
		int row;
		int column;

		row = getTableFrais().getSelectedRow();
		column = getTableFrais().getSelectedColumn();

		if (!getTableFrais().isEditing()) {
			TimsLogger.verbose("no editing a cell");
			return;
		} else {
			TimsLogger.verbose("STOP EDITING " + row + " : " + column);
			getTableFrais().getCellEditor(row, column).stopCellEditing();
			TimsLogger.verbose("=> " + getTableFrais().getValueAt(row, column));
		}

	}

	/**
	 * Columns: expense designation, fixed-price flag, base, rate, amount (getAmount) and outside
	 * flag.
	 */
	class TableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private String[] columnNames = { LanguageTranslator.getString("generics.expenses"),
			LanguageTranslator.getString("generics.fixed-price"), LanguageTranslator.getString("generics.base"),
			LanguageTranslator.getString("generics.rate"),LanguageTranslator.getString("expenses.frenchRate"),LanguageTranslator.getString("expenses.foreignRate")};
		private Vector<DriverExpenses> data = null;

		public TableModel(Vector<DriverExpenses> data
		) {
			this.data = data;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Vector<DriverExpenses> getData() {
			return data;

		}

		public Object getValueAt(int row, int col) {
			DriverExpenses tmp = data.get(row);
			switch (col) {
			case 0:
				try {
					return ExpensesType.getExpenses(tmp.getExpensesId()).getDesignation();
				} catch (ExpensesNotFoundException ex) {
					// An expense id with no matching type shows an empty designation instead of
					// failing.
					return "";
				}

			case 1:
				return tmp.isForfait();
			case 2:
				return tmp.getBase();
			case 3:
				return tmp.getRate();
			case 4:
				return tmp.getAmount();
			case 5:
				return tmp.isOutside();

			default:
				return "?";
			}
		}

		/**
		 * The type is taken from row 0's value, so the flag columns come back as Boolean and
		 * JTable gives them check-box rendering and editing.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		/**
		 * Example: a fixed-price row allows editing the amount but not base or rate; a non-fixed
		 * row allows the reverse. Type, fixed-price and outside columns stay editable unless the
		 * day is locked.
		 */
		public boolean isCellEditable(int row, int col) {
			if(validated)return false;
			switch (col) {
			case 2:
			case 3:
				return !data.get(row).isForfait();
			case 4:

				return data.get(row).isForfait();
			default:
				return true;
			}
		}

		public void setValueAt(Object value, int row, int col) {

			// value.getClass() here means a null value fails before any change is made.
			TimsLogger.debug(new StringBuilder("Setting value at ").append(row).append(",").append(col)
					.append(" to ").append(value).append(" (an instance of ").append(
							value.getClass()).append(")").toString());
			DriverExpenses tmp = data.get(row);
			ExpensesType tmpF = new ExpensesType();
			// Only a real change marks the row for update; setting an equal value still fires a
			// repaint.
			boolean change = false;
			switch (col) {
			case 0:
				tmpF.loadByName((String) value);
				if (tmp.getExpensesId() != tmpF.getCle()) {
					change = true;
					tmp.setExpensesId(tmpF.getCle());
					// A fixed-price amount comes from the type's getMontant for the row's date,
					// passing 1 for outside and 0 otherwise; a non-fixed one is base × rate, e.g.
					// 12.5 × 0.4 = 5.0.
					if (tmp.isForfait()) {
						float amount = tmpF.getMontant(
								tmp.getDate(), tmp.isOutside()?1:0);
						tmp.setAmount(amount);
					} else {
						tmp.setAmount(tmp.getBase()*tmp.getRate());
					}
					tmp.setAutomatic(0);
					// This nested call sees an unchanged amount, so it only fires a repaint.
					setValueAt(tmp.getAmount(), row, 4);
				}
				break;
			case 1: // forfait
				// new Boolean(String) is true only for "true", ignoring case; anything else counts
				// as false.
				if (tmp.isForfait() != (new Boolean(value.toString())).booleanValue()) {
					change = true;
					tmp.setForfait(new Boolean(value.toString()).booleanValue());
					if (tmp.isForfait()) {
						tmpF.loadById(tmp.getExpensesId());
						// Switching to fixed price clears base and rate, so switching back later
						// gives base × rate = 0 × 0 = 0 until the user enters them again.
						tmp.setBase(0);
						tmp.setRate(0);
						float amount = tmpF.getMontant(tmp.getDate(),tmp.isOutside()?1:0);
						setValueAt(amount, row, 4);
					} else {
						setValueAt(tmp.getBase()*tmp.getRate(), row, 4);
					}
				}
				break;
			case 2: // base
				if (tmp.getBase() != Float.parseFloat(value.toString())) {
					change = true;
					tmp.setBase(Float.parseFloat(value.toString()));
					tmp.setAmount(tmp.getBase()*tmp.getRate());
					setValueAt(tmp.getAmount(), row, 4);
				}
				break;
			case 3: // taux
				if (tmp.getRate() != Float.parseFloat(value.toString())) {
					change = true;
					tmp.setRate(Float.parseFloat(value.toString()));
					// A fixed-price row keeps its amount when only the rate changes.
					if (!tmp.isForfait()) {
						tmp.setAmount(tmp.getBase()*tmp.getRate());
						setValueAt(tmp.getAmount(), row, 4);
					}
				}
				break;

			case 4: // montant
				if (tmp.getAmount() != Float.parseFloat(value.toString())) {
					change = true;
					tmp.setAmount(Float.parseFloat(value.toString()));

				}
				break;
			case 5: // outside
				if (tmp.isOutside()!= (new Boolean(value.toString())).booleanValue()) {
					change = true;
					tmp.setOutside(new Boolean(value.toString()).booleanValue());

					tmpF = new ExpensesType();
					tmpF.loadById(tmp.getExpensesId());
					// Being outside changes the price argument given to getMontant, so only
					// fixed-price rows are re-priced.
					if (tmp.isForfait()) {
						float amount = tmpF.getMontant(
								tmp.getDate(), tmp.isOutside()?1:0);
						setValueAt(amount, row, 4);
					}

				}
				break;

			}
			tmp.affiche();
			fireTableRowsUpdated(row, row);

			// on gere la restauration/persistence en base
			if (tmp.getId() != 0 && change) {
				// l'id 0 doit rester un add
				tmp.setAutomatic(0); // si l'utilisateur touche une ligne elle
										// redeviens manuelle
				getRowToUpdate().remove(tmp);
				// on l'enleve s'il y etait deja
				getRowToUpdate().addElement(tmp);
				// on est dns le cas UPDATE (pas INSERT)
			}

		}

		/**
		 * New rows always go at the end, so the index fired matches the old row count.
		 */
		public void addRow(DriverExpenses tmp) {
			insertRow(getRowCount(), tmp);
		}

		private void insertRow(int row, DriverExpenses tmp) {
			data.insertElementAt(tmp, row);
			fireTableRowsInserted(row, row);
		}

		public DriverExpenses removeRow(int row) {
			DriverExpenses tmp = data.get(row);
			data.removeElementAt(row);
			fireTableRowsDeleted(row, row);
			return tmp;
		}

	}

	private JComboBox getCbTypeFrais() {
		if (cbTypeFrais == null) {
			// getSize reports at least the preferred width except during doLayout, so the combo's
			// own children are laid out on the real size. The list shown from it can then be wider
			// than the table cell.
			cbTypeFrais = new JComboBox() // liste deroulante elargie a la largeur preferee
			{
				boolean layingOut;

				public void doLayout() {
					layingOut = true;
					super.doLayout();
					layingOut = false;
				}

				public Dimension getSize() {

					Dimension dim = super.getSize();
					if (!layingOut) {
						dim.width = Math.max(dim.width, getPreferredSize().width);
					}
					return dim;
				}
			};
			cbTypeFrais.setModel(new ComboBoxModel(ExpensesType.getList()));

		}
		return cbTypeFrais;
	}

	private Vector<DriverExpenses> getRowToDel() {
		if (rowToDel == null) {
			rowToDel = new Vector<DriverExpenses>();

		}
		return rowToDel;
	}

	private Vector<DriverExpenses> getRowToUpdate() {
		if (rowToUpdate == null) {
			rowToUpdate = new Vector<DriverExpenses>();

		}
		return rowToUpdate;
	}

	/**
	 * Deletions run before updates, and the first false return stops everything, leaving the
	 * remaining entries unprocessed. Neither queue is cleared here, so a second call sends the
	 * same entries again.
	 */
	public boolean sauvegarde() {
		// renvoie un bool pour savoir si l'enregistrement s'est bien passe
		this.commit();
		// persist DELETE
		Iterator<DriverExpenses> iter = getRowToDel().iterator();
		while (iter.hasNext()) {
			if (iter.next().delete() == false)
				return false;
		}

		// persist UPDATE
		Iterator<DriverExpenses> iter1 = getRowToUpdate().iterator();
		while (iter1.hasNext()) {
			if (iter1.next().update() == false)
				return false;
		}

		return true;
	}

	/**
	 * Reuses the panel for another driver and day with the given rows. If EXPENSES_VALIDATION is
	 * not consultable, validated keeps its previous value. The pending queues are not reset here.
	 */
	public void initialise(Vector<DriverExpenses> tmp,
			Conducteur driver, String dateJour) {
		this.driver = driver;
		this.dateJour = dateJour;


		if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
			validated = ExpensesValidation.checkLocked(ConversionTime.stringToDate(dateJour,
					"dd/MM/yyyy"), driver.getCleConducteur());
			if (validated) {
				// getBtnAdd and getBtnDel create the buttons if needed, even when initialize never
				// added them to the panel.
				getBtnAdd().setEnabled(false);
				getBtnDel().setEnabled(false);
				lblValidated.setVisible(true);

			} else {
				getBtnAdd().setEnabled(true);
				getBtnDel().setEnabled(true);
				lblValidated.setVisible(false);

			}
		}	

		setModeleTableFrais(new TableModel(tmp));
		getTableFrais().setModel(getModeleTableFrais());
		// setModel rebuilds the table's columns from the new model, which drops the combo editor
		// on column 0, so it is set again.
		cbEditor(tableFrais.getColumnModel().getColumn(0));

	}

	/**
	 * Returns the model's live Vector: it includes unsaved id-0 rows, and rows removed in the
	 * table are already absent.
	 */
	public Vector<DriverExpenses> getListeFraisConducteur() {

		return getModeleTableFrais().getData();
	}

}
