/*
 * Reports, as one HTML line, how many card and vehicle downloads with CLE_USER=0 were recorded in
 * the last day, and sets nothing when both counts are zero.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.UevDownload;

import java.util.Date;

public class ARAutoDownload extends AbstractAutomaticWarning {

	@Override
	public void execute() 
	{
		int dls = CardDownload.loadList("CLE_USER=0 AND DATE_TELECHARGEMENT > \"" + ConversionTime.dateToStringDb(ConversionTime.addDay(new Date(), -1)) + "\"").size();
		// The one-day cutoff is computed separately for each query, each from its own new Date().
		int dlv = UevDownload.loadList("CLE_USER=0 AND DATE_TELECHARGEMENT > \"" + ConversionTime.dateToStringDb(ConversionTime.addDay(new Date(), -1)) + "\"").size();
		if(dls!=0 || dlv !=0)
			warnContent = "<br/>Téléchargements automatiques : " + dls+" C1B et "+dlv+" V1B téléchargés.";

	}

}
