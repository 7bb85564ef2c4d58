/*
 * Builds an HTML warning that lists drivers from getConducteurRougeList under their agency, after
 * a translated header carrying driver.red.threshold (default 25). Agencies with no such driver are
 * left out, and an empty list leaves the warning untouched.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AECardDownload extends AbstractAutomaticWarning 
{

	@Override
	public void execute() 
	{
		Vector<Conducteur> list = BddTransport.getInstance().getConducteurRougeList();
		if(list.size()==0)
			return;
		Vector<Agence> agencies = Agence.getList();

		warnContent ="<br/>"+LanguageTranslator.getString("mail.card.error",System.getProperty("driver.red.threshold", String.valueOf(25)))+"<br/>";
		for(Agence agency:agencies)
		{
			boolean toAdd = false;
			String agencyWarn = "Agence de "+ agency + "<br/>";
			for(int x = 0 ; x<list.size();x++)
			{
				Conducteur rouge = list.get(x);
				if(agency.getCleAgence()==rouge.getCleAgence())
				{
					toAdd = true;
					agencyWarn +=  "\t" + rouge.getNom() + " " + rouge.getPrenom() + "<br/>";
					// Removing a match shifts the later drivers down, so x-- makes the loop
					// recheck slot x: removing index 1 of [a,b,c] moves c to index 1.
					list.remove(x);
					//on doit le faire reculer d'un cran pour pas décaler les element
					
					x--;
				}
			}
			if(toAdd)
				warnContent = warnContent + agencyWarn;
		}
	}

}
