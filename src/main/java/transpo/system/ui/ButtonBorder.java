package transpo.system.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Bordure qui pose un bouton sur la ligne du haut d'une autre bordure, a droite. Le bouton n'est
 * pas un enfant du panneau : il est dessine par la bordure et recoit les clics faits sur lui, si
 * bien qu'il reste utilisable quand les champs du panneau sont desactives.
 */
public class ButtonBorder implements Border {

	/**
	 * Space between the button and the side of the border.
	 */
	private static final int GAP = 5;

	private final AbstractButton button;
	private final JComponent container;
	private final Border border;
	/**
	 * true puts the button GAP pixels from the left edge, otherwise GAP pixels from the right
	 * edge.
	 */
	private final boolean leading;

	/**
	 * Where the button was last painted, in the container.
	 */
	private final Rectangle rect = new Rectangle();

	public ButtonBorder(JButton button, JComponent container, Border border) {
		this(button, container, border, false);
	}

	/**
	 * @param leading true to place the button at the left, where a title stands
	 */
	protected ButtonBorder(AbstractButton button, JComponent container, Border border, boolean leading) {
		this.button = button;
		this.container = container;
		this.border = border;
		this.leading = leading;
		// Clicks land on the container, not on the button: a click inside the last painted area is
		// passed to the button when it is enabled. rect is empty until the first paint, so no
		// click matches before then.
		container.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (rect.contains(e.getPoint()) && ButtonBorder.this.button.isEnabled()) {
					ButtonBorder.this.button.doClick(0);
				}
			}
		});
		// Selection and enabled changes of the button show at once.
		button.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ButtonBorder.this.container.repaint();
			}
		});
	}

	/**
	 * The inner border is moved down so its top line runs through the middle of the button.
	 */
	private int getOffset(Component c) {
		// For example, a button 20 high over a top inset of 2 gives an offset of 9; a button lower
		// than the inset gives 0.
		return Math.max(0, (button.getPreferredSize().height - border.getBorderInsets(c).top) / 2);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int offset = getOffset(c);
		border.paintBorder(c, g, x, y + offset, width, height - offset);
		Dimension size = button.getPreferredSize();
		rect.setBounds(leading ? x + GAP : x + width - size.width - GAP, y, size.width, size.height);
		button.setBounds(rect);
		// The background fill hides the part of the inner border line behind the button.
		g.setColor(c.getBackground());
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		Graphics bg = g.create(rect.x, rect.y, rect.width, rect.height);
		button.paint(bg);
		bg.dispose();
	}

	public Insets getBorderInsets(Component c) {
		Insets insets = border.getBorderInsets(c);
		// The top inset is at least the button height, so the content stays below it; for example,
		// 20 against 9 + 2 gives 20.
		int top = Math.max(button.getPreferredSize().height, getOffset(c) + insets.top);
		return new Insets(top, insets.left, insets.bottom, insets.right);
	}

	public boolean isBorderOpaque() {
		// Not opaque: only the button area is filled with the background.
		return false;
	}
}
