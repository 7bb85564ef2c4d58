/*
 * Builds attestation reports for drivers, one per period, and passes each period to the
 * two-argument loadReport overload before a final generate call. process picks one of two modes.
 * With several drivers, or with either time left blank, it walks the drivers' day records between
 * the begin and end fields, merging runs of type-2 days into one period and reporting other days
 * alone. With one driver and both times given, it builds a single period from the typed times.
 * loadReport fills one map and sends it as a one-row data source.
 */
package transport.report;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class Attestation extends MasterReport {
	
	/**
	 * Holds at most the row being sent, since loadReport empties it after each call.
	 */
	private ArrayList<Map<String,?>> data = null;
	
	Vector<Profil> profils = Profil.list();
	
	@Override
	public void process() {
		// The bar's range is the number of drivers, not the number of periods.
		this.pb.getBar().setMaximum(drivers.size());
		this.pb.getBar().setMinimum(0);
		// Single-period mode needs exactly one driver and non-empty BEGIN_TIME and END_TIME.
		if(this.drivers.size()!=1 || this.getUserParameter().get("BEGIN_TIME").equals("") || this.getUserParameter().get("END_TIME").equals("")){
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, drivers, begin, end);
			TimsLogger.info("#Attestation.process()# "+tmpL.size()+" jours");
			Conducteur currentDriver = null;
			this.data = new ArrayList<Map<String,?>>();
			// This local shadows the begin field from here on, so loadList above still used the
			// field. It holds the start of the open run of type-2 days.
			Date begin = null;
			LienJourConducteur lastDate = null;//dernier jour récupéré
			for(int i=0;i<tmpL.size();i++){
				LienJourConducteur tmp = tmpL.get(i);
				// On a change of driver, the previous driver's open run is flushed first, so no
				// run spans two drivers.
				if(currentDriver==null || tmp.getCleConducteur()!=currentDriver.getCleConducteur()){
					if(currentDriver!=null && lastDate!=null){
						loadReport(begin, getFullEndDate(lastDate), lastDate.getDayType().getDesignation(), currentDriver);
					}
					begin = null;
					lastDate = null;
					try {
						currentDriver = Conducteur.getDriver(drivers, tmp.getCleConducteur());
					} catch (DriverNotFoundException e) {
						TimsLogger.warn("#Attestation# driver not found "+tmp.getCleConducteur());
						// If the lookup fails, currentDriver keeps its old value and the key check
						// fails again, so every day of that driver is skipped.
						continue;
					}	
				}	
				// Any other day type first closes the open run, then is reported alone with its
				// own start and end.
				if(tmp.getType()!=2){
					if(lastDate!=null)
						loadReport(begin, getFullEndDate(lastDate), lastDate.getDayType().getDesignation(), currentDriver);
					loadReport(getFullBeginDate(tmp), getFullEndDate(tmp), tmp.getDayType().getDesignation(), currentDriver);
					begin = null;
					lastDate = null;
				}else{
					if(lastDate==null){//premier jour
						begin = getFullBeginDate(tmp);
						lastDate = tmp;
					}else if(ConversionTime.getDaysBetween(lastDate.getDateJour(), tmp.getDateJour())>1 || (lastDate.getDayType().getCle()!=tmp.getDayType().getCle())){//sépare les succesions de jours
						loadReport(begin, getFullEndDate(lastDate), lastDate.getDayType().getDesignation(), currentDriver);
						begin = getFullBeginDate(tmp);
						lastDate = tmp;
					}else{
						lastDate = tmp;
					}
				}
			}
			// Flushes the run still open when the list ends.
			if(lastDate!=null)
				loadReport(begin, getFullEndDate(lastDate), lastDate.getDayType().getDesignation(), currentDriver);
		}else{
			this.data = new ArrayList<Map<String,?>>();
			String reason = (this.getUserParameter().get("REASON")==null)?null:this.getUserParameter().get("REASON").toString();
			String beginTime = this.getUserParameter().get("BEGIN_TIME").toString();
			String endTime = this.getUserParameter().get("END_TIME").toString();
			// Joins the begin and end dates with the typed times, so a time must match the HH'h'mm
			// pattern, e.g. "08h30".
			String sBegin = ConversionTime.dateToString(this.begin, "yyyy-MM-dd")+" "+beginTime;
			String sEnd = ConversionTime.dateToString(this.end, "yyyy-MM-dd")+" "+endTime;
			loadReport(ConversionTime.stringToDate(sBegin, "yyyy-MM-dd HH'h'mm"),ConversionTime.stringToDate(sEnd,"yyyy-MM-dd HH'h'mm"), reason,  drivers.get(0));
		}
		
		this.generate();//we launch generation of the report
	}
	
	public void loadReport(Date begin, Date end, String reason, Conducteur currentDriver){
		Map<String, Object> tmp =  new HashMap<String, Object>();
		
		Utilisateur toFill = null;
		Profil profil = null;
		// When the URL property is set, the connected user signs. Otherwise the company director
		// signs, with a translated generic function.
		if(System.getProperty("URL")!=null){
			toFill =  ConnexionSettings.getInstance().user;
		}		
		Societe toPrint = Transport.bdd.getCompany();
		tmp.put("COMPANY",toPrint.getNomSociete());
		tmp.put("STREET",toPrint.getAddress());
		tmp.put("POSTAL_CODE",  toPrint.getPostalCode());
		tmp.put("CITY", toPrint.getCity());
		tmp.put("PHONE", toPrint.getPhone());
		tmp.put("FAX", toPrint.getFax());
		tmp.put("MAIL", toPrint.getMail());
		tmp.put("COUNTRY", Pays.LIBELLE[toPrint.getCountry()][1]);
		
		// Agency mode overwrites the company contact fields. CRLF is replaced before LF so each
		// line break becomes one ", ".
		if(System.getProperty("attestation.agency", "0").equals("1")){
			Agence agency = Agence.find(null, currentDriver.getCleAgence());
			tmp.put("COMPANY",agency.getDescription());
			tmp.put("STREET",agency.getAdresse().replace("\r\n", ", ").replace("\n", ", "));
			tmp.put("POSTAL_CODE", agency.getCodePostal());
			tmp.put("CITY", agency.getVille());
			tmp.put("PHONE", agency.getTel1());
			tmp.put("FAX", agency.getFax());
			tmp.put("COUNTRY", Pays.LIBELLE[agency.getClePays()][1]);
			tmp.put("MAIL", agency.getEmail());			
		}
		tmp.put("RESPONSABLE_NAME", (toFill==null)?toPrint.getDirectorLastName()+" "+toPrint.getDirectorFirstName():toFill.getNom()+" "+toFill.getPrenom());
		tmp.put("FUNCTION",(toFill==null)?LanguageTranslator.getString("generics.responsible"):toFill.getFunction());
		tmp.put("DRIVER_NAME", currentDriver.getNom()+" "+currentDriver.getPrenom());
		tmp.put("DATE_OF_BIRTH",ConversionTime.stringToDate(currentDriver.getDateNaissance(), "yyyy-MM-dd"));
		tmp.put("HIRING_DATE",ConversionTime.stringToDate(currentDriver.getDateEntree(), "yyyy-MM-dd"));
		tmp.put("DRIVING_LICENSE",currentDriver.getNumeroPermis());
		tmp.put("BEGIN", begin);
		tmp.put("END", end);
		tmp.put("REASON", reason);
		this.data.add(tmp);
		// Loading errors are only printed, and data is still cleared so the next row starts empty.
		try{
			loadReport(currentDriver, new JRMapCollectionDataSource(data));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		this.data.clear();
	}
	
	/**
	 * The integer start hour is formatted with "." and parsed back with the day's date using
	 * HH.mm.
	 */
	public Date getFullBeginDate(LienJourConducteur toGet){
		String HHmm = ConversionTime.heureIntToString(toGet.getHeureDebut(), ".");
		String yyyyMMddHHmm = ConversionTime.dateToString(toGet.getDateJour(), "yyyy-MM-dd")+" "+HHmm;
		return (ConversionTime.stringToDate(yyyyMMddHHmm, "yyyy-MM-dd HH.mm"));
	}
	
	public Date getFullEndDate(LienJourConducteur toGet){
		String HHmm = null;
		String yyyyMMddHHmm = null;
		// A type-2 day ends at its start hour on the next date, so it covers 24 hours.
		if(toGet.getType()==2){
			HHmm = ConversionTime.heureIntToString(toGet.getHeureDebut(), ".");
			yyyyMMddHHmm = ConversionTime.dateToString(ConversionTime.addDay(toGet.getDateJour(), 1), "yyyy-MM-dd")+" "+HHmm;			
		}else{
			// Other types end at start plus duration on the same date.
			HHmm = ConversionTime.heureIntToString(toGet.getHeureDebut() + toGet.getDuree(toGet.getType()==1?240:0), ".");
			yyyyMMddHHmm = ConversionTime.dateToString(toGet.getDateJour(), "yyyy-MM-dd")+" "+HHmm;
		}
	
		return (ConversionTime.stringToDate(yyyyMMddHHmm, "yyyy-MM-dd HH.mm"));
	}
	
	/**
	 * Prints the rows in data to standard output; after loadReport returns, the list is empty.
	 */
	public void afficheData(){
		for(Map<String, ?> tmp :data){
			System.out.print("\nnew line : ");
			for(Object value : tmp.keySet()){
				System.out.print(value.toString());
				System.out.print(" : "+tmp.get(value).toString()+"   ");
			}
		}
	}
}
