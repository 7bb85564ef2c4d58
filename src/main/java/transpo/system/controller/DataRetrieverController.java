/*
 * Builds the control data for a period and a set of agencies. analyze creates the DataRetriever
 * held in current, then driverProcess and vehicleProcess fill it: each picks the agencies' drivers
 * or vehicles present in the period, loads their downloads, keeps only the downloads that matter,
 * works out the days with no data and loads their offences. Both passes read begin, end and
 * agencies from current, so analyze must run first. The driver list is kept for getDrivers, and an
 * empty selection still sets empty lists on current.
 */
package transpo.system.controller;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DCMissingDriverActivity;
import fr.bradevio.data.bdd.DCMissingVuActivity;
import fr.bradevio.data.bdd.DataRetriever;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.uev.UEVProperty;
import transpo.system.uev.VuProcessingG1;
import transpo.system.uev.VuProcessingG2;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.viewable.ProgressViewManager;
import transpo.system.util.FileManager;

public class DataRetrieverController
{
	/**
	 * Set by analyze and null before it, so the two passes and getAllDate need analyze to have
	 * run.
	 */
	DataRetriever		current	= null;
	ProgressViewManager	pg		= null;
	/**
	 * Rebuilt by each driverProcess and null until the first one.
	 */
	ArrayList<Conducteur> drivers = null; //controlled drivers

	public DataRetrieverController(ProgressViewManager pg)
	{
		super();
		this.pg = pg;
	}

	public DataRetriever getCurrent()
	{
		return current;
	}

	/**
	 * Always returns 1. The progress view is hidden only after both passes return, so an exception
	 * from either pass skips the hide.
	 */
	public int analyze(Date begin, Date end, ArrayList<Agence> agencies)
	{
		pg.setVisible(true);

		// Id 0 and an empty label; this class reads back only the dates and the agencies.
		this.current = new DataRetriever(0, "", begin, end, agencies);
		pg.setText(LanguageTranslator.getString("Analyse des activités"));

		driverProcess();
		vehicleProcess();

		pg.setVisible(false);
		return 1;
	}

	public void driverProcess()
	{
		drivers = new ArrayList<Conducteur>();
		Integer[] agenciesId = new Integer[current.getAgencies().size()];
		Map<Conducteur, Date> lastDl = new HashMap<Conducteur, Date>();
		int x = 0;
		for (Agence a : current.getAgencies())
			agenciesId[x++] = a.getCleAgence();
		// get driver details
		String driverFilter = "";
		for (Conducteur c : Conducteur.loadList(agenciesId))
		{
			// A driver is left out only when both hold: entry on or after end, and exit on or
			// before begin, where an empty date reads as 1970 through noDate. So a driver who
			// entered after end with no exit date is dropped, while anyone who entered before end
			// is kept whatever the exit date.
			if (!(noDate(c.getDateEntree()).compareTo(current.getEnd()) >= 0 && noDate(c.getDateSortie()).compareTo(current.getBegin()) <= 0))
			{ // first check valid date
				drivers.add(c);
				// The comma-prefixed id list is reused in the download and the offence queries.
				driverFilter += "," + c.getCleConducteur();
				// A null value marks a driver for whom no card download has been seen yet.
				lastDl.put(c, null);
			}
		}
		TimsLogger.debug("#DRC.controlDrivers# " + drivers.size() + " conducteurs");

		if (driverFilter.isEmpty())
		{
			current.setCardFiles(new ArrayList<CardDownload>());
			current.setDriverMissingActivities(new ArrayList<DCMissingDriverActivity>());
			current.setDriverOffences(new ArrayList<Offence>());
			return;
		}

		// driverFilter starts with a comma, so substring(1) drops it; an empty driver list is
		// handled above.
		Vector<CardDownload> dl = CardDownload.loadList("c.CLE_CHAUFFEUR IN (" + driverFilter.substring(1) + ")"
				+ " AND DATE_TELECHARGEMENT BETWEEN \"" + ConversionTime.dateToStringDb(current.getBegin()) + "\""
				+ " AND \"" + ConversionTime.dateToStringDb(ConversionTime.addDay(current.getEnd(), 28)) + "\"");

		TimsLogger.debug("#DRC.controlDrivers# " + dl.size() + " téléchargements");

		// remove multiple download
		int driverId = 0;
		// A run of downloads is recognised only by a change of driver id, so each driver's
		// downloads are taken as one contiguous run in list order.
		boolean maxReached = true;
		for (int y = 0; y < dl.size(); y++)
		{
			CardDownload toCheck = dl.get(y);
			if (driverId == toCheck.getDriver().getCleConducteur())
			{
				// Within a run, each newer download replaces the one kept before it until one lies
				// after end, and every later one is then dropped. Example: d1, d2, then d3 after
				// end, then d4 gives this: d2 removes d1, d3 removes d2 and sets maxReached, and
				// d4 is removed, so only d3 stays and lastDl holds d3.
				if (!maxReached)
				{
					dl.remove(y - 1);
					// Stepping y back keeps the index on this same download, which has moved down
					// one slot.
					y--;
					lastDl.put(toCheck.getDriver(), ConversionTime.stringToDateDb(toCheck.getTelechargement(), true));
					if (ConversionTime.stringToDateDb(toCheck.getTelechargement()).compareTo(current.getEnd()) > 0)
						maxReached = true;
				}
				else
				{
					// a download beyond the end is already kept, this one is extra
					dl.remove(y);
					y--;
				}
			}
			// Also reached after the branch above. For a driver's first download it records that
			// download and restarts the run, and that first download is not itself checked against
			// end.
			if (driverId != toCheck.getDriver().getCleConducteur())
			{
				lastDl.put(toCheck.getDriver(), ConversionTime.stringToDateDb(toCheck.getTelechargement(), true));

				driverId = toCheck.getDriver().getCleConducteur();
				maxReached = false;
			}
		}

		ArrayList<DCMissingDriverActivity> missing = new ArrayList<DCMissingDriverActivity>();
		// check missing download or activities
		for (Conducteur c : drivers)
		{
			Date last = lastDl.get(c);
			// Example with end on the 31st and a last download on the 10th: with no exit date
			// (read as 1970) a period from the 10th to the 31st is added, while with an exit on
			// the 20th, which is after the last download, none is added.
			if (last == null // no activity
					|| (last.before(current.getEnd()) && !noDate(c.getDateSortie()).after(last))) // activities too old
			{
				Date missBegin = last == null ? current.getBegin() : last;
				Date missEnd = current.getEnd();
				missing.add(new DCMissingDriverActivity(0, 0, c.getCleConducteur(), missBegin, missEnd));
				TimsLogger.debug("missing "
						+ ConversionTime.dateToStringFr(last == null ? current.getBegin() : last)
						+ " to "
						+ c.getDateSortie()
						+ "/"
						+ current.getEnd()
						+ " for " + c.getNom());

			}
			else
			{
				TimsLogger.debug("ok for " + c.getNom() + " from " + current.getBegin() + " to "
						+ ConversionTime.dateToStringFr(last));
			}
		}

		// By now dl holds only the downloads kept by the loop above.
		current.setCardFiles(new ArrayList<CardDownload>(dl));
		current.setDriverMissingActivities(missing);
		// get offences
		Vector<Offence> list = Offence.loadList("DRIVER_ID IN (" + driverFilter.substring(1) + ")" + " AND DAY BETWEEN \""
				+ ConversionTime.dateToStringDb(current.getBegin()) + "\"" + " AND \""
				+ ConversionTime.dateToStringDb(current.getEnd()) + "\"");
		current.setDriverOffences(new ArrayList<Offence>(list));

	}



	public void vehicleProcess()
	{
		// double purpose vehicle filter + getvehicle obj
		ArrayList<Vehicule> finalVehicles = new ArrayList<Vehicule>();
		Integer[] agenciesId = new Integer[current.getAgencies().size()];
		HashMap<Integer, Vehicule> vehicles = new HashMap<Integer, Vehicule>();
		int x = 0;
		for (Agence a : current.getAgencies())
			agenciesId[x++] = a.getCleAgence();
		// get vehicle details
		String vehicleFilter = "";
		for (Vehicule v : Vehicule.loadList(agenciesId))
		{
			// The same period test as for drivers.
			if (!(noDate(v.getDateEntree()).compareTo(current.getEnd()) >= 0 && noDate(v.getDateSortie()).compareTo(current.getBegin()) <= 0))
			{
				// finalVehicles ends as the vehicles with no download. Each one is removed when
				// its first download is seen, through List.remove and so by Vehicule equality.
				finalVehicles.add(v);
				vehicleFilter += "," + v.getCleVehicule();
			}
		}
		TimsLogger.debug("#DRC.controlVehicles# " + finalVehicles.size() + " vehicles");
		if (vehicleFilter.isEmpty())
		{
			current.setVuMissingActivities(new ArrayList<DCMissingVuActivity>());
			current.setVuFiles(new ArrayList<UevDownload>());
			current.setVehicleOffences(new ArrayList<UevOffence>());
			return;
		}
		// Only downloads whose activity starts before end and ends after begin, both strictly.
		Vector<UevDownload> dl = UevDownload.loadList("v.CLE_VEHICULE IN (" + vehicleFilter.substring(1) + ")"
				+ " AND BEGIN_ACTIVITY < \"" + ConversionTime.dateToStringDb(current.getEnd()) + "\""
				+ " AND END_ACTIVITY > \"" + ConversionTime.dateToStringDb(current.getBegin()) + "\"");
		TimsLogger.debug("#DRC.controlVehicles# " + dl.size() + " téléchargements");
		int vehicleId = 0;
		boolean complete = true;
		// toFind holds the period days not yet covered for the current vehicle (none before the
		// first one).
		ArrayList<Date> toFind = new ArrayList<Date>();
		ArrayList<DCMissingVuActivity> missing = new ArrayList<DCMissingVuActivity>();

		for (int y = 0; y < dl.size(); y++)
		{
			try
			{
				UevDownload uevFile = dl.get(y);
				String fileName = uevFile.getFichier();
				TimsLogger.debug("check " + uevFile.getFichier());
				// Downloads of one vehicle are taken as adjacent. A change of vehicle id closes
				// the previous vehicle and rebuilds the day list for the new one.
				if (vehicleId != uevFile.getVehicle().getCleVehicule())
				{
					if (toFind.size() != 0)
					{
						// The leftover days become a single period from the first to the last of
						// them. For example, uncovered days 3 and 20 give one period from 3 to 20,
						// with the covered days between them included.
						missing.add(new DCMissingVuActivity(0, 0, vehicleId, "", toFind.get(0), toFind.get(toFind.size() - 1)));
					}
					vehicleId = uevFile.getVehicle().getCleVehicule();
					finalVehicles.remove(uevFile.getVehicle());
					toFind = getAllDate();
				}
				File file = FileManager.getFile(uevFile.getVehicle(), uevFile.getFichier());
				HashMap<Date, Integer> days = null;
				// A generation of 2 goes to VuProcessingG2 and any other value to VuProcessingG1;
				// both return the active days as map keys.
				if (UEVProperty.getVuGeneration(file.getAbsolutePath()) == 2)
				{
					VuProcessingG2 uevdp = new VuProcessingG2(file);
					days = uevdp.getActiveDay();
				}
				else
				{
					VuProcessingG1 uevdp = new VuProcessingG1(file);
					days = uevdp.getActiveDay();
				}

				TimsLogger.debug("contains " + days);

				int count = 0;
				for (int z = 0; z < toFind.size(); z++)
				{
					TimsLogger.debug("check " + toFind.get(z) + " for " + vehicleId);

					// containsKey matches on Date.equals, so an active day counts only if it has
					// the same milliseconds as the day built by getAllDate from begin.
					if (days.containsKey(toFind.get(z)))
					{
						toFind.remove(z);
						z--;
						count++;
					}
				}

				// A file is dropped from dl when it covers no day still needed, which includes a
				// file whose days were all covered by earlier files of the same vehicle.
				if (count == 0)
				{
					//useless VU
					TimsLogger.debug("file " + uevFile.getFichier() + " doesn't contain days");
					dl.remove(y);
					y--;

				}
				else
				{
					TimsLogger.debug("file " + uevFile.getFichier() + " contain " + count + " days");
				}
			}
			catch (Exception ex)
			{
				// A file that fails to read is logged, stays in dl and covers no day.
				ex.printStackTrace();
			}
		}

		// the uncovered days of the last vehicle
		if (toFind.size() != 0)
		{
			missing.add(new DCMissingVuActivity(0, 0, vehicleId, "", toFind.get(0), toFind.get(toFind.size() - 1)));
		}

		for (Vehicule v : finalVehicles)
		{
			// Vehicles that never appeared in dl miss the whole period.
			missing.add(new DCMissingVuActivity(0, 0, v.getCleVehicule(), "", current.getBegin(), current.getEnd()));
		}

		current.setVuMissingActivities(missing);
		current.setVuFiles(new ArrayList<UevDownload>(dl));

		// get offences
		ArrayList<UevOffence> list = UevOffence.loadList("VEHICLE_ID IN (" + vehicleFilter.substring(1) + ")"
				+ " AND BEGIN BETWEEN \"" + ConversionTime.dateToStringDb(current.getBegin()) + "\"" + " AND \""
				+ ConversionTime.dateToStringDb(current.getEnd()) + "\"");
		current.setVehicleOffences(list);
	}

	/**
	 * A date of the base, or 1 January 1970 (the base's "no date", read as an empty string) where
	 * there is none, so that an empty entry or exit date compares as a date.
	 */
	private static Date noDate(String date)
	{
		Date read = ConversionTime.stringToDateDb(date);
		return read == null ? new Date(0) : read;
	}

	/**
	 * Null before the first driverProcess.
	 */
	public ArrayList<Conducteur> getDrivers()
	{
		return this.drivers;
	}

	/**
	 * Lists every day from begin to end inclusive, stepping with ConversionTime.addDay. begin is
	 * copied, so the list holds no reference to the retriever's own Date. Example: begin on the
	 * 1st and end on the 3rd at the same time give 3 days, and an end before begin gives an empty
	 * list.
	 */
	private ArrayList<Date> getAllDate()
	{
		ArrayList<Date> list = new ArrayList<Date>();
		for (Date date = new Date(this.current.getBegin().getTime()); date.compareTo(this.current.getEnd()) <= 0; date = ConversionTime
				.addDay(date, 1))
		{
			list.add(date);
		}

		TimsLogger.debug("DRC.getAllDate # returns " + list.size() + " days");
		return list;
	}
}
