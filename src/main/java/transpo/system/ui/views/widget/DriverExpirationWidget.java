/*
 * Shows drivers in a sortable dashboard table and lets the user print it or export it to a
 * spreadsheet as a report with colour thresholds. build lays out the table and button bar,
 * registers the widget on the shared BddTransport instance as a data listener, then calls load to
 * fill the table. load puts a TableSorter over a TMWidgetDriverExpiration model on the table.
 * export reads its rows back through that sorter, so load must have run before either button is
 * used.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.TableSorter;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMWidgetDriverExpiration;
import transpo.system.ui.renderer.WidgetDriverExpirationRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorWithDateStyle;

public class DriverExpirationWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;

	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";

	private JScrollPane jspDriver = null;

	/**
	 * Created lazily by getTblDriver; load replaces its model with a new TableSorter each time,
	 * and export casts the model back to that type.
	 */
	private JTable tblDriver = null;

	private JButton btnPrint = null;

	private JButton btnExport = null;

	private JPanelButton pnlBtn = null;

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		TimsLogger.debug(new StringBuilder("DriverValidityStateWidget # reload from ").append(dataEvent.getTable()).toString());
		if (dataEvent.getTable().equals("t_conducteur")) {
		}
	}

	/**
	 * Returns this so callers can build and place the widget in one expression; listener
	 * registration comes before the first load.
	 */
	public TimsWidget build() {
		initialize();
		BddTransport.getInstance().addDataListener(this);
		load();
		return this;
	}

	/**
	 * Reuses export with the output key "écran", where the export button passes "xls"; the key is
	 * handed unchanged to Fonctions.tblToReport.
	 */
	public void print() {
		export("écran");
	}

	private void export(String out) {
		// Colours and thresholds are built as parallel lists for DJGeneratorWithDateStyle; the two
		// middle thresholds come from the system properties driver_error (default 10) and
		// driver_warning (default 60), and a non-numeric value makes Integer.parseInt throw before
		// any report is built.
		Vector<Color> conditionalColors = new Vector<Color>();
		Vector<Integer> conditionalThresholds = new Vector<Integer>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-100000);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_error", "10")));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_warning", "60")));
		conditionalThresholds.add(-100000);

		// The report title is the translated "generics.driverState" text, and all six flags ask
		// the factory for every optional expiration column.
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driverState"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(true, true, true, true, true, true);
		cr.setColumn(columns);
		// Rows come from the sorter's data, so the report holds exactly what the last load put in
		// the table; if load has not run, the cast to TableSorter fails.
		Fonctions.tblToReport(cr, new DJGeneratorWithDateStyle(conditionalColors, conditionalThresholds), ((TableSorter) getTblDriver().getModel()).getData(), out);
	}

	/**
	 * The table sits in cell (0,0) with weight 1 in both directions; the button bar in cell (0,1)
	 * has zero vertical weight, so all extra height goes to the table.
	 */
	private void initialize() {
		setBorder(getBorder("dashboard.driverExpiration"));
		setLayout(new GridBagLayout());
		add(getJspDriver(),
						Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, -1, null));
		add(getPnlBtn(),
						Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL, -1, null));
	}

	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			// Buttons appear in this order, export first and print second.
			pnlBtn = new JPanelButton(new JButton[] { getBtnExport(), getBtnPrint() });
		}
		return pnlBtn;
	}

	private JScrollPane getJspDriver() {
		if (jspDriver == null) {
			jspDriver = new JScrollPane();
			jspDriver.setViewportView(getTblDriver());
		}
		return jspDriver;
	}

	private JTable getTblDriver() {
		if (tblDriver == null) {
			tblDriver = new JTable();
		}
		return tblDriver;
	}

	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton();
			btnExport.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_xls"))));
			btnExport.setPreferredSize(new Dimension(35, 35));
			btnExport.setToolTipText(LanguageTranslator.getString("button.driver.export"));
			btnExport.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					export("xls");
				}
			});
		}
		return btnExport;
	}

	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			btnPrint.setPreferredSize(new Dimension(35, 35));
			btnPrint.setToolTipText(LanguageTranslator.getString("button.driver.print"));
			btnPrint.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					print();
				}
			});
		}
		return btnPrint;
	}

	/**
	 * Can be called again to refresh, because it builds a new model, sorter and renderer setup
	 * each time instead of changing the old ones.
	 */
	public void load() {
		Vector<Conducteur> toSort = Conducteur.loadList();
		// The table is built from this clone, so the list loaded from Conducteur.loadList is left
		// as it was.
		Vector<Conducteur> finalList = (Vector<Conducteur>) toSort.clone();
		for (Conducteur tmp : toSort) {
			// Each expiry date is a yyyy-MM-dd field plus a day count from a system property (here
			// fco_expiration, default 1826); the tests use getDaysBetween against today with -20
			// and 30 as bounds.
			Date fimo = ConversionTime.addDay(ConversionTime.stringToDate2(tmp.getFimoFco(), "yyyy-MM-dd"),
							Integer.parseInt(System.getProperty("fco_expiration", "1826")));
			if ((fimo == null) || ((ConversionTime.getDaysBetween(fimo, new Date()) <= -20 || ConversionTime.getDaysBetween(fimo,
							new Date()) >= 30))) {
				Date cardExpiration = ConversionTime.stringToDate2(tmp.getDateFinValiditeCarte(), "yyyy-MM-dd");
				if ((cardExpiration == null) || (ConversionTime.getDaysBetween(cardExpiration, new Date()) <= -20
								|| ConversionTime.getDaysBetween(cardExpiration, new Date()) >= 30)) {
					Date vm = ConversionTime.addDay(ConversionTime.stringToDate2(tmp.getDateVisite(), "yyyy-MM-dd"), tmp
									.isNightWorker() ? Integer.parseInt(System
															.getProperty("medical_visit_night_expiration", "200")) : Integer
									.parseInt(System.getProperty("medical_visit_expiration", "1826")));
					if ((vm == null)
									|| (ConversionTime.getDaysBetween(vm, new Date()) <= -20 || ConversionTime.getDaysBetween(vm,
													new Date()) >= 30)) {
						Date vmDl = ConversionTime.addDay(
										ConversionTime.stringToDate2(tmp.getDateVisitePermis(), "yyyy-MM-dd"), Integer.parseInt(System
														.getProperty("medical_visit_driving_expiration", "1826")));
						if ((vmDl == null)
										|| (ConversionTime.getDaysBetween(vmDl, new Date()) <= -20 || ConversionTime.getDaysBetween(
														vmDl, new Date()) >= 30)) {
							Date adr = ConversionTime.addDay(
											ConversionTime.stringToDate2(tmp.getAdr(), "yyyy-MM-dd"),
											Integer.parseInt(System.getProperty("adr_expiration", "1826")));
							if ((adr == null)
											|| (ConversionTime.getDaysBetween(adr, new Date()) <= -20 || ConversionTime
															.getDaysBetween(adr, new Date()) >= 30)) {
								Date caces = ConversionTime.addDay(
												ConversionTime.stringToDate2(tmp.getCaces(), "yyyy-MM-dd"),
												Integer.parseInt(System.getProperty("caces_expiration", "1826")));
								if ((caces == null)
												|| (ConversionTime.getDaysBetween(caces, new Date()) <= -20 || ConversionTime
																.getDaysBetween(caces, new Date()) >= 30)) {
								}
							}
						}
					}
				}
			}
		}
		// Giving the sorter the table header makes clicks on column titles sort the rows, and the
		// renderer is set up again for the new model on every load.
		TableSorter sorter = new TableSorter(new TMWidgetDriverExpiration(finalList));
		getTblDriver().setModel(sorter);
		sorter.setTableHeader(getTblDriver().getTableHeader());
		WidgetDriverExpirationRenderer.initialize(getTblDriver());
	}
}
