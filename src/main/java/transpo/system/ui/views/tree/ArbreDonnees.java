/*
 * Navigation tree that shows the company's agencies with their drivers or vehicles, built by
 * TreeMainModel, and drives the main window from the selection. Selecting a node calls
 * loadPanelPrincipal, which shows the home screen for the root, or the Region, Agence, Conducteur
 * or Vehicule panel of MainFrameTransport. The static typeAffichage, set by setType, tells
 * TreeMainModel.buildTree whether to hang drivers or vehicles under agencies. setType and
 * setArchivage rebuild the model and clear the cached selection, while updateValues rebuilds it
 * and keeps the selection.
 */
package transpo.system.ui.views.tree;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ElementArbre;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Vehicule;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

/**
 * Arbre des données de la région<br>
 * 
 */
public class ArbreDonnees extends JTree {

	public static final int ARBRE_CONDUCTEUR = 1;
	public static final int ARBRE_VEHICULE = 2;

	private ElementArbre selected = null;
	
	private TreePath selectedTreePath = null;
	
	/**
	 * Static because TreeMainModel.buildTree reads it. The constructor resets it to
	 * ARBRE_CONDUCTEUR, so each new instance puts the shared mode back to drivers.
	 */
	public static int typeAffichage = ARBRE_CONDUCTEUR;

	private static ArbreDonnees appli = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The public
	 * constructor can still make more, each with its own TreeMainModel, but all sharing that
	 * model's static root node.
	 */
	public static ArbreDonnees getInstance() {
		if (appli == null)
			appli = new ArbreDonnees();
		return appli;

	}

	public ArbreDonnees() {
		super();
		this.setDragEnabled(true);
		this.setEditable(false);

		this.setRootVisible(true);
		this.setExpandsSelectedPaths(true);
		this.setShowsRootHandles(true);
		// With a single selection, getLastSelectedPathComponent in loadPanelPrincipal gives the
		// one selected node.
		this.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		typeAffichage = ARBRE_CONDUCTEUR ;
		// buildTree is not called here, so the tree shows whatever the shared root already holds
		// until setType, setArchivage or updateValues rebuilds it.
		setModel(new TreeMainModel());
		
		setCellRenderer(new TreeNodeRenderer());
		addMouseListener(new TreeMouseListener());

		addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				loadPanelPrincipal();

			}
		});

	}

	public void setSelectionPath(ElementArbre selected) {
	}

	public void setSelectionPath(TreePath path) {
		TimsLogger.verbose("#Arbredonnees.setSelectionPath# path to select = "+path);
		super.setSelectionPath(path);
	}
	
	public void setArchivage(){
		selected = null;
		((TreeMainModel) this.getModel()).changeArchivage();
	}
	
	public void setType(int type){
		selected = null;
		typeAffichage = type ;
		((TreeMainModel) this.getModel()).buildTree(null);
		repaint();
	}

	public int getType() {
		return typeAffichage;
	}

	private void loadPanelPrincipal() {
		DefaultMutableTreeNode leNoeud = (DefaultMutableTreeNode)this.getLastSelectedPathComponent();
		
		if( leNoeud == null )
			return;
		
		
		// Only the root has no parent, and its user object is the company name String rather than
		// an ElementArbre, so it has to be handled before the cast below.
		if(leNoeud.getParent() == null){
			MainFrameTransport.getInstance().afficheAccueil();
		}
		else {
			
			selectedTreePath = getSelectionPath();
			// The cast assumes the user object of every non-root node is an ElementArbre. The
			// value is cached for getSelected.
			selected = (ElementArbre) leNoeud.getUserObject();
				
			TimsLogger.debug("#ArbreDonnees.loadPanelPrincipal# selected = "+selected+" : "+selected.getCle()+" ("+selected.getClass()+") => selection path = "+getSelectionModel().getSelectionPath());
				
				// Other ElementArbre types only update selected, and no panel is shown for them.
				if (selected instanceof Region){
					TimsLogger.debug("Region selected.getCle() = "+selected.getCle());
					MainFrameTransport.getInstance().afficheRegion(selected.getCle()); // affiche les données de la région
				}else if (selected instanceof Agence) {
					MainFrameTransport.getInstance().afficheAgence(selected.getCle());
				}else if (selected instanceof Conducteur) {
					MainFrameTransport.getInstance().afficheConducteur(selected.getCle());
				}
				else if (selected instanceof Vehicule) {
					MainFrameTransport.getInstance().afficheVehicule((Vehicule) selected);
				}
		}
	}

	public void updateValues(String filter){
		// An empty filter is treated like null, so buildTree loads the full driver or vehicle list
		// instead of a filtered one.
		if("".equals(filter))
			filter = null;
		
		if(selected != null) {			
			TimsLogger.debug("#ArbreDonnees.updateValues# selected (before update) = "+selected+" : "+selected.getCle()+" ("+selected.getClass()+") => selection path = "+getSelectionModel().getSelectionPath());
		}
		
		// Exceptions from the rebuild are logged and swallowed, which leaves the tree in whatever
		// state buildTree had reached.
		try {
			((TreeMainModel) this.getModel()).buildTree(filter);		
			if(selected != null)
				TimsLogger.debug("#ArbreDonnees.updateValues# selected (after update) = "+selected+" : "+selected.getCle()+" ("+selected.getClass()+")");
		}catch(Exception e){
			TimsLogger.warn("change update  : "+e);
		}
	}

	public ElementArbre getSelected() {
		return selected;
	}
	
	public void expandAll(){
		// getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
		// expansions and ends with every node expanded from the top down.
		for(int i=0;i<getRowCount();i++){
			expandRow(i);
		}
	}
	
}
