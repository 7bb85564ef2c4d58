package transpo.system.ui.views.explorer;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ExplorerTreeModel extends DefaultTreeModel
{
	/**
	 * The root always shows C:\ as its user object, whatever the platform's roots are.
	 */
	public ExplorerTreeModel()
	{
		//set the root : should be pc
		super(new DefaultMutableTreeNode(new File("C:\\")));
		
		//adding the drives
		for (File root : File.listRoots())
		{
			// each drive node is added under the root, then addChildren loads its children.
			DefaultMutableTreeNode drive = new DefaultMutableTreeNode(root,true);
			((DefaultMutableTreeNode) getRoot()).add(drive);
			addChildren(drive);
		}
		
	}
	
	
	//redefinir isLeaf
	@Override
	public boolean isLeaf(Object e)
	{
		// Expects every node to be a DefaultMutableTreeNode whose user object is a File, or the
		// casts throw.
		return !((File)((DefaultMutableTreeNode)e).getUserObject()).isDirectory();
	}
	
	public void addChildren(DefaultMutableTreeNode parentNode)
	{
		File selectedFile = (File) parentNode.getUserObject();
		// Old children are cleared and the model told first, so insertNodeInto below starts from
		// index 0.
		parentNode.removeAllChildren();
		nodeStructureChanged(parentNode);
		
		//recup des file
		File [] children = selectedFile.listFiles();
		
		// directories first, then files
		int directory = 0;
		int files = 0;
		
		if (children != null)
		{
			for (int i=0 ; i < children.length ; ++i)
			{
				if (children[i].isDirectory())
				{
					// For example dir A, file x, dir B gives A at 0, x at 1, then B at 1, so the
					// order is A, B, x.
					insertNodeInto(new DefaultMutableTreeNode(children[i]), parentNode,directory++);
					// files moves with directory so that files are inserted after all the
					// directories.
					files++;
				}
				else
				{
					insertNodeInto(new DefaultMutableTreeNode(children[i]), parentNode,files++);
				}
			}
		}
	}
	
}
