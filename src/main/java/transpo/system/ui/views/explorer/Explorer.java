package transpo.system.ui.views.explorer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class Explorer extends JFrame
{
	protected DefaultMutableTreeNode racine;
	protected JTree tree;
	protected JScrollPane scrollpane;
	
	/**
	 * Depth limit for addFolder: with 1, only the direct subfolders of the given directory are
	 * added, with no deeper levels.
	 */
	private int		MAX_LEVEL = 1;
	
	public static void main(String args[])
	{
		Explorer explorer = new Explorer();
		explorer.pack();
		explorer.setVisible(true);
	}
	
	public Explorer() throws HeadlessException
	{
		super();			// JFrame
		
		tree = new JTree();
		
		///////////////////////////////
		//Calcul d'une structure de niveau 1
		///////////////////////////////
		racine = new DefaultMutableTreeNode ("Poste de travail");	//root
		
		//drive node
	  	File[] drive = File.listRoots();
	  	// Each drive root is its own node, with the File as both label and file; addFolder(drive, node)
	  	// adds its subfolders, and addFolder(node) then loads one level below each child so the
	  	// expand handle shows.
	  	for (int i = 0 ; i < drive.length ; ++i)
	  	{
	  		ExplorerMutableTreeNode node = new ExplorerMutableTreeNode(drive[i],drive[i]); 
	  		
	  		addFolder(drive[i], node);
	  		addFolder(node);
	  		racine.add(node);
	  	}
	  	
	  	// The listeners are added before the model is set, so they also see the model's later
	  	// events.
	  	tree.addTreeExpansionListener(new ExplorerExpansionListener());
	  	tree.addMouseListener(new ExplorerMouseListener());

		//the model
		DefaultTreeModel model = new DefaultTreeModel (racine);
		tree.setModel (model);

		//in a scrollpane
		scrollpane = new JScrollPane();
  		this.getContentPane().add (scrollpane, BorderLayout.CENTER);
  		scrollpane.getViewport().add (tree,null);

  		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}


  	/**
  	 * Add the subfolders of driveOrDir under node
  	 */
  	public void addFolder(File driveOrDir, DefaultMutableTreeNode node)
  	{
  		setCursor(new Cursor(Cursor.WAIT_CURSOR));
  		
  		addFolder(driveOrDir,node,0);
  		
  		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  	}
  	
  	private void addFolder(File driveOrDir, DefaultMutableTreeNode node, int level)
  	{	  		
	  	//get the subfolder of driveOrDir
		File fileList [] = driveOrDir.listFiles();
		// listFiles returns null for an unreadable folder or a non-directory; the sort is skipped
		// then, and the loop below throws a NullPointerException that the catch prints.
		if (fileList != null) sortFiles(fileList);
		
	  	//add the subTree
		if (level > MAX_LEVEL-1) return;
		try
		{
		  	for (int i = 0 ; i < fileList.length ; ++i)
		  	{
		  		if (fileList[i].isDirectory())
		  		{
		  			ExplorerMutableTreeNode dir = new ExplorerMutableTreeNode(fileList[i].getName(),fileList[i]);
		  			node.add(dir);
		  			// ++level changes the loop's own counter, so each later sibling is passed a
		  			// higher level than the one before; with MAX_LEVEL 1 every call returns before
		  			// adding anything.
		  			addFolder(fileList[i], dir, ++level);
		  		}
		  	}
		}
		catch(NullPointerException ex)
		{ 
			ex.printStackTrace();
		}
  	}

  	/**
  	 * Calcul a subFolders
  	 */
  	public void addFolder(ExplorerMutableTreeNode node)
  	{
  		setCursor(new Cursor(Cursor.WAIT_CURSOR));
  		for (int i = 0 ; i < node.getChildCount() ; ++i)
  		{
   			// The cast assumes every child was built as an ExplorerMutableTreeNode, as addFolder
   			// does.
   			ExplorerMutableTreeNode subNode = (ExplorerMutableTreeNode)node.getChildAt(i);
   			addFolder(subNode.getFile(),subNode);
  		}
  		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  	}
  	

	
	
	
	/************************************************************/
	/**************************************************************/
	/******************  METHODES de TRI RAPIDE    **************/
	//fonction qui trie les fichiers par nom
	public void sortFiles(File[] listFile)
	{
		//utilisation d'un tri rapide
		triRapide(listFile, 0, listFile.length-1);
	}
	
	//retourne la position pivot
	private  int partition(File[] listFile, int deb, int fin)
	{
		int compt = deb;
		
		//on prend la premiere position comme pivot
		File pivot = listFile[deb];
		
		// Hoare partition: i and j start one step outside the range, because both loops move
		// before they compare.
		int i = deb - 1;
		int j = fin + 1;
		
		while (true)
		{
			do {
				j--;
			} while (listFile[j].getName().compareToIgnoreCase(pivot.getName())>0);
			
			do {
				i++;
			} while (listFile[i].getName().compareToIgnoreCase(pivot.getName())<0);
			
			if (i < j)
			{
				echanger(listFile, i, j);
			}
			else
			{
				// Returns j, with every name in deb..j not after the pivot and every name in
				// j+1..fin not before it.
				return j;
			}
		}
	}
	
	//tri a partir d'une position
	private void triRapide(File[] listFile, int deb, int fin)
	{
		if (deb < fin)
		{
			int positionPivot = partition(listFile, deb, fin); 
			// The pivot index stays in the left half, as Hoare partition needs;
			// deb..positionPivot-1 could recurse forever.
			triRapide(listFile,deb,positionPivot);
			triRapide(listFile,positionPivot+1,fin);
		}
	}

	//fonction qui echange 
	private void echanger(File[] listFile, int posa, int posb)
	{
		File tmpFile = listFile[posa];
		listFile[posa] = listFile[posb];
		listFile[posb] = tmpFile;
	}
	
	
	/************************************************************/
	/**************************************************************/
	/******************  METHODES du MERVEILLEUX TRI RAPIDE   TERMINE  **************/
}
