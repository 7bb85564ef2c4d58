package transpo.ui.calendrier;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Permet de calculer les jours eu sein d'un mois.
 * A partir des preferences ou de la date systeme, il va être capable de mettre à
 * jour le mois affiché dans le Calendrier et de calculer le premier jour du
 * mois (et donc le dernier)
 */
public class Calendrier {
	
    /**
     * Obtaining Preferences using Path Name
     */
    public Preferences prefs = null;

    /** Les differentes traductions des mois */
    public static String[] MONTH_NAME = { 
        LanguageTranslator.getString("generics.january"),
        LanguageTranslator.getString("generics.february"),
        LanguageTranslator.getString("generics.march"),
        LanguageTranslator.getString("generics.april"),
        LanguageTranslator.getString("generics.may"),
        LanguageTranslator.getString("generics.june"),
        LanguageTranslator.getString("generics.july"),
        LanguageTranslator.getString("generics.august"),
        LanguageTranslator.getString("generics.september"),
        LanguageTranslator.getString("generics.october"),
        LanguageTranslator.getString("generics.november"),
        LanguageTranslator.getString("generics.december"),};
    
    /** Les differentes traductions des jours */
    public static String[] DAY_NAME = { 
        LanguageTranslator.getString("generics.monday"),
        LanguageTranslator.getString("generics.tuesday"),
        LanguageTranslator.getString("generics.wednesday"),
        LanguageTranslator.getString("generics.thursday"),
        LanguageTranslator.getString("generics.friday"),
        LanguageTranslator.getString("generics.saturday"),
        LanguageTranslator.getString("generics.sunday"),
        LanguageTranslator.getString("generics.notFound"),};

    /**
     * @uml.property name="premierJour"
     */
    public int premierJour;

    /**
     * @uml.property name="nbDayInMonth"
     */
    public int nbDayInMonth;

    /**
     * @uml.property name="calendrier"
     */
    private GregorianCalendar calendrier = new GregorianCalendar();

    // ------------------------------------------------------
    // Constructeurs
    // ------------------------------------------------------
    /**
     * Le constructeur sans parametres utilise le premier jour du mois
     */
    public Calendrier() {
        // Preferences hold the month (0-based, as Calendar.MONTH) and year of the last selected
        // date. 100 and 0 are sentinels meaning "never saved", since no valid month is 100 and no
        // stored year is 0.
        prefs = Preferences.userRoot().node("TIMS");
        int moisPref = prefs.getInt("mois", 100);
        int yearPref = prefs.getInt("annee", 0);

        // A saved month without a saved year keeps the current year. A saved year without a month
        // is ignored and today's date is used.
        if (moisPref != 100) {
            calendrier.set(Calendar.MONTH, moisPref);
            if (yearPref != 0) {
                calendrier.set(Calendar.YEAR, yearPref);
            }
        } else {
            calendrier.setTime(new Date());
        }
        // Set to day 1 after the month and year, so that getActualMaximum and DAY_OF_WEEK below
        // describe the shown month and not today's day.
        calendrier.set(Calendar.DAY_OF_MONTH, 1);
        // For example, February 2024 gives 29 and April gives 30. updateCalendar numbers exactly
        // this many cells.
        nbDayInMonth = calendrier.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Must run after day 1 is set, because premierJour is read from the calendar's current
        // date.
        getFirstDay();
    }

    // ------------------------------------------------------
    // Methodes
    // ------------------------------------------------------
    /**
     * Ajout un mois (peut être negatif pour enlever un mois).
     * 
     * @param mois
     *            Le mois en plus ou en moins
     */
    public void addMonth(int mois) {
        // Calendar.add rolls the year over, so adding -1 to January gives December of the previous
        // year, and ±12 moves by a whole year. Day 31 plus one month clamps to the last day, but
        // setDay(1) resets it anyway.
        calendrier.add(Calendar.MONTH, mois);
        // Resetting to day 1 keeps premierJour as the weekday of the month's first day after each
        // move.
        setDay(1);
        nbDayInMonth = calendrier.getActualMaximum(Calendar.DAY_OF_MONTH);
        getFirstDay();
    }

    /**
     * Accesseur sur le jour
     * 
     * @return Le jour du calendrier
     */
    public int getDay() {
        return calendrier.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Mutator sur le jour
     * 
     * @param day jour que l'on veut attribuer au calendrier
     */
    public void setDay(int day) {
        calendrier.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Accesseur sur le mois
     * 
     * @return Le mois du calendrier
     */
    public int getMonth() {
        return calendrier.get(Calendar.MONTH);
    }

    /**
     * Accesseur sur l'annee
     * 
     * @return got year
     */
    public int getYear() {
        return calendrier.get(Calendar.YEAR);
    }

    // ------------------------------------------------------
    // Methodes privees
    // ------------------------------------------------------
    /*
     * Permet de recuperer le jour de la semaine du premier jour du mois.
     */
    private void getFirstDay() {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The display shifts it to a
        // Monday-first grid.
        premierJour = calendrier.get(GregorianCalendar.DAY_OF_WEEK);
    }

}
