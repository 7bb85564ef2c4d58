/*
 * Shows two dashboard lists of vehicles past the orange and red thresholds, with each vehicle's
 * last download date, plus buttons that open the vehicle download dialog or print both lists as a
 * report. build() lays out the lazily created components, registers the widget as a data listener
 * and calls load(), which puts a new LMVehicle model on each list from the database. print() reads
 * those models back, so it relies on load() having run.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogTelechargementDonneesUEV;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;

public class VehicleDownloadWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;
	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";

	private JScrollPane jspOrange = null;

	private JScrollPane jspRed = null;

	private JList<String> listOrange = null;

	private JList<String> listRed = null;

	private JButton btnVehicleDl = null;

	private JButton btnPrint = null;

	private JPanelButton pnlBtn = null;

	/**
	 * Read-only list model over a vehicle Vector; the JList shows the formatted strings, while
	 * getVehicles() gives print() the underlying objects.
	 */
	class LMVehicle extends AbstractListModel<String> {

		private static final long serialVersionUID = 1L;
		private Vector<Vehicule> list = null;

		public LMVehicle(Vector<Vehicule> list) {
			this.list = list;
		}

		/**
		 * Formats "label (date)" with the download date converted for display; no special text is
		 * substituted for a missing download.
		 */
		public String getElementAt(int index) {

			String time = "";
			Vehicule vehicle = list.get(index);
			time = ConversionTime.dateFromBDDToFrance(vehicle.getDateTelechargement(), false, false);

			// String.valueOf keeps a null label from failing and shows it as "null".
			return new StringBuilder(String.valueOf(vehicle.getLibelle())).append(" (")
					.append(time).append(")").toString();
		}

		public int getSize() {
			return list.size();
		}

		public Vector<Vehicule> getVehicles() {
			return list;
		}
	}

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		TimsLogger.debug(new StringBuilder("VehicleDownloadWidget # reload from ").append(dataEvent.getTable())
			.toString());
		// The table check has no effect: no reload is triggered here.
		dataEvent.getTable().equals("t_vehicule");
	}

	@Override
	public TimsWidget build() {
		// Components are created before load() sets their models, and the listener is registered
		// before the first load.
		initialize();
		BddTransport.getInstance().addDataListener(this);
		load();
		return this;
	}

	@Override
	public void print() {
		ArrayList<Map<String, ?>> vehicles = new ArrayList<Map<String, ?>>();
		Vector<Vehicule> list = new Vector<Vehicule>();
		// Orange vehicles come first in the report, then red; the casts need the LMVehicle models
		// set by load().
		list.addAll(((LMVehicle) this.getListOrange().getModel()).getVehicles());
		list.addAll(((LMVehicle) this.getListRed().getModel()).getVehicles());
		for (Vehicule vehicle : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			// A vehicle whose agency id finds no Agence is reported under the translated "unknown"
			// label.
			Agence agency = Agence.find(null, vehicle.getAgencyId());
			map.put(
					LanguageTranslator.getString("generics.agency"), 
					(agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription()));				
			// Row keys are translated column labels, so the report columns follow the current
			// language.
			map.put(LanguageTranslator.getString("vehicle.registrationNumber"), vehicle.getRegistrationNumber());
			map.put(LanguageTranslator.getString("generics.designation"), vehicle.getDesignation());
			map.put(LanguageTranslator.getString("generics.last.download"), ConversionTime.dateFromBDDToFrance(vehicle.getDateTelechargement(), false, false));
			vehicles.add(map);
		}
		// Passes the rows to the shared report helper with the vehicle download report and the
		// "écran" target.
		Fonctions.tblToReport(CustomReportFactory.getVehiclesDownloadReport(), null,
				vehicles, "écran");
	}

	/**
	 * Initialisation.
	 */
	private void initialize() {
		this.setBorder(this.getBorder("dashboard.vehicleDownload"));
		
		this.setLayout(new GridBagLayout());
		// Thresholds come from system properties, defaulting to 60 for orange and 90 for red, and
		// are passed into the translated label text.
		JLabel lblOrange = new JLabel(LanguageTranslator.getString("dashboard.uevAlert1",
				System.getProperty("vehicle.orange.threshold",String.valueOf(60))));
		JLabel lblRed = new JLabel(LanguageTranslator.getString("dashboard.uevAlert2",
				System.getProperty("vehicle.red.threshold", String.valueOf(90))));
		lblOrange.setHorizontalAlignment(SwingConstants.CENTER);
		lblRed.setHorizontalAlignment(SwingConstants.CENTER);
		// Column 0 holds the orange label and list, column 1 the red ones, and the button panel
		// sits in row 2.
		add(lblOrange, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0,0, 
				GridBagConstraints.HORIZONTAL, -1, null));
		// Weight 1 in both directions lets the scroll panes take the free space.
		add(this.getJspOrange(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1,
				1, GridBagConstraints.BOTH, -1, null));
		add(lblRed, Fonctions.getGridBagConstraints(1, 0, 1, 1, 0,0, 
				GridBagConstraints.HORIZONTAL, -1, null));
		add(this.getJspRed(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1,
				GridBagConstraints.BOTH, -1, null));
		add(this.getPnlBtn(), Fonctions.getGridBagConstraints(0, 2, 1, 2, 0,0,
				GridBagConstraints.HORIZONTAL, -1, null));
	}

	/**
	 * Initialise le panel de bouton du dashlet.
	 */
	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			// Creating the panel also creates both buttons through their lazy getters.
			pnlBtn = new JPanelButton(new JButton[] { this.getBtnVehicleDl(), this.getBtnPrint()});
		}
		return pnlBtn;
	}

	/**
	 * Scroll des alertes oranges.
	 */
	private JScrollPane getJspOrange() {
		if (jspOrange == null) {
			jspOrange = new JScrollPane();
			// A zero preferred size stops list content from setting the widget's size; the layout
			// weights size the pane instead.
			jspOrange.setPreferredSize(new Dimension(0, 0));
			jspOrange.setViewportView(getListOrange());
		}
		return jspOrange;
	}

	/**
	 * Scroll des alertes rouges.
	 */
	private JScrollPane getJspRed() {
		if (jspRed == null) {
			jspRed = new JScrollPane();
			jspRed.setPreferredSize(new Dimension(0, 0));
			jspRed.setViewportView(getListRed());
		}
		return jspRed;
	}

	/**
	 * Liste des UEV passant le seuil orange.
	 */
	private JList<String> getListOrange() {
		if (listOrange == null) {
			listOrange = new JList<String>();
			listOrange.setMaximumSize(new Dimension(50, 50));
			listOrange.setAutoscrolls(true);
			// Disabled so the list is display-only.
			listOrange.setEnabled(false);
		}
		return listOrange;
	}

	/**
	 * Liste des UEV passant le seuil rouge.
	 */
	private JList<String> getListRed() {
		if (listRed == null) {
			listRed = new JList<String>();
			listRed.setAutoscrolls(true);
			listRed.setEnabled(false);
		}
		return listRed;
	}

	/**
	 * Initialise le bouton ouvrant le suivi des téléchargements des UEV.
	 */
	private JButton getBtnVehicleDl() {
		if (btnVehicleDl == null) {
			btnVehicleDl = new JButton();
			// The icon is resolved from a resource key and then loaded through the class loader.
			btnVehicleDl.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));

			btnVehicleDl.setPreferredSize(new Dimension(35, 35));
			btnVehicleDl.setToolTipText(LanguageTranslator.getString("dashboard.vehicleDownloadMonitoring"));
			btnVehicleDl.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each click opens a new vehicle download dialog owned by the main frame.
					new DialogTelechargementDonneesUEV(
							MainFrameTransport.getInstance()).setVisible(true);
				}
			});
		}
		return btnVehicleDl;
	}

	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			btnPrint.setPreferredSize(new Dimension(35, 35));
			btnPrint.setToolTipText(LanguageTranslator.getString("button.vehicle.print"));
			btnPrint.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Prints the current model contents without reloading them first.
					print();
				}
			});
		}
		return btnPrint;
	}

	@Override
	public void load() {
		// Replaces both models with new LMVehicle wrappers over freshly fetched vectors, orange
		// first, then red.
		getListOrange().setModel(new LMVehicle(Transport.bdd.getVehiculeOrangeList()));
		getListRed().setModel(new LMVehicle(Transport.bdd.getVehiculeRougeList()));
	}
}
