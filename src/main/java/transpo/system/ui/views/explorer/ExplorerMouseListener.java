package transpo.system.ui.views.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A click on a folder of the explorer loads one level below each of its subfolders, so that
 * their expand handles show.
 */
public class ExplorerMouseListener extends MouseAdapter
{
	public void mouseReleased(MouseEvent e)
	{
		JTree tree = (JTree) e.getSource();
		// The closest row is taken, so a click on the expand handle counts for its folder too.
		TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
		if (path == null || !(path.getLastPathComponent() instanceof ExplorerMutableTreeNode)) return;

		ExplorerMutableTreeNode node = (ExplorerMutableTreeNode) path.getLastPathComponent();
		// The tree must sit in an Explorer window, or this cast fails.
		Explorer explorer = (Explorer) SwingUtilities.getWindowAncestor(tree);
		for (int i = 0; i < node.getChildCount(); i++)
		{
			// Every child is cast, so every node below a folder must be an
			// ExplorerMutableTreeNode.
			ExplorerMutableTreeNode subNode = (ExplorerMutableTreeNode) node.getChildAt(i);
			// A subfolder whose own subfolders were already loaded is not loaded twice.
			if (subNode.getChildCount() == 0)
			{
				// The model is told of the new children so that the subfolder's expand handle
				// shows.
				explorer.addFolder(subNode.getFile(), subNode);
				((DefaultTreeModel) tree.getModel()).nodeStructureChanged(subNode);
			}
		}
	}
}
