/*
 * Holds the software version string and installation date read from one byte block. The first 4
 * bytes become the version text, and the next 4 bytes are read as an integer and converted to
 * Date. Unlike the record classes beside it, it has no list parser and decodes a single block.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

public class VuSoftwareIdentification
{
	private String vuSoftwareVersion = null;
	private Date vuSoftwareInstallationDate = null;

	public VuSoftwareIdentification(final byte[] toParse)
	{
		int cursor = 0;

		vuSoftwareVersion =
		        Fonctions.getStringFromBuffer( toParse, cursor, 4, 0 );
		cursor += 4;
		// Reads offsets 4-7, so the constructor expects an input of at least 8 bytes.
		vuSoftwareInstallationDate =
		        ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
	}

	public String getVuSoftwareVersion()
	{
		return vuSoftwareVersion;
	}

	public void setVuSoftwareVersion( String vuSoftwareVersion )
	{
		this.vuSoftwareVersion = vuSoftwareVersion;
	}

	public Date getVuSoftwareInstallationDate()
	{
		return vuSoftwareInstallationDate;
	}

	public void setVuSoftwareInstallationDate( Date vuSoftwareInstallationDate )
	{
		this.vuSoftwareInstallationDate = vuSoftwareInstallationDate;
	}
}
