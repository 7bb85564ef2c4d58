/*
 * Counts, per driver, the services of the year that qualify as night work and queues one
 * attribution per driver, marked as met when the count reaches NIGHT_COUNT. initialize loads the
 * year's services for the drivers, disable delegates to the supervisor with this hardness id, and
 * calculate walks the list once, keeping a running driver and count.
 */
package transpo.system.core.hardness.exposure;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.HardnessAttribution;
import fr.bradevio.data.bdd.Service;

import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Calcul des travaux de nuits
 */
public class NightHardness extends ExposureCalculator
{
	/**
	 * A driver with 130 qualifying services gets the flag set; one with 119 does not.
	 */
	private static final int NIGHT_COUNT = 120;
	
	Vector<Service> serviceList = null;
	
	public boolean disable()
	{
		int id = hardness.getId();
		return super.supervisor.disable(id);
	}
	
	public boolean initialize()
	{
		serviceList = Service.getService(0, drivers, getBegin(), getEnd());
		
		if (hardness == null) {
			hardness = Hardness.find(null, "nuit");
		}
		
		return true;
	}
	
	public boolean calculate()
	{
		// Driver id 0 means no driver seen yet. The count restarts whenever the driver id changes,
		// so each driver's services need to be adjacent in the list; otherwise that driver gets
		// several attributions.
		int currentDriver = 0, totalNight = 0;
		
		for (Service serv : serviceList) {
			if (currentDriver == 0)
				currentDriver = serv.getDriverId();
			
			if (currentDriver != serv.getDriverId()) {
				TimsLogger.debug("NightHardness.calculate # add hardness attribution for "+currentDriver+
						" on " + getBegin()+" "+year+" => "+totalNight);
				HardnessAttribution ha = new HardnessAttribution(
						0,
						hardness.getId(),
						currentDriver, 
						ConversionTime.stringToDate(getBegin(),
								"yyyy-MM-dd"),
						(totalNight >= NIGHT_COUNT),
						ConnexionSettings.getInstance().getUserCle(),
						new Date(),
						true,
						totalNight);
				
				super.supervisor.addHardnessAttribution(ha);
				
				totalNight = 0;
				currentDriver = serv.getDriverId();
			}
			
			/* le service compte comme une nuit à partir de 60 */
			if (serv.getNightHardness() >= 60)
				totalNight++;
		}
		
		TimsLogger.debug("NightHardness.calculate # last driver add hardness attribution for "+currentDriver+
				" on " + getBegin()+" "+year+" => "+totalNight);
		
		// Flushes the last driver. With no services nothing is queued.
		HardnessAttribution ha = new HardnessAttribution(
				0,
				hardness.getId(),
				currentDriver,
				ConversionTime.stringToDate(getBegin(),
						"yyyy-MM-dd"),
				(totalNight >= NIGHT_COUNT),
				ConnexionSettings.getInstance().getUserCle(),
				new Date(),
				true,
				totalNight);
		
		if (currentDriver != 0)
			super.supervisor.addHardnessAttribution(ha);
		
		return true;
	}
}
