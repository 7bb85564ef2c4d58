package transpo.system.ui.modele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import transpo.system.ui.MainFrameTransport;

/**
 * The vehicle tab of the expiration states: each vehicle's next intervention of a type is shown
 * on a colour, with its colour code beside it for the printed state, by the days left and its
 * state.
 */
public class TMInterventionStateTest {

	@Test
	public void nextInterventionColourFollowsTheDaysLeftAndItsState() {
		InterventionType oilChange = new InterventionType(4, "Vidange", "VID", 30000, 180, 120, 0, null, false);
		Vector<InterventionType> types = new Vector<InterventionType>();
		types.add(oilChange);
		// days left and state of the next oil change of each vehicle; the last one has none
		int[][] nexts = { { 5, Intervention.DONE }, { 30, Intervention.DONE }, { 100, Intervention.DONE }, { 20, Intervention.SCHEDULED },
				{ -3, Intervention.SCHEDULED } };
		Vector<Vehicule> vehicles = new Vector<Vehicule>();
		Vector<Intervention> datas = new Vector<Intervention>();
		// The loop runs one past the end of nexts, which adds a sixth vehicle.
		for (int x = 0; x <= nexts.length; x++) {
			Vehicule vehicle = new Vehicule();
			vehicle.setCleVehicule(x + 1);
			vehicles.add(vehicle);
			// Only the first five vehicles get an intervention, each keyed by type 4 and by its
			// vehicle key x + 1. The sixth has none, and the two null checks at the end depend on
			// that.
			if (x < nexts.length)
				datas.add(new Intervention(0, 4, x + 1, ConversionTime.addDay(new Date(), nexts[x][0]), 0, "", 0, 0, nexts[x][1], null));
		}
		TMInterventionState model = new TMInterventionState(vehicles, types, datas);

		// With one intervention type this gives five columns: the date in 2, its colour in 3 and
		// its code in 4.
		assertEquals(5, model.getColumnCount());
		// within the error threshold (10 days), within the warning one (60), beyond; scheduled
		// ahead, scheduled and passed
		Object[] codes = { 3, 2, 1, 5, 4 };
		for (int x = 0; x < codes.length; x++)
			assertEquals("vehicle " + x, codes[x], model.getValueAt(x, 4));
		assertEquals(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT, model.getValueAt(0, 3));
		assertEquals(MainFrameTransport.BG_COLOR_OK_DEFAULT, model.getValueAt(2, 3));
		// Both sides call new Date() at different moments, so they are compared truncated to the
		// day.
		assertEquals(ConversionTime.dateTruncate(ConversionTime.addDay(new Date(), 30)),
				ConversionTime.dateTruncate((Date) model.getValueAt(1, 2)));
		assertNull(model.getValueAt(5, 2));
		assertNull(model.getValueAt(5, 4));
	}
}
