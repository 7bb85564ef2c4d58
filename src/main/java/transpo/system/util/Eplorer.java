package transpo.system.util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import transpo.system.TimsLogger;

/**
 * Explorateur Windows
 * <br>
 * Methode test
 *
 */
public class Eplorer extends JFrame {
    protected DefaultMutableTreeNode racine;
    protected JTree                  tree = new JTree(); // L'arbre
    protected JScrollPane            scrollpane; // Il sera place dans un JScrollPane
    static final int								MAX_LEVEL = 1;
    private class FSNode extends DefaultMutableTreeNode
    {
    	File file;
    	private FSNode(){};
    	FSNode (Object userObject)
		{
			super(userObject);
		}
    	public void setFile(File newFile)
    	{
    		this.file=newFile;
    	}
    	public File getFile() {
			return file;
		}
    	
    }
    public Eplorer () throws HeadlessException
    {
        // On cree le premier noeud
        racine = new DefaultMutableTreeNode("Poste de travail");
        
        // One FSNode per root from File.listRoots(); each is filled with its subfolders now so the
        // root shows as expandable before any expansion event.
        File[] drive = File.listRoots();
        for (int i = 0; i < drive.length; i++) 
		{
	
	    	FSNode node = new FSNode (drive[i]);
	    	node.setFile(drive[i]);
	        addNode(drive[i], node);
	        racine.add(node);
		}
        // On expansion, each child of the opened node gets its own subfolders loaded, so
        // grandchildren exist before the user reaches them and the expand handle is shown
        // correctly.
        tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e) 
			{
				TreePath path = e.getPath();
				// Lorsque l'utilisateur clic sur l'arbre il object plein de data qui nous renseigne sur le branch selectionné
				Object last = path.getLastPathComponent();
				if (!(last instanceof FSNode))
				{
					return;
				}
				FSNode node =(FSNode)last;
				// Charge le niveau suivant des sous-dossiers
				deploy(node);
				((DefaultTreeModel) tree.getModel()).reload(node);
			}
			public void treeCollapsed(TreeExpansionEvent e) {
				
			}
		});
        // Ecouteur du tree ci dessous
        tree.addMouseListener(new MouseListener() 
        {

			
			public void mouseClicked(MouseEvent e) {
				
				
			}

			
			public void mouseEntered(MouseEvent e) {
				
				
			}

			
			public void mouseExited(MouseEvent e) {
				
				
			}

			
			public void mousePressed(MouseEvent e) {

				
			}

			
			public void mouseReleased(MouseEvent e) 
			{	
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selPath!=null)
				{
					TimsLogger.verbose(selPath.toString());
					
				}
				
			}
			
		});
       

        
        // The model is built after the roots are added, so the first display already holds the
        // drives and their first level.
        DefaultTreeModel model = new DefaultTreeModel(racine); //Le modele contient l'arbre ainsi que les fonctions permettant de faire varier les donnees
        tree.setModel(model); //Getion de tree
        
        scrollpane = new JScrollPane(); //Mise en place du tree dans un scrollpane
        // Le contenue de la fenetre
        this.getContentPane().add(scrollpane, BorderLayout.CENTER);
        scrollpane.getViewport().add(tree, null);
        // Si l'utilisateur quitte la fenetre, la JVM s'arrete.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    /**
     * Methode main de class
     * @param arg
     */
    public static void main(String[] arg) {
        Eplorer Arbre = new Eplorer();
        Arbre.setTitle("Arborescence");
        Arbre.setSize(300, 400);
        Arbre.setVisible(true);
    }

    /**
     * Ajoute sous le noeud les sous-dossiers du fichier (un niveau)
     * @param driveOrDir
     * @param node
     */
    public void addNode(File driveOrDir, DefaultMutableTreeNode node)
    {
    	// The wait cursor is set only around the synchronous scan, which runs on the calling
    	// thread.
    	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	addNode(driveOrDir, node,0);
    	this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Adds only the direct subfolders of driveOrDir under node; level 0 lists, level 1 returns at
     * once, so each call goes exactly one level deep. Files are skipped.
     */
    private void addNode (File driveOrDir, DefaultMutableTreeNode node , int level)
    {
    	File[] fileList = driveOrDir.listFiles(); // Contient la liste de liens
    	// listFiles returns null for unreadable folders or non-folders; sorting is skipped then.
    	if(fileList!=null)
    	{
    		sortFiles(fileList);
    		
    	}
    	// Recursion stops here for children (level 1), after the useless sort, so deeper folders
    	// wait for deploy.
    	if (level>0)
    	{
    		TimsLogger.debug("Stop at "+((FSNode)node).getFile().getAbsolutePath());
    		return;
    	}
    	TimsLogger.debug("Look into "+((FSNode)node).getFile().getAbsolutePath());

    	// A null fileList makes the loop throw NullPointerException, which is caught so an
    	// unreadable folder just gets no children.
    	try {
            // Boucle test si le fichier est un Directory
            
            for (int i =0;i<fileList.length;i++)
            {
                // on ajoute le nom du dossier ou fichier
            	TimsLogger.debug("add "+fileList[i].getAbsolutePath());
    			if (fileList[i].isDirectory()) 
        		{
        			FSNode dir = new FSNode(fileList[i].getAbsolutePath());
        			dir.setFile(fileList[i]);
        			node.add(dir);
       
                    addNode(fileList[i],dir,level+1 );
        		}
            }
        }
        catch(NullPointerException e) {
        }
    }
    
    /**
     * Called on expansion: fills each child one level; children already filled are left as
     * they are.
     */
    public void deploy (FSNode node)
    {
    	FSNode toDeploy;
    	for (int i=0; i<node.getChildCount() ;i++ )
    	{
    		toDeploy = (FSNode)node.getChildAt(i);
    		TimsLogger.debug(((FSNode)node.getChildAt(i)).getFile().getAbsolutePath());
            if (toDeploy.getChildCount()==0)
            {
                addNode(toDeploy.getFile(), toDeploy);
            }
    	}
    }
    //----------------------------------------------------------------------------------------
    //---------------------------- Quick sort ------------------------------------------------
    //----------------------------------------------------------------------------------------
    public void sortFiles(File[] listFile) {
    	// Sorts names ascending ignoring case, in place; an empty array gives fin = -1 and returns
    	// at once.
    	triRapide(listFile, 0, listFile.length-1);
	}
		
	
	/**
	 * Hoare partition: the returned j splits deb..j and j+1..fin, each item in the first no
	 * greater than the pivot's name, each in the second no smaller.
	 */
	private int partition(File[] listFile , int deb , int fin) 
	{
		
		File pivot = listFile[deb];   // le pivot est le premier element
		int i = deb-1;
		int j = fin+1;

		while(true) 
		{
			do 
			{
			  j--;
			}
			while(listFile[j].getName().compareToIgnoreCase(pivot.getName()) > 0);  // tant que >

			do 
			{
			  i++;
			}
			while(listFile[i].getName().compareToIgnoreCase(pivot.getName())<0 );  // tant que <

			if(i < j) 
			{
			  // si i et j ne se sont pas croises ==> echanger t[i] et t[j]
				echanger(listFile, i, j);
			}
			else 
			{
			   // si i et j se sont croises ==> renvoyer j qui delimite les 2 sous-tableaux
			   return j;
			}
		}
	}
	
	private void triRapide(File[] listFile, int deb, int fin) 
	{
		int positionPivot;
		//condition d'arret
		if(deb<fin) 
		{
			//sinon, redecouper en 2 sous tableaux
			positionPivot = partition(listFile, deb, fin);
			//trier la partie inferieure au pivot
			triRapide(listFile, deb, positionPivot);
			//trier la partie superieure au pivot
			triRapide(listFile, positionPivot+1, fin);
		}
	}
	
	private void echanger(File[] listFile ,int posa , int posb) 
	{
		File tmpFile = listFile[posa];
		
		listFile[posa] = listFile[posb];
		listFile[posb]=tmpFile;
	}
    
    
    
    
    
    
}
