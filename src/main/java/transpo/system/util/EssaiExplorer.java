/*
 * Builds a Swing window showing the file system as a tree under a labelled root node, with one
 * child per file system root. The tree model fills each drive's first level when it is built, and
 * refills a node's children from disk every time that node is expanded, so deeper folders are read
 * only when opened. The isLeaf override lets folders show an expand handle before their contents
 * are loaded. Selecting a node that holds a File logs whether it is a directory and its path.
 */
package transpo.system.util;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import transpo.system.TimsLogger;

public class EssaiExplorer extends JFrame
{

	private static final long serialVersionUID = 1L;

	private JTree myTree;
	private DefaultTreeModel MyDefaultTree;
	
	
	public EssaiExplorer ()
	{
		super("Explorateur");
		this.initComponent();
		
		
	}
	
	 private void initComponent() 
	    {
	        // Closing frees this frame rather than ending the JVM.
	        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        // The root holds a String, so its file stays null; addChildren therefore ignores it,
	        // and isLeaf decides it by child count.
	        MyTreeNode tmp= new MyTreeNode("Poste de travail");
	        
	        MyDefaultTree=new MyTreeModel(tmp);
	        
	        myTree = new JTree(MyDefaultTree);
	        myTree.addTreeExpansionListener(new myExpensionListener());
	        myTree.addTreeSelectionListener(new myTreeSelectionListener ());
	        
	        
	        JScrollPane scrollPane = new JScrollPane(myTree);
	        getContentPane().add(scrollPane, BorderLayout.CENTER);
	        
	        Box myJp = Box.createVerticalBox();
	        myJp.add(Box.createGlue());
	        JLabel myJl = new JLabel();
	        myJl.setText("Fichier S\u00e9lectionn\u00e9 :");
	        myJp.add(myJl);
	        
	        
	        setSize(600, 400);
	        // The window is shown from the constructor, so main only has to create it.
	        setVisible(true);
	    }
	 
	 //################################################################################
	 //							main
	 //################################################################################
	 public static void main(String[] args) 
		{
			new EssaiExplorer();
		}
		
		/**
		 * @return the myTree
		 */
		public JTree getMyTree() {
			return myTree;
		}
	 
		/**
		 * @param myTree the myTree to set
		 */
		public void setMyTree(JTree myTree) {
			this.myTree = myTree;
		}
	 
		public void Close()
		{
			dispose();
		}
		/**
		 * @return the myDefaultTree
		 */
		public DefaultTreeModel getMyDefaultTree() {
			return MyDefaultTree;
		}
	    
	 class myExpensionListener implements TreeExpansionListener
	 {
		 
		 //###################################
		 //    Constructeur
		 //###################################
		public  myExpensionListener ()
		{}

		
		public void treeExpanded(TreeExpansionEvent event) 
		{
			
			// The cast relies on the model built in initComponent being a MyTreeModel.
			MyTreeModel treeModel=(MyTreeModel)((JTree)event.getSource()).getModel();
			MyTreeNode node =(MyTreeNode)event.getPath().getLastPathComponent();
			// Reloads the expanded node from disk each time; for the root, which has no File,
			// nothing changes.
			treeModel.addChildren(node);
			
			
			
			
		}

		
		public void treeCollapsed(TreeExpansionEvent event) 
		{
			
		}
		 
		 
	 }
	 class MyTreeNode extends DefaultMutableTreeNode
	    {
	    	File file = null;
	    	public MyTreeNode (Object userObject)
	    	{
	    		super (userObject);
		       if (userObject instanceof File)
		    	   file=(File )userObject;
	    	}
	    	/**
	    	 * Drive roots have an empty name, so their absolute path is shown instead; a node
	    	 * without a File yields null.
	    	 */
	    	public String toString()
	    	{
	    		if (file!=null)
	    		{
	    			if (!file.getName().equals(""))
	    				return file.getName();
	    			else 
	    				return file.getAbsolutePath();
	    		}
	    		else
	    			return null;
	    	}
	    	public File getFile() {
				return file;
			}
	    	
	    }
	class MyTreeModel extends DefaultTreeModel
	{
		public MyTreeModel(DefaultMutableTreeNode root)
		{
			super(root);
			
	        File[] drive = File.listRoots();
	        for ( File tmp : drive) 
			{
	        	MyTreeNode node = new MyTreeNode (tmp); 
	        	// Each drive node is inserted under root and filled with its contents.
	        	root.add(node);
	        	addChildren (node);
			}
		}
		
		/**
		 * Remplace les enfants du noeud par le contenu de son fichier,
		 * repertoires d'abord puis fichiers.
		 * @param parentNode
		 */
		protected void addChildren(MyTreeNode parentNode)
		{
			File selectedFile = parentNode.getFile();
			if (selectedFile == null) return;
	        // Old children are dropped first so that a repeated expansion does not add duplicates.
	        parentNode.removeAllChildren();
	        File[] children = selectedFile.listFiles();
	        // listFiles gives null for a non-directory or on an I/O error; the node then stays
	        // empty.
	        if (children == null) return;
	        // x is the next insertion index across both passes, so for [a.txt, d1, b.txt, d2] the
	        // order becomes d1, d2, a.txt, b.txt.
	        int x = 0;
	        // Ajout des repertoires dans un premier temps
	        for (int i = 0; i < children.length; i++)
	        {
	        	if (children[i].isDirectory())
	        	{
	        		this.insertNodeInto(new MyTreeNode (children[i]), parentNode, x++);
	        	}
	        }
	        for (int i = 0; i < children.length; i++)
	        {
	        	if (!children[i].isDirectory())
	        	{
	        		this.insertNodeInto(new MyTreeNode(children[i]), parentNode, x++);
	        	}
	        	
	        }
	        // removeAllChildren above works on the node directly and fires no model event, so
	        // listeners are told here that the whole subtree changed.
	        this.nodeStructureChanged(parentNode);
		}
		
		
		/**
		 * Nodes without a File (the root) are leaves only without children; folders are never leaves, even when
		 * empty, so they can be expanded.
		 */
		public boolean isLeaf (Object node)
		{
			MyTreeNode tmp = (MyTreeNode)node;
			if (tmp.getFile()==null)
			{
				return tmp.getChildCount()==0;
			}
			else
				return !((File)((DefaultMutableTreeNode)node).getUserObject()).isDirectory();
		}
	}
	
	public class myTreeSelectionListener implements TreeSelectionListener
	{
		
		public void valueChanged(TreeSelectionEvent event) 
		{
			DefaultMutableTreeNode f = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
			// The root's user object is a String, so it is ignored here.
			if (!(f.getUserObject() instanceof File)) return;
			File ff = (File)f.getUserObject();
			ff.isDirectory();
		
			TimsLogger.debug(ff.isDirectory()? "true" : "false");
			
			TimsLogger.debug(ff.getAbsolutePath());
			
		}
		 
	}
	 

}
