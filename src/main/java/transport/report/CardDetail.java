/*
 * Generates a driver card and licence listing with one row per selected driver. setValues builds
 * the column layout from translated labels and copies the call parameters into the report
 * properties. process then fills one map per driver whose keys are those same labels and generates
 * the report. The row keys must match the column titles exactly, which is why both are produced
 * from the same constants.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

public class CardDetail extends DynamicGeneric {

	/**
	 * These values are translation keys passed to LanguageTranslator, except the last two, which
	 * are used as literal column titles.
	 */
	public static final String MATRICULE =  "user.registration";
	public static final String LAST_NAME =  "user.lastName";
	public static final String FIRST_NAME =  "user.firstName";
	public static final String CARD =  "generics.card";
	public static final String DELIVERY =  "generics.delivery";
	public static final String EXPIRATION =  "generics.expiry";
	public static final String COUNTRY =  "generics.country";
	public static final String LICENSE =  "driver.licence.number";
	public static final String LICENSE_DELIVERY =  "d\u00e9livrance permis";
	public static final String LICENSE_VISIT =  "visite permis";

	public CardDetail(){
		super();
	}

	@Override
	public void setValues(ProgressBar pb, Report report,
			Vector<Agence> agencies, Vector<Conducteur> drivers,
			Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		// RESOLUTION is stored as a String before the parameters are copied into the report
		// properties below.
		if(params.get("RESOLUTION") != null) {
			TimsLogger.debug("#DynamicDriverExpenses.setValues# RESOLUTION workaround");
			params.put("RESOLUTION", params.get("RESOLUTION").toString());
		}
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driver"));
		Vector<CustomReportColumn> columns = new Vector<CustomReportColumn>();
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(MATRICULE),String.class.getName(), "",30,1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(LAST_NAME),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(FIRST_NAME),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(CARD),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(DELIVERY),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(EXPIRATION),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(COUNTRY),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(LICENSE),String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LICENSE_DELIVERY,String.class.getName(),"", 30, 1));
		columns.add(new CustomReportColumn(0, 0, LICENSE_VISIT,String.class.getName(),"", 30, 1));
		cr.setColumn(columns);
		this.getGenerator().setReport(cr);
		// The properties are cleared first, so only the parameters of this call remain on the
		// report.
		this.getGenerator().getReport().getProperties().clear();
		this.getGenerator().getReport().getProperties().putAll(params);
	}

	@Override
	public void process() {
		// A fresh list is created on each call, so rows from an earlier run are not carried over.
		data = new ArrayList<Map<String, ?>>();
		this.getGenerator().prebuild();
		userParameters.put("TITLE", this.getGenerator().getReport().getName());
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		// The progress bar is optional, and its range is one step per driver.
		if(pb != null)
			pb.getBar().setMaximum(drivers.size());
		if(pb != null)
			pb.getBar().setMinimum(0);
		for(Conducteur driver : drivers) {
			if(pb != null)
				pb.getBar().setString(driver.getNom()+" "+driver.getPrenom());
			if(pb != null)
				pb.getBar().setValue(pb.getBar().getValue()+1);
			HashMap<String, Object> toAdd = new HashMap<String, Object>();
			// Each key is the same translated label used as the column title in setValues, so each
			// value lands in its column.
			toAdd.put(LanguageTranslator.getString(MATRICULE), driver.getMatricule());
			toAdd.put(LanguageTranslator.getString(LAST_NAME), driver.getNom());
			toAdd.put(LanguageTranslator.getString(FIRST_NAME), driver.getPrenom());
			toAdd.put(LanguageTranslator.getString(CARD), driver.getNumeroCarte());
			toAdd.put(LanguageTranslator.getString(DELIVERY), ConversionTime.dateFromBDDToFrance(driver.getDateDebutValiditeCarte(), false, true));
			toAdd.put(LanguageTranslator.getString(EXPIRATION), ConversionTime.dateFromBDDToFrance(driver.getDateFinValiditeCarte(), false, true));
			toAdd.put(LanguageTranslator.getString(COUNTRY), Pays.getLibellePays(driver.getMemberState()));
			toAdd.put(LanguageTranslator.getString(LICENSE), driver.getNumeroPermis());
			// The visit date uses the literal LICENSE_VISIT title, matching the column built from
			// that constant.
			toAdd.put(LICENSE_VISIT, ConversionTime.dateFromBDDToFrance(driver.getDateVisitePermis(), false, true));
			data.add(toAdd);
		}
		try {
			this.load(new JRMapCollectionDataSource(data),null);
			// generate runs after this try whether or not load throws; the catch prints the trace
			// only in debug mode.
			data.clear();
		}catch(Exception ex) {
			if(Transport.debug >= 1)
				ex.printStackTrace();
		}
		this.generate();
	}

}
