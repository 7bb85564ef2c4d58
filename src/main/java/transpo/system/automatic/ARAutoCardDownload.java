/*
 * Sets a CRLF-delimited line reporting how many automatic card downloads (CLE_USER=0) were
 * recorded in the last day. When that count is below auto.download.error, it sets a translated
 * error instead; if that setting is absent, the warning is left untouched.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Configuration;

import java.util.Date;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ARAutoCardDownload extends AbstractAutomaticWarning 
{
	@Override
	public void execute()
	{
		Configuration param = new Configuration(false);
		if(!param.load("auto.download.error"))
			return;
		int count = Integer.parseInt(param.getEval());
		int dls = CardDownload.loadList("CLE_USER=0 AND DATE_TELECHARGEMENT > \"" + ConversionTime.dateToStringDb(ConversionTime.addDay(new Date(), -1)) + "\"").size();
		if(dls < count)
			warnContent = "\r\n"+LanguageTranslator.getString("auto.cardError")+"\r\n";
		else
			warnContent = "\r\n"+dls + " téléchargements automatiques\r\n";
	}
}
