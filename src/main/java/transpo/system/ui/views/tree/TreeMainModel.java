/*
 * Rebuilds the whole navigation tree from the database on each buildTree call. The root is static,
 * shared by every instance and labeled with the company name. The system properties show_region
 * and show_country choose the upper levels: regions (optionally grouped under countries),
 * countries, or agencies placed straight under the root. Drivers or vehicles, chosen by
 * ArbreDonnees.typeAffichage and optionally filtered, are attached under their agency. Items whose
 * agency cannot be found collect under a placeholder "unknown" agency, and regions get a
 * placeholder node too; each placeholder is added only when it receives children. Each rebuild
 * ends with reload() so that attached views refresh.
 */
package transpo.system.ui.views.tree;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modele de l'arbre de la region <br>
 * 
 */
public class TreeMainModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Built when the class loads, so Transport.bdd and its company have to be available before
	 * this class is first used.
	 */
	static DefaultMutableTreeNode root = new DefaultMutableTreeNode(Transport.bdd.getCompany().getNomSociete());
	
	protected boolean afficheArchivage = false ; 

	public TreeMainModel() {
		super(root);
	}
	
	/**
	 * Flips the flag and rebuilds with a null filter, so any active filter is dropped.
	 */
	public void changeArchivage(){
		afficheArchivage = !afficheArchivage ;
		buildTree(null) ;
	}
	
	protected void buildTree(String filter) {		
		
		
		Transport.ps.startOperation() ;
		
		long time = System.currentTimeMillis();
		
		Hashtable<Pays,DefaultMutableTreeNode> countriesTable = new Hashtable<Pays,DefaultMutableTreeNode>();
		Hashtable<Region,DefaultMutableTreeNode> regionsTable = new Hashtable<Region,DefaultMutableTreeNode>();
		Hashtable<Agence,DefaultMutableTreeNode> agenciesTable = new Hashtable<Agence,DefaultMutableTreeNode>();
		
		root.setUserObject(Transport.bdd.getCompany().getNomSociete());
		// The tree is emptied and rebuilt from scratch. The lookup tables are local, so nodes from
		// earlier builds are never reused.
		root.removeAllChildren();
		
		// Any value other than 1 counts as off. A non-numeric value throws NumberFormatException
		// after the root has already been emptied.
		boolean showRegion = Integer.parseInt(System.getProperty("show_region","0"))==1;
		boolean showCountry = Integer.parseInt(System.getProperty("show_country","0"))==1;
		
		Vector<Region> regions = null;
		Region ghostRegion = null;
		Pays country = null;
		
		/**** REGIONS ****/
		if(showRegion){
			regions  = Region.loadList(0);
			
			for(Region region : regions){
				time = System.currentTimeMillis();
				// regionsTable starts empty, so this lookup returns a node only when loadList
				// yields the same region twice by equals and hashCode.
				DefaultMutableTreeNode rtn = regionsTable.get(region);
				if(rtn==null)
					rtn = new DefaultMutableTreeNode(region);
				
				if(!showCountry){
					regionsTable.put(region, rtn);
					root.add(rtn);
				}
				else{
					// Regions share a country node only when getPays returns Pays objects that are
					// equal as Hashtable keys.
					country = Pays.getPays(region.getCountryId()); // on regarde le pays pour la region
					
					DefaultMutableTreeNode ctn = countriesTable.get(country);
					if(ctn==null){
						ctn = new DefaultMutableTreeNode(country);
						countriesTable.put(country, ctn);
						root.add(ctn);
					}
					
					regionsTable.put(region, rtn);
					ctn.add(rtn);
				}
			}
			// Placeholder for agencies whose region id matches nothing in the loaded list. Its
			// node is registered now and added to the root only at the end, if it has children.
			ghostRegion = new Region(0,LanguageTranslator.getString("generics.unknown"),"",0);
			DefaultMutableTreeNode rtn = new DefaultMutableTreeNode(ghostRegion);
			regionsTable.put(ghostRegion, rtn);
		}else{ // Company name directly contain the first agency
			TimsLogger.debug("#TMM.buildTree()# show_region = 0");
		}
		/***/
			
		
		
		/**** AGENCIES ****/
		Vector<Agence> agencies = Agence.getList();
			
		Agence ghostAgency = new Agence(0,LanguageTranslator.getString("generics.unknown"),"",0);
		for(Agence agency : agencies){
			long start = System.currentTimeMillis();
			
			time = System.currentTimeMillis();
			DefaultMutableTreeNode atn = agenciesTable.get(agency);
			if(atn==null){
				TimsLogger.debug("agency not found "+agency.getLibelle());
				atn = new DefaultMutableTreeNode(agency);
			}
				
			if(showRegion){
				start = System.currentTimeMillis();
				Region r = Region.find(regions, agency.getRegionId());
				if(r==null)
					r = ghostRegion;
				
				start = System.currentTimeMillis();
				DefaultMutableTreeNode rtn = regionsTable.get(r);
				if( rtn == null){
					TimsLogger.verbose("#TMM.buildTree()# Région non trouvée dans l'arbre de données "+agency.getRegionId());
					continue;
				}
				
				start = System.currentTimeMillis();
				agenciesTable.put(agency, atn);
				rtn.add(atn);
			}else if(showCountry){
				start = System.currentTimeMillis();
				// Without regions, agencies are grouped directly under the node of their country.
				country = Pays.getPays(agency.getClePays());
					
				start = System.currentTimeMillis();
				DefaultMutableTreeNode ctn = countriesTable.get(country);
				if(ctn == null)
					ctn = new DefaultMutableTreeNode(country);
				
				// add the country node to the root only once
				start = System.currentTimeMillis();
				if(getIndexOfChild(root, ctn) == -1){
					countriesTable.put(country, ctn);
					root.add(ctn);
				}
				
				agenciesTable.put(agency, atn);
				ctn.add(atn);
			}
			else{
				agenciesTable.put(agency, atn);
				root.add(atn);
			}
		}
		
		// The ghost agency is registered after the agency loop, so only drivers or vehicles can
		// attach to it.
		agenciesTable.put(ghostAgency, new DefaultMutableTreeNode(ghostAgency));
		/****/
		
		
		/**** DRIVERS ****/
		if(ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_CONDUCTEUR){
			Vector<Conducteur> drivers = null;
			
			// A null filter loads every driver; otherwise Conducteur.loadList(filter) decides
			// which ones match.
			if(filter == null)
				drivers = Conducteur.getList();
			else
				drivers = Conducteur.loadList(filter);
			
			for(Conducteur driver : drivers){
				time = System.currentTimeMillis();
				DefaultMutableTreeNode dtn = new DefaultMutableTreeNode(driver);
				// Drivers whose agency key matches no loaded agency go under the ghost agency.
				Agence agency = Agence.find(agencies, driver.getCleAgence());
				if(agency==null)
					agency = ghostAgency	;
					
				DefaultMutableTreeNode atn = agenciesTable.get(agency);
				if(atn == null)
					atn = new DefaultMutableTreeNode(agency);
				atn.add(dtn);
			}

		}
		
		else {
			Vector<Vehicule> vehicles = null;
			// The vehicle branch mirrors the driver branch, using loadList(0) without a filter and
			// loadList(filter, true) with one.
			if(filter == null)
				vehicles = Vehicule.loadList(0);
			else
				vehicles = Vehicule.loadList(filter,true);
			
			for(Vehicule vehicle : vehicles){
				DefaultMutableTreeNode dtn = new DefaultMutableTreeNode(vehicle);
				Agence agency = Agence.find(agencies, vehicle.getAgencyId());
				if(agency==null)
					agency = ghostAgency	;
				
				DefaultMutableTreeNode atn = agenciesTable.get(agency);
				if(atn == null)
					atn = new DefaultMutableTreeNode(agency);
				atn.add(dtn);
			}
		}
		/****/
		
		/**** GHOST AGENCY (None) ****/
		DefaultMutableTreeNode atn = agenciesTable.get(ghostAgency);
		// The ghost agency node is placed only when a driver or vehicle fell back to it. It goes
		// under the ghost region, under its country, or under the root, following the same
		// property choice as the real agencies.
		if(atn.getChildCount()!=0) {
			if(showRegion){
				DefaultMutableTreeNode rtn = regionsTable.get(ghostRegion);
				rtn.add(atn);
			}
			else if(showCountry){
				country = Pays.getPays(ghostAgency.getClePays());
				DefaultMutableTreeNode ctn = countriesTable.get(country);
				if(ctn == null)
					ctn = new DefaultMutableTreeNode(country);
				if(getIndexOfChild(root, ctn) == -1){
					countriesTable.put(country, ctn);
					root.add(ctn);
				}
				ctn.add(atn);
			}
			else{
				root.add(atn);
			}
		}
		/****/
		
		/**** GHOST REGION (None) ****/
		if(showRegion){
			DefaultMutableTreeNode rtn = regionsTable.get(ghostRegion);
			// The ghost region is added last, after the real regions, and only if it received
			// unmatched agencies or the ghost agency added just above.
			if( rtn.getChildCount() != 0 ){
				root.add(rtn);
			}
		}
		/****/
		
		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TMM.buildTree()# time to load treemodel", "#TMM.buildTree()# time to load treemodel : %s") ;

		// Fires a structure change from the root, so JTree views redraw the new nodes.
		reload();
	}
	
	public DefaultMutableTreeNode seekNode(DefaultMutableTreeNode parent,Object toSeek,Class dataType) {
		int level = 0;
		DefaultMutableTreeNode tmp = parent;
		
		// Always returns null; tmp walks parent, then the leaves under parent.
		do{			
			if(tmp.getUserObject().getClass().equals(dataType) ){
				level = tmp.getLevel();
				return null;
			}
			
			// Only leaves are visited after parent itself, so interior nodes below parent are
			// never tested.
			tmp = (tmp == parent) ? parent.getFirstLeaf() : tmp.getNextLeaf();
			
		}while(tmp!=null && tmp!=parent && parent.isNodeDescendant(tmp));
		
		return null;
	}
	/**
	 * Only relabels the root and fires no change event. The next buildTree resets the label to the
	 * company name.
	 */
	public void setRootName(String name) {
		root.setUserObject(name);
	}
	
}
