/*
 * Builds an HTML warning that lists vehicles from getVehiculeRougeList under their agency, after a
 * translated header carrying vehicle.red.threshold (default 90). Agencies with no such vehicle are
 * left out, and an empty list leaves the warning untouched.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AEUevDownload extends AbstractAutomaticWarning 
{

	@Override
	public void execute() 
	{
		Vector<Vehicule> list = BddTransport.getInstance().getVehiculeRougeList();
		if(list.size()==0)
			return;

		Vector<Agence> agencies = Agence.getList();

		warnContent ="<br/>"+LanguageTranslator.getString("mail.uev.error",System.getProperty("vehicle.red.threshold", String.valueOf(90)))+"<br/>";
		for(Agence agency:agencies)
		{
			boolean toAdd = false;
			String agencyWarn = "Agence de "+ agency + "<br/>";
			for(int x = 0 ; x<list.size();x++)
			{
				Vehicule rouge = list.get(x);
				if(agency.getCleAgence()==rouge.getAgencyId())
				{
					toAdd = true;
					// Shows the registration number, followed by the identification number in
					// parentheses only when that number is not null.
					agencyWarn +=  "\t" + rouge.getRegistrationNumber() + (rouge.getIdentificationNumber()==null?"":" (" + rouge.getIdentificationNumber() +")") + "<br/>";
					// x-- rechecks slot x after the removal shifts later vehicles down, and
					// removed vehicles are not scanned again for later agencies.
					list.remove(x);
					//on doit le faire reculer d'un cran pour pas décaler les element
					x--;
				}
			}
			if(toAdd)
				warnContent+= agencyWarn;
		}
	}

}
