/*
 * Dashboard panel that lists conflicts from Transport.bdd in a three-column table. A button opens
 * the conflict management dialog, and a click on a row opens the detail dialog for that conflict.
 * build lays out the components, registers the widget as a data listener on BddTransport, then
 * calls load. The table and a first model are created lazily by getTableConflit. load then fetches
 * the list again and swaps in a fresh TableConflitModele, so modeleTable points at the model the
 * table shows, and detailConflit reads rows from it.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conflit;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogDetailConflit;
import transpo.system.ui.views.DialogGestionConflit;
import transpo.system.util.Fonctions;

public class ConflictWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;

	private JScrollPane jScrollPane = null;
	private JTable tableConflit = null;
	private JButton btnGestionConflit = null; 
	/**
	 * Replaced on every load; detailConflit reads rows from it, so it has to stay the model set on
	 * tableConflit.
	 */
	private TableConflitModele modeleTable = null;
	
	/**
	 * This is the default constructor
	 */
	public ConflictWidget() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see fr.bradevio.data.DataListener#changeUpdate(fr.bradevio.data.DataEvent)
	 */
	public void changeUpdate (DataEvent dataEvent) {
		TimsLogger.debug("DriverDownloadWidget # reload from "+dataEvent.getTable());
		if (dataEvent.getTable().equals("t_conducteur")) {
		}
	}
	
	/**
	 * This method initialises this
	 * 
	 */
	public TimsWidget build() {
		// Components are laid out before registration and loading; the model created while
		// building the table is then replaced by load.
		this.initialize();
		// On dit à la BDD que nous voulons etre tenu au courant des changements de certaines tables.
		BddTransport.getInstance().addDataListener(this);
			
		// On initialise l'ensemble des données.
		this.load();
		return (this);
	}

	/**
	 * Aucune impression pour ce widget.
	 */
	public void print () {
	}

	/**
	 * Creation de l'ensemble des composants necessaires
	 */
	private void initialize() {
		this.setBorder(this.getBorder("dashboard.conflictManagement"));
		this.setLayout(new GridBagLayout());
		// The scroll pane takes all extra space (weights 1.0) on row 0; the button on row 1 has
		// zero weight and only fills its own cell.
		this.add(getJScrollPane(), Fonctions.getGridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH , -1, new Insets(0,10,0,10)));
		this.add(getBtnGestionConflit(), Fonctions.getGridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH , -1, new Insets(5,0,5,0)));
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// A zero preferred size keeps the table's own size out of the layout, so the grid
			// weights alone decide how big the pane gets.
			jScrollPane.setPreferredSize(new Dimension(0,0));
			jScrollPane.setViewportView(getTableConflit());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes tableConflit	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTableConflit() {
		if (tableConflit == null) {
			// First model, built here; the later call to load from build replaces it with a
			// freshly fetched one.
			modeleTable = new TableConflitModele(Transport.bdd.getConflitList(0, null, 0 , true));
			tableConflit = new JTable(modeleTable);
			this.centrerTable(tableConflit);
			
			this.tableConflit.addMouseListener(new MouseAdapter(){
				@Override 
				public void mouseClicked(MouseEvent e){
					// rowAtPoint gives the view row under the pointer, which matches the model row
					// here because no sorter is installed on this table.
					int index = getTableConflit().rowAtPoint(e.getPoint()); 
					detailConflit(index);
				}
			});
		}
		return tableConflit;
	}
	
	/**
	 * Installs one shared centering renderer on columns 0 to getColumnCount()-2, leaving the last
	 * column with its default renderer; with the three columns of TableConflitModele, driver and
	 * agency are centered and the date is not.
	 */
	private void centrerTable(JTable table) {
        DefaultTableCellRenderer custom =new DefaultTableCellRenderer();
        custom.setHorizontalAlignment(SwingConstants.CENTER);
        for(int i = 0; i < table.getColumnCount()-1; i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(custom);
        }
    }

	/**
	 * This method initializes btnGestionConflit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnGestionConflit() {
		if (btnGestionConflit == null) {
			btnGestionConflit = new JButton();
			btnGestionConflit.setText(LanguageTranslator.getString("dashboard.conflictManagement"));
			btnGestionConflit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new DialogGestionConflit(MainFrameTransport.getInstance()).setVisible(true);
				}
			});
		}
		return btnGestionConflit;
	}

	private void detailConflit(int index) {
		Conflit conflit = this.modeleTable.getSelected(index);
		new DialogDetailConflit(MainFrameTransport.getInstance(), conflit);
	}
	
	/*
	 * (non-Javadoc)
	 * @see transpo.system.ui.views.widget.TimsWidget#load()
	 */
	public void load() {
		// Fetches the conflicts with the same arguments as getTableConflit and installs a new
		// model; the table is created on first use if build has not run yet.
		this.modeleTable = new TableConflitModele(Transport.bdd.getConflitList(0, null, 0 , true));
		this.getTableConflit().setModel(modeleTable);
	}

	public class TableConflitModele extends AbstractTableModel {

		/**
		 * Row source, one Conflit per row in vector order.
		 */
		Vector <Conflit> donnees;
		/**
		 * Headers are translated once, when the model is built; their count is the column count.
		 */
		String [] titres = { 
				LanguageTranslator.getString("generics.driver"), 
				LanguageTranslator.getString("generics.agency"), 
				LanguageTranslator.getString("generics.date")};
		
		public TableConflitModele(Vector <Conflit> donnees) {
			this.donnees=donnees;
		}
		
		public int getColumnCount() {
			return titres.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Conflit tmp;
			tmp=donnees.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// Last name and first name joined by three spaces.
				return tmp.getNomConducteur()+"   "+tmp.getPrenomConducteur();
			case 1:
				return tmp.getAgence();
			case 2:
				return ConversionTime.dateFromBDDToFrance(tmp.getDateConflit(), false, false);
			}
			// Any column index other than 0, 1 or 2 gets the translated not-found text.
			return LanguageTranslator.getString("generics.notFound");
		}
		
		public int getRowCount() {
			return donnees.size();
		}
		
		public Class<?> getColumnClass(int c) {
			// The column type is whatever class the value in row 0 has for that column.
			return getValueAt(0, c).getClass();
		}
		
		public String getColumnName(int col) {
			return titres[col];
		}
		
		public Conflit getSelected(int index) {
			// Index is a model row, here the row that was clicked in detailConflit.
			return donnees.get(index);
		}		
	}	
}
