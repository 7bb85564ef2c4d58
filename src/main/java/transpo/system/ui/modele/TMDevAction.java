/*
 * Read-only table model over a caller-supplied Vector of DevAction records. Most columns hold ids,
 * which getValueAt resolves into names on each call through lookups on DevCategory, Utilisateur,
 * DevProduct, DevType, ActionPriority and DevState. When a lookup throws
 * DBObjectNotFoundException, the cell shows "?" and a warning naming the id is logged, so one
 * missing reference does not stop the table from drawing. isCellEditable returns false for every
 * cell, and the class defines no setValueAt.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActionPriority;
import fr.bradevio.data.bdd.DevAction;
import fr.bradevio.data.bdd.DevCategory;
import fr.bradevio.data.bdd.DevProduct;
import fr.bradevio.data.bdd.DevState;
import fr.bradevio.data.bdd.DevType;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMDevAction extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The order here must match the case numbers in getValueAt.
	 */
	private String[] columnNames = 
	{
		LanguageTranslator.getString("generics.date"), //0
		LanguageTranslator.getString("generics.category"), //1
		LanguageTranslator.getString("generics.description"), //2
		LanguageTranslator.getString("generics.responsible"), //3
		LanguageTranslator.getString("generics.detection"), //4
		LanguageTranslator.getString("generics.correction"), //5
		LanguageTranslator.getString("generics.type"), //6
		LanguageTranslator.getString("generics.priority"), //7
		LanguageTranslator.getString("generics.state") //8
	};
	private Vector<DevAction> data = null;
	
	public TMDevAction(Vector<DevAction> data)
	{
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

	public Vector<DevAction> getData()
	{
		return data;
	}
	
	public DevAction getRow( int row )
	{
		return data.get( row );
	}

	public Object getValueAt(int row, int col) {
		DevAction tmp = data.get(row);

		switch (col)
		{
			// The pattern prints day/month/year, then hours and minutes joined by a literal h.
			case 0: { return ConversionTime.dateToString( tmp.getDate(), "dd/MM/yyyy HH'h'mm" ); }
			case 1: { 
				try
				{
					return DevCategory.get( tmp.getCategoryId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for category id " + tmp.getCategoryId() );
					return "?";
				}
			}
			case 2: { return tmp.getDescription(); }
			case 3: { 
				try
				{
					// The manager id is resolved through Utilisateur.find and shown through the
					// user's toString.
					return Utilisateur.find( tmp.getManagerId() ).toString();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for manager id " + tmp.getManagerId() );
					return "?";
				}
			}
			case 4: {
				try
				{
					// The detection column and the correction column both resolve their version id
					// through the DevProduct lookup.
					return DevProduct.get( tmp.getDetectionVersionId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for product id " + tmp.getDetectionVersionId() );
					return "?";
				}
			}
			case 5: { 
				try
				{
					return DevProduct.get( tmp.getCorrectionVersionId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for product id " + tmp.getCorrectionVersionId() );
					return "?";
				}
			}
			case 6: { 
				try
				{
					return DevType.get( tmp.getTypeId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for type id " + tmp.getTypeId() );
					return "?";
				}
			}
			case 7: { 
				try
				{
					return ActionPriority.get( tmp.getPriorityId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for ActionPriority id " + tmp.getPriorityId() );
					return "?";
				}
			}
			case 8: { 
				try
				{
					return DevState.get( tmp.getStateId() ).getName();
				}
				catch ( DBObjectNotFoundException ex )
				{
					TimsLogger.warn( "no information for DevState id " + tmp.getStateId() );
					return "?";
				}
			}
		}

		// Column indexes outside 0 to 8 give "?".
		return "?";
	}

	public Class getColumnClass(int c) {
		// Needs at least one row and a non-null value in row 0, because the class is read from
		// that cell.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}
