/*
 * Swing panel for editing the vehicles one driver used on one day. It shows a table backed by
 * TMVehicleUsed, with a vehicle combo-box editor in column 0, add and delete buttons shown only
 * when the connection allows them, and a kilometre field. initialise must run before newLine or
 * the kilometre lookup, because those read the driver and the day it stores. Table edits reach
 * ChangeTableListener, which queues rows in rowToUpdate; the delete button queues saved rows in
 * rowToDel; sauvegarde writes both queues to "driver_vehicle_used". Edits to column 7 re-total the
 * kilometres into txtKm and notify KmListeners.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.EventListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMVehicleUsed;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.ui.calendrier.JCalendrier;

public class PnlVehiculeConducteur extends JPanel implements Observer {
	private static final long serialVersionUID = 1L;

	/**
	 * Day being edited, as a string read by ConversionTime.stringToDateFr and dateFromFranceToBDD;
	 * null until initialise sets it.
	 */
	private String dateJour;

	/**
	 * Driver whose rows are shown; null until initialise, and both newLine and initialise
	 * dereference it.
	 */
	private Conducteur conducteur;

	/**
	 * Passed unchanged to getKmJour when initialise loads the day's kilometres.
	 */
	private int modification;

	/**
	 * Called by the translator observable; it only logs and registers the panel again, which
	 * Observable ignores for an observer already present, so labels keep their text.
	 */
	public void update(Observable o, Object arg) {
		TimsLogger.verbose("#" + getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	private JButton btnAdd = null;

	private JButton btnDel = null;

	private JScrollPane jspTable = null;

	private JTable tableVehicule = null;

	private TMVehicleUsed modeleTableVehicule = null;

	private JComboBox cbVehicule = null;

	/**
	 * Rows already stored (non-zero key) that were removed from the table, deleted in sauvegarde.
	 */
	private Vector<VehicleUsed> rowToDel = null;

	/**
	 * Rows inserted or edited since loading, written by sauvegarde through update.
	 */
	private Vector<VehicleUsed> rowToUpdate = null;

	private JLabel lblKm = null;

	private JTextField txtKm = null;

	public PnlVehiculeConducteur() {
		super();

		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	public void setModification(int modification) {
		this.modification = modification;
	}

	/**
	 * Row 0 holds the table across grid columns 1 to 4; row 1 holds delete (column 1), add (column
	 * 2), the km label (column 3) and the km field (column 4).
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints21.gridy = 1;
		gridBagConstraints21.weightx = 0.0;
		gridBagConstraints21.weighty = 0.0;
		gridBagConstraints21.gridx = 4;

		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 3;
		gridBagConstraints11.anchor = GridBagConstraints.EAST;
		gridBagConstraints11.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints11.gridy = 1;
		lblKm = new JLabel();
		lblKm.setText(LanguageTranslator
				.getString("vehicle.fastKmInput"));

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.gridwidth = 4;
		gridBagConstraints3.gridx = 1;

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.weightx = 0.0;
		gridBagConstraints2.insets = new Insets(2, 5, 5, 5);
		gridBagConstraints2.gridy = 1;

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.insets = new Insets(2, 5, 5, 5);
		gridBagConstraints1.gridy = 1;

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 0;
		setLayout(new GridBagLayout());
		setBounds(new Rectangle(0, 0, 450, 150));

		// A button the user has no right to is never added, leaving its grid cell empty.
		if(ConnexionSettings.getInstance()
				.isAjoutable("VEHICULE")) {
			add(getBtnAdd(), gridBagConstraints1);
		}
		if(ConnexionSettings.getInstance()
				.isSupprimable("VEHICULE")) {
			add(getBtnDel(), gridBagConstraints2);
		}
		add(getJspTable(), gridBagConstraints3);

		add(lblKm, gridBagConstraints11);

		add(getTxtKm(), gridBagConstraints21);
	}

	/**
	 * This method initializes btnAdd
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton();
			btnAdd.setText(LanguageTranslator
					.getString("button.add"));
			btnAdd.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					newLine();
				}
			});

		}
		return btnAdd;
	}

	/**
	 * Builds an empty row for the current driver with start and end both set to the parsed day;
	 * the model's INSERT event then queues it in rowToUpdate.
	 */
	public void newLine() {
		Date date = ConversionTime.stringToDateFr(dateJour);
		final VehicleUsed toAdd = new VehicleUsed(conducteur.getCleConducteur(),
				conducteur.getNom(), conducteur.getPrenom(), conducteur.getNumeroCarte(), date, date);
		getModeleTableVehicule().addRow(toAdd);
	}

	/**
	 * This method initializes btnDel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDel() {
		if (btnDel == null) {
			btnDel = new JButton();
			btnDel.setText(LanguageTranslator
					.getString("button.delete"));
			btnDel
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Ends any cell edit first so a pending value reaches the model before
							// its row is removed.
							commit();

							// With no row selected, row is -1 and nothing is removed.
							int row = getTableVehicule().getSelectedRow();
							if (row < 0) {
								return;
							}

							final VehicleUsed toDel = getModeleTableVehicule()
									.removeRow(row);

							// A key of 0 marks a row never saved, so it is just dropped from the
							// pending updates; a saved row is queued for deletion instead.
							if (toDel.getCle() != 0) {
								getRowToDel().add(toDel);
							} else {
								getRowToUpdate().remove(toDel);
							}
							toDel.print();
						}
					});
		}
		return btnDel;
	}

	/**
	 * This method initializes jspTable
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTableVehicule());
		}
		return jspTable;
	}

	/**
	 * This method initializes tableVehicule
	 *
	 * @return javax.swing.JTable
	 */
	public JTable getTableVehicule() {
		if (tableVehicule == null) {
			tableVehicule = new JTable();
			tableVehicule.setModel(getModeleTableVehicule());
			// Enter does not move the selection to the next row
			tableVehicule.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
			// Column 0 is edited with the vehicle combo box.
			cbEditor(tableVehicule.getColumnModel().getColumn(0));
			setSize(tableVehicule);

			tableVehicule.setCellSelectionEnabled(true);
			tableVehicule.setColumnSelectionAllowed(true);

			tableVehicule.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() == 2) {
						final int row = getTableVehicule().getSelectedRow();
						final int column = getTableVehicule()
								.getSelectedColumn();

						// A double click on column 1 or 3 opens the calendar at the click point,
						// and the date is written into the model only if the user picked one.
						switch (column) {
						   case 3:
							case 1:
							    JCalendrier.affiche(e.getPoint());

								if (JCalendrier.clicked()) {
									getModeleTableVehicule().setValueAt(
											JCalendrier.getDate(), row, column);
								}
						}
					}
				}

			});
		}
		return tableVehicule;
	}

	/**
	 * Sets minimum widths for columns 0 to 6, so the model must expose at least seven columns or
	 * getColumn throws.
	 */
	private void setSize(JTable table) {
		table.setRowHeight(20);
		table.getColumnModel().getColumn(0).setMinWidth(75);
		table.getColumnModel().getColumn(1).setMinWidth(57);
		table.getColumnModel().getColumn(2).setMinWidth(15);
		table.getColumnModel().getColumn(3).setMinWidth(57);
		table.getColumnModel().getColumn(4).setMinWidth(15);
		table.getColumnModel().getColumn(5).setMinWidth(45);
		table.getColumnModel().getColumn(6).setMinWidth(45);

	}

	/**
	 * The combo editor opens only on a double click, which the renderer's tooltip tells the user.
	 */
	private void cbEditor(TableColumn col) {
		DefaultCellEditor dce = new DefaultCellEditor(getCbVehicule());
		dce.setClickCountToStart(2);
		col.setCellEditor(dce);

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText(LanguageTranslator.getString("generics.doubleClick"));
		col.setCellRenderer(renderer);
	}

	/**
	 * This method initializes modeleTableVehicule
	 *
	 * @return transpo.system.ui.modele.TMVehicleUsed
	 */
	public TMVehicleUsed getModeleTableVehicule() {
		// Built lazily: with a driver and day set it loads that driver's rows for the day,
		// otherwise it starts empty. The constructor reaches it through getTableVehicule before
		// initialise, when both are null, so the first model is empty.
		if (modeleTableVehicule == null) {
			Vector<VehicleUsed> tmp = null;
			if((conducteur != null) && (dateJour != null)){
				tmp = VehicleUsed.loadListDriver(conducteur.getCleConducteur(),
					0,
					ConversionTime.dateFromFranceToBDD(dateJour,
							false), null);
			}else{
				tmp = new Vector<VehicleUsed>();
			}
			modeleTableVehicule = new TMVehicleUsed(tmp,
					new ChangeTableListener());
		}
		return modeleTableVehicule;
	}

	/**
	 * The table keeps its old model until it is given the new one, as initialise does next.
	 */
	private void setModeleTableVehicule(TMVehicleUsed modelTableVehicule) {
		modeleTableVehicule = modelTableVehicule;
	}

	/**
	 * Stops an active cell edit so the typed value is stored in the model; does nothing when no
	 * cell is being edited. The editor is found from the selected row and column.
	 */
	public void commit() {
		TimsLogger.verbose("#PnlVehiculeConducteur# commit");
		int row = getTableVehicule().getSelectedRow();

		int column = getTableVehicule().getSelectedColumn();

		if (!getTableVehicule().isEditing()) {
			TimsLogger.verbose("not editing a cell");
			return;
		}

		TimsLogger.verbose("STOP EDITING " + row + " : " + column);
		getTableVehicule().getCellEditor(row, column).stopCellEditing();
	}

	private JComboBox getCbVehicule() {
		if (cbVehicule == null) {
			cbVehicule = new JFittedComboBox();
		}
		return cbVehicule;
	}

	private Vector<VehicleUsed> getRowToDel() {
		if (rowToDel == null) {
			rowToDel = new Vector<VehicleUsed>();
		}
		return rowToDel;
	}

	private Vector<VehicleUsed> getRowToUpdate() {
		if (rowToUpdate == null) {
			rowToUpdate = new Vector<VehicleUsed>();
		}
		return rowToUpdate;
	}

	/**
	 * Commits the open edit, deletes queued rows, then updates queued rows; it returns false at
	 * the first failed write, leaving earlier writes done.
	 */
	public boolean sauvegarde() {
		commit();
		for (VehicleUsed iter : getRowToDel()) {
			if (!iter.delete("driver_vehicle_used")) {
				return false;
			}
		}
		for (VehicleUsed iter : getRowToUpdate()) {
			if (!iter.update("driver_vehicle_used")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With no vehicle list given, vehicles come from the driver's agency while the property
	 * scan.vehicle.enlarge is absent or "0", and from the full list for any other value.
	 */
	public void initialise(Vector<Vehicule> vehiclesList,
			Vector<VehicleUsed> tmp, Conducteur conducteur, String dateJour) {
		this.conducteur = conducteur;
		this.dateJour = dateJour;
		if (vehiclesList == null) {
			if(System.getProperty("scan.vehicle.enlarge", "0").equals("0")) {
				vehiclesList = Vehicule.loadList(Integer.valueOf(conducteur.getCleAgence()));
			}else{
				vehiclesList = Vehicule.getList();
			}
		}
		getCbVehicule().setModel(new ComboBoxModel(vehiclesList, false, null));

		// setModel rebuilds the table's columns from the new model, so the editor, widths and
		// selection mode are applied again after it.
		setModeleTableVehicule(new TMVehicleUsed(tmp, new ChangeTableListener()));
		getTableVehicule().setModel(getModeleTableVehicule());
		cbEditor(tableVehicule.getColumnModel().getColumn(0));
		setSize(tableVehicule);
		tableVehicule.setCellSelectionEnabled(true);
		tableVehicule.setColumnSelectionAllowed(true);

		int km = Transport.bdd.getKmJour(ConversionTime.dateFromFranceToBDD(
				dateJour, false), conducteur.getCleConducteur(), modification);
		// txtKm is not null here because the constructor created it through getTxtKm.
		txtKm.setText(String.valueOf(km));

	}

	public Vector<VehicleUsed> getListeVehiculeConducteur() {
		return getModeleTableVehicule().getData();
	}

	/**
	 * Keeps the pending-update queue and the kilometre total in step with table events.
	 */
	class ChangeTableListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			switch (e.getType()) {
			case TableModelEvent.DELETE:
				TimsLogger.verbose("suppression");
				break;

			case TableModelEvent.UPDATE:
				// After an edit in column 7 the field shows the sum over all rows; rows of 120 and
				// 35 km give 155, which is also sent to KmListeners.
				if (e.getColumn() == 7) {
					int km = 0;
					for (int x = 0; x < getModeleTableVehicule().getRowCount(); x++) {
						VehicleUsed tmp = getModeleTableVehicule().getRow(x);
						km += tmp.getKmEffectue();
					}
					getTxtKm().setText(String.valueOf(km));

					fireKmChanged(km);
				}
				VehicleUsed tmp = getModeleTableVehicule().getRow(
						e.getFirstRow());
				// Only saved rows are queued on update, each at most once; new rows were already
				// queued on insert.
				if (!getRowToUpdate().contains(tmp)) {
					if (tmp.getCle() != 0) {
						getRowToUpdate().add(tmp);
					}
				}
				break;

			case TableModelEvent.INSERT:
				TimsLogger.verbose("insertion " + e.getFirstRow() );
				// Only the first inserted row of the event is queued.
				getRowToUpdate().add(
						getModeleTableVehicule().getRow(e.getFirstRow()));
				break;

			}
		}
	}


	private JTextField getTxtKm() {
		if (txtKm == null) {
			txtKm = new JTextField();
		}
		return txtKm;
	}

	public void setKm(int km) {

		getTxtKm().setText(String.valueOf(km));
	}

	/**
	 * The field wins when it holds a non-zero number; when it is empty or "0" the rows are summed,
	 * so rows of 40 and 60 km give 100. Text that is not an integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int getKm() {
		if (getTxtKm().getText().equals("")
				|| (Integer.valueOf(getTxtKm().getText()).intValue() == 0)) {
			int km = 0;
			for (VehicleUsed iter : getModeleTableVehicule().getData()) {
				km += iter.getKmEffectue();
			}
			return km;
		}
		return Integer.valueOf(getTxtKm().getText());
	}

	public VehicleUsed getSelectedVehicule(){
		return getModeleTableVehicule().getRow(getTableVehicule().getSelectedRow());
	}

	public interface KmListener extends EventListener {
		public void kmChanged(int km);
	}


	/**
	 * Listeners are stored under the key KmListener.class.
	 */
	EventListenerList listenerList = new EventListenerList();

	public void addKmListener(KmListener kmListener) {
		listenerList.add(KmListener.class, kmListener);
	}

	public void removeKmListener(KmListener kmListener) {
		listenerList.remove(KmListener.class, kmListener);
	}

	/**
	 * getListenerList returns key and listener in alternating slots, so each matching key at i is
	 * followed by its listener at i + 1; listeners are called in the order they were added.
	 */
	public void fireKmChanged(int km) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] == KmListener.class) {
				((KmListener) listeners[i + 1]).kmChanged(km);
			}
		}
	}

}
