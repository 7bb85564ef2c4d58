/*
 * Shows two dashboard lists of drivers, one for the orange threshold and one for the red, each
 * with the driver's last download time, plus buttons that open the driver download dialog or print
 * both lists as a report. build() must run first: it lays out the lazily created components,
 * registers the widget as a data listener, then calls load(), which puts a new LMDriver model on
 * each list from the database lists of orange and red drivers. print() reads those same models
 * back, so it depends on load() having set them.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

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
import transpo.system.ui.views.DialogTelechargementDonneesConducteur;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;

public class EmployeeObligationValidityStateWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;
	/**
	 * Timestamp text that LMDriver compares against each driver's last-change value; a match is
	 * shown as "aucun" instead of a converted date.
	 */
	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";

	private JScrollPane jspOrange = null;

	private JScrollPane jspRed = null;

	private JList<String> listOrange = null;

	private JList<String> listRed = null;

	private JButton btnDriverDl = null;

	private JButton btnPrint = null;

	private JPanelButton pnlBtn = null;

	/**
	 * Read-only list model over a driver Vector; the JList shows the formatted strings, while
	 * getDrivers() hands the underlying objects to print().
	 */
	class LMDriver extends AbstractListModel<String> {

		private static final long serialVersionUID = 1L;
		private Vector<Conducteur> list = null;

		public LMDriver(Vector<Conducteur> list) {
			this.list = list;
		}

		/**
		 * Builds "Nom  Prenom (time)" with two spaces after the last name; for example, a driver
		 * whose last change equals STRING_NO_DL renders as "Nom  Prenom (aucun)".
		 */
		public String getElementAt(int index) {

			String time = "";
			Conducteur driver = list.get(index);

			// The comparison is on the raw database string, so only an exact text match with the
			// constant takes the "aucun" branch.
			if (driver.getDernierChangement().equals(
					EmployeeObligationValidityStateWidget.STRING_NO_DL)) {
				time = "aucun";
			} else {
				time = ConversionTime.dateFromBDDToFrance(driver.getDernierChangement(), false, false);
			}

			// String.valueOf keeps a null last name from failing here; it appears as "null".
			return new StringBuilder(String.valueOf(driver.getNom())).append("  ")
					.append(driver.getPrenom()).append(" (").append(time)
					.append(")").toString();
		}

		public int getSize() {
			return list.size();
		}

		public Vector<Conducteur> getDrivers() {
			return list;
		}
	}

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		TimsLogger.debug(new StringBuilder("DriverDownloadWidget # reload from ").append(dataEvent.getTable())
			.toString());
		// The table check has no effect: no reload is triggered here.
		dataEvent.getTable().equals("t_conducteur");
	}

	@Override
	public TimsWidget build() {
		// Components must exist before load() assigns their models, and the listener is registered
		// before the first load.
		initialize();
		BddTransport.getInstance().addDataListener(this);
		load();
		// Returns itself so a caller can build and place the widget in one expression.
		return this;
	}

	@Override
	public void print() {
		ArrayList<Map<String, ?>> drivers = new ArrayList<Map<String, ?>>();
		Vector<Conducteur> list = new Vector<Conducteur>();
		// Orange drivers come first in the report, then red; the casts require load() to have
		// replaced the lists' default models with LMDriver.
		list.addAll(((LMDriver) this.getListOrange().getModel()).getDrivers());
		list.addAll(((LMDriver) this.getListRed().getModel()).getDrivers());
		for (Conducteur driver : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			// A driver whose agency key finds no Agence is reported under the translated "unknown"
			// label.
			Agence agency = Agence.find(null, driver.getCleAgence());			
			// Each row is a map keyed by translated column labels, so the report's columns follow
			// the current language.
			map.put(
					LanguageTranslator.getString("generics.agency"), 
					(agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription()));
			map.put(LanguageTranslator.getString("user.firstName"), driver.getPrenom());
			map.put(LanguageTranslator.getString("user.lastName"), driver.getNom());
			map.put(LanguageTranslator.getString("user.registration"), driver.getMatricule());			
			map.put(LanguageTranslator.getString("generics.cardNumber"), driver.getNumeroCarte());
			map.put(LanguageTranslator.getString("generics.last.download"), ConversionTime.dateFromBDDToFrance(driver.getDernierChangement(), false, false));
			drivers.add(map);
		}
		// Hands the collected rows to the shared report helper with the driver download report and
		// the "écran" target.
		Fonctions.tblToReport(CustomReportFactory.getDriversDownloadReport(), null,
				drivers, "écran");
	}

	/**
	 * Initialization.
	 */
	private void initialize() {
		// The titled border comes from TimsWidget.getBorder, which adds the edit button only if
		// one was set before build().
		this.setBorder(this.getBorder("dashboard.driverDownload"));
		this.setLayout(new GridBagLayout());
		// Orange and red thresholds come from system properties, defaulting to 15 and 25, and are
		// passed into the translated label text.
		JLabel lblOrange = new JLabel(LanguageTranslator.getString("dashboard.driverAlert1", 
				System.getProperty("driver.orange.threshold", String.valueOf(15))));
		JLabel lblRed = new JLabel(LanguageTranslator.getString("dashboard.driverAlert2",
				System.getProperty("driver.red.threshold",String.valueOf(25))));
		lblOrange.setHorizontalAlignment(SwingConstants.CENTER);
		lblRed.setHorizontalAlignment(SwingConstants.CENTER);
		// Grid layout: column 0 holds the orange label above its list, column 1 the red label
		// above its list, and row 2 holds the button panel.
		add(lblOrange, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0,0, 
				GridBagConstraints.HORIZONTAL, -1, null));
		// The lists get weight 1 in both directions, so they take up the extra space while the
		// labels keep their natural height.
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
	 * Initialise le panel de boutons du dashlet.
	 */
	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			// Creating the panel also creates both buttons through their lazy getters.
			pnlBtn = new JPanelButton(new JButton[] { this.getBtnDriverDl(), this.getBtnPrint()});
		}
		return pnlBtn;
	}

	/**
	 * Scroll des alertes oranges.
	 */
	private JScrollPane getJspOrange() {
		if (jspOrange == null) {
			jspOrange = new JScrollPane();
			// A zero preferred size keeps long lists from inflating the widget; the GridBag
			// weights decide the scroll pane's size instead.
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
	 * Liste des conducteurs passant le seuil orange.
	 */
	private JList<String> getListOrange() {
		if (listOrange == null) {
			listOrange = new JList<String>();
			listOrange.setMaximumSize(new Dimension(50, 50));
			listOrange.setAutoscrolls(true);
			// Disabled lists are for display only and cannot be selected.
			listOrange.setEnabled(false);
		}
		return listOrange;
	}

	/**
	 * Liste des conducteurs passant le seuil rouge.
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
	 * Initialise le bouton ouvrant le suivi des téléchargements conducteurs.
	 */
	private JButton getBtnDriverDl() {
		if (btnDriverDl == null) {
			btnDriverDl = new JButton();
			// The icon path is looked up by resource key and then loaded through the class loader.
			btnDriverDl.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));

			btnDriverDl.setPreferredSize(new Dimension(35, 35));
			btnDriverDl.setToolTipText(LanguageTranslator.getString("dashboard.driverDownloadMonitoring"));
			btnDriverDl.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each click creates and shows a new dialog owned by the main frame.
					new DialogTelechargementDonneesConducteur(
							MainFrameTransport.getInstance()).setVisible(true);
				}
			});
		}
		return btnDriverDl;
	}

	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			btnPrint.setPreferredSize(new Dimension(35, 35));
			btnPrint.setToolTipText(LanguageTranslator.getString("button.driver.print"));
			btnPrint.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Printing uses whatever the list models hold at click time; nothing is
					// reloaded first.
					print();
				}
			});
		}
		return btnPrint;
	}

	@Override
	public void load() {
		// Each call replaces both models with new LMDriver wrappers over freshly fetched vectors,
		// red first, then orange.
		getListRed().setModel(new LMDriver(Transport.bdd.getConducteurRougeList()));
		getListOrange().setModel(new LMDriver(Transport.bdd.getConducteurOrangeList()));
	}
}
