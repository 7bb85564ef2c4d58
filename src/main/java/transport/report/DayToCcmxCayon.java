package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;

/**
 * rapport d'exportation des évènements au format CCMX
 */
public class DayToCcmxCayon extends DynamicGeneric {

	/** le nom pour le fichier d'export */
	public static final String DAY_CCMX_FILE = "evenements-ccmx.txt";

	/** le fichier TXT */
	private PrintWriter file = null;
	/** le formatage des valeurs en double */
	private DecimalFormat df = new DecimalFormat("##.00");
	/** le chemin sur lequel l'export sera créé */
	private String destinationPath = null;
	/** la liste des lignes à insérer via Jasper */
	private ArrayList<Map<String,?>> data = null;

	/**
	 * constructeur : déclare l'export pour un chemin d'export par défaut
	 */
	public DayToCcmxCayon() {
		destinationPath = System.getProperty("export_default_path");
		// When the property is unset, empty or points to a missing folder, the user is asked for a
		// path. The dialog runs on the event thread, either directly or by waiting for it.
		if (destinationPath == null || destinationPath.equals("")
				|| !(new File(destinationPath).exists()) ) {
			MasterReport.GetFile tmp = new MasterReport.GetFile(DAY_CCMX_FILE);
			if (SwingUtilities.isEventDispatchThread()) {
				tmp.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			destinationPath = tmp.getCheminSave();
		}
		setCustomReport(getCR());
		setGenerator(new DJGenerator());
	}

	/**
	 * constructeur : déclaration avec un chemin d'export donné
	 * @param destinationPath le chemin d'export
	 */
	public DayToCcmxCayon(String destinationPath) {
		this.destinationPath = destinationPath;
		setCustomReport(getCR());
		setGenerator(new DJGenerator());
	}

	/**
	 * traitement de l'export : pour tous les évènements (heures supplémentaires
	 * incluses), les associe aux conducteurs concernés
	 */
	@Override
	public void process() throws Exception {
		getGenerator().setReport(getCR());
		getGenerator().prebuild();

		try {
			// The file is overwritten on every run.
			file = new PrintWriter(new BufferedWriter(new FileWriter(
					destinationPath + File.separator + DAY_CCMX_FILE, false)));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If the file cannot be opened, nothing is exported and no report is generated.
			return;
		}
		// The progress bar is sized by the number of drivers, not the number of days.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null,drivers,begin,end);
		TimsLogger.debug("#DayToCcmxCayon.process()# " + 
				tmpL.size() + " jours");
		Conducteur currentDriver = null;
		TypeContrat contrat = null;
		int defaultDayLength = 0;
		data = new ArrayList<Map<String,?>>();
		Vector<LienJourConducteur> periodList = new Vector<LienJourConducteur>();
		ArrayList<LienJourConducteur> globalCal = null;
		boolean requirements = true;
		for (int y=0;y<tmpL.size();y++) {
			LienJourConducteur tmp = tmpL.get(y);
			// les CP du dimanche sont ignorés
			if (ConversionTime.getDayOfWeek(tmp.getDateJour(),false) == 7 &&
					tmp.getDayType().getCode().equals("CP")) continue;
			// Driver changes are detected by comparing keys, so tmpL must be grouped by driver.
			// Otherwise one driver's days are split into several periods.
			if (currentDriver == null || tmp.getCleConducteur() != currentDriver.getCleConducteur()) {
				if (currentDriver != null) {
					// on exporte la période du chauffeur précédent
					if (periodList.size() != 0) {
						if (requirements)
							loadPeriod(periodList,currentDriver,defaultDayLength);
						periodList.clear();
					}
				}
				requirements = true;
				// on va le chercher pour avoir son numéro de matricule
				try {
					currentDriver = Conducteur.getDriver(drivers,tmp.getCleConducteur());
					// on déclare son calendrier
					globalCal = GlobalCalendarDay.toLJC(
							GlobalCalendarDay.loadList(
									currentDriver.getCalendarId(),begin,end),
							currentDriver.getCleConducteur());
					contrat = TypeContrat.getContractType(
							TypeContrat.getList(), currentDriver.getCleTypeContrat());
					// defaultDayLength is only reassigned when this property is "1". Otherwise it
					// keeps its previous value, which starts at 0.
					if (System.getProperty("contract_day_length_reference",
							"0").equals("1"))
						defaultDayLength = contrat.getDailyValue();
					TimsLogger.warn("#DayToCcmxCayon.process# new driver " + 
							currentDriver.getNom());
				} catch (DriverNotFoundException e) {
					TimsLogger.warn("#DayToCcmxCayon.process# driver not found " + 
							tmp.getCleConducteur());
					// The day is skipped and currentDriver keeps its previous value. Every
					// following day of the unknown driver lands here again, and its global-day
					// check is skipped too.
					continue;
				} catch (ContractNotFoundException e) {
					TimsLogger.warn("#DayToCcmxCayon.process# contract not found " + 
							tmp.getCleConducteur());
					// With requirements false, periods of this driver are dropped, but single days
					// are still written through loadOneDay.
					requirements = false;
					warningList.add(currentDriver);
				}
			}
			if (tmp.getType() != 2) {
				if (periodList.size() != 0) {
					// on exporte la période précédente
					if (requirements)
						loadPeriod(periodList,currentDriver,defaultDayLength);
					periodList.clear();
				}
				// on stocke le jour autonome
				loadOneDay(tmp,currentDriver,defaultDayLength); //ecrit ligne
			} else {
				// si il y a un jour qui correspond en arrière
				if (periodList.size() != 0) {
					LienJourConducteur last = periodList.get(periodList.size()-1);
					boolean close = true;
					if (!last.getDayType().isPaid()
							&& tmp.getDayType().getCode().equals(
									"JF")) {
						// pour les chômés / fériés, on vérifie le jour suivant
						TimsLogger.debug(
								"On est sur JF... (avant "+last.getDayType().getCode()+")");
						// A JF that is the last day of the list is dropped. It is neither added to
						// the period nor written, and the pending period is still flushed after
						// the loop.
						if (y == tmpL.size()-1) continue;
						LienJourConducteur next = tmpL.get(y+1);
						TimsLogger.debug("suivant " + next.getDayType().getCode() + " : " +
								ConversionTime.getWorkday(last.getDateJour(),next.getDateJour()));
						if (last.getDayType().getCle() == next.getDayType().getCle() &&
								ConversionTime.getWorkday(last.getDateJour(),next.getDateJour()) == 3) {
							TimsLogger.debug("on ne ferme pas la période");
							periodList.add(tmp);
							// The next day is consumed here. The JF is added above, and next is
							// added by the periodList.add below. The global-day check that follows
							// then works from next's position.
							tmp = next;
							y++;
							close = false;
						}
					} else {
						// ce n'est pas un chômé / férié, 
						// on va vérifier par rapport au précédent
						if (last.getDayType().getCle() == tmp.getDayType().getCle()) {
							// consécutif ? 
							// si le type de jour épouse le type précédent
							int nbJour = ConversionTime.getWorkday(
									last.getDateJour(), tmp.getDateJour());
							// Same day type and getWorkday == 2 continues the period. A smaller
							// value only continues it for unpaid types. Any other gap closes it.
							if (nbJour == 2) {// consécutif
								close = false;
							} else if (nbJour < 2){//samedi entre les deux
								if (!tmp.getDayType().isPaid()){ //chômé
									close = false;
								}
							}
						}
					}
					if (close) {
						// on exporte la période qui s'est arrêtée
						if (requirements) 
							loadPeriod(periodList,currentDriver,defaultDayLength);
						periodList.clear();
					}
				}
				// on stocke pour la période à venir
				periodList.add(tmp);
			}
			// check les jours globaux :
			if (globalCal != null && globalCal.size() != 0 &&
					y < tmpL.size() - 1) {
				for (LienJourConducteur tmpG : globalCal) {
					if (tmp.getDateJour().before(tmpG.getDateJour()) &&
							tmpL.get(y+1).getDateJour().after(tmpG.getDateJour())) {
						// le jour global est entre ! 
						TimsLogger.debug(
								"#dayToCcmxCayon.process# add " +
								tmpG.getDayType().getCode() + " on " +
										tmpG.getDateJour() + 
										" (between " + tmp.getDateJour() + 
										" and " + tmpL.get(y+1).getDateJour() + ")");
						// Each matching global day is inserted at y+1 and is then processed as a
						// normal day on the next pass, so tmpL grows while it is being walked.
						// When several global days fall in the same gap, each insert pushes the
						// earlier ones back, so they end up in the reverse of their globalCal
						// order.
						tmpL.add(y+1,tmpG);
					}
				}
			}
		}
		// The last driver's open period has no later driver change to trigger its export, so it is
		// flushed here.
		if (periodList.size() != 0) {
			// on exporte la dernière période
			if (requirements) loadPeriod(periodList,currentDriver,defaultDayLength);
			periodList.clear();
		}
		load(new JRMapCollectionDataSource(data), "rapport");
		generate();
		// The file is closed only after the report is generated. Lines stay buffered until then.
		file.close();
		pb.dispose();
	}

	/**
	 * écriture d'un jour indépendant dans le fichier
	 * @param day le jour
	 * @param currentDriver le conducteur
	 * @param defaultDayLength la durée de journée par défaut
	 */
	public void loadOneDay(LienJourConducteur day, Conducteur currentDriver,
			int defaultDayLength) {
		TimsLogger.debug("#loadOneDay#");
		String societeCode = Transport.bdd.getCompany().getCode();
		JourType tmpJT = day.getDayType();
		if (tmpJT.getExport() == 0) return;
		// The duration is read as minutes. For example, 450 gives 7.5, which is formatted with two
		// decimals and then left-padded by write to five characters, such as "07.50".
		double length = ((float) day.getDuree(defaultDayLength))/60;
		String sCode = tmpJT.getCode();
		while (sCode.length() < 4) sCode = " " + sCode;
		Date end = day.getDateJour();
		// A CP on day 6 extends the end date by one day, and a second line is written below for
		// that following day.
		if (ConversionTime.getDayOfWeek(day.getDateJour(),false)
				== 6
				&& tmpJT.getCode().equals("CP")) {
			end = ConversionTime.addDay(end, 1);
		}
		// Type 2 counts as a full day, type 1 as half a day, and anything else as zero. These are
		// written as text with a comma decimal.
		String amount =  day.getType() == 2?
				"1,00":day.getType() == 1?
				"0,50":"0,00";
		write(file, data, societeCode, currentDriver, sCode, day.getDateJour(),
				amount, 
				length == 0?"0,00":df.format(length),day.getDateJour(), 
				end,
				tmpJT.isPaid()?null:"1,00");
		if (ConversionTime.getDayOfWeek(day.getDateJour(),false)
				== 6
				&& tmpJT.getCode().equals("CP")) {
			write(file, data, societeCode, currentDriver, sCode, 
					ConversionTime.addDay(day.getDateJour(), 1),
					tmpJT.isPaid()?"1,00":"0,00", "0,00",
					day.getDateJour(), end, null);
		}
	}

	/**
	 * insertion d'un congé entier
	 * @param periodList la liste des jours de congé
	 * @param currentDriver le conducteur associé
	 * @param defaultDayLength la durée de journée par défaut
	 */
	public void loadPeriod(Vector<LienJourConducteur> periodList,
			Conducteur currentDriver, int defaultDayLength) {
		TimsLogger.debug("#loadPeriod#");
		// An empty list writes nothing, and a single day is written as an independent day, with
		// its own date as both start and end.
		if (periodList.size() == 0) return;
		if (periodList.size() == 1) {
			loadOneDay(periodList.get(0),currentDriver,defaultDayLength);
			return;
		}
		String societeCode = Transport.bdd.getCompany().getCode();
		Date begin = periodList.get(0).getDateJour();
		Date end = periodList.get(periodList.size()-1).getDateJour();
		JourType tmpJT = periodList.get(0).getDayType();
		// The end date is extended for a CP ending on day 6, so the Sunday line written below
		// falls inside the stated period.
		if (ConversionTime.getDayOfWeek(end,false)
				== 6
				&& tmpJT.getCode().equals("CP")) {
			end = ConversionTime.addDay(end, 1);
		}
		// Day types with export 0 produce no line at all, even though the period was built.
		if (tmpJT.getExport() == 0) return;
		String sCode = tmpJT.getCode();
		while (sCode.length() < 4) sCode = " " + sCode;
		for (int x=0;x<periodList.size();x++) {
			LienJourConducteur tmp = periodList.get(x);
			TimsLogger.debug("Process " + tmp.getDateJour());
			double length = ((float) tmp.getDuree(defaultDayLength))/60;
			String amount = tmp.getType() == 2?
					"1,00":tmp.getType() == 1?
					"0,50":"0,00";
			String sLength = length == 0?"0,00":df.format(length);
			String other = tmpJT.isPaid()?null:"1,00";
			// A JF inside a period always gets zero days, zero hours and "1,00" in the extra
			// column, whatever the period type.
			if (tmp.getDayType().getCode().equals("JF")) {
				amount = "0,00";
				sLength = "0,00";
				other = "1,00";
			}
			// Weekend days of an unpaid period keep their day count but show zero hours.
			if (ConversionTime.isWE(tmp.getDateJour()) && !tmpJT.isPaid()) {
				TimsLogger.debug("On met length à 0 (week end et jour non payé) "
						+ tmp.getDateJour());
				sLength = "0,00";
			}
			write(file, data, societeCode, currentDriver, sCode, tmp.getDateJour(), amount, 
					sLength,begin,end,other);
			// A day 6 followed by day 2 in the same period writes extra lines for the skipped
			// days, depending on whether the type is CP or unpaid.
			if (ConversionTime.getDayOfWeek(tmp.getDateJour(),false)
					== 6) {
				// The last day of the period adds its following day only for CP.
				if (x == periodList.size() -1) {
					if (tmpJT.getCode().equals("CP")) {
						write(file, data, societeCode, currentDriver, sCode, 
								ConversionTime.addDay(tmp.getDateJour(), 1),
								"1,00", "0,00",begin,end,other);
					}
				} else {
					if (ConversionTime.getDayOfWeek(periodList.get(x+1).getDateJour(),
							false) == 2) {
						if (tmpJT.getCode().equals("CP") ||
								!tmpJT.isPaid()) {
							write(file, data, societeCode, currentDriver, sCode, 
									ConversionTime.addDay(tmp.getDateJour(), 1),
									"1,00", "0,00",begin,end,other);
						}
						if (!tmpJT.isPaid()) {
							write(file, data, societeCode, currentDriver, sCode, 
									ConversionTime.addDay(tmp.getDateJour(), 2),
									"1,00", "0,00",begin,end,tmpJT.isPaid()?null:"1,00");
						}
					}
				}
			}
		}
	}

	/**
	 * écriture d'une ligne dans le fichier et dans la liste pour Jasper
	 * @param file le fichier ouvert
	 * @param map la liste des lignes pour Jasper
	 * @param company le code association
	 * @param driver le conducteur
	 * @param code le code du jour
	 * @param day le jour
	 * @param amount le nombre de jours
	 * @param length le nombe d'heures travaillées
	 * @param begin jour de début (de période)
	 * @param end jour de fin (de période)
	 * @param other valeur complémentaire, ou <code>null</code>
	 */
	private void write(PrintWriter file, ArrayList<Map<String,?>> map, String company,
			Conducteur driver, String code, Date day, 
			String amount, String length, Date begin, 
			Date end, String other) {
		while (length.length() < 5) length = "0" + length;
		String sDay = ConversionTime.dateToString(day,"dd/MM/yyyy");
		String sBegin = ConversionTime.dateToString(begin,"dd/MM/yyyy");
		String sEnd = ConversionTime.dateToString(end,"dd/MM/yyyy");
		// Each line goes both to the text file (with the matricule) and to the Jasper rows (with
		// the name).
		if (file != null)
			file.write(getFileLine(
					company,driver.getMatricule(),code,sDay,amount,
					length,sBegin,sEnd,other));
		if (map != null)
			map.add(getReportLine(
					company,driver.getNom(),code,sDay,amount,
					length,sBegin,sEnd,other));
	}

	/**
	 * retourne une ligne d'écriture pour le fichier
	 * @param company le code association
	 * @param driver le conducteur
	 * @param code le code du jour
	 * @param day le jour
	 * @param amount le nombre de jours
	 * @param length le nombe d'heures travaillées
	 * @param begin jour de début (de période)
	 * @param end jour de fin (de période)
	 * @param other valeur complémentaire, ou <code>null</code>
	 */
	private String getFileLine(String company, String driver, String code,
			String day, String amount, String length, String begin, String end, String other) {
		// The fields are tab-separated with CRLF endings. When other is null, the line has eight
		// fields instead of nine.
		return company + "\t" +
				driver + "\t" +
				code + "\t" +
				day + "\t" +
				amount + "\t" +
				length + "\t" +
				begin + "\t" +
				end +
				(other == null?"\r\n":"\t" + other + "\r\n");
	}

	/**
	 * retourne une ligne pour Jasper, pour le système d'export intégré
	 * @param company le code association
	 * @param driver le conducteur
	 * @param code le code du jour
	 * @param day le jour
	 * @param amount le nombre de jours
	 * @param length le nombe d'heures travaillées
	 * @param begin jour de début (de période)
	 * @param end jour de fin (de période)
	 * @param other valeur complémentaire, ou <code>null</code>
	 */
	private Map<String, Object> getReportLine(String company, String driver, String code,
			String day, String amount, String length, String begin, String end, String other) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SOCIETE", company);
		// These keys must match the column names built in getColumn, or Jasper will not find the
		// values.
		map.put(LanguageTranslator.getString("generics.driver"), driver);
		map.put(LanguageTranslator.getString("generics.code"), code);
		map.put(LanguageTranslator.getString("generics.date"), day);
		map.put("DEBUT PERIODE", begin);
		map.put("FIN PERIODE", end);
		map.put(LanguageTranslator.getString("generics.amount"), amount);
		map.put(LanguageTranslator.getString("generics.length"), length);
		map.put(LanguageTranslator.getString("generics.other"), other);
		return map;
	}

	/**
	 * construit le rapport générique des évènements avec ses colonnes
	 * @return le rapport
	 */
	private CustomReport getCR() {
		CustomReport toReturn = CustomReportFactory.getGeneric("Evenements");
		toReturn.setColumn(getColumn());
		return toReturn;
	}
	
	/**
	 * retourne la liste de colonnes pour le système de rapport
	 * @return le vecteur de colonnes
	 */
	private Vector<CustomReportColumn> getColumn(){
		// Columns are numbered from 1 in insertion order through toReturn.size()+1, so reordering
		// these adds changes the report's column order.
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
		
		toReturn.add(new CustomReportColumn(0, 0, "SOCIETE", 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, 
				LanguageTranslator.getString("generics.driver"), 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, 
				LanguageTranslator.getString("generics.code"), 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, 
				LanguageTranslator.getString("generics.date"), 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, 
				LanguageTranslator.getString("generics.amount"), 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, 
				LanguageTranslator.getString("generics.length"),
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "DEBUT PERIODE", 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "FIN PERIODE", 
				String.class.getName(), "", 0, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0,
				LanguageTranslator.getString("generics.other"), 
				String.class.getName(), "", 0, toReturn.size()+1));
		return toReturn;
	}
}
