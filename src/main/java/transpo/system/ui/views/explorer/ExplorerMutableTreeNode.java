/*
 * A tree node that keeps a File next to its display object, so its label (a folder name, say) can
 * differ from the directory it points to.
 */
package transpo.system.ui.views.explorer;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Add File information with node Information
 */
public class ExplorerMutableTreeNode extends DefaultMutableTreeNode
{
	File file;

	private ExplorerMutableTreeNode() {}
	
	ExplorerMutableTreeNode(Object userObject)
	{
		super(userObject);
	}
	
	ExplorerMutableTreeNode(Object userObject, File newFile)
	{
		super(userObject);
		file=newFile;
	}
	
	public void setFile(File newFile)
	{
		file=newFile;
	}
	
	public File getFile()
	{
		return file;
	}

}
