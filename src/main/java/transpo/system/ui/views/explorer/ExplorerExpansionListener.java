package transpo.system.ui.views.explorer;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * On expand, it tells the model the expanded node's subtree changed so the tree redraws it.
 */
public class ExplorerExpansionListener implements TreeExpansionListener
{
	//reload the expanded node
	public void treeExpanded(TreeExpansionEvent e)
	{
		JTree tree = ((JTree)e.getSource());
		TreePath path = e.getPath();
		// The cast fails with ClassCastException if the root is expanded, since it is a plain
		// DefaultMutableTreeNode.
		ExplorerMutableTreeNode node = (ExplorerMutableTreeNode) path.getLastPathComponent();
		
		((DefaultTreeModel)tree.getModel()).reload(node);
		
	}
	
	public void treeCollapsed(TreeExpansionEvent e){}
	
	
}
