/*
 * Exports payroll absence entries for the selected drivers and date range, both as a
 * semicolon-separated text file and as rows of a four-column dynamic report. process walks the
 * driver-day links in order, writes single days through loadOneDay, and groups consecutive type-2
 * entries into periods that loadPeriod writes. Both end in write, which sends each entry to the
 * file and the row list. Those two fields are set up by process, so the other methods only produce
 * output during a process run. Global calendar events that fall between two of a driver's days are
 * inserted into the list while it is walked.
 */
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

import transport.report.generator.DJGenerator;

public class DayExportPaieOnline extends DynamicGeneric {

	/**
	 * Written under destinationPath and overwritten on every run.
	 */
	public static final String DAY_FILE = "absences.txt";
	private PrintWriter file = null;
	private DecimalFormat df = new DecimalFormat("##.00");
	private String destinationPath = null;
	private ArrayList<Map<String, ?>> data = null;

	/**
	 * Uses the export_default_path property when it names an existing path. Otherwise GetFile asks
	 * for a location, either directly on the Swing event thread or through invokeAndWait, so the
	 * choice is ready before getCheminSave is read.
	 */
	public DayExportPaieOnline() {

		destinationPath = System.getProperty("export_default_path");
		if (destinationPath == null || destinationPath.equals("") || !(new File(destinationPath).exists())) {
			MasterReport.GetFile tmp = new MasterReport.GetFile(DAY_FILE);
			if (SwingUtilities.isEventDispatchThread())
				tmp.run();
			else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			destinationPath = tmp.getCheminSave();
		}
		setCustomReport(getCR());
		setGenerator(new DJGenerator());
	}

	/**
	 * Takes the directory as given, without the existence check or prompt.
	 */
	public DayExportPaieOnline(String destinationPath) {
		this.destinationPath = destinationPath;
		setCustomReport(getCR());
		setGenerator(new DJGenerator());

	}

	@Override
	public void process() throws Exception {
		this.getGenerator().setReport(this.getCR());
		this.getGenerator().prebuild();
		try {
			// Append is false, so each run replaces the previous file. If the file cannot be
			// opened, process returns before loading or generating anything.
			file = new PrintWriter(
					new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(destinationPath))).append(File.separator)
							.append(DAY_FILE).toString(), false)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, drivers, begin, end);
		TimsLogger.debug((new StringBuilder("#DayExport.process()# ")).append(tmpL.size()).append(" jours").toString());
		Conducteur currentDriver = null;
		TypeContrat contrat = null;
		int defaultDayLength = 0;
		this.data = new ArrayList<Map<String, ?>>();
		Vector<LienJourConducteur> periodList = new Vector<LienJourConducteur>();
		java.util.ArrayList<LienJourConducteur> globalCal = null;
		boolean requirements = true;
		// Assumes entries are grouped by driver, because a change of key flushes the pending
		// period. Entries inserted into tmpL during the loop are picked up by the size check.
		for (int y = 0; y < tmpL.size(); y++) {
			LienJourConducteur tmp = tmpL.get(y);
			if (ConversionTime.getDayOfWeek(tmp.getDateJour(), false) == 7 &&
					(tmp.getDayType().getCode().equals("CP"))) {
				continue; // on ignore les CP du dimanche
			}
			if (currentDriver == null || tmp.getCleConducteur() != currentDriver.getCleConducteur()) {
				if (currentDriver != null && periodList.size() != 0) {
					if (requirements) {
						loadPeriod(periodList, currentDriver, defaultDayLength);
					}
					periodList.clear();
				}

				requirements = true;
				// For an unknown driver key, currentDriver keeps its previous value and the entry
				// is skipped. A missing contract leaves currentDriver set but clears requirements,
				// which blocks loadPeriod for that driver while loadOneDay still runs.
				try {
					currentDriver = Conducteur.getDriver(this.drivers, tmp.getCleConducteur());
					globalCal = GlobalCalendarDay.toLJC(
							GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end),
							currentDriver.getCleConducteur());
					contrat = TypeContrat.getContractType(TypeContrat.getList(), currentDriver.getCleTypeContrat());
					if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
						defaultDayLength = contrat.getDailyValue();
					}
				} catch (DriverNotFoundException e) {
					TimsLogger.warn((new StringBuilder("#DayExport.process# driver not found "))
							.append(tmp.getCleConducteur()).toString());
					continue;
				} catch (ContractNotFoundException e) {
					TimsLogger.warn((new StringBuilder("#DayExport.process# contract not found "))
							.append(tmp.getCleConducteur()).toString());
					requirements = false;

					warningList.add(currentDriver);
				}
			}// end driver change
			// A type other than 2 is a single-day entry. It first closes the open period, so the
			// period's lines come before this day's.
			if (tmp.getType() != 2) {
				if (periodList.size() != 0) {
					if (requirements) {
						loadPeriod(periodList, currentDriver, defaultDayLength);
					}
					periodList.clear();
				}
				loadOneDay(tmp, currentDriver, defaultDayLength);
			} else {
				// Decides whether this type-2 entry extends the open period. Example: if the last
				// entry is unpaid, this one is JF, and the entry after it has the last one's type
				// key with getWorkday returning 3, then JF and that next entry both join and y
				// skips past it. When the entry has the same key as the last one, getWorkday 2
				// keeps the period open, and below 2 keeps it open only for an unpaid type. Every
				// other case closes it.
				if (periodList.size() != 0) {
					boolean close = true;
					LienJourConducteur last = periodList.get(periodList.size() - 1);
					if (!last.getDayType().isPaid() && tmp.getDayType().getCode().equals("JF")) {
						TimsLogger.debug((new StringBuilder("On est sur JF... (avant ")).append(last.getDayType()
								.getCode()).append(")").toString());
						// A JF after an unpaid day is dropped when it is the final entry.
						if (y >= tmpL.size() - 1) {
							continue; // c'est inexploitable
						}
						LienJourConducteur next = tmpL.get(y + 1);
						TimsLogger.debug((new StringBuilder("suivant "))
								.append(next.getDayType().getCode())
								.append(" : ")
								.append(ConversionTime.getWorkday(last.getDateJour(),
										next.getDateJour())).toString());
						if (last.getDayType().getCle() == next.getDayType().getCle() &&
								ConversionTime.getWorkday(last.getDateJour(), next.getDateJour()) == 3) {
							TimsLogger.debug("on ne ferme pas la période");
							periodList.add(tmp);
							tmp = next;
							y++;
							close = false;
						}
					} else if (last.getDayType().getCle() == tmp.getDayType().getCle()) {
						int nbJour = ConversionTime.getWorkday(last.getDateJour(), tmp.getDateJour());
						if (nbJour == 2) {
							close = false;
						} else if (nbJour < 2 && !tmp.getDayType().isPaid()) {
							close = false;
						}
					}
					if (close) {
						if (requirements) {
							loadPeriod(periodList, currentDriver, defaultDayLength);
						}
						periodList.clear();
					}
				}
				periodList.add(tmp);

			}// end activité multiday
			// Events strictly between this entry and the next are inserted at y+1 and processed
			// next. Each insertion becomes the new upper bound, so a later event is added only if
			// it falls before the one just inserted.
			if (globalCal != null && globalCal.size() != 0) {// gestion des evenements
				if (y < tmpL.size() - 1) {// si derniere journée il y a une erreur qui ne peut être gérée
					for (LienJourConducteur tmpG : globalCal) {
						if (tmp.getDateJour().before(tmpG.getDateJour())
								&& tmpL.get(y + 1).getDateJour().after(tmpG.getDateJour())) {
							TimsLogger.debug(new StringBuilder("#DayExport.process# add ")
									.append(tmpG.getDayType().getCode())
									.append(" on ").
									append(tmpG.getDateJour()).append(" (between ")
									.append(tmp.getDateJour()).append(" and ")
									.append(tmpL.get(y + 1).getDateJour())
									.append(")").toString());
							tmpL.add(y + 1, tmpG);
						}
					}
				}
			}
		}
		if (periodList.size() != 0) {
			if (requirements) {
				loadPeriod(periodList, currentDriver, defaultDayLength);
			}
			periodList.clear();
		}
		load(new JRMapCollectionDataSource(data), "rapport");
		generate();
		file.close();
		this.pb.dispose();

	}

	/**
	 * Writes nothing when the export flag is 0. A CP whose day-of-week value is 6 gets its end
	 * moved one day later and a second write for the following day.
	 */
	public void loadOneDay(LienJourConducteur day, Conducteur currentDriver, int defaultDayLength) {
		TimsLogger.debug("#loadOneDay#");
		String sCode;
		JourType tmpJT = day.getDayType();
		if (tmpJT.getExport() == 0) {
			return;
		}
		sCode = tmpJT.getCode();
		// Codes are left-padded with spaces to 4 characters, e.g. "CP" becomes "  CP". A code
		// longer than 4 is kept as is.
		while (sCode.length() < 4) {
			sCode = (new StringBuilder(" ")).append(sCode).toString();
		}
		Date end = day.getDateJour();
		if (ConversionTime.getDayOfWeek(day.getDateJour(), false) == 6 &&
				tmpJT.getCode().equals("CP")) {
			end = ConversionTime.addDay(end, 1);
		}
		write(file, data, currentDriver, sCode, day.getDateJour(), day.getDateJour(), end);
		if (ConversionTime.getDayOfWeek(day.getDateJour(), false) == 6 &&
				tmpJT.getCode().equals("CP")) {
			write(file, data, currentDriver, sCode, ConversionTime.addDay(day.getDateJour(), 1), day.getDateJour(),
					end);
		}
	}

	/**
	 * A one-entry list falls back to loadOneDay. Otherwise the first entry's type sets the code
	 * and the export flag for the whole period. Every day is written with the period's first and
	 * last dates, and the last date moves one day later for a CP ending on day-of-week value 6.
	 */
	public void loadPeriod(Vector<LienJourConducteur> periodList, Conducteur currentDriver, int defaultDayLength) {
		TimsLogger.debug("#loadPeriod#");
		if (periodList.size() == 0) {
			return;
		}
		if (periodList.size() == 1) {// it's a single day
			loadOneDay(periodList.get(0), currentDriver, defaultDayLength);
		} else {// it's a period
			Date begin = periodList.get(0).getDateJour();
			Date end = periodList.get(periodList.size() - 1).getDateJour();
			JourType tmpJT = periodList.get(0).getDayType();
			if (ConversionTime.getDayOfWeek(end, false) == 6 &&
					tmpJT.getCode().equals("CP")) {
				end = ConversionTime.addDay(end, 1);
			}
			if (tmpJT.getExport() == 0) {
				return;
			}
			String sCode;
			sCode = tmpJT.getCode();
			while (sCode.length() < 4) {
				sCode = (new StringBuilder(" ")).append(sCode).toString();
			}
			for (int x = 0; x < periodList.size(); x++) {
				LienJourConducteur tmp = periodList.get(x);
				TimsLogger.debug((new StringBuilder("Process ")).append(
						tmp.getDateJour()).toString());
				write(file, data, currentDriver, sCode, tmp.getDateJour(), begin, end);

				// Extra writes: a CP that ends the period gets one for the next day. When the next
				// entry has value 2, there is one for the next day if the type is CP or unpaid,
				// and one more two days on if it is unpaid. So an unpaid value-6 day followed by a
				// value-2 day is written three times.
				if (ConversionTime.getDayOfWeek(tmp.getDateJour(), false) == 6) {// jour == samedi
					if (x == periodList.size() - 1) {// fin de période
						if (tmpJT.getCode().equals("CP")) {
							write(file, data, currentDriver, sCode, ConversionTime.addDay(
									tmp.getDateJour(), 1), begin, end);
						}
					} else if (ConversionTime.getDayOfWeek(periodList.get(x + 1).getDateJour(),
							false) == 2) {
						if (tmpJT.getCode().equals("CP") || !tmpJT.isPaid()) {
							write(file, data, currentDriver, sCode, ConversionTime.addDay(
									tmp.getDateJour(), 1), begin, end);
						}
						if (!tmpJT.isPaid()) {
							write(file, data, currentDriver, sCode, ConversionTime.addDay(
									tmp.getDateJour(), 2), begin, end);
						}
					}
				}
			}

		}
	}

	/**
	 * Sends the entry to the file keyed by matricule and to the report rows keyed by name. A null
	 * writer or list skips that output.
	 */
	private void write(PrintWriter file, ArrayList<Map<String, ?>> map, Conducteur driver,
			String code, Date day, Date begin, Date end) {
		String sBegin = ConversionTime.dateToString(begin, "dd/MM/yyyy");
		String sEnd = ConversionTime.dateToString(end, "dd/MM/yyyy");
		if (file != null) {
			file.println(getFileLine(driver.getMatricule(), code, sBegin, sEnd));
		}
		if (map != null) {
			map.add(getReportLine(driver.getNom(), code, sBegin, sEnd));
		}
	}

	/**
	 * Produces matricule;code;begin;end, with a padded code such as "  CP" and dates as
	 * dd/MM/yyyy.
	 */
	private String getFileLine(String driver, String code, String begin, String end) {
		StringBuilder sb = new StringBuilder(String.valueOf(driver));
		sb.append(";").append(code).append(";").append(begin).append(";").append(end);
		return sb.toString();
	}

	/**
	 * Keys match the columns from getColumn. PERMAT holds the driver's name here, not the
	 * matricule used in the file.
	 */
	private Map<String, Object> getReportLine(String driver, String code, String begin, String end) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PERMAT", driver);
		map.put("MOTIF", code);
		map.put("DEBUT", begin);
		map.put("FIN", end);

		return map;
	}

	private CustomReport getCR() {
		CustomReport toReturn = CustomReportFactory.getGeneric("Absences");
		toReturn.setColumn(getColumn());
		return toReturn;
	}

	/**
	 * Each position is taken from size()+1 before the add, so the columns are numbered 1 to 4 in
	 * the order PERMAT, MOTIF, DEBUT, FIN.
	 */
	private Vector<CustomReportColumn> getColumn() {
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
		toReturn
				.add(new CustomReportColumn(0, 0, "PERMAT", String.class.getName(), "", 0, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "MOTIF", String.class.getName(), "", 0, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "DEBUT", String.class.getName(), "", 0, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "FIN", String.class.getName(), "", 0, toReturn.size() + 1));

		return toReturn;
	}

}
