package transpo.system.ui.views.explorer;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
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
		// The expanded node may be the root, which is a plain DefaultMutableTreeNode,
		// so it is handled as a TreeNode.
		TreeNode node = (TreeNode) path.getLastPathComponent();
		
		((DefaultTreeModel)tree.getModel()).reload(node);
		
	}
	
	public void treeCollapsed(TreeExpansionEvent e){}
	
	
}
