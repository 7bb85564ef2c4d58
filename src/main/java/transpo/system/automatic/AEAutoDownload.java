/*
 * Sets an HTML warning when fewer automatic card downloads were recorded over the last N days than
 * a configured minimum. N is auto.download.frequency, defaulting to 1, and the minimum is
 * auto.download.error; if no minimum is configured, the warning is left untouched.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Configuration;

import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AEAutoDownload extends AbstractAutomaticWarning {

	@Override
	public void execute()
	{
		Configuration param = new Configuration(false);
		if(!param.load("auto.download.error"))
			return;
		int count = Integer.parseInt(param.getEval());
		int frequency = 1;
		if(!param.load("auto.download.frequency"))
			TimsLogger.error("auto.download.frequency not found");
		else
		{
			frequency = Integer.parseInt(param.getEval());
			TimsLogger.error("auto.download.frequency is "+frequency);
		}
		// Counts rows with CLE_USER=0 newer than now minus frequency days; for example, a
		// frequency of 7 looks back one week.
		int dls = CardDownload.loadList("CLE_USER=0 AND DATE_TELECHARGEMENT > \"" + ConversionTime.dateToStringDb(ConversionTime.addDay(new Date(), -frequency)) + "\"").size();
		if(dls < count)
			warnContent = "<br/>"+LanguageTranslator.getString("auto.autoError",String.valueOf(dls),String.valueOf(frequency),String.valueOf(count));
	}

}
