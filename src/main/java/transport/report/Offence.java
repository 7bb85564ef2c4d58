/*
 * Builds the offence report for the selected drivers and period. process loads all offences once
 * for every driver, plus UEV offences when UEV_OFF is "1". It then scans those lists per driver,
 * and the fillMap overloads turn each kept offence into a row appended to the shared data list.
 * With DETAIL true, each driver's rows are loaded as a separate section and then cleared;
 * otherwise every row is loaded once under "infraction". generate runs last.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UevOffence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class Offence extends MasterReport {

    private ArrayList<Map<String, ?>> data = null;
    /**
     * Count of member-state-0 rows already placed at the head of the current driver's rows;
     * process resets it to zero for each driver.
     */
    int rseAdded = 0;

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
        Vector<fr.bradevio.data.bdd.Offence> offences;
        // Setting BRUTE to "1" asks loadList for raw offences; the period is passed as yyyy-MM-dd
        // strings.
        offences = fr.bradevio.data.bdd.Offence.loadList(null, drivers, sBegin, sEnd, "1".equals(userParameters.get("BRUTE")), false);

        ArrayList<UevOffence> uevOffences = null;

        if ("1".equals(userParameters.get("UEV_OFF"))) {
            uevOffences = UevOffence.loadByDriver(null, drivers, sBegin, sEnd);
        }

        TimsLogger.debug("#Offence.process()# " + offences.size() + " infractions, " + (uevOffences == null ? 0 : uevOffences.size()) + " infractions uev");
        Agence currentAgency = null;
        data = new ArrayList<Map<String, ?>>();

        for (Conducteur driver : drivers) {
            rseAdded = 0;
            currentAgency = Agence.find(agencies, driver.getCleAgence());

            for (fr.bradevio.data.bdd.Offence off : offences) {
                // The lists hold every driver's offences, so each driver scans the whole list;
                // offences of type 0 are skipped.
                if (off.getType() != 0 && off.getDriverId() == driver.getCleConducteur()) {
                    fillMap(off, driver, currentAgency);
                }
            }

            if (uevOffences != null) {
                for (UevOffence off : uevOffences) {
                    if (off.getDriverId() == driver.getCleConducteur()) {
                        // Type 1 is kept only when its length exceeds the cardless.threshold
                        // system property, which defaults to 0 so any positive length passes;
                        // every other UEV type is kept.
                        if (off.getOffenceTypeId() == 1) {
                            if (off.getLength() > Integer.parseInt(System.getProperty("cardless.threshold", "0"))) {
                                fillMap(off, driver, currentAgency);
                            }
                        }
                        else {
                            fillMap(off, driver, currentAgency);
                        }
                    }
                }
            }

            if ((Boolean) userParameters.get("DETAIL")) {
                try {
                    loadReport(driver, new JRMapCollectionDataSource(data));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Clearing happens whether or not loadReport succeeds, so this driver's rows
                    // are never carried into the next driver's section.
                    data.clear();
                }
            }
        }

        // Without DETAIL nothing is cleared in the loop, so the list holds the rows of all drivers
        // when it is loaded as the single infraction data source.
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
     * Returns null and adds nothing when the part's offence type is unknown or its member state is
     * filtered out; otherwise the row is both added to data and returned.
     */
    public Map<String, Object> fillMap(fr.bradevio.data.bdd.Offence o, Conducteur driver, Agence agency) {
        Map<String, Object> tmp = new HashMap<String, Object>();
        OffencePart part = OffencePart.getOffencePart(o.getOffencePartId());
        OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());

        if (type == null) {
            TimsLogger.debug("#Offence.fillMap()# type d'infraction null " + o.getOffencePartId());
            return null;
        }
        TimsLogger.debug("#Offence.fillMap()# add offence for " + driver.getNom() + " " + driver.getPrenom() + " " + type.getMemberState());

        // Member state 0 needs RSE_OFF set to "1" and member state 17 needs DF_OFF set to "1";
        // other states pass unfiltered.
        if (type.getMemberState() == 0 && !"1".equals(userParameters.get("RSE_OFF"))) {
            return null;
        }
        if (type.getMemberState() == 17 && !"1".equals(userParameters.get("DF_OFF"))) {
            return null;
        }

        tmp.put("DAY", o.getDate());
        tmp.put("DRIVER_ID", driver.getCleConducteur());
        tmp.put("AGENCY", agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription());
        tmp.put("HOUR", o.getTime());
        tmp.put("THRESHOLD", o.getThreshold());
        tmp.put("COST", o.getCost());
        tmp.put("NAME", LanguageTranslator.getString(type.getName()));
        tmp.put("MEMBER_STATE", type.getMemberState());
        tmp.put("NOM_CONDUCTEUR", driver.getNom());
        tmp.put("PRENOM_CONDUCTEUR", driver.getPrenom());
        tmp.put("NO_CONVERSION", 0);
        tmp.put("ON_UPDATED", o.isRaw() ? 1 : 0);

        // Only the ci report gets address columns, and only when the agency was found, since addCi
        // reads the agency's address.
        if (report.getTranslationId().equals("ci") && agency != null) {		// Adresse de l'agence ou de la société
            addCi(tmp, driver, agency);
        }

        // In detail mode, member-state-0 rows go to the head in arrival order. Adding A (state 0),
        // B (state 17) and C (state 0) puts A at 0, appends B, then inserts C at 1, giving A, C,
        // B.
        if ((Boolean) userParameters.get("DETAIL") && type.getMemberState() == 0) {
            TimsLogger.debug("#Offence.fillMap()# add at " + rseAdded);
            data.add(rseAdded, tmp);
            rseAdded++;
        }
        else {
            data.add(tmp);
        }

        return tmp;
    }

    /**
     * Adds every UEV offence without member-state filtering and tags it with MEMBER_STATE 254. The
     * start time is formatted as HH:mm and converted back to an int for HOUR.
     */
    public Map<String, Object> fillMap(UevOffence o, Conducteur driver, Agence agency) {
        TimsLogger.debug("#Offence.fillMap()# on ajoute ");
        Map<String, Object> tmp = new HashMap<String, Object>();

        tmp.put("DAY", o.getBegin());
        tmp.put("DRIVER_ID", driver.getCleConducteur());
        tmp.put("AGENCY", agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription());
        tmp.put("HOUR", ConversionTime.heureStringToInt(ConversionTime.dateToString(o.getBegin(), "HH:mm"), ":"));
        tmp.put("THRESHOLD", o.getThreshold());
        tmp.put("NAME", UevOffence.LIBELLE[o.getOffenceTypeId()]);
        // 1500 when the offence label equals the translated card label, otherwise 135.
        tmp.put("COST", UevOffence.LIBELLE[o.getOffenceTypeId()].equals(LanguageTranslator.getString("uev.offence.card")) ? 1500 : 135);
        tmp.put("MEMBER_STATE", 254);
        tmp.put("NOM_CONDUCTEUR", driver.getNom());
        tmp.put("PRENOM_CONDUCTEUR", driver.getPrenom());
        tmp.put("NO_CONVERSION", o.getOffenceTypeId() == 2 ? 1 : 0);

        if (report.getTranslationId().equals("ci") && agency != null) {		// Adresse de l'agence ou de la société
            addCi(tmp, driver, agency);
        }

        data.add(tmp);

        return tmp;
    }

    /**
     * When the offence.company system property is "1", the company's name replaces the agency
     * description in AGENCY and the company address is used; otherwise the agency address is used.
     * The driver's address is added in both cases.
     */
    private void addCi(Map<String, Object> tmp, Conducteur driver, Agence agency) {
        if (System.getProperty("offence.company", "0").equals("1")) {
            Societe societe = BddTransport.getInstance().getCompany();

            tmp.put("AGENCY", societe.getNomSociete());
            tmp.put("ADR", societe.getAddress());
            tmp.put("CP", societe.getPostalCode());
            tmp.put("VILLE_AGENCE", societe.getCity());
        }
        else {
            tmp.put("ADR", agency.getAdresse());
            tmp.put("CP", agency.getCodePostal());
            tmp.put("VILLE_AGENCE", agency.getVille());
        }

        // Adresse du conducteur
        tmp.put("CODE_POSTAL", driver.getCodePostal());
        tmp.put("ADRESSE", driver.getAdresse());
        tmp.put("VILLE", driver.getVille());
    }

    /**
     * Prints the key and value pairs of each row in the current data list to standard output, one
     * row per line.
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
