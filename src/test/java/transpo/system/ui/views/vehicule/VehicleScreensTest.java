package transpo.system.ui.views.vehicule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.TableSorter;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.VehicleComment;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.CompoundPainter;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.DayTrack;

import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.views.DialogConsumption;
import transpo.system.ui.views.DialogExpirationState;
import transpo.system.ui.views.DialogIntervention;
import transpo.system.ui.views.PnlAccident;
import transpo.system.ui.views.agence.PnlAgencyPosition;
import transpo.system.ui.views.agence.PnlVehiculeAgence;

/**
 * The screens of a vehicle chosen in the tree of the main window (its sheet with its
 * interventions, its activity week, its consumptions), the positions map of its agency and the
 * vehicle tab of the expiration states, in the desktop program (behind the licence check).
 */
public class VehicleScreensTest {

	private static MainFrameTransport frame;
	private static int oilChange;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("veh screens");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
		frame = TestBases.desktop();
		assertTrue(new InterventionType().compareAndUpdate(0, "Vidange", "VID", 30000, 180, 120.5f, 0, null, false));
		oilChange = Integer.parseInt(row("SELECT ID FROM INTERVENTION_TYPE WHERE CODE = 'VID'"));
	}

	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		if (!rs.next())
			return null;
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	private static Vehicule vehicle(String registration) {
		Vehicule vehicle = new Vehicule();
		vehicle.setRegistrationNumber(registration);
		vehicle.setDesignation("Camion");
		vehicle.setAgencyId(1);
		assertTrue(vehicle.insert());
		return vehicle;
	}

	/** The vehicle's sheet: an intervention added from it is listed, on the colour of its state. */
	@Test
	public void interventionAddedFromTheVehicleIsListedOnTheColourOfItsState() throws Exception {
		Vehicule vehicle = vehicle("AA-100-AA");
		frame.afficheVehicule(vehicle);
		PnlVehicule sheet = frame.getPnlVehicule();
		sheet.loadData();
		Screens.answering(dialog -> {
			if (dialog instanceof DialogIntervention) {
				Screens.<JComboBox<?>> field(dialog, "cbType").setSelectedItem("Vidange");
				Screens.<JTextField> field(dialog, "txtDate").setText("01/12/2025");
				Screens.<JTextField> field(dialog, "txtKm").setText("120000");
				Screens.<JTextField> field(dialog, "txtPerformer").setText("Garage du Nord");
				Screens.<JButton> field(dialog, "btnSave").doClick();
			}
		}, () -> Screens.<JButton> field(sheet, "btnAdd").doClick());
		assertEquals("2025-12-01 120000 120.5", row("SELECT DAY, KM, COST FROM INTERVENTION WHERE VEHICLE_ID = " + vehicle.getCleVehicule()));
		JTable table = Screens.field(sheet, "tblInterv");
		assertEquals(1, table.getRowCount());
		assertEquals("Vidange", table.getValueAt(0, 0));
		assertEquals(MainFrameTransport.BG_PASTEL_GREEN, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
	}

	/** The vehicle's sheet: a vehicle without rental, shown after a rented one, is saved without rental. */
	@Test
	public void vehicleShownAfterARentedOneIsSavedWithoutItsRental() throws Exception {
		Vehicule rented = vehicle("AA-200-AA");
		Transport.bdd.executeCmd("UPDATE t_vehicule SET LOCATION_LIMIT = '2027-06-30', LOCATION_KM = 90000, LOCATION_PRICE = 850 WHERE CLE_VEHICULE = "
				+ rented.getCleVehicule());
		Vehicule own = vehicle("AA-300-AA");
		PnlVehicule sheet = frame.getPnlVehicule();
		for (Vehicule shown : new Vehicule[] { rented, own }) {
			frame.afficheVehicule(shown);
			sheet.loadData();
		}
		Screens.answering(Screens::first, () -> Screens.<JButton> field(sheet, "btnEnregistrer").doClick());
		assertEquals("null 0 0", row("SELECT LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE FROM t_vehicule WHERE CLE_VEHICULE = " + own.getCleVehicule()));
	}

	/**
	 * The vehicle's sheet: a change saved from it keeps the vehicle's consumption target, and an
	 * archived vehicle (shown in archive mode) whose past exit date is kept stays archived.
	 */
	@Test
	public void vehicleSavedFromItsSheetKeepsItsConsumptionTarget() throws Exception {
		Vehicule vehicle = vehicle("AA-400-AA");
		Transport.bdd.executeCmd("UPDATE t_vehicule SET CONSUMPTION_TARGET = 28.5, DATE_SORTIE = '2024-01-31', ARCHIVAGE = 1 WHERE CLE_VEHICULE = "
				+ vehicle.getCleVehicule());
		vehicle.setArchive(true);
		PnlVehicule sheet = frame.getPnlVehicule();
		frame.afficheVehicule(vehicle);
		sheet.loadData();
		Screens.<JTextField> field(sheet, "txtMarque").setText("Volvo");
		Screens.answering(Screens::first, () -> Screens.<JButton> field(sheet, "btnEnregistrer").doClick());
		assertEquals("Volvo 28.5 1", row("SELECT MARQUE, CONSUMPTION_TARGET, ARCHIVAGE FROM t_vehicule WHERE CLE_VEHICULE = " + vehicle.getCleVehicule()));
	}

	/** The accident tab of the vehicle: an accident saved from it keeps the insurance code typed in it. */
	@Test
	public void accidentSavedFromTheVehicleKeepsItsInsuranceCode() throws Exception {
		Vehicule vehicle = vehicle("GG-700-GG");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR) VALUES (70, 1, 'ROUGE', 'Leo')");
		Conducteur.setList(null);
		Transport.bdd.executeCmd("INSERT INTO ACCIDENT (IDENTIFICATION_NUMBER, AGENCY_ID, DRIVER_ID, VEHICLE_ID, DAY, PLACE, TYPE, RESPONSABILITY, DESCRIPTION,"
				+ " INSURANCE_TYPE, OPENED) VALUES ('A70', 1, 70, " + vehicle.getCleVehicule() + ", '2025-06-02 10:30', 'Lyon', 0, 0, 'Choc', 'Tous risques', 1)");
		PnlAccident tab = new PnlAccident();
		tab.set(null, vehicle);
		tab.setAccident(Accident.loadList(null, vehicle).get(0));
		Screens.<JTextField> field(tab, "txtInsuranceCode").setText("RC-12");
		Screens.answering(Screens::first, () -> Screens.<JButton> field(tab, "btnEnregistrer").doClick());
		assertEquals("Tous risques RC-12", row("SELECT INSURANCE_TYPE, INSURANCE_CODE FROM ACCIDENT WHERE IDENTIFICATION_NUMBER = 'A70'"));
	}

	/** The activity week of the vehicle: a day's comment marks the row of that day only. */
	@Test
	public void commentOfADayMarksItsRowOfTheWeek() throws Exception {
		Vehicule vehicle = vehicle("BB-200-BB");
		assertTrue(new VehicleComment(0, vehicle.getCleVehicule(), ConversionTime.stringToDate("06/03/2024", "dd/MM/yyyy"), "Pneu crevé", false).update());
		frame.afficheVehicule(vehicle);
		frame.pnlActiviteUEV.setAffichage("04/03/2024");
		Object[] comments = Screens.field(frame.pnlActiviteUEV, "btnComment");
		for (int x = 0; x < comments.length; x++)
			assertEquals("day " + x, x == 2, ((JButton) comments[x]).getToolTipText().contains("Pneu crevé"));
	}

	/** The consumption tab of the vehicle: its consumptions of the period, as entered. */
	@Test
	public void consumptionsOfThePeriodAreListed() throws Exception {
		Vehicule vehicle = vehicle("CC-300-CC");
		assertTrue(new FuelConsumption().compareAndUpdate(1, 0, vehicle.getCleVehicule(), ConversionTime.stringToDate("11/03/2024", "dd/MM/yyyy"), 30, 150.5f,
				0, 500, 120500, 0, 0, 0, 0, 0, 0, 0));
		assertTrue(new FuelConsumption().compareAndUpdate(1, 0, vehicle.getCleVehicule(), ConversionTime.stringToDate("11/04/2024", "dd/MM/yyyy"), 32, 160,
				0, 500, 121000, 0, 0, 0, 0, 0, 0, 0));
		frame.afficheVehicule(vehicle);
		PnlVehicleConsumption tab = frame.pnlVehicleConso;
		Screens.<JTextDate> field(tab, "txtBegin").setText("01/03/2024");
		Screens.<JTextDate> field(tab, "txtEnd").setText("31/03/2024");
		tab.loadData();
		JTable table = Screens.field(tab, "tblConso");
		assertEquals(1, table.getRowCount());
		assertEquals("11/03/2024 00:00", table.getValueAt(0, 0));
		assertEquals(150.5f, table.getValueAt(0, 4));

		// opened from the tab and saved again, a consumption keeps its stops, braking, CO2 and mark,
		// and takes the hour set in it
		assertTrue(new FuelConsumption().compareAndUpdate(1, 0, vehicle.getCleVehicule(), ConversionTime.stringToDate("11/05/2024", "dd/MM/yyyy"), 32, 160,
				0, 500, 121500, 45, 30, 15, 12, 3, 820, 7));
		final FuelConsumption stored = FuelConsumption.loadList(0, 0, vehicle.getCleVehicule(), ConversionTime.stringToDate("11/05/2024", "dd/MM/yyyy"), null).get(0);
		Screens.answering(dialog -> {
			if (dialog instanceof DialogConsumption) {
				Screens.<JTextHour> field(dialog, "txtHour").setHourMinute(870);
				Screens.<JButton> field(dialog, "btnSave").doClick();
			}
		}, () -> tab.seeCons(stored));
		assertEquals("45 30 15 12 3 820 7 2024-05-11 14:30", row("SELECT STOP_LENGTH, STOP_LENGTH_STRENGTH, STOP_LENGTH_IN_TRAFFIC, LENGTH_BRAKE, REG_DELTA, CO2, TRAVEL_NOTATION, DATE_FORMAT(DATE, '%Y-%m-%d %H:%i')"
				+ " FROM FUEL_CONSUMPTION WHERE ID = " + stored.getId()));
		// a CO2 that is not a number is refused
		DialogConsumption dialog = new DialogConsumption(frame);
		dialog.setConsumption(stored);
		Screens.<JTextField> field(dialog, "txtCo2").setText("beaucoup");
		assertFalse(dialog.add());
		dialog.dispose();
	}

	/** The positions map of the agency takes its tiles where the settings say, on this machine. */
	@Test
	public void positionsMapTakesItsTilesFromTheSetting() {
		frame.afficheAgence(1);
		PnlAgencyPosition positions = frame.getPnlPositionAgency();
		JXMapViewer map = Screens.all(positions, JXMapViewer.class).get(0);
		String tile = map.getTileFactory().getInfo().getTileUrl(0, 0, 19);
		assertTrue(tile, tile.startsWith(System.getProperty("carto.server.url") + "/"));
		assertTrue(tile, tile.startsWith("file:"));
	}

	/** The day's routes on the positions map: a vehicle with one point of the day keeps its own route. */
	@Test
	public void eachVehicleOfTheDayHasItsOwnRoute() throws Exception {
		int[] points = { 2, 1, 2 };
		Integer[] ids = new Integer[points.length];
		for (int x = 0; x < points.length; x++) {
			ids[x] = vehicle("EE-50" + x + "-EE").getCleVehicule();
			for (int y = 0; y < points[x]; y++)
				Transport.bdd.executeCmd("INSERT INTO gnss_place (VEHICLE_ID, POINT_TIME, LONGITUDE, LATITUDE) VALUES (" + ids[x]
						+ ", CURDATE() + INTERVAL " + (8 + y) + " HOUR, 4.8" + x + ", 45.7" + y + ")");
		}
		frame.afficheAgence(1);
		PnlAgencyPosition positions = frame.getPnlPositionAgency();
		positions.loadHistoric(false, ids);
		JXMapViewer map = Screens.all(positions, JXMapViewer.class).get(0);
		String routes = "";
		for (Painter<?> route : ((CompoundPainter<?>) map.getOverlayPainter()).getPainters())
			routes += Screens.<DayTrack> field(route, "dayTrack").getTrack().size();
		assertEquals("212", routes);
	}

	/** The vehicles chosen on the positions map are the ones ticked in its list, the first and the last one too. */
	@Test
	public void vehiclesChosenOnThePositionsMapAreTicked() throws Exception {
		vehicle("FF-601-FF");
		vehicle("FF-602-FF");
		frame.afficheAgence(1);
		PnlAgencyPosition positions = frame.getPnlPositionAgency();
		MultiListBoxModel<Vehicule> list = Screens.<JMultiListBox<Vehicule>> field(positions, "mbVehicle").getModel();
		Vehicule first = list.getElementAt(1), last = list.getElementAt(list.getSize() - 1);
		list.clearSelection();
		list.addSelectedItem(first);
		assertEquals("[" + first.getId() + "]", list.getSelectedId(false).toString());
		positions.loadHistoric(false, last.getId());
		assertEquals("[" + last.getId() + "]", list.getSelectedId(false).toString());
	}

	/**
	 * The vehicle tab of the agency reloaded on dates typed in its fields: a reversed range is
	 * refused, and an end typed without its zeros ends the days.
	 */
	@Test(timeout = 60000)
	public void agencyVehicleTabReloadsOnTypedDates() {
		PnlVehiculeAgence tab = new PnlVehiculeAgence(new Agence(1));
		JTextField begin = Screens.field(tab, "txtDebut"), end = Screens.field(tab, "txtFin");
		JTable table = Screens.field(tab, "tableVehicule");
		type(begin, "10/03/2024");
		type(end, "05/03/2024");
		int columns = table.getColumnCount();
		tab.setAgence(new Agence(1));
		Screens.answering(Screens::first, tab::loadData);
		assertEquals(columns, table.getColumnCount());
		type(begin, "1/3/2024");
		type(end, "5/3/2024");
		tab.setAgence(new Agence(1));
		tab.loadData();
		assertEquals(6, table.getColumnCount());
		assertEquals("01/03 05/03", table.getColumnName(0) + " " + table.getColumnName(4));
	}

	private static void type(JTextField field, String text) {
		field.selectAll();
		field.replaceSelection(text);
	}

	/**
	 * The vehicle tab of the expiration states, sorted by vehicle: a double click on a vehicle's
	 * intervention cell plans that intervention for that vehicle on the day picked.
	 */
	@Test
	public void expirationStateDoubleClickPlansTheClickedVehicle() throws Exception {
		Vehicule first = vehicle("DD-401-DD");
		Vehicule last = vehicle("ZZ-499-ZZ");
		assertTrue(new Intervention(0, oilChange, first.getCleVehicule(), ConversionTime.stringToDate("01/12/2025", "dd/MM/yyyy"), 1000, "Garage", 0, 120, 0,
				null).insert());
		final DialogExpirationState dialog = new DialogExpirationState(frame);
		dialog.setVisible(true);
		final JTable table = Screens.field(dialog, "tblVehicle");
		for (JTabbedPane tabs : Screens.all(dialog.getContentPane(), JTabbedPane.class))
			for (int x = 0; x < tabs.getTabCount(); x++)
				if (SwingUtilities.isDescendingFrom(table, tabs.getComponentAt(x)))
					tabs.setSelectedIndex(x);
		((TableSorter) table.getModel()).setSortingStatus(1, TableSorter.DESCENDING);
		assertEquals(last.toString(), table.getValueAt(0, 1));
		final Rectangle cell = table.getCellRect(0, 2, true);
		Screens.answering(calendar -> {
			for (AbstractButton day : Screens.all(calendar, AbstractButton.class))
				if ("8".equals(day.getText())) {
					day.doClick();
					return;
				}
		}, () -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false,
				MouseEvent.BUTTON1)));
		dialog.dispose();
		assertEquals("8 " + oilChange, row("SELECT DAYOFMONTH(DAY), TYPE_ID FROM INTERVENTION WHERE VEHICLE_ID = " + last.getCleVehicule()));
		assertEquals("1", row("SELECT COUNT(*) FROM INTERVENTION WHERE VEHICLE_ID = " + first.getCleVehicule()));
	}
}
