/*
 * Drop-down for a JMultiListBox that shows the box's own model as a list of checkbox rows, so
 * checked state lives in MultiListBoxModel rather than in the JList's selection. One lazily built
 * Handler serves as the mouse, motion, list-selection, space-key and property-change listener. A
 * click on a row's label selects that row alone and closes the popup, while a click on its
 * checkbox toggles only that row. show sizes the scroller from the row count, capped at the box's
 * maximumRowCount, and places the popup below the box, or above it when it would run past the
 * bottom of the screen.
 */
package fr.bradevio.component;

import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.component.ui.renderer.CheckListCellRenderer;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;

/**
 *    Builds a popup list with checkbox menu item
 * when juste clik in the central form form change the selection
 * when clic on the checkbox 
 */
public class MultiListBoxPopup extends JPopupMenu {

	/**
	 * A single instance is reused for every listener so that uninstallingUI removes exactly what
	 * configureList added.
	 */
	private Handler handler;
	/**
	 * Lists to use in the popup 
	 */
	private JList list = null;
	/**
	 * Owning box: supplies the model, the printer for the renderer and maximumRowCount, and
	 * receives the forwarded popup events.
	 */
	private JMultiListBox multiSelBox = null;
	protected MouseMotionListener mouseMotionListener;
	protected MouseListener mouseListener;
	protected PropertyChangeListener propertyChangeListener;
	protected JScrollPane scroller;
	
	private static Border LIST_BORDER = new LineBorder(Color.BLACK, 1);
	int hotspot = new JCheckBox().getPreferredSize().width;

	/**
	 * Constructor to make model and add listeners.
	 */
	public MultiListBoxPopup(JMultiListBox multiSelBox) {
		this.multiSelBox = multiSelBox;
		// Order matters: configureList needs the list, configurePopup adds the scroller built just
		// before it, and installListeners comes last.
		list = createList();       // Create list in the pane
		configureList();                  // Setup listeners for list, renderer
		scroller = createScroller(); // scroller for list
		configurePopup();                 // Set the popup parameters
		installListeners();
	}

	protected void configurePopup() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorderPainted(true);
		setBorder(LIST_BORDER);
		setOpaque(false);
		add(scroller);       
		setDoubleBuffered(true);
		setFocusable(false);
	}

	public void show() {
		Point location = getPopupLocation();
		// getPopupLocation also fixes the scroller size, so it must run before the popup is shown.
		super.show(multiSelBox, location.x, location.y);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Creates a list form he list box model
	 * @return a list without selection but the 
	 * model is the model of the list box multi
	 * @see javax.swing.JList
	 * @see javax.swing.ListModel
	 */
	public JList createList() {
		// The list shares the box's model; the JList's own selection only tracks the hovered row
		// for mouseMoved and the space key.
		return new JList(multiSelBox.getModel());
	}

	protected JScrollPane createScroller() {
		JScrollPane sp = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setHorizontalScrollBar(null);
		return sp;
	}

	protected void firePopupMenuWillBecomeVisible() {
		super.firePopupMenuWillBecomeVisible();
		// Forwarding lets listeners registered on the box learn when its popup opens, closes or is
		// cancelled.
		multiSelBox.firePopupMenuWillBecomeVisible();
	}

	protected void firePopupMenuWillBecomeInvisible() {
		super.firePopupMenuWillBecomeInvisible();
		multiSelBox.firePopupMenuWillBecomeInvisible();
	}

	protected void firePopupMenuCanceled() {
		super.firePopupMenuCanceled();
		multiSelBox.firePopupMenuCanceled();
	}
	
	/**
	 * Returns the list shown in the popup.
	 */
	public JList getList() { return list; }

	protected PropertyChangeListener createPropertyChangeListener() {
		return getHandler();
	}

     
	private Handler getHandler() {
		if(handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public MouseListener getMouseListener() {
		if (mouseListener == null) {
			mouseListener = createMouseListener();
		}
		return mouseListener;
	}

	protected MouseListener createMouseListener() {
		return getHandler();
	}

	/**
	 * Handles selection events.
	 */
	private class Handler extends MouseAdapter
	implements MouseMotionListener, ListSelectionListener, ActionListener,
	PropertyChangeListener, Serializable {

		/**
		 * Checkbox preferred width, the x offset inside a cell that separates a checkbox click
		 * from a label click; mouseReleased reads this field.
		 */
		int hotspot = new JCheckBox().getPreferredSize().width;
		
		public Handler() {
		}

		/////////////// 
		// from MouseListener class
		//////////////
		public void mouseReleased(MouseEvent e) {

			TimsLogger.debug("#MultiListBoxPopup.mouseReleased# Source of clic "+e.getSource());
			
			if(!((JComponent)e.getSource()).isEnabled()) {
				return;
			}
			
			// A release from any component other than the list only opens or closes the popup.
			if (e.getSource() != list) {
				togglePopup();
				return;			
			}
			// locationToIndex gives -1 for an empty list, so the click is ignored.
			int index = list.locationToIndex(e.getPoint());	
			if (index < 0) { return; }
			// Example with a hotspot of 20 and a cell starting at x 0: a release at x 35 clears
			// the model, selects only that row and closes the popup; at x 10 it toggles that row
			// and the popup stays open.
			if(e.getX() > list.getCellBounds(index, index).x + hotspot) {
				TimsLogger.debug("#MultiBoxPopup.handler.mouseReleased# clicked on "+index+" index name");			
				((MultiListBoxModel)list.getModel()).clearSelection();
				toggleSelection(index);
				togglePopup();
			} else {
				TimsLogger.debug("#MultiBoxPopup.handler.mouseReleased# clicked on "+index+" index checkbox");
				toggleSelection(index);
			}
		}

		//////////
		// from MouseMoitonListener
		//////////
		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
			if (e.getSource() != list) return;
			int index = list.locationToIndex(e.getPoint());
			if (index < 0) {	return; }
			// Hover moves the JList's own selection only; the model's checked state is not
			// touched.
			list.setSelectionInterval(index, index);
		}

		private void toggleSelection(int index) {
			// Guards against -1, which actionPerformed passes when the list has no selected row.
			if (index < 0) { return; }
			if (((MultiListBoxModel)list.getModel()).isSelectedIndex(index)) {
				TimsLogger.debug("#MultiBoxPopup.handler.toggleSelection# removeSelectionInterval "+index);
				((MultiListBoxModel)list.getModel()).removeSelectionInterval(index, index);
			} else {
				TimsLogger.debug("#MultiBoxPopup.handler.toggleSelection# addSelectionInterval "+index);
				((MultiListBoxModel)list.getModel()).addSelectionInterval(index, index);
			}
		}

		/**
		 * From ListSelectionListener
		 */
		public void valueChanged(ListSelectionEvent e) {

				TimsLogger.debug("#MultiBoxPopup.handler.valueChanged# repaint... from "+e.getFirstIndex()+" to "+e.getLastIndex());
				
				// Repaints the changed rows, then the popup and the box so the box redraws its own
				// display of the selection.
				list.repaint(list.getCellBounds(e.getFirstIndex(), e.getLastIndex()));	
				TimsLogger.debug(""+list.getCellBounds(e.getFirstIndex(), e.getLastIndex()));
				
				repaint();
				multiSelBox.repaint();
		}

		/* 
		 * From Action Listener
		 * This is for toggle id the item is select or not
		 */
		public void actionPerformed(ActionEvent e) {
			TimsLogger.debug("#MiltiListBox.handler.getActionPerformed# list.getSelectedIndex() = "+list.getSelectedIndex());
			// Reached through the space key binding; toggles the row that hover last selected.
			toggleSelection(list.getSelectedIndex());
		}

		/// from PropertyChangeListener
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			if (propertyName == "model") {
				TimsLogger.debug("#MultiListPopup.handler.propertyChange# change model of "+e.getSource());
				
				// On a new model, the list switches to it and this handler listens to its
				// selections; an open popup is hidden.
				MultiListBoxModel newModel = (MultiListBoxModel)e.getNewValue();
				list.setModel(newModel);
				((MultiListBoxModel)list.getModel()).addListSelectionListener(this);
				
				if(isVisible()) {
					hide();
				}
			} else if (propertyName == "componentOrientation") {
				// Orientation is pushed to the list, the scroller and the popup, each only when it
				// differs.
				ComponentOrientation o = (ComponentOrientation)e.getNewValue();
				if (list != null && list.getComponentOrientation() != o) {
					list.setComponentOrientation(o);
				}
				if (scroller != null && scroller.getComponentOrientation() != o) {
					scroller.setComponentOrientation(o);
				}
				if (o != getComponentOrientation()) {
					setComponentOrientation(o);
				}
			}
		}
	} // End of Handler()


	/**
	 * Detaches what configureList and installListeners attached; the list is left with an empty
	 * model afterwards.
	 */
	public void uninstallingUI() {
		// Only removed if installListeners registered one.
		if (propertyChangeListener != null) {
			multiSelBox.removePropertyChangeListener(propertyChangeListener);
		} 
		list.removeMouseListener(getHandler());
		list.removeMouseMotionListener(getHandler());
		// Leaves the list with no link to the box's model.
		list.setModel(new DefaultListModel());
	}

	protected void configureList() {
		((MultiListBoxModel)list.getModel()).addListSelectionListener(getHandler());
		list.setCellRenderer(new CheckListCellRenderer(multiSelBox.getPrinter()));
		// Bound WHEN_FOCUSED, so it only works while the list holds focus, which togglePopup
		// requests.
		list.registerKeyboardAction(getHandler(), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), JComponent.WHEN_FOCUSED);   
		list.addMouseListener(getHandler());
		list.addMouseMotionListener(getHandler());
	}

	protected void installListeners() {
		// The listener is kept in the field so uninstallingUI can remove it.
		if ((propertyChangeListener = createPropertyChangeListener()) != null) {
			multiSelBox.addPropertyChangeListener(propertyChangeListener);
		}
	}

	private Point getPopupLocation() {
		Dimension popupSize = multiSelBox.getSize();
		Insets insets = getInsets();

		int rowCount = multiSelBox.getModel().getSize();

		// Capping the row count limits the visible height and lets the scroller handle the
		// remaining rows.
		if(rowCount > multiSelBox.maximumRowCount) {
			rowCount =  multiSelBox.maximumRowCount;
		}
		// Compute length of vertical scrollbar
		int scrollBarLength = (rowCount > 0 ? getList().getCellBounds(0, rowCount - 1).height : 0) + 4;

		// make sure we have a sensible length
		if(scrollBarLength <= 4) {
			// An empty model yields exactly 4, replaced here by a default height of 100.
			scrollBarLength = 100;
		}

		// Popup width is the box width less the popup border insets.
		popupSize.setSize(popupSize.width-(insets.right + insets.left), 
				scrollBarLength);

		// A y equal to the box height places the popup just under the box.
		Rectangle popupBounds = computePopupBounds(0,multiSelBox.getBounds().height, popupSize.width, popupSize.height);
		Dimension scrollSize = popupBounds.getSize();
		Point popupLocation = popupBounds.getLocation();
		// Fixing all three sizes makes the BoxLayout give the scroller exactly this area.
		scroller.setMaximumSize(scrollSize);
		scroller.setPreferredSize(scrollSize);
		scroller.setMinimumSize(scrollSize);

		list.revalidate();
		return popupLocation;		
	}

	protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsConfiguration gc = multiSelBox.getGraphicsConfiguration();

		Rectangle screenBounds;
		Point p = new Point();
		// p becomes the screen origin in box coordinates, so screenBounds end up in the same
		// coordinates as py.
		SwingUtilities.convertPointFromScreen(p, multiSelBox);
		if (gc != null) {
			Insets screenInsets = toolkit.getScreenInsets(gc);
			screenBounds = gc.getBounds();
			screenBounds.width -= (screenInsets.left + screenInsets.right);
			screenBounds.height -= (screenInsets.top + screenInsets.bottom);
			screenBounds.x += (p.x + screenInsets.left);
			screenBounds.y += (p.y + screenInsets.top);
		}
		else {
			screenBounds = new Rectangle(p, toolkit.getScreenSize());
		}

		// Open the popup above the box when it would go past the bottom of the screen
		Rectangle rect = new Rectangle(px,py,pw,ph);
		// Flip above the box only when the popup overflows the bottom yet still fits the screen
		// height; otherwise it stays below.
		if (py+ph > screenBounds.y+screenBounds.height && ph < screenBounds.height) {
			rect.y = -rect.height;
		}
		return rect;
	}

	/**
	 * Hide or show popup
	 */
	protected void togglePopup() {
		if(isVisible()) {
			hide();
		} else {
			show();
			// Focus goes to the list so its space key binding receives key presses.
			list.requestFocus();
		}
	}

}
