/*
 * Decodes one download activity entry, made of the download time, company card number and company
 * name, from a byte buffer and logs it at construction.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuDownloadActivityData {

	public static int RECORD_SIZE = 59;
	
	private Date downloadTime = null;
	private FullCardNumberAndGeneration companyCard = null;
	private String companyName = null;
	
	public VuDownloadActivityData(byte[] toParse) {
		
		downloadTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		companyCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4, 4+FullCardNumberAndGeneration.RECORD_SIZE));
		// The name starts one byte after the card slice. With the 19-byte card width the other
		// records use, byte 23 is skipped and the 35-byte name spans 24 to 58, ending at
		// RECORD_SIZE 59.
		companyName = Fonctions.getStringFromBuffer(toParse, 4+FullCardNumberAndGeneration.RECORD_SIZE+1, 35);		
		
		TimsLogger.debug("#VuDownloadActivityData# "+ConversionTime.dateToStringFr(downloadTime)+" "+companyCard+" "+companyName);
	}

	public Date getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(Date downloadTime) {
		this.downloadTime = downloadTime;
	}

	public FullCardNumberAndGeneration getCompanyCard() {
		return companyCard;
	}

	public void setCompanyCard(FullCardNumberAndGeneration companyCard) {
		this.companyCard = companyCard;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
}
