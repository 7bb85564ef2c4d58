/*
 * Builds a per-driver expense summary. For each agency it loads the expenses of the selected
 * drivers and walks the drivers in order, consuming head entries of the list while they belong to
 * the current driver. Each driver line sums a count and an amount per expense type code, under
 * keys built from the code with _COUNT and _AMOUNT, plus overall TOTAL_COUNT and TOTAL_AMOUNT.
 * Only lines with at least one counted expense are kept; they are printed, loaded into a map data
 * source and generated. The progress bar pb must not be null.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Synthèse des frais par conducteur.
 */
public class ExpenseSynthesis extends MasterReport {


    /**
     * Rows of the report, created anew on each process call.
     */
    private ArrayList<Map<String, ?>> data = null;


    @Override
    public void process() {

        data = new ArrayList<Map<String, ?>>();

        // The bar value moves only for drivers matched to the current agency, so it can stop short
        // of this maximum.
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);

        for (Agence currentAgency : agencies) {
            // pour chaque agence du client

            pb.getBar().setString(LanguageTranslator.getString("generics.loading")+" : " + currentAgency.getDescription());
            Vector<DriverExpenses> expensesList = DriverExpenses.loadList(currentAgency.getCleAgence(), drivers, begin, end);
            TimsLogger.info("#ExpensisSynthesis.process()# "+expensesList.size()+" frais");

            for (int x = 0; x < drivers.size(); x++) {

                // Ends the driver loop for this agency only; the next agency loads its own list.
                if (expensesList.size() == 0) {
                    // si le fichier des frais est vide, inutile de continuer
                    TimsLogger.debug("#ExpensisSynthesis.process# no expenses left...");
                    break;
                }

                if ((drivers.get(x)).getCleAgence() == currentAgency.getCleAgence()) {

                    Conducteur currentDriver = drivers.get(x);
                    TimsLogger.debug("#ExpensisSynthesis.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");

                    pb.getBar().setString(currentAgency+" : " + currentDriver.getNom()+" "+currentDriver.getPrenom());
                    pb.getBar().setValue(pb.getBar().getValue() + 1);

                    Map<String, Object> line = new HashMap<String, Object>();
                    int counter = 0;
                    Float amount = 0f;

                    line.put("AGENCY",currentAgency.getDescription());
                    line.put("DRIVER",currentDriver.getNom()+" "+currentDriver.getPrenom());

                    // Relies on the list being grouped by driver in the same order as drivers;
                    // consumption stops at the first entry of another driver.
                    while (expensesList.get(0).getDriverId() == currentDriver.getCleConducteur()) {


                        try{
                            ExpensesType expenseType = ExpensesType.getExpenses(expensesList.get(0).getExpensesId());
                            String expensesName = expenseType.getCode();

                            // Counts are stored as Integer and read back through toString. Two
                            // expenses of code C worth 10.5 and 4 give C_COUNT 2 and C_AMOUNT
                            // 14.5, and TOTAL_COUNT 2 and TOTAL_AMOUNT 14.5.
                            int currentValue = (line.get(expensesName+"_COUNT") == null ? 0 : Integer.parseInt((line.get(expensesName+"_COUNT")).toString()) );
                            line.put(expensesName+"_COUNT", ++currentValue);

                            Float currentAmount = (line.get(expensesName+"_AMOUNT") == null ? 0F : Float.parseFloat((line.get(expensesName+"_AMOUNT")).toString()));

                            line.put(expensesName+"_AMOUNT", currentAmount + expensesList.get(0).getAmount());

                            counter++;

                            amount=amount+expensesList.get(0).getAmount();
                        }catch (ExpensesNotFoundException ex){
                            TimsLogger.warn("Type de frais non trouvé "+expensesList.get(0).getExpensesId());
                        }

                        expensesList.remove(0);

                        if (expensesList.size() == 0) {
                            // si le fichier des frais est vide, inutile de continuer
                            break;
                        }
                    }
                    line.put("TOTAL_COUNT",counter);
                    line.put("TOTAL_AMOUNT",amount);

                    if(counter != 0){
                        // ligne non vide
                        data.add(line);
                    }

                    TimsLogger.debug("#ExpensisSynthesis.process# C'est la fin du conducteur "+currentDriver.getNom());
                }
            }
        }

        // Any exception from printing or loading is only printed, and generate still runs
        // afterwards.
        try {
            afficheData();
            load(new JRMapCollectionDataSource(data), report.getCustomizedName());
            data.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        generate();
    }

    /**
     * Prints each row's keys and values to standard output.
     */
    public void afficheData() {

        for (Map<String, ?> tmp : data) {

            System.out.print("\nnew line : ");
            for (Object value : tmp.keySet()) {
                System.out.print(value.toString());
                System.out.print(" : "+(tmp.get(value)).toString()+"   ");
            }
        }
    }

}
