/*
 * Builds a spreadsheet of gaps in vehicle-unit data over the six months before the current month,
 * and attaches it to the warning. execute loads every download record newer than the window start
 * and parses each file with VuProcessingG1. It gathers per-vehicle state: active days,
 * interruptions without duplicates, the last session list and the last download date. flushVehicle
 * hands that state to Fonctions.sort once the vehicle is done. Fonctions.tblToReport then turns
 * the gathered rows into an xls file.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.VuProcessingG1;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGenerator;

public class ARVuAnalyze extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		// --------- Verification des donnees  manquants
		final String fileName = "Données manquantes véhicule - " + ConversionTime.dateToString(new Date(), "MMMMM Y");
		// The window ends at the first day of the current month; "from" goes back six months
		// from there, so a June run starts in December.
		final Date end = (Date) ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.DATE);
		final Date from = ConversionTime.add(end, Calendar.MONTH, -6);
		// The generic report is named fileName, and the generated file is looked up later under
		// that same name plus ".xls".
		final CustomReport crManque = CustomReportFactory.getGeneric(fileName);

		final Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		// Each position is taken from column.size() + 1 before the add, so the columns are
		// numbered 1 (IMMATRICULATION) to 9 (DATE SORTIE) in insertion order.
		column.add(new CustomReportColumn(0, 0, "IMMATRICULATION", String.class.getName(), "", 20, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "AGENCE", String.class.getName(), "", 10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "DEBUT", String.class.getName(), "", 5, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "FIN", String.class.getName(), "", 5, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "DUREE", Integer.class.getName(), "", 5, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "KM", Integer.class.getName(), "", 5, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "SESSION", String.class.getName(), "", 40, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "DATE ENTREE", String.class.getName(), "", 40, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "DATE SORTIE", String.class.getName(), "", 40, column.size() + 1));
		crManque.setColumn(column);

		final ArrayList<Map<String, ?>> dataManque = new ArrayList<Map<String, ?>>();
		final ArrayList<String> missingDownload = new ArrayList<String>();
		final String sFrom = ConversionTime.dateToStringDb(from);

		// The comparison is strict, so a download taken exactly at the window start is not read.
		final Vector<UevDownload> to = UevDownload.loadList("DATE_TELECHARGEMENT > \"" + sFrom + "\"");
		TimsLogger.debug("#Fonctions.analyseHole# " + to.size() + " fichiers à analyser " + sFrom);
		// These variables hold the state of the vehicle being gathered and are reset each time a
		// different vehicle starts.
		Vehicule current = null;
		Vector<UevSession> lastSessionList = null;
		ArrayList<UevEventsFaults> interruption = new ArrayList<UevEventsFaults>();
		SortedMap<Date, Integer> activeDay = new TreeMap<Date, Integer>();
		Date lastDownload = null;
		// A vehicle's accumulated data is flushed when the next vehicle appears; the last
		// vehicle is flushed after the loop, once all its files are read.
		for (int x = 0; x < to.size(); x++) {
			final UevDownload d = to.get(x);
			try {
				final Vehicule v = d.getVehicle();
				// The file is first looked for under savePath; if it is missing there, FileManager
				// is asked for it, and a null result skips the record without touching any state.
				File file = new File(Transport.savePath + "\\" + d.getFichier());
				if (!file.exists()) {
					file = FileManager.getFile(v, d.getFichier());
				}
				if (file != null) {
					// Records are grouped only while they are adjacent: a vehicle that reappears
					// after another one starts a fresh accumulation and is flushed a second time.
					if (current == null || !current.equals(v)) {
						if (current != null) {
							TimsLogger.debug("Processing " + current.getRegistrationNumber() + " next " + v.getRegistrationNumber());
							flushVehicle(dataManque, current, activeDay, lastSessionList, lastDownload, interruption, from);
						}
						current = v;
						lastSessionList = null;
						interruption = new ArrayList<UevEventsFaults>();
						activeDay = new TreeMap<Date, Integer>();
						lastDownload = null;
						missingDownload.clear();
					}
					final VuProcessingG1 uevdp = new VuProcessingG1(file);
					// Each file overwrites the session list, so only the session list of the
					// vehicle's last readable file reaches flushVehicle.
					lastSessionList = uevdp.getSessionList();
					for (final UevEventsFaults toAdd : uevdp.getInterruption()) {
						// Interruptions reported by several files are kept once, as decided by
						// UevEventsFaults.equals.
						if (!interruption.contains(toAdd)) {
							interruption.add(toAdd);
						}
					}
					if (lastDownload != null && !lastDownload.equals(d.getPreviousDownload())) {
						missingDownload.add(ConversionTime.dateToStringFr(d.getPreviousDownload()));
					}
					// After the loop over a vehicle's records, this holds the download date of its
					// last processed record.
					lastDownload = d.getTelechargement();
					TimsLogger.debug(activeDay.size() + " " + d.getTelechargement());
					final HashMap<Date, Integer> days = uevdp.getActiveDay();
					if (days != null) {
						// The TreeMap keeps days in date order, which flushVehicle needs to trim
						// from the head; a day reported by a later file replaces the earlier
						// value.
						activeDay.putAll(days);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// The last vehicle has no successor to trigger its flush, so it is flushed here.
		if (current != null) {
			TimsLogger.debug("Processing " + current.getRegistrationNumber());
			try {
				flushVehicle(dataManque, current, activeDay, lastSessionList, lastDownload, interruption, from);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		TimsLogger.debug("" + dataManque.size() + " lines");
		final boolean generated = Fonctions.tblToReport(crManque, new DJGenerator(), dataManque, "xls", Transport.savePath);
		if (generated) {
			final File toSend = new File(Transport.savePath + fileName + ".xls");
			if (toSend.exists()) {
				// warnContent is only set when the file exists, so a failed or missing report
				// leaves it as it was.
				warnContent = "<br/>" + LanguageTranslator.getString("mail.analyze") + "<br/>";
				attachment.add(toSend);
			} else {
				TimsLogger.warn("Can't find report " + toSend.getAbsolutePath());
			}
		} else {
			TimsLogger.error("#ARUevIntervention.execute# generation error");
		}
	}

	/**
	 * Trims the sorted active days to the window, adds a marker day and passes everything to
	 * Fonctions.sort, the only place where dataManque gets rows. Example: from = 1 December, entry
	 * = 10 February, days 5 January and 12 February: 5 January is dropped, the marker becomes 9
	 * February with 0, and 12 February stays.
	 */
	private void flushVehicle(final ArrayList<Map<String, ?>> dataManque, final Vehicule current, final SortedMap<Date, Integer> activeDay,
			final Vector<UevSession> lastSessionList, final Date lastDownload, final ArrayList<UevEventsFaults> interruption, final Date from)
			throws Exception {
		// When entry is null, only the window start bounds the days.
		final Date entry = ConversionTime.stringToDateDb(current.getDateEntree());
		if (activeDay.size() != 0) {
			final List<Date> l = new ArrayList<Date>(activeDay.keySet());
			// Days are removed from the head only, because the map is sorted; the break stops
			// l.get(0) from running on an empty list.
			while (l.get(0).before(from) || (entry != null && l.get(0).before(entry))) {
				activeDay.remove(l.get(0));
				l.remove(0);
				if (activeDay.size() == 0) {
					break;
				}
			}
			current.loadById(current.getCleVehicule());
			// The marker is the day before the later of the window start and the entry date,
			// stored with 0. It is added even when trimming removed every day.
			Date toAdd = ConversionTime.addDay(from, -1);
			if (entry != null && toAdd.before(entry)) {
				toAdd = ConversionTime.addDay(entry, -1);
			}
			activeDay.put(toAdd, 0);
			Fonctions.sort(dataManque, null, current, activeDay, lastSessionList, lastDownload, interruption);

		} else {
			// A vehicle with no active days adds no rows.
			TimsLogger.debug("Pas de jours à traiter pour " + current.getRegistrationNumber());
		}
	}
}
