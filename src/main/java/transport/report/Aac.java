/*
 * Builds a per-agency driver activity report: for each agency it loads the services and day
 * entries of the selected drivers over the begin–end period, walks each driver of that agency day
 * by day, and turns every day with data into one map row, or two when a second service falls on
 * the same day. Services and day entries are consumed from the front of their loaded lists, so the
 * walk lines up only when those lists are grouped by driver in the same order as drivers and
 * sorted by date within each driver. Each agency's rows go to loadReport, and generate runs once
 * after all agencies.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**Rapport d'activité par conducteur
 * 
 *
 */
public class Aac extends MasterReport{

	/**
	 * Rows of the agency being processed, one map per day or per extra service, recreated per
	 * agency and cleared once loaded into the report.
	 */
	private ArrayList<Map<String,?>> data = null; 


	@Override
	public void process() {
		Vector<Service> tmpS;
		Vector<LienJourConducteur> tmpL;
		Conducteur currentDriver;
		TypeContrat currentContract = null;
		int defaultDayLength=0;
		Vector<LienJourConducteur> ljc;
		TimsLogger.debug("#aac.process()# agencies size : " +agencies.size());

		// The bar advances once per driver matched to a processed agency, so its maximum is the
		// full driver count.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		// And for each agency
		for(Agence currentAgency : agencies){
			data = new ArrayList<Map<String,?>>();
			// Both lists cover every selected driver of this agency and shrink as entries are
			// consumed, so each driver starts from the head left by the previous one.
			tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			TimsLogger.debug("#aac.process()# Agence "+currentAgency.getDescription()+" : "+tmpS.size()+" services, "+tmpL.size()+" jours");

			for(int x=0; x< drivers.size();x++){
				// Drivers of other agencies are skipped here and handled in their own agency's
				// pass.
				if(drivers.get(x).getCleAgence()==currentAgency.getCleAgence()){
					ljc = new Vector<LienJourConducteur>();
					currentDriver = drivers.get(x);
					// Clears the cached average so getAvgValue recomputes it for this driver.
					avgValue=-1;
					// Stays true only when the contract type loads; otherwise the driver's entries
					// are still consumed below, keeping the lists aligned for the next driver, but
					// no rows are added.
					boolean requirements=true;
					try {
						TimsLogger.debug("#aac.process# C'est le début du conducteur "+
							currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
						currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
						// Unless the property is "1", defaultDayLength keeps its initial 0 and
						// only feeds the salvesen duration check in fillMap.
						if(System.getProperty("contract_day_length_reference", "0").equals("1"))
							defaultDayLength=currentContract.getDailyValue();
					} catch (TypeContratNotFoundException e) {
						requirements = false;
						if(!warningList.contains(currentDriver))
							warningList.add(currentDriver);
						System.err.println("#aac.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat());
						if(Transport.debug>=1)e.printStackTrace();
					}

					pb.getBar().setString(currentAgency+" : "+currentDriver.getNom() + " " + currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue()+1);

					Vector<GlobalCalendarDay> tmpC = null;
					// A calendar id of 0 leaves tmpC null, so the calendar step is skipped.
					if(currentDriver.getCalendarId()!=0)
						tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(),begin,end);

					boolean serviceLeft = true;
					boolean ljcLeft = true;
					Service s,second;
					// Visits every day from begin to end inclusive.
					for (Date day= begin; day.compareTo(end)<=0;day=ConversionTime.addDay(day, 1)){
						TimsLogger.verbose("#aac.process# ("+
							currentDriver.getCleConducteur()+") "+ConversionTime.dateToString(day, "dd/MM/yyyy"));
						s=null;
						second=null;
						ljc.clear();
						// On récupère le(s) différent(s) service(s) de la journée
						if(serviceLeft && tmpS.size()!=0){
							// Once the head service belongs to another driver, serviceLeft stays
							// false for this driver's remaining days, since none of his services
							// are left at the head.
							if(tmpS.get(0).getDriverId()!=currentDriver.getCleConducteur()){
								serviceLeft = false;
								TimsLogger.verbose("#aac.process# endOfService (no more service)");
								if(Transport.debug>=2)tmpS.get(0).affiche();
							}
							else if (day.equals(ConversionTime.stringToDate(
									tmpS.get(0).getBeginDate().substring(0,10),"yyyy-MM-dd"))){
								// A service is taken only when the first ten characters of its
								// begin date (yyyy-MM-dd) match the current day; otherwise it
								// stays at the head until its day comes.
								s = tmpS.get(0);
								tmpS.remove(0);
								// on vérifie qu'il n'y a pas d'autre service sur la même journée
								// pour le même conducteur; au-delà du second, ils sont ignorés
								while (tmpS.size()!=0 
									&& day.equals(ConversionTime.stringToDate(
										tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))
									&& tmpS.get(0).getDriverId()==currentDriver.getCleConducteur()) {
									
									TimsLogger.verbose("#aac.process# 2 services sur le même jour ");
									if(Transport.debug>=2)tmpS.get(0).affiche();
									// Later same-day services are still removed so the head moves
									// on to the next day.
									if(second==null) second = tmpS.get(0);
									tmpS.remove(0);
								}
							}
						}
						
						// On récupère le(s) différent(s) jours non travaillés
						if(ljcLeft && tmpL.size()!=0){
							if(tmpL.get(0).getCleConducteur()!=currentDriver.getCleConducteur()){
								ljcLeft = false;
								TimsLogger.verbose("#aac.process# endOfLjc ("+tmpL.get(0).getCleConducteur()+")");
							}
							else{
								// Gathers every entry of this driver dated today; one dated later
								// stays at the head until that day.
								while(tmpL.size()!=0 && day.equals(tmpL.get(0).getDateJour())
										&&tmpL.get(0).getCleConducteur()==currentDriver.getCleConducteur()){
									ljc.add(tmpL.get(0));
									tmpL.remove(0);
								}
							}
						}

						// On complète la liste des jours (ljc) avec le jour du calendrier du conducteur
						// elle contiendra toutes les données de la journée (ljc)
						if(tmpC!=null)
							for(int y=0; y<tmpC.size(); y++){
								if(day.equals(tmpC.get(y).getDate())){
									LienJourConducteur toAdd = new LienJourConducteur();
									// The calendar day becomes a synthetic entry with key -1 and
									// type 2, the type fillMap checks for the average value and
									// service inclusion; removing the matched day means it is
									// added only once.
									toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
									ljc.add(toAdd);
									tmpC.remove(y);
									break;
								}
							}

						// S'il n'y a pas service ni ljc
						if(s==null && (ljc== null || ljc.size()==0))
							TimsLogger.debug("#aac.process# aucune données");
						else if(requirements){
							Map<String,Object> toAdd = fillMap(currentDriver,currentContract,s,ljc,defaultDayLength);
							if(toAdd!=null) data.add(toAdd);
							// The second service gets its own row with no day entries, so its
							// DESIGNATION is empty and DUREE is 0.
							if(second!=null) data.add(fillMap(currentDriver,currentContract,second,null,defaultDayLength));
						}
					}

					TimsLogger.debug("#aac.process# C'est la fin du conducteur "+currentDriver.getNom());

				}
			}

			try{
				afficheData();
				// One report is loaded per agency from that agency's rows; a failure is only
				// logged and the next agency still runs.
				loadReport(currentAgency ,new JRMapCollectionDataSource(data));
				data.clear();
			}catch (Exception e) {
				TimsLogger.warn("#aac.process# An error occured while generating aac report for "+currentAgency.getDescription());
				e.printStackTrace();
			}
		}

		// Report generation
		generate();
	}

	/**
	 * Fill a map with the given data
	 * @param driver the driver for who the map should be filled. Must not be null
	 * @param contract the driver's contract. Must not be null
	 * @param s the service to use to fill the map. May be null
	 * @param l the list of LienJourConducteur to use to fill the map. May be null
	 * @return a Map containing all the values computed from the provided data
	 */
	public Map<String,Object> fillMap(Conducteur driver, TypeContrat contract, Service s, Vector<LienJourConducteur> l, int defaultDayLength){
		TimsLogger.verbose("#aac.process()# on ajoute ");
		if(Transport.debug>=2&&s!=null) s.affiche();
		if(Transport.debug>=2 && l!=null && l.size()!=0) l.get(0).affiche();
		Map<String,Object> tmp= new HashMap<String,Object>();
		// The date comes from the service start, else from the first day entry, so at least one of
		// s and a non-empty l must be given or this line fails.
		Date debut = (s!=null) ? ConversionTime.stringToDate(s.getBeginDate(),"yyyy-MM-dd HH:mm") : l.get(0).getDateJour();
		
		tmp.put("CLE_CHAUFFEUR", driver.getCleConducteur());
		tmp.put("MATRICULE_CHAUFFEUR", driver.getMatricule());
		tmp.put("NOM_CONDUCTEUR", driver.getNom());
		tmp.put("PRENOM_CONDUCTEUR", driver.getPrenom());
		tmp.put("DATE_JOUR", debut);
		// SEMAINE is the week-in-year number, formatted with pattern "w" and parsed back to a
		// long.
		tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
		tmp.put("CONDUITE", ((s!=null) ? s.getDriving(): 0) );
		tmp.put("TRAVAIL", ((s!=null) ? s.getWork(): 0) );
		tmp.put("DISPO", ((s!=null) ? s.getAvailability(): 0) );
		tmp.put("DOUBLE_EQUIP", ((s!=null) ? s.getCrew(): 0) );
		tmp.put("REPOS", ((s!=null) ? s.getRest(): 0) );
		tmp.put("AUTRE", ((s!=null) ? s.getUnk(): 0));
		tmp.put("CUMUL_T_C_D_DE", ((s!=null) ? s.getService(): 0));
		tmp.put("AMPLITUDE", ((s!=null) ? s.getAmplitude(): 0));
		tmp.put("DISTANCE", ((s!=null) ? s.getDistance(): 0));
		tmp.put("HEURE_NUIT",  ((s!=null) ? s.getNight(): 0)  );
		int remuneration = ((s!=null) ? s.getService(): 0);
		int genereHS = ((s!=null) ? s.getService(): 0);//valeur des services et ljc ayant 'generateHS' mis à true. Par défaut = service de la journée

		int duree = 0;
		String designation = "";

		try{
			if(l!=null && l.size()!=0){
				int length;
				JourType jt;
				for(LienJourConducteur ljc : l){
					jt = JourType.getDayType(ljc.getCleJourType());
					// Length stays 0 when the day type should not be paid, so such an entry can
					// appear in DESIGNATION while adding nothing to DUREE.
					length = 0;
					if(jt.shouldPay(driver, ljc.getDateJour())){
						// Do we need to pay time ?
						length = ljc.getDuree(contract.getDailyValue());
						// For calendar-derived entries of an average-value day type, a duration
						// below the driver's period average is raised to it: a 300 duration with
						// an average of 450 counts as 450.
						if(jt.isAvgValue() && ljc.getType()==2 && length<getAvgValue(driver)){
							length = getAvgValue(driver);
						}
						boolean serviceIncluded = jt.isServiceIncluded() && (ljc.getType()==2 ||
							System.getProperty("company", "PGH").equals("salvesen") && ljc.getDuree(defaultDayLength)>=420);
						if(jt.isPaid()){
							// PAYE here and GENERE_HS below are only ever put as 1 when a matching
							// day type is met; otherwise the key is absent from the row.
							tmp.put("PAYE", 1);
							if(serviceIncluded)
								remuneration = length;
							else
								remuneration+=length;
						}
						if(jt.isGenerateHS()){
							tmp.put("GENERE_HS",1);
							if(serviceIncluded)
								genereHS = length;
							else
								genereHS+=length;
						}
					}

					// With the company property set to salvesen, only paid day types enter
					// DESIGNATION and DUREE; otherwise every entry does.
					if(System.getProperty("company", "PGH").equals("salvesen")){
						if(jt.isPaid()){
							designation+=", "+jt.getCode();
							duree+=length;
						}
					} else {
						designation+=", " +jt.getCode();
						duree+=length;
					}
				}
			}
		} catch (DayTypeNotFoundException e) {
			// A missing day type ends the loop early; entries processed before it stay in
			// DESIGNATION and DUREE.
			TimsLogger.warn("#aac.fillMap# DayType "+l.get(0).getCleJourType()+" not found");
		}

		// Each code was prefixed with ", ", so substring(2) drops the leading separator: codes A
		// and B give ", A, B" then "A, B".
		tmp.put("DESIGNATION", designation.length()!=0 ? designation.substring(2) : "");
		tmp.put("DUREE", duree);
		// Thresholds are read from the contract for its own calculation type.
		tmp.put("SEUIL_HN", contract.getSeuilHN(contract.getCalculationType()));
		tmp.put("SEUIL_HS25", contract.getSeuilHS25(contract.getCalculationType()));
		tmp.put("CALCULATION_TYPE",contract.getCalculationType());
		return tmp;

	}

	/**
	 * Average of the current driver over the report period, -1 meaning not yet computed; process
	 * resets it for each driver.
	 */
	private int avgValue=-1;
	private int getAvgValue(Conducteur current){
		if(avgValue==-1)
			avgValue=Fonctions.getAvgValue(current, begin, end);
		return avgValue;
	}

	/**
	 * Builds a single debug log entry listing the keys and values of every row.
	 */
	public void afficheData(){
		String toPrint = "";
		for(Map<String,?> tmp : data){
			toPrint+= "\nnew line : ";
			for(Object value : tmp.keySet())
				toPrint+= String.valueOf(value)+" : "+String.valueOf(tmp.get(value))+"   ";
		}
		TimsLogger.debug(toPrint);

	}
}
