/*
 * Turns a list of UevDownload records into a read-only table of vehicle registration, download
 * time, file name, activity period and previous download time. Every cell is built as a String.
 * The translated unknown text replaces missing activity bounds or a missing previous download.
 * getUevDownloadAt gives callers the record behind a selected row.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.UevDownload;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMUevFile extends AbstractTableModel {

	private ArrayList<UevDownload> data;
	String[] titres={
			LanguageTranslator.getString("generics.vehicle"),
			LanguageTranslator.getString("download.date"),
			LanguageTranslator.getString("download.fileName"),
			LanguageTranslator.getString("download.activity"),
			LanguageTranslator.getString("download.previousDownload")
		};

	public TMUevFile(ArrayList<UevDownload> data) {
		this.data=data;
	}
	
	@Override
	public int getColumnCount() {
		return titres.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		UevDownload tmp=data.get(row);
		// Starts empty, so a column index outside 0 to 4 yields an empty string.
		String retour="";
		
		switch (col) {
		case 0:
			retour=tmp.getVehicle().getRegistrationNumber();
			break;
			
		case 1:
			retour=ConversionTime.dateToString(tmp.getTelechargement(), "dd/MM/yyyy HH'h'mm");
			break;

		case 2:
			retour=tmp.getFichier();
			break;
			
		case 3:
			// The period needs both bounds; it is shown as two day/month/two-digit-year dates
			// joined by an arrow.
			if( (tmp.getBeginActivity() == null) || (tmp.getEndActivity() == null) )
				retour=LanguageTranslator.getString("generics.unknown");
			else 
				retour=ConversionTime.dateToString(tmp.getBeginActivity(),"dd/MM/yy") + " -> " + ConversionTime.dateToString(tmp.getEndActivity(),"dd/MM/yy");
			break;
		case 4:
			if (tmp.getPreviousDownload()==null) {
				retour=LanguageTranslator.getString("generics.unknown");
			} else {
				retour=ConversionTime.dateToString(tmp.getPreviousDownload(), "dd/MM/yyyy HH'h'mm");
			}
			break;
		}
		
		return retour;
	}
	
	public UevDownload getUevDownloadAt(int line)
	{
		return data.get(line);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}
	
	@Override
	public String getColumnName(int col)
	{
		return titres[col];
	}

}
