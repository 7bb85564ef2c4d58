/*
 * Builds a printable driving-permission sheet for each selected driver, one report per driver.
 * Company details and report settings go into the shared userParameters once. Each driver's photo,
 * identity, driving-licence categories, permission-linked obligations and habilitations are then
 * gathered into a single row map. That row is passed alone to loadReport, and generate() runs once
 * after every driver has been loaded. The row list, the progress bar and the PHOTO parameter are
 * shared across the loop, so each driver's values must be set before that driver's loadReport
 * call.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.EmployeeObligationTypeGroup;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.jfree.util.Log;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class DrivingPermission extends MasterReport {
	/**
	 * Holds only the current driver's row while its report is loaded. It is created lazily and
	 * emptied after each driver, so every loadReport call receives exactly one map.
	 */
	private ArrayList<Map<String, ?>> data = null;

	public DrivingPermission() {
		super();
	}

	@Override
	public void process() {
		Societe company = BddTransport.getInstance().getCompany();
		// The progress bar counts drivers: its maximum is the driver count and each pass adds one.
		pb.getBar().setMaximum(this.drivers.size());
		pb.getBar().setMinimum(0);
		userParameters.put("TITLE", report.getCustomizedName());
		// When the system property is absent, the PO parameter falls back to a fixed "not filled
		// in" text.
		userParameters.put("PO",
				System.getProperty("po_driving_permission", "non renseign\u00e9"));
		userParameters.put("IMAGE",
				System.getProperty("autocond_image", "images/tims.png"));
		userParameters.put("COMPANY", company.getNomSociete());
		userParameters.put(
				"ADDRESS",
				company.getAddress() + ", " + company.getPostalCode() + " "
						+ company.getCity() + ", " + company.getPhone());
		userParameters.put("PLACE", company.getCity());

		if (this.data == null)
			this.data = new ArrayList<Map<String, ?>>();

		for (int x = 0; x < this.drivers.size(); x++) {
			Conducteur currentDriver = this.drivers.get(x);
			// Only paths beginning with "http" are rewritten through Fonctions.getURL. If that
			// call fails, the original path is kept and only the stack trace is printed.
			String photo = FileManager.getFilePath(currentDriver) + "photo.jpg";
			if (photo.startsWith("http")) {
				try {
					photo = Fonctions.getURL(null, photo).toString();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// PHOTO lives in the shared userParameters and is overwritten for each driver, so it
			// must be set before that driver's loadReport.
			userParameters.put("PHOTO", photo);
			TimsLogger
					.verbose("#DrivingPermission.process# PHOTO : " + photo);

			Vector<EmployeeObligation> eo = EmployeeObligation.loadLastList(0,
					currentDriver.getCleConducteur());
			TimsLogger.debug("#DrivingPermission.process# on traite "
					+ eo.size() + " obligations");

			pb.getBar().setString(
					currentDriver.getNom() + " " + currentDriver.getPrenom());
			pb.getBar().setValue(pb.getBar().getValue() + 1);
			Map<String, Object> driverData = new HashMap<String, Object>();
			driverData.put("FIRST_NAME", currentDriver.getPrenom());
			driverData.put("LAST_NAME", currentDriver.getNom());
			driverData.put(
					"VM_DATE",
					ConversionTime.dateFromBDDToFrance(
							currentDriver.getDateVisite(), false, true));
			driverData.put("COMPANY_NAME", company.getNomSociete());
			driverData.put("CITY", company.getCity());
			driverData.put("DATE",
					ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));

			// Every obligation type with a non-zero permission slot labels FIELD_<slot> with its
			// group's name. When several types share a slot, the last one in the list sets the
			// label.
			for (EmployeeObligationType eot : EmployeeObligationType.getList())
				if (eot.getPermissionRequired() != 0) {
					try {
						EmployeeObligationTypeGroup eotg = EmployeeObligationTypeGroup
								.get(eot.getGroupId());
						driverData.put("FIELD_" + eot.getPermissionRequired(),
								eotg.getName());
					} catch (DBObjectNotFoundException ex) {
						TimsLogger
								.error("#DrivingPermission.process# groupe d'obligation "
										+ eot.getGroupId() + " introuvable");
					}
				}

			// Row 1 of the second table is kept for the driving licence, and habilitation rows
			// start at 2. The driver row is new at this point, so the check always passes.
			if (driverData.get("FIELD2_1") == null) {
				driverData.put("FIELD2_1", "Permis de conduire");
				if (!currentDriver.getDateVisitePermis().equals("")) {
					// The licence medical-visit date plus this many days gives DATE2_1, for
					// example 2020-01-01 plus 1826 gives 2025-01-01. A property value that is not
					// an integer throws NumberFormatException out of process.
					int day = Integer.parseInt(System.getProperty(
							"medical_visit_driving_expiration", "1826"));
					Date tmp = ConversionTime.stringToDate2(
							currentDriver.getDateVisitePermis(), "yyyy-MM-dd");
					driverData.put("DATE2_1", ConversionTime.dateToString(
							ConversionTime.addDay(tmp, day), "dd/MM/yyyy"));
					TimsLogger.debug("date permis : "
							+ driverData.get("DATE2_1").toString());
				}
			}

			// Each licence category with a non-empty delivery value adds "/X". The leading slash
			// is then dropped, so B and CE give "/B/CE" and then "B/CE".
			String drivingCat = "";
			if (!currentDriver.getBDelivery().equals(""))
				drivingCat = drivingCat + "/B";
			if (!currentDriver.getCDelivery().equals(""))
				drivingCat = drivingCat + "/C";
			if (!currentDriver.getCEDelivery().equals(""))
				drivingCat = drivingCat + "/CE";
			if (!currentDriver.getDDelivery().equals(""))
				drivingCat = drivingCat + "/D";
			if (!currentDriver.getDEDelivery().equals(""))
				drivingCat = drivingCat + "/DE";
			if (!drivingCat.equals(""))
				driverData.put("CAT2_1", drivingCat.substring(1));
			else {
				// With no category at all, both cells are dashed, and this replaces any DATE2_1
				// computed above.
				driverData.put("CAT2_1", "--------------");
				driverData.put("DATE2_1", "------------");
			}

			// Maps each habilitation group name to its row number, as a string, in the
			// FIELD2_/CAT2_/DATE2_ columns.
			HashMap<String, String> habilitationList = new HashMap<String, String>();
			for (EmployeeObligation e : eo) {
				try {
					EmployeeObligationType eot = EmployeeObligationType
							.getObligationType(e.getTypeId());
					if (eot.getPermissionRequired() != 0) {
						// Without an explicit expiration, the obligation's day plus the type's
						// expiration period is used. Obligations whose date is not after now are
						// ignored by both blocks below.
						Date future = e.getExpiration();
						if (future == null)
							future = ConversionTime.addDay(e.getDay(), eot.getPeriodExpiration());
						if (future.after(new Date())) {
							try {
								EmployeeObligationTypeGroup eotg = EmployeeObligationTypeGroup
										.get(eot.getGroupId());

								Object currentCat = driverData.get("CAT_"
										+ eot.getPermissionRequired());
								Object currentDate = driverData.get("DATE_"
										+ eot.getPermissionRequired());

								TimsLogger
										.verbose("#DrivingPermission.process# obligation : "
												+ eot.getCode()
												+ " ("
												+ eotg.getName() + ")");

								// DATE_<slot> keeps the earliest expiration among valid
								// obligations. The stored value is parsed back from dd/MM/yyyy, so
								// the comparison is against midnight of that day.
								Date date = (currentDate == null) ? null
										: ConversionTime.stringToDate(
												currentDate.toString(),
												"dd/MM/yyyy");
								if (date == null || future.before(date)) {
									driverData
											.put("DATE_"
													+ eot.getPermissionRequired(),
													ConversionTime
													.dateToString(
															future,
															"dd/MM/yyyy"));
									
									TimsLogger.verbose("#DrivingPermission.process# update date for "+eotg.getName()+" -> "+ConversionTime
											.dateToString(
													future,
													"dd/MM/yyyy"));
								}

								// Codes of every valid obligation in the same slot are joined with
								// "/", for example "A", then "A/B".
								driverData
										.put("CAT_"
												+ eot.getPermissionRequired(),
												(currentCat == null) ? eot
														.getCode() : currentCat
														.toString()
														+ "/"
														+ eot.getCode());
								TimsLogger.verbose("#DrivingPermission.process# update cat for "+eotg.getName()+" -> "+ ((currentCat == null) ? eot
														.getCode() : currentCat
														.toString()
														+ "/"
														+ eot.getCode()));
							} catch (DBObjectNotFoundException ex) {
								Log.warn("#DrivingPermission.process# No group found for "+eot.getName());
							}
						}
					}
					// The same obligation can feed both the permission slot above and a
					// habilitation row here. A missing group for a habilitation is caught by the
					// outer catch, which skips that obligation.
					if (eot.isHabilitation()) {
						EmployeeObligationTypeGroup eotg = EmployeeObligationTypeGroup
								.get(eot.getGroupId());
						TimsLogger.verbose("#DrivingPermission.process# habilitation : "
								+ eot.getCode()
								+ " ("
								+ eotg.getName()
								+ ")");
						String field = eotg.getName();
						Date future = e.getExpiration();
						if (future == null)
							future = ConversionTime.addDay(e.getDay(),
									eot.getPeriodExpiration());
						if (future.after(new Date())) {
							// A group already listed gets the new code appended to its CAT2_ cell,
							// and its DATE2_ cell keeps the earlier of the two dates.
							if (habilitationList.containsKey(eotg.getName())) {
								
								String line = habilitationList.get(field);
								String cat = ""+driverData.get("CAT2_" + line);
								driverData.put("CAT2_" + line, cat
										+ "/" + eot.getCode());
								Date date = ConversionTime
										.stringToDate(
												""+driverData
														.get("DATE2_" + line),
												"dd/MM/yyyy");
								if (future.before(date))
									driverData.put("DATE2_" + line,
											ConversionTime
													.dateToString(
															future,
															"dd/MM/yyyy"));
							} else {
								// Rows are numbered from 2, because row 1 is the licence, so the
								// first group goes to row 2 and the second to row 3. Beyond 10,
								// only a warning is logged and the row is still added.
								int habNum = habilitationList.size() + 1 + 1;
								if(habNum>10)
									TimsLogger.warn("#DrivingPermission.process# Max habilitation count reached");
								habilitationList.put(eotg.getName(),
										String.valueOf(habNum));
								
								driverData.put("FIELD2_" + habNum,
										field);
								
								driverData.put("CAT2_" + habNum, eot.getCode());
								driverData.put(
										"DATE2_" + habNum,
										ConversionTime.dateToString(future,
												"dd/MM/yyyy"));
								
							}
						}
					}
				} catch (DBObjectNotFoundException ex) {
					TimsLogger.error("#DrivingPermission.process# type d'obligation "
							+ e.getTypeId() + " ou groupe introuvable");
				}
			}
			// The row is added, loaded as a one-row data source, and then cleared on success.
			this.data.add(driverData);
			try {
				afficheData();
				loadReport(currentDriver, new JRMapCollectionDataSource(
						this.data));
				// clear() also runs in the catch below when loadReport throws, so a failed row is
				// never included in the next driver's report.
				this.data.clear();
			} catch (Exception ex) {
				this.data.clear();
				TimsLogger.warn("#DrivingPermission.process# An error occured while generating report for "
						+ currentDriver.getNom());
				if (Transport.debug >= 1)
					ex.printStackTrace();
			}
			TimsLogger.debug("#DrivingPermission.process# C'est la fin du conducteur "
					+ currentDriver.getNom());
		}
		// generate runs once, after every driver's report has been loaded.
		generate();
	}

	/**
	 * Prints every row of the current data to standard output as "new line : key : value" pairs,
	 * for debugging.
	 */
	public void afficheData() {
		for (Map<String, ?> tmp : this.data) {
			System.out.print("\nnew line : ");
			for (Object value : tmp.keySet()) {
				System.out.print(value.toString());
				System.out.print(" : " + tmp.get(value) + "   ");
			}
		}
	}
}
