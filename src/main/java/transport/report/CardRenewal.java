/*
 * Lists drivers whose card expires within the report period. setValues installs the card renewal
 * report definition and copies the parameters into its properties, converting RESOLUTION to a
 * String. process then keeps one row per driver whose card end date is strictly between begin and
 * end, loads the rows and generates the report.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.views.ProgressBar;

public class CardRenewal extends DynamicGeneric {

	public CardRenewal(){
		super();
	}

	@Override
	public void setValues(ProgressBar pb, Report report,
			Vector<Agence> agencies, Vector<Conducteur> drivers,
			Vector<Vehicule> vehicles, Map<String, Object> params) {

		super.setValues(pb, report, agencies, drivers, vehicles, params);
		if(params.get("RESOLUTION") != null) {
			TimsLogger.debug("#DynamicDriverExpenses.setValues# RESOLUTION workaround");
			params.put("RESOLUTION", params.get("RESOLUTION").toString());
		}

		this.getGenerator().setReport(CustomReportFactory.getCardRenewalReport());
		// The properties are cleared first, so only the parameters of this call remain on the
		// report.
		this.getGenerator().getReport().getProperties().clear();
		this.getGenerator().getReport().getProperties().putAll(params);
	}

	@Override
	public void process() {
		data = new ArrayList<Map<String, ?>>();
		this.getGenerator().prebuild();
		userParameters.put("TITLE", this.getGenerator().getReport().getName());
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		if(pb != null)
			pb.getBar().setMaximum(drivers.size());
		if(pb != null)
			pb.getBar().setMinimum(0);
		for(Conducteur driver : drivers) {
			if(pb != null)
				pb.getBar().setString(driver.getNom()+" "+driver.getPrenom());
			if(pb != null)
				pb.getBar().setValue(pb.getBar().getValue()+1);
			// The card end date is parsed as yyyy-MM-dd.
			Date expiration = ConversionTime.stringToDate(driver.getDateFinValiditeCarte(), "yyyy-MM-dd");
			// Both tests are strict, so a card expiring exactly on begin or on end is not listed.
			if(this.begin.before(expiration) && this.end.after(expiration)) {
				TimsLogger.debug("#card.process# "+driver.getNom()+" est a expiration");
				HashMap<String, Object> toAdd = new HashMap<String, Object>();
				// The row holds only the card number, the driver name and the licence number.
				toAdd.put("numCarte", driver.getNumeroCarte());
				toAdd.put("nomConducteur", driver.getNom());
				toAdd.put("permisConducteur", driver.getNumeroPermis());
				data.add(toAdd);
			}
		}
		try {
			// The list is cleared once loaded, and generate runs after this try even when loading
			// fails.
			this.load(new JRMapCollectionDataSource(data),null);
			data.clear();
		}catch(Exception ex) {
			if(Transport.debug >= 1)
				ex.printStackTrace();
		}
		this.generate();
	}

}
