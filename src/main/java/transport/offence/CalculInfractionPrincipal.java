package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.exception.DayException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

/**
 * Parent object for offence calculation.
 * Offence calculation runs in its own thread.
 */
public class CalculInfractionPrincipal extends Thread {
    //definition repos
    /** daily rest amount */
    public static final int DAILY_REST_AMOUNT = (7 * 60);
    /** weekly rest amount */
    public static final int WEEKLY_REST_AMOUNT = (45 * 60);

    /** constants for offences cuts : daily,weeklyReduced,weekly */
    public static final int CUT = 0;
    /**
     * Index values passed around as offence cut kinds; CUT is 0, the rest grow with the length of
     * the rest period they stand for.
     */
    public static final int DAILY_REST = 1;
    public static final int WEEKLY_REDUCED_REST = 2;
    public static final int WEEKLY_REST = 3;

    /**
     * select activity for compute offence
     */
    private Vector<ActiviteConducteur> calculActivite;
    /**
     * list of offences of this thread
     */
    private Vector<Offence> offences = new Vector<Offence>();
    /**
     * drivers calculated list
     */
    public Vector<Conducteur> drivers = null;
    /**
     * drivers whose calculation failed
     */
    public Vector<Conducteur> errors = null;
    /**
     * current driver
     */
    public Conducteur driver = null;
    /**
     * computation date start
     */
    private String dateDebut = "";
    /**
     * computation date start formatted
     */
    private Date dateDebutFormatter = null;
    /**
     * computation day offence
     */
    private String dateJour = "";
    /**
     * date of the last activity element
     */
    private String dateFin = "";
    /**
     * default date formatter
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 1 for a calculation on raw data, otherwise on modified data
     */
    private int brute = 1;
    /**
     * Progress bar
     */
    private ProgressBar pg = null;
    /**
     * if UI creates some popup
     */
    private boolean ui = true;
    /**
     * thread status
     */
    private int status = 9;

    /**
     * dateJour must be yyyy-MM-dd; a parse failure is only printed, and run() then sets
     * dateDebutFormatter again per driver, so this value is only used before run().
     */
    public CalculInfractionPrincipal(String dateJour, Vector<Conducteur> drivers, int brute) {
        this.brute = brute;
        this.dateJour = dateJour;
        this.drivers = drivers;
        this.errors = new Vector<Conducteur>();
        try {
            dateDebutFormatter = dateFormat.parse(dateJour);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * if UI creates some popup
     * @param ui if UI creates some popup
     */
    public void setUI(boolean ui) {
        this.ui = ui;
    }

    /**
     * get thread status
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * thread calculation offence
     */
    @Override
    public void run() {

        // Status is 9 before start, 8 while running, then 1 when every driver succeeded or 2 when
        // at least one failed.
        status = 8;
        if (Transport.apiMode == 0 && ui) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // The progress bar is created on the Swing event thread, so the per-driver
                    // updates queued below run after it exists, because invokeLater keeps order.
                    pg = new ProgressBar(MainFrameTransport.getInstance(), LanguageTranslator.getString("offence.calculation"));
                    pg.setVisible(true);
                    pg.getBar().setMaximum(drivers.size());
                }
            });
        }

        for (Conducteur cond : drivers) {
            if (Transport.apiMode == 0 && ui) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        pg.getBar().setValue(pg.getBar().getValue() + 1);
                        pg.getBar().setString(cond.getNom() + " " + cond.getPrenom());
                    }
                });

            }

            try {
                if (brute == 1) {
                    // An empty last-calculation date means the driver was never computed, so the
                    // whole history from 1970-01-01 is used; raw and modified data each keep their
                    // own date.
                    dateDebut = ("".equals(cond.getDernierCalculBrut()) ? "1970-01-01" : cond.getDernierCalculBrut());
                } else {
                    dateDebut = ("".equals(cond.getDernierCalculModifie()) ? "1970-01-01" : cond.getDernierCalculModifie());
                }
                driver = cond;
                TimsLogger.debug("#CIP.run# cleConduteur = " + driver.getCleConducteur() + ", dateDebut = " + dateDebut + " (on part du début de la semaine), date fin = " + dateJour);
                dateDebutFormatter = ConversionTime.stringToDate(dateDebut, "yyyy-MM-dd");

                Transport.ps.startOperation();
                initialiseActivite();
                Transport.ps.endOperation(PerformanceScanner.READING, "offence activities");

                // A driver with no activity in the window is skipped without storing anything, so
                // its last-calculation date is not moved forward.
                if (calculActivite.size() != 0) {
                    Transport.ps.startOperation();

                    // An offence type runs when it is generic (company type 0) or matches the
                    // company.type property (default 1), and when either side's member state is 0
                    // or both are equal.
                    for (OffenceType offence : OffenceType.getList()) {

                        //test if 
                        //	- working offence or personalize offence for company type
                        //	- driver is on a same member state than the offence
                        if ((offence.getCompanyType() == 0 ||
                                (Integer.parseInt(System.getProperty("company.type", "1")) == offence.getCompanyType()))
                                && (offence.getMemberState() == 0 ||
                                        (offence.getMemberState() == cond.getMemberState()) || cond.getMemberState() == 0)) {

                            TimsLogger.debug("#CIP.run# driver launch offence calculation :  " + offence.getName() + " (" + offence.getParts().size() + " parts)");

                            Transport.ps.startOperation();

                            //create class instance
                            Class c = Class.forName(offence.getClassToLoad());
                            // The offence class is loaded by name and must extend MasterOffence
                            // with a public no-argument constructor, or the driver goes to the
                            // errors list.
                            MasterOffence mo = (MasterOffence) c.newInstance();

                            //set elements in order to calculate
                            mo.setOffence(offence);
                            mo.setDriver(cond);
                            mo.setParent(this);
                            // Every offence type shares the same activity vector for this driver;
                            // it is rebuilt for each driver by initialiseActivite().
                            mo.setActivities(calculActivite);
                            //call the process method
                            mo.process();

                            long processLength = Transport.ps.endOperation(PerformanceScanner.PROCESS, offence.getName() + " calculation time");
                            TimsLogger.debug("\t#CIP.run#" + offence.getName() + " calculation time = " + processLength);
                        } else {
                            TimsLogger.debug("#CIP.run# driver did not complete all requested elements to launch offence " + offence.getName());
                        }
                    }

                    long processLength = Transport.ps.endOperation(PerformanceScanner.PROCESS, "total offence calculation time");
                    TimsLogger.debug("total offence calculation time = " + processLength);
                    Transport.ps.startOperation();
                    stockInfraction();
                    Transport.ps.endOperation(PerformanceScanner.INSERT, "offence");
                }
            } catch (DayException ex) {
                // A failure for one driver is recorded and the loop goes on with the next driver.
                this.errors.add(cond);
            } catch (Exception ex) {
                this.errors.add(cond);
                ex.printStackTrace();
            }
        }
        if (Transport.apiMode == 0 && ui) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Runs after every queued progress update, so the bar is disposed only once
                    // the loop is over.
                    pg.dispose();
                    if (errors.size() != 0) {
                        JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
                                getErrorsMessage(errors),
                                LanguageTranslator.getString("offence.title"),
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
                                LanguageTranslator.getString("offence.calculation.end"),
                                LanguageTranslator.getString("offence.title"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
        }
        if (errors.size() != 0) {
            TimsLogger.info("#CIP.run# liste erreurs ");
            for (int x = 0; x < errors.size(); x++) {
                errors.get(x).affiche();
            }
        }
        status = (errors.size() != 0) ? 2 : 1;
    }

    /**
     * get computed offence errors
     * @return Vector<Conducteur>
     */
    public Vector<Conducteur> getErrors() {
        return errors;
    }

    /**
     * return an error message contaning the list of error drivers
     * @param errors list of error driver
     * @return a JOption array
     */
    private Object[] getErrorsMessage(Vector<Conducteur> errors) {
        Object[] message = {
            LanguageTranslator.getString("offence.errors"),
            new JScrollPane(new JList(new ComboBoxModel(errors)))
        };
        return message;
    }

    /**
     * Builds calculActivite for the current driver: the database activities from the day before
     * the previous week's Monday up to dateJour, with a full-day REPOS activity (0 to 1440
     * minutes) added for each day that has none. Errors are logged and then thrown again to the
     * caller.
     */
    public void initialiseActivite() throws Exception {
        try {
            dateFin = "";
            calculActivite = new Vector<ActiviteConducteur>();


            GregorianCalendar calendrier = new GregorianCalendar();
            //first day of the previous week (weeks starting on Monday)
            calendrier.setTime(ConversionTime.getFirstDayOfPreviousWeek(dateFormat.parse(dateDebut), Calendar.MONDAY));

            //one day earlier
            calendrier.add(Calendar.DATE, -1);
            // The window starts one full week before dateDebut's week (and one day more), so a
            // rest or drive that crosses the week edge is seen in full.
            String dateDebutSemaine = dateFormat.format(calendrier.getTime());

            Vector<ActiviteConducteur> calculActiviteTmp = null;
            //cleType is 1 for raw data, -1 otherwise
            calculActiviteTmp = Transport.bdd.getActivite(driver.getCleConducteur(), dateDebutSemaine, dateJour, (brute == 1 ? 1 : -1), 0);
            if (calculActiviteTmp != null && calculActiviteTmp.size() != 0) {

                //on récupére la premiere date du calcul
                ActiviteConducteur premiereDate = calculActiviteTmp.get(0);

                //pour chaque jour on compléte avec des activités repos (de minuits à - 1min)
                calendrier.setTime(dateFormat.parse(premiereDate.getDateJour()));
                Date dateCourante = calendrier.getTime();
                ActiviteConducteur act = premiereDate;
                int i = 0;
                // The last activity is left out of the loop and added after it, since the inner
                // loop reads element i+1 ahead.
                while (i < calculActiviteTmp.size() - 1) {
                    act = calculActiviteTmp.get(i);

                    //on vérifie qu'il n'y aie pas eu de jours sans activités par la comparaison des dates
                    while (dateCourante.before(dateFormat.parse(act.getDateJour().substring(0, 10)))) {
                        // Filler rest from midnight over the whole day so a day without records
                        // counts as one unbroken rest.
                        calculActivite.add(new ActiviteConducteur(0, driver.getCleConducteur(), 0, 4, "REPOS", "", 0, 1440, 1440, dateFormat.format(dateCourante), "", "", "", "", "", 0, 0, 0));
                        calendrier.add(Calendar.DATE, 1);
                        dateCourante = calendrier.getTime();
                    }
                    // Adds every activity dated on the current day; the size guard stops before
                    // the last element, which is added after the loop.
                    while (dateFormat.parse(act.getDateJour().substring(0, 10)).equals(dateCourante) && i < calculActiviteTmp.size() - 1) {
                        calculActivite.add(act);
                        i++;
                        act = calculActiviteTmp.get(i);
                    }
                    calendrier.add(Calendar.DATE, 1);
                    dateCourante = calendrier.getTime();
                }
                // The last activity is always added here, so a list of one element still gives one
                // activity.
                calculActivite.add(act);

                // The date of the last activity becomes the new last-calculation date saved by
                // stockInfraction().
                dateFin = act.getDateJour().substring(0, 10);
            }

            // Offences found for the previous driver are dropped so each driver stores only its
            // own.
            offences.clear();

        } catch (Exception ex) {
            TimsLogger.warn("Impossible de récupérer les activités conducteurs." + ex);
            ex.printStackTrace();
            throw ex;
        }
    }

    public void afficheInfraction() {
        TimsLogger.debug("liste infraction : (" + offences.size() + ")");
        for (Offence tmp : offences) {
            if (Transport.debug >= 1) {
                tmp.affiche();
            }
        }
    }

    public void afficheAct() {
        int i = 0;
        Iterator<ActiviteConducteur> iter = calculActivite.iterator();
        while (iter.hasNext()) {
            i++;
            TimsLogger.info(("" + i));
            iter.next().affiche();
        }
    }

    /**
     * add an offence to the thread list
     *
     * @param jour offence day
     * @param heure offence hour
     * @param offencePartId offence part id
     * @param threshold offence threshold value
     * @param type offence type
     * @param cost offence cost
     */
    public void addInfraction(String jour, int heure, int offencePartId, int threshold, int type, int cost) {
        // An offence already in the database is skipped when its threshold is unchanged; when the
        // threshold differs, the stored row is deleted and the new one is queued.
        try {
            Date day = dateFormat.parse(jour);
            Offence check = new Offence();
            // The raw flag is part of the offence, so raw and modified calculations keep separate
            // records.
            Offence toAdd = new Offence(driver.getCleConducteur(), day, heure, offencePartId, threshold, (brute == 1), type, cost);

            if (!check.loadByOffence(toAdd)) {
                offences.add(toAdd);
            } else {
                //Recheck if the offence exists together with the threshold
                if (check.getThreshold() != toAdd.getThreshold()) {
                    TimsLogger.debug("#CIP.addInfraction# Threeshold changed");
                    check.delete();
                    offences.add(toAdd);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * stock thread offence in a file or in database
     * @return true if the offences were stored
     */
    public boolean stockInfraction() {

        boolean toReturn = false;
        try {
            //pick a file name that does not exist yet
            int random = (int) (Math.random() * 1000);
            String offFn = Transport.savePath + "offence" + random + ".txt";
            while (new File(offFn).exists()) {
                random = (int) (Math.random() * 1000);
                offFn = Transport.savePath + "offence" + random + ".txt";
            }
            FileWriter fOff = new FileWriter(offFn);

            for (Offence tmp : offences) {
                if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                    tmp.insert();
                }
                if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                    TimsLogger.debug("sqlInsert " + tmp.getSQLInsert());
                    String sql = tmp.getSQLInsert();
                    fOff.write(sql);
                    fOff.write("\n");
                }
            }

            fOff.close();

            //Insertion des données.
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                Transport.bdd.loadDriverOffense(offFn);
            }
            // The last-calculation date is moved to dateFin only after the offences are stored; an
            // IOException before this point leaves the date unchanged and returns false.
            Transport.bdd.updateDriverOffenceDate(dateFin, 0, driver.getCleConducteur(), (brute == 1));
            new File(offFn).delete();

            toReturn = true;

        } catch (IOException e) {
            TimsLogger.warn("erreur dans stock Infraction : " + e);
        }
        return toReturn;
    }
}
