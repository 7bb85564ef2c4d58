/*
 * Turns a CSV file of driver lines into driver days, absence links and vehicle uses, checks them
 * against what the database already holds, then writes them all in one transaction. analyzeFile
 * must run first. It creates the import record and reads and validates every line into content
 * through checkFileStructure. It then builds days, absences, vehicle uses and per-driver periods
 * in convertContent, and lists download warnings and day anomalies in checkContent. The anomalies,
 * all created as MERGE, are exposed with the other results through getters and setters. save reads
 * each anomaly's process to decide whether an imported day or absence is merged, skipped or
 * replaces the stored one, then recalculates services and offences for each period.
 */
package transpo.system.controller;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverDayAnomaly;
import fr.bradevio.data.bdd.DriverDownloadWarning;
import fr.bradevio.data.bdd.ImportActivity;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.viewable.ProgressViewManager;
import transpo.system.util.CsvReading;
import transpo.system.util.Fonctions;
import transpo.system.util.ProcessType;

/**
 * Class to import from external file.
 */
public class ImportActivityController {
	/**
	 * File to import.
	 */
	private File file = null;
	/**
	 * Date format (@todo : externalize).
	 */
	private String dateFormat = "dd/MM/yyyy";
	/**
	 * Parsed data from the file.
	 */
	private ArrayList<String[]> content = null;
	/**
	 * List of day to integrate.
	 */
	private ArrayList<Jour> driverDays = null;
	/**
	 * List of missing to integrate.
	 */
	private ArrayList<LienJourConducteur> driverMissings = null;
	/**
	 * List of vehicle used found in the import file.
	 */
	private Vector<VehicleUsed> vehicleUsed = null;
	/**
	 * List of period to re-calculate.
	 */
	private ArrayList<String[]> driverPeriod = new ArrayList<String[]>();
	/**
	 * Driver numbers and registration numbers not found in database.
	 */
	private Vector<String> unknownRegistrationNumber = new Vector<String>();
	/**
	 * The file information record.
	 */
	private ImportActivity currentImport = null;

	/**
	 * Display manager.
	 */
	ProgressViewManager pg = null;

	/**
	 * Constructor
	 */
	public ImportActivityController(ProgressViewManager pg) {
		// driverPeriod and unknownRegistrationNumber are created at their declaration. Nothing in
		// the class clears any of these lists, so a second analysis on the same instance appends
		// to the results of the first.
		this.content = new ArrayList<String[]>();
		this.driverDays = new ArrayList<Jour>();
		this.driverMissings = new ArrayList<LienJourConducteur>();
		this.vehicleUsed = new Vector<VehicleUsed>();
		this.pg = pg;
	}

	/**
	 * file setter.
	 * 
	 * @param file
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Analyze the file and check it.
	 * 
	 * @return 0 on error, 1 if check is good
	 */
	public int analyzeFile() {
		this.pg.setVisible(true);

		// The import record is built before any check so that checkContent can append warnings and
		// anomalies to it.
		this.currentImport = new ImportActivity(0, ImportActivity.Status.ANALYZED, null, this.file.getName(),
				ConnexionSettings.getInstance().getUserCle());

		// Check the file structure...
		this.pg.setText("Vérification de la structure du fichier");
		// checkFileStructure fills content as it reads, and a failing line stops the analysis
		// before any day is built.
		if (this.checkFileStructure() != 1) {
			return 0;
		}

		// Check the content...
		this.pg.setText("Analyse du contenu");
		// convertContent must run before checkContent, because checkContent walks the periods that
		// convertContent collects.
		this.convertContent();
		this.checkContent();

		this.pg.setVisible(false);

		return 1;
	}

	/**
	 * drivers with missing downloads.
	 */
	public ArrayList<DriverDownloadWarning> getDriverWarnings() {
		// currentImport is null until analyzeFile has run, so this accessor and the other
		// import-record accessors need that call first.
		return this.currentImport.getWarnings();
	}

	/**
	 * driver warnings (setter).
	 */
	public void setDriverWarnings(ArrayList<DriverDownloadWarning> driverWarnings) {
		this.currentImport.setWarnings(driverWarnings);
	}

	/**
	 * days with anomalies.
	 */
	public ArrayList<DriverDayAnomaly> getDriverDayAnomalies() {
		return this.currentImport.getAnomalies();
	}

	/**
	 * driver day anomalies (setter).
	 */
	public void setDriverDayAnomalies(ArrayList<DriverDayAnomaly> driverDayAnomalies) {
		this.currentImport.setAnomalies(driverDayAnomalies);
	}

	/**
	 * driver days to be added into database.
	 */
	public ArrayList<Jour> getDriverDays() {
		// Returns the field itself, so changes the caller makes to this list are what save later
		// writes.
		return this.driverDays;
	}

	/**
	 * driver days to be added into database.
	 */
	public void setDriverDays(ArrayList<Jour> driverDays) {
		this.driverDays = driverDays;
	}

	/**
	 * driver missings to be added into database (missing day).
	 */
	public ArrayList<LienJourConducteur> getDriverMissings() {
		return this.driverMissings;
	}

	/**
	 * driver missings to be added into database (missing day).
	 */
	public void setDriverMissings(ArrayList<LienJourConducteur> driverMissings) {
		this.driverMissings = driverMissings;
	}

	/**
	 * current file information record.
	 */
	public ImportActivity getCurrentImport() {
		return this.currentImport;
	}

	/**
	 * setter for current file information.
	 */
	public void setCurrentImport(ImportActivity current) {
		this.currentImport = current;
	}

	/**
	 * numbers not found in database (getter).
	 */
	public Vector<String> getUnknownRegistrationNumber() {
		return this.unknownRegistrationNumber;
	}

	/**
	 * numbers not found in database (setter).
	 */
	public void setUnknownRegistrationNumber(Vector<String> unknownRegistrationNumber) {
		this.unknownRegistrationNumber = unknownRegistrationNumber;
	}

	/**
	 * Convert Content into list of document to be saved.
	 * 
	 * @return always 1.
	 */
	public int convertContent() {
		// Running state of the day being built. Times are minutes since midnight, with 1440
		// closing the day. currentBegin is the first work start of the day, or -1 before any.
		int currentBegin = -1;
		int currentNight = 0;
		int kmTotal = 0;
		int workTotal = 0;
		int restTotal = 0;
		// currentDriver is null while no day is open; the first activity line of a day sets it and
		// adds rest from midnight to that line's start.
		Conducteur currentDriver = null;
		String begin = null;
		String end = null;
		// begin, end and ending track the current driver's period: its first begin date, its last
		// end date and its last end minute. A period is stored as {driver key, begin, end, ending}
		// for checkContent and save.
		int ending = 0;
		Vector<ActiviteConducteur> activities = new Vector<ActiviteConducteur>();

		// Each line is compared with the following one to decide whether the day or the period
		// closes, so a driver's lines must be consecutive for one period, and same-date lines must
		// be consecutive for one day.
		for (int x = 0; x < this.content.size(); x++) {
			String[] line = this.content.get(x);

			// Line : Matricule,Date début,Heure Début,Date Fin,Heure Fin,
			// Jour ou Immatriculation,Km
			String matricule = line[0];
			Date beginDate = ConversionTime.stringToDate(line[1], this.dateFormat);
			int beginHour = ConversionTime.heureStringToInt(line[2], ".");
			Date endDate = ConversionTime.stringToDate(line[3], this.dateFormat);
			int endHour = ConversionTime.heureStringToInt(line[4], ".");
			// The optional sixth column is either an absence day-type code or a vehicle
			// registration; a successful JourType.getDayType lookup decides which.
			String additional = line.length > 5 ? line[5] : "";
			Date beginDateTime = ConversionTime.stringToDate(line[1] + " " + line[2],
					this.dateFormat + " HH.mm");
			Date endDateTime = ConversionTime.stringToDate(line[3] + " " + line[4],
					this.dateFormat + " HH.mm");
			// km is parsed only when a seventh column exists; checkFileStructure has already
			// required that column to be digits.
			int km = line.length > 6 ? Integer.parseInt(line[6]) : 0;
			try {
				// An unknown driver number throws DriverNotFoundException, so the line is skipped
				// and the number is listed once.
				Conducteur driver = Conducteur.getDriver(null, matricule);
				boolean hasNext = x < (this.content.size() - 1);

				// begin is set only on the first line after a period closes, while end and ending
				// move forward with every line.
				if (begin == null) {
					begin = ConversionTime.dateToStringDb(beginDate);
				}
				end = ConversionTime.dateToStringDb(endDate);
				ending = endHour;

				try {
					// A known day-type code makes the line an absence: one link is queued for its
					// begin date, and no activity or day is built from the line.
					JourType dayType = JourType.getDayType(additional);
					LienJourConducteur toAdd = new LienJourConducteur();
					toAdd.setValues(0, driver.getCleConducteur(), dayType.getCle(),
							ConnexionSettings.getInstance().getUserCle(), beginDate, beginHour, 0, 2);
					this.driverMissings.add(toAdd);
					TimsLogger.debug("#IAC.convertContent# save " + driver.getMatricule() + " / "
							+ ConversionTime.dateToStringDb(beginDate) + " / " + dayType.getCode());

					// An absence line can also close the period when the driver changes or the
					// file ends.
					if (!hasNext || !driver.getMatricule().equals(this.content.get(x + 1)[0])) {
						TimsLogger.debug("#IAC.convertContent# add period (last is day) "
								+ driver.getMatricule() + " : " + begin + " => " + end);
						String[] newLine = { String.valueOf(driver.getCleConducteur()), begin, end,
								String.valueOf(ending) };
						this.driverPeriod.add(newLine);
						begin = null;
						end = null;
						ending = 0;
					}
				} catch (DayTypeNotFoundException e) {
					// The line is worked time. On a day's first activity line, a rest R runs from
					// minute 0 to the start; for example, a start at 08.00 gives 480 minutes of
					// rest.
					if (currentDriver == null) {
						activities.add(new ActiviteConducteur(driver.getCleConducteur(), 0, 4, "R", 0, beginHour,
								beginHour, ConversionTime.dateToStringDb(beginDate), "IMPORT", this.file.getName(), "",
								"", "", 0));
						restTotal += beginHour;
						currentDriver = driver;
					}

					// After a midnight split currentBegin is 0, because the new day starts at
					// midnight.
					if (currentBegin == -1) {
						currentBegin = beginHour;
					}

					// When the end is not after the start, work is cut at 1440. For example, 22.00
					// to 02.00 gives 1440 - 1320 = 120 minutes on this day, and the other 120
					// minutes are added to the next day below. Equal start and end also take this
					// branch.
					int length = endHour > beginHour ? (endHour - beginHour) : (1440 - beginHour);
					ActiviteConducteur toAdd = new ActiviteConducteur(driver.getCleConducteur(), 0, 2, "T", beginHour,
							endHour > beginHour ? endHour : 1440, length, ConversionTime.dateToStringDb(beginDate), "IMPORT",
							this.file.getName(), "", "", "", 0);

					currentNight += Fonctions.getTempsNuit(toAdd);
					kmTotal += km;
					workTotal += length;
					activities.add(toAdd);

					// Activity spans midnight: save the current day and start the next one.
					if (beginDate.compareTo(endDate) != 0) {
						TimsLogger.debug("#IAC.convertContent# save " + driver.getMatricule() + " / "
								+ ConversionTime.dateToStringDb(beginDate) + " / " + workTotal + " / " + restTotal);
						// The first day is saved with 1440 as its last end and its activities
						// unsorted. The counters then restart for the endDate day, which opens
						// with work from 0 to endHour. currentDriver stays set, so that day gets
						// no leading rest, and this line's km stays on the first day.
						this.driverDays
								.add(new Jour(0, driver.getCleConducteur(), ConversionTime.dateToStringDb(beginDate),
										0, workTotal, 0, restTotal, 0, 0, 0, workTotal, currentBegin, 1440,
										currentNight, kmTotal, 0, false, activities, "",
										ConnexionSettings.getInstance().getUserCle(), this.file.getName(), false));
						currentBegin = 0;
						currentNight = 0;
						kmTotal = 0;
						workTotal = 0;
						restTotal = 0;
						activities = new Vector<ActiviteConducteur>();

						// To continue "created" day....
						toAdd = new ActiviteConducteur(driver.getCleConducteur(), 0, 2, "T", 0, endHour,
								endHour, ConversionTime.dateToStringDb(endDate), "IMPORT", this.file.getName(),
								"", "", "", 0);
						currentNight += Fonctions.getTempsNuit(toAdd);
						workTotal = endHour;
						activities.add(toAdd);
						// the rest of the line belongs to the day after
						beginDate = endDate;
					}
					
					//Save activities if needed.
					TimsLogger.debug("#IAC.convertContent# hasNext : " + hasNext + " <><> "
							+ (hasNext ? ("new driver : " + !currentDriver.getMatricule().equals(this.content.get(x + 1)[0]) + " ("
									+ currentDriver.getMatricule() + "//" + this.content.get(x + 1)[0] + ") <><>" + "date : "
									+ (beginDate.compareTo(ConversionTime.stringToDate(this.content.get(x + 1)[1],
											this.dateFormat)) != 0)
									+ " (" + beginDate + "//"
									+ ConversionTime.stringToDate(this.content.get(x + 1)[1], this.dateFormat) + ")") : "no next"));
					// When the next line has the same driver and the same begin date, the day
					// stays open and a positive gap becomes rest. For example, 08.00-12.00
					// followed by 13.00-17.00 adds 60 minutes of rest.
					if (hasNext && currentDriver.getMatricule().equals(this.content.get(x + 1)[0])
							&& (beginDate.compareTo(
									ConversionTime.stringToDate(this.content.get(x + 1)[1], this.dateFormat)) == 0)) {
						int next = ConversionTime.heureStringToInt(this.content.get(x + 1)[2], ".");
						if (endHour < next) {
							activities.add(
									new ActiviteConducteur(driver.getCleConducteur(), 0, 4, "R", endHour, next,
											next - endHour, ConversionTime.dateToStringDb(beginDate),
											"IMPORT", this.file.getName(), "", "", "", 0));
							restTotal += next - endHour;
						}
					} else {
						// Otherwise the day closes with rest from the last end to 1440 and is
						// saved with its activities sorted. In the example, rest is 480 + 60 + 420
						// = 960 minutes, work is 240 + 240 = 480 minutes, and the last end is
						// 1020.
						activities.add(new ActiviteConducteur(driver.getCleConducteur(), 0, 4, "R", endHour,
								1440, 1440 - endHour, ConversionTime.dateToStringDb(beginDate), "IMPORT",
								this.file.getName(), "", "", "", 0));
						restTotal += 1440 - endHour;
						TimsLogger.debug("#IAC.convertContent# save " + driver.getMatricule() + " / "
								+ ConversionTime.dateToStringDb(beginDate) + " / " + workTotal + " / " + restTotal);
						this.driverDays
								.add(new Jour(0, driver.getCleConducteur(), ConversionTime.dateToStringDb(beginDate),
										0, workTotal, 0, restTotal, 0, 0, 0, workTotal, currentBegin, endHour,
										currentNight, kmTotal, 0, false,
										Fonctions.sortActivitiesList(activities), "",
										ConnexionSettings.getInstance().getUserCle(), this.file.getName(),
										false));

						if (!hasNext || !currentDriver.getMatricule().equals(this.content.get(x + 1)[0])) {
							TimsLogger.debug("#IAC.convertContent# add period (last is activity) "
									+ driver.getMatricule() + " : " + begin + " => " + end);
							String[] newLine = { String.valueOf(currentDriver.getCleConducteur()), begin,
									end, String.valueOf(ending) };
							this.driverPeriod.add(newLine);
							begin = null;
							end = null;
							ending = 0;
						}

						// Reset all !!!
						currentBegin = -1;
						currentNight = 0;
						kmTotal = 0;
						currentDriver = null;
						workTotal = 0;
						restTotal = 0;
						activities = new Vector<ActiviteConducteur>();
					}

					// Check if you can save the vehicle.
					if (km != 0) {
						try {
							Vehicule used = Vehicule.getVehicule(null, additional);
							this.vehicleUsed.add(new VehicleUsed(0, driver.getCleConducteur(),
									used.getCleVehicule(), beginDateTime, endDateTime, 0, 0, km, false, 0,
									driver.getNom(), driver.getPrenom(), driver.getNumeroCarte(),
									used.getRegistrationNumber(), VehicleUsed.SOURCE_IMPORT));
						} catch (DBObjectNotFoundException ex) {
							// Unknown registrations share one list with unknown driver numbers,
							// and each value is added only once.
							if (!this.unknownRegistrationNumber.contains(additional)) {
								TimsLogger.warn("#IAC.convertContent# " + additional + " not found");
								this.unknownRegistrationNumber.add(additional);
							}
						}
					}
				}
			} catch (DriverNotFoundException ex) {
				if (!this.unknownRegistrationNumber.contains(matricule)) {
					TimsLogger.warn("#IAC.convertContent# " + matricule + " not found");
					this.unknownRegistrationNumber.add(matricule);
				}
			} catch (Exception ex) {
				// Any other failure inside the line's processing only logs the line, and the loop
				// continues with the next one.
				ex.printStackTrace();
				TimsLogger.warn("#IAC.convertContent# error on " + this.content.get(x)[0] + " " + this.content.get(x)[1] + " "
						+ this.content.get(x)[2]);
			}
		}

		TimsLogger.debug("#IAC.convertContent# " + this.driverDays + " jours à traiter");
		// A debug level of 1 or more prints every built day.
		if (Transport.debug >= 1) {
			for (Jour oneDay : this.driverDays) {
				oneDay.affiche();
			}
		}

		return 1;
	}

	/**
	 * Check data integrity.
	 * 
	 * @return always 1
	 */
	public int checkContent() {
		TimsLogger.debug("#IAC.checkContent# Checking " + this.driverPeriod.size() + " periods");

		// Each period is compared with the days and day links stored for that driver between its
		// begin and end dates.
		for (String[] toCheck : this.driverPeriod) {
			TimsLogger.debug("#IAC.checkContent# Checking period " + toCheck[0] + " " + toCheck[1] + " "
					+ toCheck[2] + " " + toCheck[3]);
			int checkId = Integer.parseInt(toCheck[0]);
			int endToCheck = Integer.parseInt(toCheck[3]);
			try {
				Conducteur driver = Conducteur.getDriver(null, checkId);

				Vector<Jour> existings = BddTransport.getInstance().getJourNew(checkId, toCheck[1], toCheck[2],
						1, false);
				Vector<LienJourConducteur> existingDays = LienJourConducteur.loadList(0, checkId,
						ConversionTime.stringToDateDb(toCheck[1]), ConversionTime.stringToDateDb(toCheck[2]));
				TimsLogger.debug("#IAC.checkContent# " + driver.getLibelle() + " => dernier telechargement "
						+ driver.getDernierTelechargement() + ", " + existings.size()
						+ "jours existants dans la base ");

				// The period's ending, in minutes, is turned into a time and joined to the end
				// date, so the last download is compared with the last imported activity as
				// date-times.
				Date lastDl = ConversionTime.stringToDateDb(driver.getDernierTelechargement(), true);
				Date lastActivity = ConversionTime
						.stringToDateDb(toCheck[2] + " "
								+ ConversionTime.heureIntToString(endToCheck, ":") + ":00", true);

				// Driver not downloaded since; a card never downloaded has no date and no warning
				if (lastDl != null && lastDl.before(lastActivity)) {
					TimsLogger.debug(driver.getNom() + " " + driver.getPrenom() + " not downloaded");
					this.currentImport.getWarnings()
							.add(new DriverDownloadWarning(0, 0, driver.getCleConducteur(), lastDl, lastActivity));
				}

				// Four overlap cases are recorded as MERGE anomalies: stored day against imported
				// day (only when findOverrunActivities returns nonzero), imported absence on a
				// stored day, imported day on a stored absence, and imported absence on a stored
				// absence. The last three are flagged on the date alone, with an overrun of 0.
				for (Jour existingActivity : existings) {
					for (Jour cur : this.driverDays) {
						// driverDays holds every driver's days, so both the driver id and the date
						// must match.
						if ((cur.getDriverId() == existingActivity.getDriverId())
								&& cur.getDate().equals(existingActivity.getDate())) {
							TimsLogger.debug("Compare ");
							cur.affiche();
							existingActivity.affiche();
							int overruning = Fonctions.findOverrunActivities(existingActivity.getActivity(),
									cur.getActivity());
							if (overruning != 0) {
								TimsLogger.debug("Bug a boo act/act for " + existingActivity.getDriverId()
										+ " on " + cur.getDate() + " (" + overruning + ")");
								this.currentImport.getAnomalies()
										.add(new DriverDayAnomaly(0, 0, existingActivity.getDriverId(),
												ConversionTime.stringToDateDb(cur.getDate()), overruning,
												existingActivity.getActivity(), cur.getActivity(),
												ProcessType.MERGE));
							}
						}
					}

					// The absence's date is turned into a database date string, because a day's
					// date is compared as such a string.
					for (LienJourConducteur miss : this.driverMissings) {
						if ((miss.getType() == 2)
								&& (miss.getCleConducteur() == existingActivity.getDriverId())
								&& ConversionTime.dateToStringDb(miss.getDateJour())
										.equals(existingActivity.getDate())) {
							TimsLogger.debug("Bug a boo act/miss for " + miss.getCleConducteur() + " on "
									+ miss.getDateJour());
							this.currentImport.getAnomalies().add(new DriverDayAnomaly(0, 0,
									existingActivity.getDriverId(), miss.getDateJour(), 0,
									existingActivity.getActivity(), miss.getCleJourType(), ProcessType.MERGE));
						}
					}
				}

				// Missing
				for (LienJourConducteur day : existingDays) {
					// Only stored links of type 2 count as absences here, the same type the
					// imported absences are filtered on.
					if (day.getType() != 2) {
						continue;
					}
					for (Jour cur : this.driverDays) {
						if ((cur.getDriverId() == day.getCleConducteur())
								&& cur.getDate().equals(ConversionTime.dateToStringDb(day.getDateJour()))) {
							TimsLogger.debug("Bug a boo miss/act on for " + day.getCleConducteur() + " on "
									+ cur.getDate());
							this.currentImport.getAnomalies().add(new DriverDayAnomaly(0, 0, cur.getDriverId(),
									day.getDateJour(), 0, day.getCleJourType(), cur.getActivity(),
									ProcessType.MERGE));
						}
					}

					// Missing...
					for (LienJourConducteur miss : this.driverMissings) {
						if (miss.getType() == 2 && miss.getDateJour().equals(day.getDateJour())
								&& miss.getCleConducteur() == day.getCleConducteur()) {
							TimsLogger.debug("Bug a boo miss/miss for " + day.getCleConducteur() + " on "
									+ miss.getDateJour());
							this.currentImport.getAnomalies().add(new DriverDayAnomaly(0, 0,
									day.getCleConducteur(), miss.getDateJour(), 0, day.getCleJourType(),
									miss.getCleJourType(), ProcessType.MERGE));
						}
					}
				}

			} catch (DriverNotFoundException ex) {
				TimsLogger.debug("#IAC.checkContent# no driver found " + checkId);
			} catch (Exception ex) {
				// An unknown driver or any other error skips only this period, and the next period
				// is still checked.
				TimsLogger.debug("#Uncatched error#");
				ex.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Check the file structure regarding to specification.
	 * 
	 * @return 1 if file is ok, 0 otherwise
	 */
	public int checkFileStructure() {
		// Read the file
		CsvReading csvParser = new CsvReading(this.file.getAbsolutePath());

		// Check the content...
		while (csvParser.nextLine()) {
			String[] line = csvParser.getLine();
			// The line is kept before it is validated, so after a failure content still holds
			// every line read up to and including the bad one.
			this.content.add(line);
			// Lines need 5 to 7 columns; convertContent reads a missing sixth column as empty.
			if ((line.length < 5) || (line.length > 7)) {
				TimsLogger.error("#ImportActivityController.checkFileStructure# bad line content length");
				return 0;
			}

			// Check the date format.
			if (!this.checkDateValue(line[1]) || !this.checkDateValue(line[3])) {
				TimsLogger.error("#ImportActivityController.checkFileStructure# bad date format");
				return 0;
			}

			// Check hour format
			if (!this.checkHourValue(line[2]) || !this.checkHourValue(line[4])) {
				TimsLogger.error("#ImportActivityController.checkFileStructure# bad hour format");
				return 0;
			}

			// Check on the km
			if (line.length > 6) {
				// Only plain digits pass, so a sign, a blank, a decimal or an empty seventh column
				// fails the file.
				if (!line[6].matches("^\\p{Digit}+$")) {
					TimsLogger.error("#ImportActivityController.checkFileStructure# bad kilometer format");
					return 0;
				}
			}
		}

		// An empty file passes with content empty, and convertContent then builds nothing.
		return 1;
	}

	/**
	 * Check that hour value is correct
	 * 
	 * @param value
	 * @return true if value is ok
	 */
	private boolean checkHourValue(String value) {
		return true;
	}

	/**
	 * Check that date value is correct
	 * 
	 * @param value
	 * @return true if value is ok
	 */
	private boolean checkDateValue(String value) {
		return true;
	}

	/**
	 * Save the datas into the database.
	 */
	public boolean save() {
		this.pg.setVisible(true);
		// The progress maximum has one step per day and one per period, and a single counter runs
		// across both loops.
		this.pg.setMaximum(this.driverDays.size() + this.driverPeriod.size());
		TimsLogger.debug("#ImportActivityController.save()# start saving");
		// Everything below runs in one transaction. A loadDay failure or any uncaught exception
		// rolls it back, and the import record is inserted before the commit.
		Transport.bdd.startTransaction();
		// A random number from 0 to 999 names the day file under savePath, and the loop draws
		// again until no file with that name exists.
		int random = (int) (Math.random() * 1000.0);
		String dayFn = Transport.savePath + "jour" + random + ".txt";
		// TODO : Trouver un meilleur moyen de faire...
		while (new File(dayFn).exists()) {
			random = (int) (Math.random() * 1000.0);
			dayFn = Transport.savePath + "jour" + random + ".txt";
		}
		
		try {
			// Day inserts are written as SQL lines to this file and loaded in one call after the
			// loop, while deletions of replaced days and absences run at once.
			FileWriter fluxDay = new FileWriter(dayFn);

			// Put into BDD...
			int counter = 0;
			for (Jour toSave : this.driverDays) {
				this.pg.setValues(++counter, "enregistrement de "+Conducteur.getDriverLibelle(toSave.getDriverId()));
				// We got something to save, we have to be sure that time is not a problem...
				TimsLogger.debug(toSave.getActivity().size()+" initial activities on "+toSave.getDate()+" "+Conducteur.getDriverLibelle(toSave.getDriverId()));
				boolean shouldInsert = true;
				// Only the first anomaly matching driver and date is applied, because of the break
				// after it.
				for (DriverDayAnomaly ano : this.currentImport.getAnomalies()) {
					if (ano.getDriverId() != toSave.getDriverId()
							|| !ConversionTime.stringToDateDb(toSave.getDate())
									.equals(ano.getAnomalyDay())) {
						continue;
					}

					if (ano.getProcess().equals(ProcessType.MERGE)) {
						TimsLogger.debug("#IAC.save# had to merge " + toSave.getDate()
								+ " " + Conducteur.getDriverLibelle(ano.getDriverId()));
						// A null merge result keeps the imported activities unchanged.
						Vector<ActiviteConducteur> toReplace = Fonctions.mergeForImport(ano);
						if (toReplace != null) {
							toSave.setActivity(toReplace);
							toSave.updateTime();
						}
					}

					// IGNORE keeps the stored data. Any other process, MERGE included, deletes a
					// stored absence on that date when the anomaly has an initial day type.
					if (ano.getProcess().equals(ProcessType.IGNORE)) {
						shouldInsert = false;
					} else {
						if (ano.getInitialDayType() != 0) {
							TimsLogger.debug("#IAC.save# must delete missing on " + toSave.getDate() + " for "
									+ Conducteur.getDriverLibelle(ano.getDriverId()));
							LienJourConducteur tmp = new LienJourConducteur();
							if (tmp.load(toSave.getDriverId(), new Timestamp(
									ConversionTime.stringToDateDb(toSave.getDate()).getTime()))) {
								tmp.delete();
							}
						}
					}
					break;
				}

				// Wants to save...
				if (shouldInsert) {
					// Delete all previous.
					Transport.bdd.delJour(toSave.getDriverId(), toSave.getDate());

					// For the moment, simply save the jour.
					if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
						// When SGBDR is not mysql, its default, the stored day is still deleted,
						// but no insert line is written.
						fluxDay.write(toSave.getSQLInsert());
						fluxDay.write("\n");
					}
				}
			}
			TimsLogger.debug("#IAC.save# activities saved");
			fluxDay.close();
			// Load the file into database.
			if (!Transport.bdd.loadDay(dayFn)) {
				TimsLogger.error("#IAC.save# Error saving day");
				Transport.bdd.rollback();
				return false;
			}
			// Save the missing days.
			for (LienJourConducteur missing : this.driverMissings) {
				// For absences, MERGE still inserts and IGNORE skips. Any other process first
				// deletes what is stored: the day when the anomaly has initial activities,
				// otherwise the stored absence link.
				boolean shouldInsert = true;
				for (DriverDayAnomaly ano : this.currentImport.getAnomalies()) {
					if (ano.getDriverId() != missing.getCleConducteur()
							|| !missing.getDateJour().equals(ano.getAnomalyDay())) {
						continue;
					}

					if (ano.getProcess().equals(ProcessType.MERGE)) {
						TimsLogger.debug("#IAC.save# merge missing");
					} else if (ano.getProcess().equals(ProcessType.IGNORE)) {
						TimsLogger.debug("#IAC.save# ignore missing");
						shouldInsert = false;
					} else {
						TimsLogger.debug("#IAC.save# replace missing");
						if (ano.getInitial() != null) {
							Transport.bdd.delJour(missing.getCleConducteur(),
									ConversionTime.dateToStringDb(missing.getDateJour()));
						} else {
							LienJourConducteur tmp = new LienJourConducteur();
							if (tmp.load(missing.getCleConducteur(),
									new Timestamp(missing.getDateJour().getTime()))) {
								tmp.delete();
							}
						}
					}
					break;
				}

				if (shouldInsert) {
					missing.insert();
				}
			}

			// Save the vehicles used.
			for (VehicleUsed used : this.vehicleUsed) {
				// Vehicle uses are all inserted, with no anomaly check.
				used.insert("driver_vehicle_used");
			}
			
			for(String[] toCalculate : this.driverPeriod) {
				try {
					// Periods are recalculated only after the days, absences and vehicle uses
					// above have been written.
					Conducteur current = Conducteur.getDriver(null, Integer.parseInt(toCalculate[0]));
					this.pg.setValues(++counter, "calcul de "+current.getLibelle());
					Fonctions.reloadService(current.getCleConducteur(), toCalculate[1], toCalculate[2]);
					Fonctions.offenceCalculation(current,
							ConversionTime.stringToDateDb(toCalculate[1]),
							ConversionTime.stringToDateDb(toCalculate[2]),
							false);
					
					Date lastDl = ConversionTime.stringToDateDb(current.getDernierTelechargement(), true);
					Date lastActivity = ConversionTime.stringToDateDb(toCalculate[2] + " "
							+ ConversionTime.heureIntToString(toCalculate[3], ":") + ":00", true);

					// Driver not downloaded since; as in checkContent, not for a card never downloaded
					if (lastDl != null && lastDl.before(lastActivity)) {
						// The last change is set to midnight of the day after the period end; for
						// example, a period ending on day D gives D+1 at 00:00:00.
						String toSet = ConversionTime.addDay(toCalculate[2], "yyyy-MM-dd", 1)+" 00:00:00"; 
						TimsLogger.error("#ImportActivityController.save# update last change for "+current.getLibelle()+" (was "+current.getDernierChangement()+", now "+toSet+")");
						current.compareAndUpdateLastImport(toSet);
					}
				} catch (Exception ex) {
					// A failing period is logged and skipped, and the transaction goes on.
					TimsLogger.error("#ImportActivityController.save# unknown driver "+toCalculate[0]);
					ex.printStackTrace();
				}
			}
			
		} catch (Exception ex) {
			TimsLogger.error("#ImportActivityController.save# unknown error");
			Transport.bdd.rollback();
			ex.printStackTrace();
			return false;
		}

		// Reached only when nothing above threw; the record is stored as INTEGRATED with the
		// current time as its integration date.
		this.currentImport.setState(ImportActivity.Status.INTEGRATED);
		this.currentImport.setIntegrationDate(new Date());
		this.currentImport.insert();
		Transport.bdd.commit();
		this.pg.setVisible(false);
		return true;
	}
}
