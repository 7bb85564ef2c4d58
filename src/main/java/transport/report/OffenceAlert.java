/*
 * Builds an offence alert report in which each kept offence gets a severity level from 1 to 3 that
 * selects its font. The constructor sets the generator's conditional styles, and setValues merges
 * the custom report's properties into the user parameters before process runs. process prepares
 * the generator and loads offences and UEV offences once for all drivers. It grades each driver's
 * offences, adds the graded rows to the shared data list through the fillMap overloads, loads one
 * report per driver and then calls generate.
 */
package transport.report;

import ar.com.fdvs.dj.domain.constants.Font;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGeneratorOffenceAlert;

public class OffenceAlert extends	DynamicGeneric {

    private ArrayList<Map<String, ?>> data = null;

    /**
     * The two vectors are filled in matching order: TYPE 1 with a 10pt font, 2 with 12pt bold, 3
     * with 14pt bold. Each font is a clone, so the generator's content style font keeps its own
     * size.
     */
    public OffenceAlert() {
        DJGeneratorOffenceAlert	gen = new DJGeneratorOffenceAlert();
        final Vector<Integer>	typeValue = new Vector<Integer>();
        typeValue.add(1);
        typeValue.add(2);
        typeValue.add(3);

        final Vector<Font>	fontValue = new Vector<Font>();
        Font	one = (Font)gen.getContentStyle().getFont().clone();
        one.setFontSize(10f);
        Font	two = (Font)gen.getContentStyle().getFont().clone();
        two.setFontSize(12f);
        two.setBold(true);
        Font	three = (Font)gen.getContentStyle().getFont().clone();
        three.setFontSize(14f);
        three.setBold(true);

        fontValue.add(one);
        fontValue.add(two);
        fontValue.add(three);

        gen.setConditions(typeValue, fontValue, "TYPE");

        setGenerator(gen);
    }

    public	void	setValues(final ProgressBar pb, final Report report, final Vector<Agence> agencies, final Vector<Conducteur> drivers,
            final Vector<Vehicule> vehicles, final Map<String, Object> params)	{

        // The parent sets its fields first; RESOLUTION, when present, is then replaced in the
        // params map by its string form.
        super.setValues(pb, report, agencies, drivers, vehicles, params);

        if(params.get("RESOLUTION") != null)	{
            TimsLogger.debug("#DynamicExpenseSynthesis.setValues# RESOLUTION workaround");
            params.put("RESOLUTION", params.get("RESOLUTION").toString());
        }

        TimsLogger.debug("#DynamicOffenceSynthesis.setValues# brute = " + this.userParameters.get("BRUTE"));
        TimsLogger.debug("#DynamicOffenceSynthesis.setValues# out = " + this.userParameters.get("OUT"));

        // Uses the CUSTOM_REPORT parameter when given, otherwise a generic report named by the
        // translated report.soffence label.
        this.customReport = params.get("CUSTOM_REPORT") != null ? (CustomReport)params.get("CUSTOM_REPORT") : CustomReportFactory.getGeneric(LanguageTranslator.getString("report.soffence"));
        // The report's stored properties are copied into userParameters before being cleared; only
        // then are they replaced by the incoming params.
        userParameters.putAll(this.customReport.getProperties());
        customReport.getProperties().clear();
        customReport.getProperties().putAll(params);

        TimsLogger.debug("#DynamicOffenceSynthesis.setValues# out = " + this.userParameters.get("OUT"));
    }

    @Override
    public void process() {
        if (pb != null) {
            pb.getBar().setMaximum(drivers.size());
        }
        if (pb != null) {
            pb.getBar().setMinimum(0);
        }

        String sBegin = ConversionTime.dateToString(begin, "yyyy-MM-dd");
        String sEnd = ConversionTime.dateToString(end, "yyyy-MM-dd");
        customReport.setColumn(CustomReportFactory.getOffenceAlertColumn());
        getGenerator().setReport(customReport);

        getGenerator().prebuild();

        // MONTH formats begin as month name and year, and TITLE is the custom report's name.
        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("MONTH", ConversionTime.dateToString(begin, "MMMMM yyyy"));
        userParameters.put("TITLE", customReport.getName());

        Vector<fr.bradevio.data.bdd.Offence> offences;
        offences = fr.bradevio.data.bdd.Offence.loadList(null, drivers, sBegin, sEnd, "1".equals(userParameters.get("BRUTE")), false);

        ArrayList<UevOffence> uevOffences = null;

        // Unlike the offence report, UEV offences are loaded here with no parameter gate.
        uevOffences = UevOffence.loadByDriver(null, drivers, sBegin, sEnd);

        TimsLogger.debug("#Offence.process()# " + offences.size() + " infractions, " + (uevOffences == null ? 0 : uevOffences.size()) + " infractions uev");
        Agence currentAgency = null;
        data = new ArrayList<Map<String, ?>>();

        for (Conducteur driver : drivers) {
            currentAgency = Agence.find(agencies, driver.getCleAgence());

            for (fr.bradevio.data.bdd.Offence off : offences) {
                // level stays 0 for skipped offences; only levels 1, 2 and 3 produce rows.
                int level = 0;

                if (off.getType() != 0 && off.getDriverId() == driver.getCleConducteur()) {
                    OffencePart part = OffencePart.getOffencePart(off.getOffencePartId());
                    OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());
                    OffenceThreshold threshold = Fonctions.getOffenceThreshold(type, part.getName(), "offence.threshold.minor");
                    OffenceThreshold notice = Fonctions.getOffenceThreshold(type, part.getName(), "offence.threshold.notice");
                    OffenceThreshold warning = Fonctions.getOffenceThreshold(type, part.getName(), "offence.threshold.warning");
                    OffenceThreshold alert = Fonctions.getOffenceThreshold(type, part.getName(), "offence.threshold.alert");
                    // A missing minor threshold counts as 0, which selects the ascending scale
                    // below whenever notice is above 0.
                    int minorThreshold = threshold == null ? 0 : threshold.getThreshold();

                    // Ascending scale, used when minor is below notice: values under notice are
                    // skipped and each higher band raises the level. With notice 540, warning 600
                    // and alert 660, a value of 630 passes notice and warning but stays under
                    // alert, so level is 2.
                    if (minorThreshold < notice.getThreshold()) {
                        if (off.getThreshold() < notice.getThreshold()) {		// En dessous du seuil, on ignore
                            TimsLogger.debug("On ignore " + off.getDesignation() + " (" + off.getThreshold() + ")");
                        }
                        else if (off.getThreshold() < warning.getThreshold()) {
                            level = 1;
                        }
                        else if (off.getThreshold() < alert.getThreshold()) {
                            level = 2;
                        }
                        else {
                            level = 3;
                        }
                    }
                    // Mirrored scale, used when minor is above notice. With notice 45, warning 40
                    // and alert 30, a value of 35 is not above 45 or 40 but is above 30, so level
                    // is 2. When minor equals notice, neither block runs and the offence is
                    // skipped.
                    if (minorThreshold > notice.getThreshold()) {
                        if (off.getThreshold() > notice.getThreshold()) {
                            TimsLogger.debug("On ignore " + off.getDesignation() + " (" + off.getThreshold() + ")");
                        }
                        else if (off.getThreshold() > warning.getThreshold()) {
                            level = 1;
                        }
                        else if (off.getThreshold() > alert.getThreshold()) {
                            level = 2;
                        }
                        else {
                            level = 3;
                        }
                    }
                    if (level > 0) // Si 1, 2 ou 3
                    {
                        fillMap(off, driver, currentAgency, level);
                    }
                }
            }

            if (uevOffences != null) {
                for (UevOffence off : uevOffences) {
                    if (off.getDriverId() == driver.getCleConducteur()) {
                        int level = 0;

                        // Values below the cardless.threshold property (default 0) are skipped;
                        // under 15 gives level 1, under 30 level 2, otherwise 3, so a threshold of
                        // 20 gives level 2.
                        if (off.getOffenceTypeId() == 1) // Carte
                        {
                            if (off.getThreshold() < Integer.parseInt(System.getProperty("cardless.threshold", "0"))) {
                                TimsLogger.debug("On ignore CARD (" + off.getThreshold() + ")");
                            }
                            else if (off.getThreshold() < 15) {
                                level = 1;
                            }
                            else if (off.getThreshold() < 30) {
                                level = 2;
                            }
                            else {
                                level = 3;
                            }
                        }
                        // Types 2 and 3 start at the speed.threshold property, default 95. With
                        // that default every value under 95 is already skipped, so level 1 is only
                        // reached when the property is set lower; 97 gives level 2 and 100 or more
                        // gives 3. Any other type id keeps level 0 and adds no row.
                        if (off.getOffenceTypeId() == 2 || off.getOffenceTypeId() == 3) // Vitesse	// 95, 100 et au dessus
                        {
                            int minor = Integer.parseInt(System.getProperty("speed.threshold", "95"));

                            if (off.getThreshold() < minor) // En dessous du seuil, on ignore
                            {
                                TimsLogger.debug("On ignore SPEED (" + off.getThreshold() + ")");
                            }
                            else if (off.getThreshold() < 95) {
                                level = 1;
                            }
                            else if (off.getThreshold() < 100) {
                                level = 2;
                            }
                            else {
                                level = 3;
                            }
                        }

                        if (level > 0) {
                            TimsLogger.debug("Add uevOffence " + off.getOffenceTypeId() + " (" + off.getThreshold() + ")");
                            fillMap(off, driver, currentAgency, level);
                        }
                    }
                }
            }

            // Each driver gets its own loadReport call, even one with no kept offences, in which
            // case the data source is empty.
            try {
                loadReport(driver, new JRMapCollectionDataSource(data));
                // Cleared per driver, and in the catch below when loadReport throws, so a driver's
                // rows never reach the next driver's report nor the summary load below.
                data.clear();
            }
            catch (Exception e) {
                data.clear();
                e.printStackTrace();
            }
        }

        if (!(Boolean) userParameters.get("DETAIL")) {
            try {
                load(new JRMapCollectionDataSource(data), "infraction");
                data.clear();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        generate();
    }

    /**
     * Row keys are mostly translated labels, so column names follow the current language, while
     * AGENCY, TYPE, MONTH and NO_CONVERSION are fixed. TYPE carries the level that the
     * constructor's font conditions read. Returns null without adding a row when the offence type
     * is unknown.
     */
    public Map<String, Object> fillMap(fr.bradevio.data.bdd.Offence o, Conducteur driver, Agence agency, int level) {
        Map<String, Object> tmp = new HashMap<String, Object>();
        OffencePart part = OffencePart.getOffencePart(o.getOffencePartId());
        OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());

        if (type == null) {
            TimsLogger.debug("#Offence.fillMap()# type d'infraction null " + o.getOffencePartId());
            return null;
        }

        TimsLogger.debug("#Offence.fillMap()# add offence for " + driver.getNom() + " " + driver.getPrenom() + " " + type.getMemberState());
        tmp.put(LanguageTranslator.getString("generics.date"), o.getDate());
        tmp.put("AGENCY", agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription());
        tmp.put(LanguageTranslator.getString("offence.time"), o.getTime());
        // The threshold is stored as text produced by heureIntToString with the "h" argument.
        tmp.put(LanguageTranslator.getString("offence.threshold"), ConversionTime.heureIntToString(o.getThreshold(), "h"));
        tmp.put("TYPE", level);
        tmp.put(LanguageTranslator.getString("generics.cost"), o.getCost());
        tmp.put(LanguageTranslator.getString("generics.designation"), LanguageTranslator.getString(type.getName()));
        tmp.put(LanguageTranslator.getString("generics.driver"), driver.getNom() + " " + driver.getPrenom());
        // This MONTH comes from the offence's own date, whereas the report-level MONTH comes from
        // begin.
        tmp.put("MONTH", ConversionTime.dateToString(o.getDate(), "MMMMM yyyy"));
        tmp.put("NO_CONVERSION", 0);

        data.add(tmp);

        return tmp;
    }

    /**
     * No member-state filter applies here. The start time is formatted as HH:mm and converted back
     * to an int for the time column.
     */
    public Map<String, Object> fillMap(UevOffence o, Conducteur driver, Agence agency, int level) {
        TimsLogger.debug("#Offence.fillMap()# on ajoute ");
        Map<String, Object> tmp = new HashMap<String, Object>();

        tmp.put(LanguageTranslator.getString("generics.date"), o.getBegin());
        tmp.put("MONTH", ConversionTime.dateToString(o.getBegin(), "MMMMM yyyy"));
        tmp.put(LanguageTranslator.getString("offence.time"), ConversionTime.heureStringToInt(ConversionTime.dateToString(o.getBegin(), "HH:mm"), ":"));
        // Type 2 shows its threshold as a plain number; other types format it with
        // heureIntToString, like regular offences.
        tmp.put(LanguageTranslator.getString("offence.threshold"), o.getOffenceTypeId() == 2 ? String.valueOf(o.getThreshold()) : ConversionTime.heureIntToString(o.getThreshold(), "h"));
        tmp.put("TYPE", level);
        tmp.put(LanguageTranslator.getString("generics.designation"), UevOffence.LIBELLE[o.getOffenceTypeId()]);
        // 1500 when the label equals the translated card label, otherwise 135; NO_CONVERSION below
        // is 1 only for type 2.
        tmp.put(LanguageTranslator.getString("generics.cost"), UevOffence.LIBELLE[o.getOffenceTypeId()].equals(LanguageTranslator.getString("uev.offence.card")) ? 1500 : 135);
        tmp.put(LanguageTranslator.getString("generics.driver"), driver.getNom() + " " + driver.getPrenom());
        tmp.put("NO_CONVERSION", o.getOffenceTypeId() == 2 ? 1 : 0);

        data.add(tmp);

        return tmp;
    }

    /**
     * Prints each row's keys and values to standard output, one row per line.
     */
    public void afficheData() {
        for (Map<String, ?> tmp : data) {
            System.out.print("\nnew line : ");
            for (Object key : tmp.keySet()) {
                System.out.print(key.toString());
                System.out.print(" : " + tmp.get(key).toString() + "   ");
            }
        }
    }
}
