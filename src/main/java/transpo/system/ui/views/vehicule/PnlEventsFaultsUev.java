/*
 * Shows the events and faults recorded for one vehicle in a table, filtered by an optional begin
 * and end date typed into a filter row above it. A caller sets the vehicle with setVehicle, which
 * clears the inherited load flag, and loadData then fills the table once; refresh, and a calendar
 * pick in either date field when it returns true, reload it every time. Each load replaces the
 * table model and sets a driver combo-box editor on column 5 again. Clicking one of the first four
 * columns of a row sends that row's column-0 value, as text, to the main frame's vehicle activity
 * view.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMEventsFaultsUev;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlEventsFaultsUev extends ViewPanel {

	/**
	 * Rows from the latest load; the model below wraps this list.
	 */
	ArrayList<UevEventsFaults> data = null;
	/**
	 * Null until the first load with a vehicle set, which is why the click handler checks it
	 * before reading rows.
	 */
	TMEventsFaultsUev model=null;
	/**
	 * While this is null, loadTbl returns at once and the table keeps whatever model it already
	 * had.
	 */
	Vehicule vehicle=null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see transpo.system.ui.ViewPanel#getViewName()
	 */
	public String getViewName() {
		return LanguageTranslator.getString("vehicle.eventsFaults");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see transpo.system.ui.ViewPanel#refresh()
	 */
	public void refresh() {
		// Unlike loadData, this reloads without checking the load flag, so each call queries again
		// with the current date fields.
		loadTbl();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see transpo.system.ui.ViewPanel#close()
	 */
	public void close() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see transpo.system.ui.ViewPanel#getMnemo()
	 */
	public String getMnemo() {
		return "";
	}

	private JTable tbl = null;

	private JScrollPane jspTbl = null;

	private JPanel pnlFilter = null;

	private JTextField txtBegin = null;

	private JTextField txtEnd = null;

	private JComboBox cbPurpose = null;

	private JComboBox cbDetail = null;

	private JComboBox cbDriverCardBegin = null;

	private JComboBox cbDriverCardEnd = null;

	private JComboBox cbCodriverCardBegin = null;

	private JComboBox cbCodriverCardEnd = null;
	private JComboBox cbDriver=null;

	public PnlEventsFaultsUev() {
		super();
		initialize();
	}

	private void initialize() {
		this.setPreferredSize(new Dimension(400, 300));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.gridx = 0;
		// The filter row sits at gridy 0 with weighty 0 and the table at gridy 1 with weighty 1,
		// so all extra height goes to the table while the filter row keeps its preferred height.
		this.setLayout(new GridBagLayout());
		this.add(getJspTbl(), gridBagConstraints);
		this.add(getPnlFilter(), gridBagConstraints1);
	}

	/**
	 * This method initializes jspTbl
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getJspTbl() {
		if (jspTbl == null) {
			jspTbl = new JScrollPane();
			jspTbl.setViewportView(getTbl());
		}
		return jspTbl;
	}

	/**
	 * This method initializes tbl
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getTbl() {
		if (tbl == null) {
			tbl = new JTable();
			tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tbl.setRowHeight(21);
			tbl.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// Only columns 0 to 3 lead to the activity view; clicks from column 4 on,
					// including the driver column 5, do nothing here.
					if (model!=null
							&& tbl.getSelectedColumn()<4) {
						// The value passed on is always column 0 of the selected row, whichever of
						// the first four columns was clicked.
						String selectedDate=model.getValueAt(tbl.getSelectedRow(), 0).toString();
						
						MainFrameTransport.getInstance().setActiviteVehicule(selectedDate);
					}

				}
			});

		}
		return tbl;
	}

	@Override
	public void loadData() {
		// load is inherited from ViewPanel; once it is true, further calls do nothing until
		// setVehicle resets it.
		if (!load) {
			loadTbl();
			load = true;
		}
	}

	public void setVehicle(Vehicule current) {
		this.vehicle=current;
		// Clearing the flag makes the next loadData query for the new vehicle instead of keeping
		// the previous vehicle's rows.
		load=false;
	}

	public void loadTbl() {
		if (vehicle==null)//undefined vehicle
			return;
			// An empty field means no bound and is passed on as an empty string; otherwise the
			// text goes through ConversionTime.dateFromFranceToBDD. For example, with only the end
			// field filled, load receives the vehicle key, "" and the converted end date.
			String begin = getTxtBegin().getText().equals("") ? ""
				: ConversionTime.dateFromFranceToBDD(getTxtBegin().getText(), false);
		String end = getTxtEnd().getText().equals("") ? ""
				: ConversionTime.dateFromFranceToBDD(getTxtEnd().getText(), false);
		data = UevEventsFaults.load(vehicle.getCleVehicule(), begin ,end);

		// A new model is built on each load, so the click handler always reads rows from the
		// latest query.
		model = new TMEventsFaultsUev(data);
		getTbl().setModel(model);
		// With JTable's default auto-created columns, setModel rebuilds the column model, so the
		// editor and renderer on column 5 are lost and must be set again after every load; the
		// model needs at least six columns.
		cbModificationEditor(tbl.getColumnModel().getColumn(5));
	}
	private void cbModificationEditor(TableColumn col) {

		// getCbDriver returns the same combo box each time, so every reload wraps that one
		// instance in a new editor.
		col.setCellEditor(new DefaultCellEditor(getCbDriver()) {
			@Override
			public Object getCellEditorValue() {

				// Instead of the displayed item, the editor hands the table the object the
				// ComboBoxModel holds at the selected index, so that object is what the table
				// stores for the edited cell.
				ComboBoxModel cbModel = (ComboBoxModel) ((JComboBox) this
						.getComponent()).getModel();
				return cbModel.getObjectAt(getCbDriver()
						.getSelectedIndex());
			}
		});

		// The renderer only adds the tooltip "Selection" to column 5 cells.
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Selection");
		col.setCellRenderer(renderer);

	}
	private JComboBox getCbDriver() {
		if (cbDriver== null) {

			// Conducteur.getList() is called only when the combo box is first built; its
			// ComboBoxModel also gets true and the translated generics.none label.
			cbDriver= Fonctions.getCustomizedCB();
			cbDriver.setModel(new ComboBoxModel(Conducteur.getList(),
					true, LanguageTranslator.getString("generics.none")));

		}

		return cbDriver;
	}

	/**
	 * This method initializes pnlFilter
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			// Eight filter controls sit in one row, in columns 0 to 7, each with weightx 1 and
			// 2-pixel side insets, so they share extra width equally.
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints9.gridx = 7;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints8.gridx = 6;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints7.gridx = 5;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints6.gridx = 4;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints5.gridx = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints4.gridx = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints2.gridx = 0;
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			// The begin and end date fields take the first two cells, and the six combo boxes
			// follow.
			pnlFilter.add(getTxtBegin(), gridBagConstraints2);
			pnlFilter.add(getTxtEnd(), gridBagConstraints3);
			pnlFilter.add(getCbPurpose(), gridBagConstraints4);
			pnlFilter.add(getCbDetail(), gridBagConstraints5);
			pnlFilter.add(getCbDriverCardBegin(), gridBagConstraints6);
			pnlFilter.add(getCbDriverCardEnd(), gridBagConstraints7);
			pnlFilter.add(getCbCodriverCardBegin(), gridBagConstraints8);
			pnlFilter.add(getCbCodriverCardEnd(), gridBagConstraints9);
		}
		return pnlFilter;
	}

	/**
	 * This method initializes txtBegin
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextField();
			txtBegin.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// The table reloads only when Fonctions.afficheCalendrier returns true for
					// this field; the load then reads the field's text.
					if(Fonctions.afficheCalendrier(getTxtBegin()))
						refresh();
				}
			});

		}
		return txtBegin;
	}

	/**
	 * This method initializes txtEnd
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextField();
			txtEnd.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					if(Fonctions.afficheCalendrier(getTxtEnd()))
						refresh();
				}
			});
		}
		return txtEnd;
	}

	/**
	 * This method initializes cbPurpose
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbPurpose() {
		// This combo box and the three after it are created empty, with no model or listener;
		// loadTbl filters only on the two date fields.
		if (cbPurpose == null) {
			cbPurpose = new JComboBox();
		}
		return cbPurpose;
	}

	/**
	 * This method initializes cbDetail
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDetail() {
		if (cbDetail == null) {
			cbDetail = new JComboBox();
		}
		return cbDetail;
	}

	/**
	 * This method initializes cbDriverCardBegin
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDriverCardBegin() {
		if (cbDriverCardBegin == null) {
			cbDriverCardBegin = new JComboBox();
		}
		return cbDriverCardBegin;
	}

	/**
	 * This method initializes cbDriverCardEnd
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDriverCardEnd() {
		if (cbDriverCardEnd == null) {
			cbDriverCardEnd = new JComboBox();
		}
		return cbDriverCardEnd;
	}

	/**
	 * This method initializes cbCodriverCardBegin
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbCodriverCardBegin() {
		if (cbCodriverCardBegin == null) {
			cbCodriverCardBegin = new JComboBox();
		}
		return cbCodriverCardBegin;
	}

	/**
	 * This method initializes cbCodriverCardEnd
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbCodriverCardEnd() {
		if (cbCodriverCardEnd == null) {
			cbCodriverCardEnd = new JComboBox();
		}
		return cbCodriverCardEnd;
	}

}
