/*
 * Adds up service durations per week and, for contracts calculated weekly, keeps the overtime per
 * week and per month. addService is the only entry point, and totals accumulate across calls.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;

import java.util.HashMap;

public class HSCalculator {

    private TypeContrat contract = null;
    //values
    int hn = 0;
    int he = 0;
    int hs25 = 0;
    int hs50 = 0;
    private HashMap<Integer, Integer> weekTotal = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> monthTotal = null;
    private HashMap<Integer, Integer> weekHS = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> monthHS = new HashMap<Integer, Integer>();

    public HSCalculator(final TypeContrat contract) {
        this.contract = contract;
    }

    /**
     * add a service to the running totals
     * @param service
     */
    public void addService(final Service service) {
        final int week = ConversionTime.getWeek(service.getBeginDate(), "yyyy-MM-dd");
        final int month = ConversionTime.getMonth(service.getBeginDate(), "yyyy-MM-dd");
        //ajout du service à la semaine en cours
        this.weekTotal.put(week, (this.weekTotal.get(week) == null) ? service.getService() : service.getService() + this.weekTotal.get(week));
        if (this.contract.getCalculationType() == TypeContrat.WEEKLY) {
            int newVal = this.weekTotal.get(week) - this.contract.getSeuilHN(this.contract.getCalculationType());
            if (newVal < 0) {
                newVal = 0;
            }
            // put returns the week's previous overtime. Only the change is applied to the month.
            // For example, with a threshold of 2100, week totals of 2000 and then 2300 give 0 and
            // then 200, so the month gains 200. The change goes to the month of the service just
            // added.
            final Integer previousVal = this.weekHS.put(week, newVal);
            if (previousVal == null || previousVal != newVal) {
                this.monthHS.put(month, (this.monthHS.get(month) == null) ? newVal : this.monthHS.get(month) + newVal - (previousVal == null ? 0 : previousVal));
            }
        }
    }
}
