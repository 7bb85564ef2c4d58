/*
 * Displays card downloads as text rows showing driver name, download date and file name;
 * getCardDownloadAt returns the underlying object for a row.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CardDownload;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modèle de table pour les fichiers téléchargés depuis des cartes
 */
public class TMCardFile extends AbstractTableModel {
	private ArrayList<CardDownload> data;
	private String[] titres = {LanguageTranslator.getString("generics.driver"), LanguageTranslator.getString("download.date"), LanguageTranslator.getString("download.fileName")};
	
	public TMCardFile(ArrayList<CardDownload> data) 
	{
		this.data=data;
	}
	
	public int getColumnCount() {
		return titres.length;
	}
	public CardDownload getCardDownloadAt(int line)
	{
		return this.data.get(line);
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		CardDownload tmp=data.get(rowIndex);
		// Any column outside 0 to 2 yields an empty string.
		String retour = "";
		
		switch(columnIndex)
		{
			case 0:
				retour=tmp.getDriver().getNom()+" "+tmp.getDriver().getPrenom();
				break;
			case 1:
				// The download date is converted from its stored form to the displayed form by
				// ConversionTime.
				retour=ConversionTime.dateFromBDDToFrance(tmp.getTelechargement(), true, false);
				break;
			case 2:
				retour=tmp.getFichier();
				break;
		
		}

		return retour;
	}

	public int getRowCount() {
		return data.size();
	}
	public String getColumnName(int col)
	{
		return titres[col];
	}

}
