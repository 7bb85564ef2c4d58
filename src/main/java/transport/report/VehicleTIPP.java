package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;

/**
 * cette classe permet de créer un export de liste de véhicules à l'aide
 * d'une structure interne
 */
public class VehicleTIPP
extends DynamicGeneric
{
	/** la liste des données à injecter dans l'export */
	private Collection<Map<String, ?>> data = null;
	/** le nombre de mois par période */
	private int monthPerPeriod = 1;
	private boolean fromBegin = false;
	
	/** 
	 * prépare les données et lance la génération du rapport
	 */
	@Override
	public void process()
	{
		//les préparations classiques
		this.customReport = CustomReportFactory.getVehicleTIPP();
		this.customReport.setName(this.report.getCustomizedName());
		this.setGenerator(new DJGenerator());
		this.getGenerator().setReport(this.customReport);
		this.getGenerator().prebuild();
		
		this.userParameters.put("DEBUT", this.begin);
		this.userParameters.put("FIN", this.end);
		this.userParameters.put("TITLE", this.customReport.getName());


		//compile
		try
		{
			this.getGenerator().compile(this.userParameters);
		}
		catch(Exception ex)
		{
			TimsLogger.warn("#VehicleLocation.process# error on compilation");
			ex.printStackTrace();
			return;
		}
		
		//géneration des données
		if (this.pb != null)
			this.pb.getBar().setMaximum(this.agencies.size());
		if (this.pb != null)
			this.pb.getBar().setMinimum(0);
		this.data = new ArrayList<Map<String, ?>>();
		
		//on "pollue" le resultset
		for (Agence agency : this.agencies)
		{
			if (this.pb != null)
				this.pb.getBar().setString(agency.getDescription());
			if (this.pb != null)
				this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
			// The day range is widened by one day on each side. With exactly one selected vehicle
			// the query is restricted to it; otherwise 0 is passed and every vehicle of the agency
			// is read.
			Vector<JourUEV> days = JourUEV.getJourUEV(ConversionTime.addDay(this.begin, -1),
				ConversionTime.addDay(this.end, 1), agency.getCleAgence(), 
				(this.vehicles.size() == 1 ? this.vehicles.get(0).getCleVehicule() : 0),
				false);
			Vector<FuelConsumption> fuelCons = null;
			Vehicule currentVehicle = null;
			String currentPeriod = null;
			int beginKm = 0;
			int endKm = 0;
			for (JourUEV day : days)
			{
				String period = getPeriod(day.getDay());
				//on détecte les changements de véhicule ou de période
				if ((currentVehicle == null) ||
					(currentVehicle.getCleVehicule() != day.getVehicleId()) ||
					(currentPeriod == null) || !currentPeriod.equals(period))
				{
					//on inscrit d'abord la ligne précédente
					if (currentVehicle != null && currentPeriod != null)
					{
						TimsLogger.debug("on inscrit les données de " + currentPeriod + " pour " +
							currentVehicle.getRegistrationNumber() + "(de " + beginKm + " à " + endKm +")");
						int liters = 0;
						//attention, là on pompe tout le temps...
						for (FuelConsumption tmp : fuelCons)
						{
							if (currentPeriod.equals(getPeriod(tmp.getDate())))
							{
								liters += tmp.getLiters();
							}
						}
						if (inDateFilter(currentPeriod))
							this.data.add(fillMap(currentVehicle, agency, currentPeriod, beginKm, endKm, liters));
					}
					TimsLogger.debug("changement véhicule");
					currentPeriod = period;
					
					if ((currentVehicle == null) || (currentVehicle.getCleVehicule() != day.getVehicleId()))
					{
						try
						{
							//charger le nouveau véhicule
							currentVehicle = Vehicule.getVehicule(this.vehicles, day.getVehicleId());
							fuelCons = FuelConsumption.loadList(0, 0, day.getVehicleId(), 
								this.begin, this.end);
							TimsLogger.debug("nouveau véhicule : " + currentVehicle.getRegistrationNumber() +
								"(début " + beginKm + " km sur la période " + currentPeriod + ")");
						}
						catch(Exception ex)
						{
							TimsLogger.warn("process() unable to find vehicle id " + day.getVehicleId());
							currentVehicle = null;
						}
						endKm = 0;
					}

					// A day with zero daily km while a previous reading exists for the same
					// vehicle starts the new period at the last known odometer value. endKm is
					// reset to 0 on a vehicle change, so a new vehicle always takes km minus
					// dailyKm, e.g. 15230 - 80 = 15150.
					if (day.getDailyKm() == 0 && endKm != 0)
					{
						//la première fois qu'on a cette info
						beginKm = endKm;
					}
					else
					{
						//premier changement de mois ou de véhicule
						beginKm = day.getKm() - day.getDailyKm();
					}
				}
				//et on procède toujours à la mise à jour
				endKm = day.getKm();
			}
			// The last vehicle and period of the agency are flushed here, because the loop only
			// writes a row when the next change is detected.
			if (currentVehicle != null && currentPeriod != null)
			{
				int liters = 0;
				//attention, là on pompe tout le temps...
				for (FuelConsumption tmp : fuelCons)
				{
					if (currentPeriod.equals(getPeriod(tmp.getDate())))
					{
						liters += tmp.getLiters();
					}
				}
				if (inDateFilter(currentPeriod))
					this.data.add(fillMap(currentVehicle, agency, currentPeriod, beginKm, endKm, liters));
			}
		}
		//et on charge les données en plus des paramètres
		try
		{
			this.load(new JRMapCollectionDataSource(this.data), this.report.getCustomizedName());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		//on lance la construction du rapport
		this.generate();
	}
	
	/**
	 * construit une ligne de l'export pour un véhicule sur une période
	 * @param currentVehicle
	 * @param agence
	 * @param currentPeriod
	 * @param beginKm
	 * @param endKm
	 * @param liters
	 * @return
	 */
	public Map<String, Object> fillMap(Vehicule currentVehicle, Agence agence, String currentPeriod, int beginKm,
		int endKm, int liters)
	{
		TimsLogger.debug("#VehicleTIPP.fillMap()# on ajoute une ligne ");
		//on prépare une map
		Map<String, Object> vehicleData = new HashMap<String, Object>();
		//on renseigne les différentes propriétés

		vehicleData.put(LanguageTranslator.getString("generics.period"), getPeriod(currentPeriod));
		
		vehicleData.put(LanguageTranslator.getString("vehicle.registrationNumber"),
			currentVehicle.getRegistrationNumber());
		
		vehicleData.put(LanguageTranslator.getString("generics.agency"),
			agence.getDescription());
			
		// "L" when the vehicle has a location limit, "P" otherwise.
		vehicleData.put(LanguageTranslator.getString("vehicle.state"),
			(currentVehicle.getLocationLimit() != null ? "L" : "P"));
			
		vehicleData.put(LanguageTranslator.getString("vehicle.beginKm"), beginKm);
		vehicleData.put(LanguageTranslator.getString("vehicle.endKm"), endKm);
		// Total km is the difference between the period's last and first odometer readings, e.g.
		// 15300 - 15150 = 150.
		vehicleData.put(LanguageTranslator.getString("vehicle.totalKm"), endKm - beginKm);
		vehicleData.put(LanguageTranslator.getString("fuel.consumption"), liters);
			
		return vehicleData;
	}
	
	/**
	 * renvoie la portion de l'année sous forme "AnnéePériode" comme 200901
	 * 
	 * @param date
	 * @return
	 */
	private String getPeriod(Date date)
	{
		int month = Integer.parseInt(ConversionTime.dateToString(date, "MM"));
		// With monthPerPeriod 3, month 5 gives (4 / 3) + 1 = 2, so the key is "200902". Keys are
		// always yyyy plus two digits, which lets them compare as integers.
		int periodOfYear = (((month - 1) / this.monthPerPeriod) + 1);
		//on rajoute parfois un zéro, parfois pas
		String toReturn = ConversionTime.dateToString(date, "yyyy") + 
			(periodOfYear < 10 ? "0" : "") + periodOfYear;
		
		return toReturn;
	}
	
	/**
	 * détermine si la période fournie et bien dans les limites de dates spécifiées par début et fin
	 * 
	 * @return
	 */
	private boolean inDateFilter(String period)
	{
		// Keys sort numerically in time order, e.g. 200812 < 200901, so an integer range test is
		// enough.
		int iPeriod = Integer.parseInt(period);
		int beginPeriod = Integer.parseInt(getPeriod(this.begin));
		int endPeriod = Integer.parseInt(getPeriod(this.end));
		TimsLogger.debug("#VehicleTIPP.inDateFilter# " + period + " in filter ? (" + beginPeriod + "-" +
			endPeriod + ") " + (((beginPeriod <= iPeriod) && (iPeriod <= endPeriod)) ? "true" : "false"));
		if ((beginPeriod <= iPeriod) && (iPeriod <= endPeriod))
			return true;
		return false;
	}
	
	/**
	 * retourne sous forme de chaîne "du ... au ..." les dates correspondant à la période
	 * fournie (clef de 6 chiffres)
	 * @param period
	 * @return
	 */
	private String getPeriod(String period)
	{
		// Expects a six-digit key from getPeriod(Date). With monthPerPeriod 3 and key "200902":
		// endPeriod = 6, beginPeriod = 4, giving "01/04/2009" to "30/06/2009".
		int periodOfYear = Integer.parseInt(period.substring(4, 6));
		int year = Integer.parseInt(period.substring(0, 4));

		TimsLogger.debug("getPeriod " + period + " returns " + periodOfYear + " " + year);
		int endPeriod = periodOfYear * this.monthPerPeriod;
		int beginPeriod = endPeriod - this.monthPerPeriod + 1;
		//on prend un calendar pour avoir le nombre de jours du mois maximum
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence endPeriod - 1. getActualMaximum then gives the
		// last day of the period's final month, leap years included.
		cal.set(year, endPeriod - 1, 1);
		int day = cal.getActualMaximum(Calendar.DATE);
		
		String sBegin = "01/" + 
			(beginPeriod < 10 ? "0" + beginPeriod : beginPeriod) + "/" + year;
		String sEnd = day + "/" +  
			(endPeriod < 10 ? "0" + endPeriod : endPeriod) + "/" + year;
		
		
		TimsLogger.debug("#VehicleTIPP.getPeriod# " + LanguageTranslator.getString("generics.from") + 
			" " + sBegin + " " + LanguageTranslator.getString("generics.to") + " " + sEnd);
		
		return LanguageTranslator.getString("generics.from") + " " + sBegin + " " +
			LanguageTranslator.getString("generics.to") + " " + sEnd;
	}
}
