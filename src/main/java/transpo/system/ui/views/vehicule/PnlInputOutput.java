/*
 * Lists the VehicleUsed records of one vehicle in a single table that fills the panel. setVehicle
 * stores the vehicle and clears the inherited load flag, and loadData then loads the table once;
 * refresh has an empty body, so a new load needs another setVehicle call. Clicking any cell sends
 * that row's column-0 value to the main frame's vehicle activity view, and getIOList returns the
 * list from the last load.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMIO;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlInputOutput extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private TMIO modeleIO=null;
	private Vehicule vehicle=null;
	private JScrollPane jspTableIO = null;

	private JTable tableIO = null;

	/**
	 * Null until loadTable runs with a vehicle set; getIOList returns it as is, so callers can get
	 * null.
	 */
	private Vector<VehicleUsed> ioList=null;


	public PnlInputOutput() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new java.awt.Dimension(600,300));
		this.add(getJspTableIO(), gridBagConstraints);
	}


	/* (non-Javadoc)
	 * @see transpo.system.ui.ViewPanel#close()
	 */
	@Override
	public void close() {
	}


	/* (non-Javadoc)
	 * @see transpo.system.ui.ViewPanel#getMnemo()
	 */
	@Override
	public String getMnemo() {
		return null;
	}


	/* (non-Javadoc)
	 * @see transpo.system.ui.ViewPanel#getViewName()
	 */
	@Override
	public String getViewName() {
		return LanguageTranslator.getString("vehicle.io");
	}


	/* (non-Javadoc)
	 * @see transpo.system.ui.ViewPanel#refresh()
	 */
	@Override
	public void refresh() {
		
	}

	/**
	 * This method initializes jspTableIO
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspTableIO() {
		if (jspTableIO == null) {
			jspTableIO = new JScrollPane();
			jspTableIO.setViewportView(getTableIO());
		}
		return jspTableIO;
	}

	/**
	 * This method initializes tableIO
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTableIO() {
		if (tableIO == null) {
			tableIO = new JTable();
			tableIO.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// No model exists before the first load, so clicks are ignored until then.
					if (modeleIO==null)
						return;
					
					// Any column of the clicked row triggers this; the value sent is always the
					// row's column 0.
					String selectedDate=modeleIO.getValueAt(tableIO.getSelectedRow(), 0).toString();
					
					MainFrameTransport.getInstance().setActiviteVehicule(selectedDate);
					
				}
			});
		}

		return tableIO;
	}

	 /* (non-Javadoc)
	 * @see transpo.system.ui.ViewPanel#loadData()
	 */
	public void loadData() {
	        // The flag is set even when loadTable returned early because no vehicle was set, so a
	        // later loadData loads nothing until setVehicle clears it.
	        if(!load){
	            loadTable();
	            load=true;
	        }
	    }



	public void setVehicle(Vehicule current) {
		this.vehicle=current;
		load=false;
	}


	private void loadTable() {
		if (vehicle==null)
			return;
		// Only the vehicle key varies; the 0 and the two nulls are passed unchanged on every load.
		ioList = VehicleUsed.loadListVehicle(
				0,vehicle.getCleVehicule(), null,
				null);

		modeleIO = new TMIO(ioList);
		getTableIO().setModel(modeleIO);
		// This runs after setModel so it acts on the columns of the new model.
		Fonctions.centrerTable(tableIO);

	}

	public Vector<VehicleUsed> getIOList() {
		return ioList;
	}

} //  @jve:decl-index=0:visual-constraint="10,10"
