/*
 * Shows speed records for one vehicle in a table, filtered by optional begin and end dates and by
 * a checkbox whose state sets the last argument of UevSpeed.load. setVehicle stores the vehicle
 * and clears the inherited load flag; loadData loads once, while refresh, a confirmed calendar
 * pick in a date field, or toggling the checkbox reloads each time. Each load replaces the model,
 * adds a click listener that sends column 0 of the selected row to the main frame's vehicle
 * activity view when one of columns 0 to 3 is clicked, and sets a driver combo-box editor on
 * column 5.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMSpeed;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlSpeedUEV extends ViewPanel  {

	/**
	 * Replaced on each load; the click handler reads rows through this field, so it sees the
	 * latest model.
	 */
	TMSpeed listeModele=null;

	@Override
	public String getViewName() {
		return LanguageTranslator.getString("vehicle.speed");
	}

	@Override
	public void refresh() {
		loadTable();
	}


	@Override
	public void close() {
	}



	@Override
	public String getMnemo() {
		return "";
	}

	private Vehicule current=null;
	/**
	 * Built with the panel, unlike the lazily built filter controls, so jbInit can configure it
	 * directly.
	 */
	JTable jTable = new JTable();
	JPanel pnlFilter = null;
	JTextField txtBegin=null;
	JTextField txtEnd=null;
	JCheckBox cbAccuracy=null;

	JPanel jPanel3 = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();
	private JComboBox cbDriver=null;

	/**
	 * Any exception from building the layout is printed and swallowed, which can leave a partly
	 * built panel.
	 */
	public PnlSpeedUEV() throws HeadlessException {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		// The filter row goes at the top and the table area in the centre, which takes all
		// remaining space.
		this.add(getPnlFilter(),BorderLayout.NORTH);
		this.add(jPanel3, BorderLayout.CENTER);
		jPanel3.setLayout(new BorderLayout());
		jPanel3.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.setPreferredSize(new Dimension(800, 500));
		
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable.setRowHeight(21);
		
		// Adding the table to the viewport makes it the scroll pane's view.
		jScrollPane2.getViewport().add(jTable, null);
	}

	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());

			pnlFilter.add(getTxtBegin(),Fonctions.getGridBagConstraints(0, 0));

			pnlFilter.add(getTxtEnd(),Fonctions.getGridBagConstraints(1, 0));

			pnlFilter.add(getCbAccuracy(), Fonctions.getGridBagConstraints(2, 0));
		}
		return pnlFilter;
	}



	private JTextField getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextField();
			txtBegin.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// The table reloads only when Fonctions.afficheCalendrier returns true; each
					// branch logs its own debug message.
					if(Fonctions.afficheCalendrier(txtBegin)) {
						TimsLogger.debug("what");
						refresh();
					} else {TimsLogger.debug("hein");}
				}
			});

		}
		return txtBegin;
	}

	private JTextField getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextField();
			txtEnd.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					if(Fonctions.afficheCalendrier(txtEnd))
						refresh();
				}
			});

		}
		return txtEnd;
	}

	
	private JCheckBox getCbAccuracy() {
		if (cbAccuracy== null) {
			cbAccuracy= new JCheckBox("voir les survitesses issues de l'analyse des vitesses instantan\u00e9es");
			cbAccuracy.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Item events fire on both check and uncheck, so every toggle reloads with the
					// new flag value.
					refresh();
				}
			});
		}
		
		return cbAccuracy;
	}
	
	public void loadData() {
		// load is inherited from ViewPanel; once it is set, loadData does nothing until setVehicle
		// clears it.
		if (!load) {
			loadTable();
			load=true;
		}
	}

	public void setVehicle(Vehicule current) {
		this.current=current;
		load=false;
	}

	public void loadTable() {
		TimsLogger.debug("load");
		// An empty field is passed as "", otherwise the text goes through
		// ConversionTime.dateFromFranceToBDD; with both fields empty, load gets two empty strings.
		String begin = getTxtBegin().getText().equals("") ? ""
				: ConversionTime.dateFromFranceToBDD(getTxtBegin().getText(), false);
		String end = getTxtEnd().getText().equals("") ? ""
				: ConversionTime.dateFromFranceToBDD(getTxtEnd().getText(), false);
		// A checked box sends 0 as the last argument and an unchecked box sends 1.
		ArrayList<UevSpeed> listeAnomalie = UevSpeed.load(current.getCleVehicule(), begin,end,getCbAccuracy().isSelected()?0:1);
		listeModele = new TMSpeed(listeAnomalie);
		jTable.setModel(listeModele);
		
		jTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only columns 0 to 3 lead to the activity view, and the value sent is always
				// column 0 of the selected row.
				if (jTable.getSelectedColumn()<4) {
					String selectedDate=listeModele.getValueAt(jTable.getSelectedRow(), 0).toString();
					
					MainFrameTransport.getInstance().setActiviteVehicule(selectedDate);
				}
			}
		});
		// setModel rebuilds the default columns, so the editor on column 5 is set again after each
		// load; the model needs at least six columns.
		cbModificationEditor(jTable.getColumnModel().getColumn(5));
	}

	private void cbModificationEditor(TableColumn col) {

		col.setCellEditor(new DefaultCellEditor(getCbDriver()) {
			@Override
			public Object getCellEditorValue() {

				// The editor returns the object the ComboBoxModel holds at the selected index, not
				// the displayed text.
				ComboBoxModel cbModel = (ComboBoxModel) ((JComboBox) this
						.getComponent()).getModel();
				return cbModel.getObjectAt(getCbDriver()
						.getSelectedIndex());
			}
		});

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Selection");
		col.setCellRenderer(renderer);

	}

	private JComboBox getCbDriver() {
		if (cbDriver== null) {

			// Built once, so Conducteur.getList() is called only on first use and every column
			// editor shares this combo box.
			cbDriver= Fonctions.getCustomizedCB();
			cbDriver.setModel(new ComboBoxModel(Conducteur.getList(),
					true, LanguageTranslator.getString("generics.none")));

		}

		return cbDriver;
	}
}
