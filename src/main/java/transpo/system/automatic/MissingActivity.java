/*
 * Reports, per agency, the weekdays of the previous month on which a driver has no service
 * starting that day, no LienJourConducteur dated that day and no day in the driver's calendar.
 * Service and LienJourConducteur lists are consumed from their head as the days advance, while
 * calendar days are searched in full. Drivers with no missing weekday are left out.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class MissingActivity extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		final Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(null);
		final Date lastDay = ConversionTime.getLastDayOfPreviousMonth(null);
		warnContent = "<br/>" + LanguageTranslator.getString("mail.driver.missingActivity", new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "<br/>";
		for (final Agence agency : Agence.loadList(null, 0)) {
			final HashMap<Conducteur, ArrayList<Date>> tmp = checkingDataProcess(agency, firstDay, lastDay);
			// The count shown is the number of drivers with at least one missing weekday.
			warnContent += "Agence de " + agency.getDescription() + " => " + tmp.size() + " conducteurs ont des activité manquantes" + "<br/>";
			for (final Conducteur driver : tmp.keySet()) {
				warnContent += driver.getNom() + " " + driver.getPrenom() + " => ";
				for (final Date date : tmp.get(driver)) {
					warnContent += ConversionTime.dateToString(date, "dd/MM/yyyy") + " ";
				}
				warnContent += "<br/>";
			}
		}
	}

	/**
	 * The head-of-list matching finds a driver's services and LienJourConducteur entries only
	 * while both lists are ordered in the same driver order as drivers, and by date within each
	 * driver.
	 */
	public HashMap<Conducteur, ArrayList<Date>> checkingDataProcess(final Agence agency, final Date begin, final Date end) {
		final HashMap<Conducteur, ArrayList<Date>> toReturn = new HashMap<Conducteur, ArrayList<Date>>();
		final Vector<Conducteur> drivers = Conducteur.loadList(agency.getCleAgence());
		final Vector<Service> tmpS = Service.getService(agency.getCleAgence(), 0, begin, end);
		final Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(agency.getCleAgence(), 0, begin, end);
		Conducteur currentDriver = null;
		for (int x = 0; x < drivers.size(); x++) {
			currentDriver = drivers.get(x);
			final ArrayList<Date> errorList = new ArrayList<Date>();
			Vector<GlobalCalendarDay> tmpC = null;
			// A calendar id of 0 loads no calendar days for the driver.
			if (currentDriver.getCalendarId() != 0) {
				tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
			}
			boolean serviceLeft = true;
			boolean ljcLeft = true;
			for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
				boolean dayFound = false;
				if (serviceLeft && tmpS.size() != 0) {
					// Once the head service belongs to another driver, services stop being checked
					// for this driver for the rest of the month.
					if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
						serviceLeft = false;
					} else if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
						dayFound = true;
						tmpS.remove(0);
						// All remaining services of this driver on the same day are consumed.
						while (tmpS.size() != 0
								&& day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))
								&& tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
							tmpS.remove(0);
						}
					}
				}
				if (ljcLeft && tmpL.size() != 0) {
					if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
						ljcLeft = false;
					} else {
						// Every entry of this driver dated on this day is consumed, so a later day
						// starts at the next date.
						while (tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
							dayFound = true;
							tmpL.remove(0);
						}
					}
				}
				if (tmpC != null) {
					for (int y = 0; y < tmpC.size(); y++) {
						if (day.equals(tmpC.get(y).getDate())) {
							final LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
							dayFound = true;
							// The matched calendar day is removed, so the inner search shrinks and
							// each entry counts once.
							tmpC.remove(y);
							break;
						}
					}
				}
				// Weekend days are never reported, even when nothing covers them.
				if (!dayFound && !ConversionTime.isWE(day)) {
					errorList.add(day);
				}
			}
			if (errorList.size() != 0) {
				toReturn.put(currentDriver, errorList);
			}
		}
		TimsLogger.debug("#MissingActivity.CheckingDataProcess# return " + toReturn);
		return toReturn;
	}
}
