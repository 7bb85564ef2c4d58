/*
 * Read-only table model that lists drivers with their agency, name and computed expiry dates.
 * Columns 2 and 4 to 7 parse a stored yyyy-MM-dd string and add a validity period in days, read
 * from a system property (default 1826, or 200 for a night worker's medical visit). Column 3
 * returns the stored card end date without any offset. When the parsed date is null, the cell is
 * null. setValueAt and removeAllElements change the caller's Vector in place and notify listeners.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

//modele de tableau
public class TMDriverExpiration extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames = 
	{
		LanguageTranslator.getString("generics.agency"),
		LanguageTranslator.getString("generics.driver"),
		LanguageTranslator.getString("driver.fimoFco"),
		LanguageTranslator.getString("generics.cardExpiration"),
		LanguageTranslator.getString("user.medicalExam"),
		LanguageTranslator.getString("driver.licenceMedicalExam"),
		LanguageTranslator.getString("driver.adr"),
		LanguageTranslator.getString("driver.caces")
	};
	
	private Vector<Conducteur> data = null;

	public TMDriverExpiration(Vector<Conducteur> data) {
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Vector<Conducteur> getData()
	{
		return data;
	}

	public Conducteur getRow(int row)
	{
		return data.get(row);
	}

	public Object getValueAt(int row, int col) {
		Conducteur tmp = data.get(row);

		int toAdd = 0;
		Date toReturn = null;
		switch (col)
		{
			case 0: { 
				// The agency is looked up by key in the full agency list; no match shows the
				// translated "unknown" text.
				Agence agency = Agence.find( Agence.getList(), tmp.getCleAgence() ) ;
				return agency == null ? LanguageTranslator.getString( "generics.unknown" ) : agency.getDescription();
			}
			// The cell shows the surname and first name separated by a space.
			case 1: { return new StringBuilder( String.valueOf( tmp.getNom() ) ).append( " " ).append( tmp.getPrenom() ).toString(); }
			case 2: {
				toReturn = ConversionTime.stringToDate2( tmp.getFimoFco(), "yyyy-MM-dd" );
				// The period is read on every call, so changing the property takes effect on the
				// next repaint; a value that is not an integer throws NumberFormatException.
				toAdd = Integer.parseInt( System.getProperty( "fco_expiration", "1826" ) );
				break;
			}
			case 3: { return ConversionTime.stringToDate2( tmp.getDateFinValiditeCarte(), "yyyy-MM-dd" ); } //date validité carte
			case 4: { //date valid visite medicale (travail de nuit)
				toReturn = ConversionTime.stringToDate2( tmp.getDateVisite(), "yyyy-MM-dd" );
				toAdd = Integer.parseInt( System.getProperty( "medical_visit_expiration", "1826" ) );
				// Night workers use the separate night period instead of the general one.
				if ( tmp.isNightWorker() )
				{
					toAdd = Integer.parseInt( System.getProperty( "medical_visit_night_expiration", "200" ) );
				}
				break;
			} 
			case 5: {
				toReturn = ConversionTime.stringToDate2( tmp.getDateVisitePermis(), "yyyy-MM-dd" );
				toAdd = Integer.parseInt( System.getProperty( "medical_visit_driving_expiration", "1826" ) );
				break;
			} //date validite visite medicale (licence)
			case 6: { 
				toReturn = ConversionTime.stringToDate2( tmp.getAdr(), "yyyy-MM-dd" );
				toAdd = Integer.parseInt( System.getProperty( "adr_expiration", "1826" ) );
				break;
			} //date validite ADR
			case 7: { 
				toReturn = ConversionTime.stringToDate2( tmp.getCaces(), "yyyy-MM-dd" );
				toAdd = Integer.parseInt( System.getProperty( "caces_expiration", "1826" ) );
				break;
			} //date validite CACES
		}

		
		// The day offset is added only when a date was parsed, so a missing date stays null.
		if ( toReturn == null )
		{
			return toReturn;
		}
		else
		{
			// For example, with the default 1826, the cell shows the source date plus 1826 days.
			return ConversionTime.addDay( toReturn, toAdd );
		}
	}

	public Class getColumnClass(int c) {
		// A null value in row 0 falls back to String; this also needs at least one row.
		return ((getValueAt(0, c) == null) ? String.class : getValueAt(0, c).getClass());
	}

	public boolean isCellEditable(int row, int col)
	{
		// No cell is editable, so JTable never starts an edit; setValueAt still works when called
		// from code.
		return false;
	}

	public void setValueAt(Object value, int row, int col) {
		TimsLogger.verbose( "Setting value at " + row + "," + col + " to " + value + " (an instance of " + value.getClass() + ")" );

		Conducteur tmp = data.get(row);
		switch (col)
		{
			// These casts require a String and throw ClassCastException otherwise; only columns 2,
			// 3 and 5 write anything.
			case 2: { tmp.setFimoFco((String)value); break; } //date expiration fimo
			case 3: { tmp.setDateFinValiditeCarte((String)value); break; } //date expiration carte
			case 5: { tmp.setDateVisite((String)value); break; } //date expiration visite medicale
		}
		// A single-cell event is fired even for columns that wrote nothing.
		fireTableCellUpdated(row, col);
	}

	//supprime tous les elements
	public void removeAllElements()
	{
		// The row count is taken before clearing, so the event covers every row that was held.
		int count = getRowCount();
		data.clear();
		if (count > 0) fireTableRowsDeleted( 0, count - 1 );
	}
	
}
