/*
 * Recomputes hardness attributions for given drivers and one year. For each hardness record it
 * loads, it builds the calculator class named there by reflection, hands it this object, the
 * drivers and the year, then runs initialize, disable and calculate in that order. Calculators
 * queue results through addHardnessAttribution, and save writes the queue in one transaction after
 * the loop.
 */
package transpo.system.core.hardness;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.HardnessAttribution;

import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.core.hardness.exposure.ExposureCalculator;
import transpo.system.ui.views.ProgressBar;

public class GlobalHardnessCalculator
{
	private Vector<Conducteur> drivers = null;
	private Date year = null;
	/**
	 * Attributions queued by calculators during launch; save inserts them in order.
	 */
	private Vector<HardnessAttribution> toAdd = new Vector<HardnessAttribution>();
	private ProgressBar pg = null;
	
	public GlobalHardnessCalculator(ProgressBar pg, Vector<Conducteur> drivers, Date year)
	{
		this.pg = pg;
		this.drivers = drivers;
		this.year = year;
	}
	
	public GlobalHardnessCalculator(ProgressBar pg, Conducteur driver, Date year)
	{
		this.pg = pg;
		this.drivers = new Vector<Conducteur>();
		drivers.add(driver);
		this.year = year;
	}
	
	public void launch()
	{
		final Vector<Hardness> hardnesses = Hardness.loadList();
		
		if (pg != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pg.setVisible(true);
					pg.setMaximum(hardnesses.size()+1);
				}
			});
		}
		
		TimsLogger.info("GlobalHardnessCalculator.launch # Start calculation on "+
				ConversionTime.dateToString(year, "yyyy"));
		
		for (final Hardness hardness : hardnesses) {
			if (pg != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pg.getBar().setValue(pg.getBar().getValue()+1);
						pg.getBar().setString(hardness.getName());
					}
				});
			}
			
			// A failure for one hardness, such as an unknown class, a class not extending
			// ExposureCalculator or an error inside the calculator, is printed and the loop moves
			// on; anything it had already queued stays queued.
			try {
				if (hardness.getCalculatorClass() == null ||
						hardness.getCalculatorClass().equals("")) {
					TimsLogger.info("GlobalHardnessCalculator.launch # No calculation class for "+hardness.getName());
					continue;
				}
				
				TimsLogger.info("GlobalHardnessCalculator.launch # Processing calculation for "+hardness.getCalculatorClass());
				
				Class c = Class.forName(hardness.getCalculatorClass());
				
				ExposureCalculator ec = (ExposureCalculator)c.newInstance();
				
				// The setters must run before initialize: NightHardness, for example, uses the
				// drivers and year in initialize and the supervisor and hardness in disable.
				ec.setSupervisor(this);
				ec.setDrivers(drivers);
				ec.setYear(year);
				ec.setHardness(hardness);
				ec.initialize();
				ec.disable();
				ec.calculate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		save();
		
		if (pg != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pg.dispose();
				}
			});
		}
	}
	
	public void addHardnessAttribution(HardnessAttribution hToAdd)
	{
		toAdd.add(hToAdd);
	}
	
	public boolean disable(int hardnessIdToDisable)
	{
		// Delegates with the hardness id and the year formatted as yyyy; the call runs at once,
		// not inside the transaction that save opens.
		return HardnessAttribution.disable(0, hardnessIdToDisable, ConversionTime.dateToString(year, "yyyy"));
	}
	
	public boolean save()
	{
		TimsLogger.debug("GlobalHardnessCalculator.save # Saving "+toAdd.size()+" HardnessAttribution");
		BddTransport.getInstance().startTransaction();
		
		for(HardnessAttribution ha : toAdd) {
			// The first failed insert rolls back the whole batch and stops, so no part of the
			// queue is kept.
			if (ha.insert() == false) {
				BddTransport.getInstance().rollback();
				return false;
			}
		}
		
		BddTransport.getInstance().commit();
		return true;
	}
}
