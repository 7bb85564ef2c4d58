/*
 * Transparent panel that paints the given image at its natural size in its top-left corner and
 * then paints its child components over it, taking its preferred size from the image.
 */
package transpo.system.ui.views.conducteur;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;



@SuppressWarnings("serial")
class DiscScan extends JPanel {
	Image backGround = null;

	public DiscScan(Image backGround) {
		this.backGround = backGround;
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(backGround.getWidth(this), backGround.getHeight(this))); 
	}

	public void paint(Graphics g) {
		if (backGround != null) {
			g.drawImage(backGround, 0, 0, backGround.getWidth(this),
					backGround.getHeight(this), this);
		}
		super.paint(g);

	}

}
