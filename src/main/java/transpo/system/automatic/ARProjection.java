package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class ARProjection extends AbstractAutomaticWarning {
	private final static String FILE_NAME = "TIMS_CPT.txt";
	//Données à exporter
	private Vector<Map<String, Object>> data = null;
	private PrintWriter writer;
	int workday = 0;

	Vector<Conducteur> drivers = null;
	Vector<Agence> agencies = null;

	public static void main(String[] args) {
		Transport.getArgs(args);
		Transport.init();
		Transport.apiMode = 1;
		ARProjection test = new ARProjection();
		test.execute();
	}

	public ARProjection() {
		super();
		agencies = Agence.getList();
		drivers = Conducteur.loadList(0);
	}

	@Override
	public void execute() {
		try {
			File f = new File(System.getProperty("export_default_path")
					+ FILE_NAME);
			if (f.exists() == false) {
				TimsLogger.info("ARProjection# Pas de fichier");
			}
			this.writer = new PrintWriter(
					new BufferedWriter(new FileWriter(System
							.getProperty("export_default_path")
							+ FILE_NAME, false)));
		} catch (IOException ex) {
			TimsLogger.warn("Impossible d'ouvrir le fichier");
			return;
		}

		//Date de début et de fin du mois courant
		Date begin = (Date) ConversionTime.getFirstDayOfMonth(new Date(),
				ConversionTime.DATE);
		Date end = (Date) ConversionTime.getLastDayOfMonth(new Date(),
				ConversionTime.DATE);
		// Travail possible par conducteur
		this.workday = ConversionTime.getWorkday(begin, end);

		TypeContrat.loadList();
		data = new Vector<Map<String, Object>>();
		boolean toAdd = true;

		int workedTime = 0;
		int workedDay = 0;
		int firstRule = 0;
		int secondRule = 0;
		int thirdRule = 0;
		int fourstRule = 0;
		int hourProj = 0;
		int satHour = 0;
		int satDayCount = 0;
		int altPaidHour = 0;
		int altGenerateHSHour = 0;
		int altDayCount = 0;

		Vector<String> dayTypeOnly = new Vector<String>();

		Vector<Service> tmpS = Service.getService(agencies, null, begin, end);
		Vector<LienJourConducteur> others = LienJourConducteur.loadList(
				agencies, null, begin, end);
		Conducteur currentDriver = null;
		int defaultDayLength = 0;

		TimsLogger.debug("#ARProjection.process()# " + tmpS.size()
				+ " services");

		// Aucun service a ajouter, nous n'avons pas besoin de d'effectuer
		// un export
		if (tmpS.size() == 0)
			return;

		for (Service s : tmpS) {
			// Services are grouped by driver only when consecutive, so the list must come ordered
			// by driver; a driver seen twice in separate runs gets two lines.
			if (currentDriver == null
					|| s.getDriverId() != currentDriver.getCleConducteur()) {
				// Ecrire une ligne dans le fichier d'export
				if (currentDriver != null && toAdd) {

					// A driver whose services all fall on Saturdays or on excluded days has no
					// counted day, so the average is 0 and only paid alternate hours and Saturday
					// hours are written.
					float moyenne = (workedDay == 0) ? 0f
							: ((float) workedTime / (float) workedDay);
					// The weekday average is projected over the month's workable days minus the
					// weekday absences counted below, e.g. 3600 minutes over 8 days is 450 per
					// day, times (21 - 2) gives 8550.
					hourProj = (int) (moyenne * ((float) (this.workday - altDayCount)));
					TimsLogger.debug(currentDriver.getMatricule() + " => "
							+ (hourProj + altPaidHour + satHour));

					//On ecrit une ligne dans le fichier
					writeLine(currentDriver, hourProj + altPaidHour + satHour);
				}
				// Every per-driver total must be reset here, otherwise the next driver inherits
				// the previous driver's totals.
				toAdd = true;
				altDayCount = 0;
				altGenerateHSHour = 0;
				altPaidHour = 0;
				satDayCount = 0;
				satHour = 0;
				hourProj = 0;
				fourstRule = 0;
				thirdRule = 0;
				secondRule = 0;
				firstRule = 0;
				workedDay = 0;
				workedTime = 0;
				dayTypeOnly.clear();

				try {
					currentDriver = Conducteur.getDriver(drivers, s
							.getDriverId());

					// on recherche la durée de travail du pbrd (si elle existe)
					if (System.getProperty("contract_day_length_reference", "0")
							.equals("1")) {
						try {
							TypeContrat driverContract = TypeContrat
									.getTypeContrat(currentDriver
											.getCleTypeContrat());
							// Without the property set to "1", defaultDayLength keeps the previous
							// driver's value, or 0 for the first driver.
							defaultDayLength = driverContract.getDailyValue();
						} catch (TypeContratNotFoundException ex) {
							TimsLogger.warn("Contrat "
									+ currentDriver.getCleTypeContrat()
									+ " introuvable pour "
									+ currentDriver.getNom());
							toAdd = false;
						}
					}

				} catch (DriverNotFoundException ex) {
					TimsLogger.warn("Unable to find driver "
							+ s.getDriverId());
					toAdd = false;
				}

				// Pour chaque conducteur
				// on inspecte les differents jours
				// on rappelle la duree ajoutee si payee
				// on rappelle la duree ajoutee si permet l'envoi de HS
				for (LienJourConducteur tmp : others) {
					JourType dayType = tmp.getDayType();
					// If the driver was not found, currentDriver still holds the previous driver,
					// so that driver's days are scanned again here.
					if (currentDriver != null && tmp.getCleConducteur() == currentDriver
							.getCleConducteur()) {
						if (dayType.isPaid())
							altPaidHour += tmp.getDuree(defaultDayLength);
						if (dayType.isGenerateHS()) {
							altGenerateHSHour += tmp
									.getDuree(defaultDayLength);
						}
						// si le jour n'annule pas le descompte cumulé et si la
						// durée est inférieur à 7h
						if (tmp.getType() != 2 && tmp
								.getDuree(defaultDayLength) < (7 * 60)) {
							// on recherche s'il n'y a qu'une activité ce jour
							// là
							if (tmp.getType() == 1
									&& LienJourConducteur.find(others, tmp
											.getCleConducteur(),
											tmp.getDateJour()).size() > 1) {
								int day = ConversionTime.getDayOfWeek(tmp
										.getDateJour(), false);
								// on annule si c'est en semaine
								if (day != Calendar.SATURDAY
										&& day != Calendar.SUNDAY) {
									altDayCount++;
								}
							}
						} else {
							int day = ConversionTime.getDayOfWeek(tmp
									.getDateJour(), false);
							// on annule si c'est en semaine
							if (day != Calendar.SATURDAY
									&& day != Calendar.SUNDAY) {
								altDayCount++;
							}
						}

						// On recherche si le jour exclut les services
						if (dayType.isServiceIncluded() && (tmp.getType() == 2 ||
								                              System.getProperty("company","PGH").equals("salvesen")&&
						                                      tmp.getDuree(defaultDayLength) >= 420)) {
							TimsLogger
									.debug("#ARProjection.process# no service possible on "
											+ tmp.getDateJour());
							dayTypeOnly.add(ConversionTime.dateToString(tmp
									.getDateJour(), "yyyy-MM-dd"));
						}

					}
				}
			}

			//On ne cree pas de ligne si le matricule n'est pas renseigne
			if (currentDriver == null || currentDriver.getMatricule() == null
					|| currentDriver.getMatricule().equals(""))
				toAdd = false;

			//On ne compte pas le service si le jour ne le permet pas
			if (dayTypeOnly.contains(s.getBeginDate().substring(0, 10))) {
				TimsLogger
						.debug("#ARProjection.process# Unauthorized service on "
								+ s.getBeginDate());
				continue;
			}

			// Traitement des services du samedi
			if (ConversionTime.getDayOfWeek(s.getBeginDate(),
					"yyyy-MM-dd HH:mm:ss", false) == Calendar.SATURDAY) {
				satHour += s.getService();
				satDayCount++;
			} else {
				workedTime += s.getService();
				workedDay++;

				//On ajoute une unité au travail par jour si le service dure plusieurs jour
				workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(),
						s.getEndDate(), "yyyy-MM-dd HH:mm:ss");
				firstRule += s.getFirstWork();
				secondRule += s.getLastWork();
				thirdRule += s.getFirstWorkAfterRest();
				fourstRule += s.getSecondWorkAfterRest();

			}
		}
		// After the loop, currentDriver is the last driver seen; the list is not empty because of
		// the early return above.
		if (toAdd) {
			float moyenne = (workedDay == 0) ? 0f
					: ((float) workedTime / (float) workedDay);
			hourProj = (int) (moyenne * ((float) (this.workday - altDayCount)));
			TimsLogger.debug(currentDriver.getMatricule() + " => "
					+ (hourProj + altPaidHour + satHour));
			writeLine(currentDriver, hourProj + altPaidHour + satHour);
		}

		// The file is overwritten on each run and only then copied to the second path when that
		// property is set.
		this.writer.close();
		if (System.getProperty("export_default_path_bis") != null) {
			String file = System.getProperty("export_default_path") + FILE_NAME;
			String copy = System.getProperty("export_default_path_bis")
					+ FILE_NAME;
			try {
				Fonctions.copy(file, copy);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//Ecriture d'une ligne
	private void writeLine(Conducteur driver, int projection) {
		//Conversion en  hh.mm
		String hProjection = ConversionTime.heureIntToString(projection, ".");
		while (hProjection.length() < 7)
			hProjection = "0" + hProjection;

		//Conversion du matricule
		String mat = driver.getMatricule();
		// A registration number longer than 16 characters is not cut and shifts every following
		// field.
		while (mat.length() < 16)
			mat += " ";

		//Ligne à ecrire
		this.writer
				.write("CRE                                                "
						+ mat
						+ "                                        "
						+ "        "
						+ ConversionTime.dateToString(new Date(), "dd/MM/yyyy")
						+ "        "
						+ "          "
						+ "       "
						+ "ZTIMS               "
						+ "    "
						+ "H"
						+ hProjection
						+ "      "
						+ "      "
						+ "        "
						+ "                    "
						+ "    "
						+ " "
						+ "       "
						+ "      "
						+ "      "
						+ "        "
						+ "                                                                             ");
		this.writer.flush();
	}
}
