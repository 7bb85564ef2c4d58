/*
 * Base class for per-hardness calculators run by GlobalHardnessCalculator, which sets the
 * supervisor, drivers, year and hardness before calling initialize, disable and calculate. The
 * default versions of those three only log a warning and return false, so a subclass overrides the
 * ones it needs. Results go back to the supervisor's queue rather than straight to the database.
 */
package transpo.system.core.hardness.exposure;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.HardnessAttribution;

import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.core.hardness.GlobalHardnessCalculator;

public abstract class ExposureCalculator
{
	protected GlobalHardnessCalculator supervisor = null;
	
	protected Date year = null;
	protected Vector<Conducteur> drivers = null;
	protected Hardness hardness = null;
	
	public void setDrivers(Vector<Conducteur> drivers)
	{
		this.drivers = drivers;
	}
	
	public void setYear(Date year)
	{
		this.year = year;
	}
	
	public void setHardness(Hardness hardness)
	{
		this.hardness = hardness;
	}
	
	public boolean calculate()
	{
		TimsLogger.warn("#ExposureCalculator.calculate# No function defined");
		return false;
	}
	
	public boolean initialize()
	{
		TimsLogger.warn("#ExposureCalculator.load# No function defined");
		return false;
	}
	
	public boolean disable()
	{
		TimsLogger.warn("#ExposureCalculator.disable# No function defined");
		return false;
	}
	
	/**
	 * Returns the first day of the year as yyyy-01-01, or null when no year is set; getEnd gives
	 * yyyy-12-31 the same way.
	 */
	protected String getBegin()
	{
		if (year == null)
			return null;
		
		return ""+ConversionTime.dateToString(year, "yyyy")+"-01-01";
	}
	
	protected String getEnd()
	{
		if (year == null)
			return null;
		
		return ""+ConversionTime.dateToString(year, "yyyy")+"-12-31";
	}
	
	protected void addHardnessAttribution(int hardnessId, int driverId, int counter)
	{
		supervisor.addHardnessAttribution(
				new HardnessAttribution(
					0,
					hardnessId,
					driverId,
					year,
					true, 
					0,
					new Date(),
					true,
					counter));
	}
	
	public void setSupervisor(GlobalHardnessCalculator supervisor)
	{
		this.supervisor = supervisor;
	}
}
