/*
 * Popup menu holding one text field for a comment. It opens only for invokers that implement
 * PopupCaller, and closing it asks the invoker to submit the comment. Pressing Enter closes it; a
 * double click in the field clears the text.
 */
package transpo.system.ui.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import transpo.system.TimsLogger;

/**
 * Comment popup holding a single text field; the invoker is notified
 * when the popup is closed.
 */
public class CommentPopup extends JPopupMenu {

	JTextField comment = null;
	MouseListener lsl = null;

	public CommentPopup() {
		super();
		initialize();
	}

	@Override
	public void show(Component invoker, int x, int y) {

		// Other invokers are logged and the popup stays hidden, which keeps the PopupCaller cast
		// in setVisible valid.
		if (!(invoker instanceof PopupCaller)) {
			TimsLogger.warn("CommentPopup must be invoked by a class which is implementing PopupCaller ("
					+ invoker.getClass().getName() + " is invoker)");
			return;
		} else
			TimsLogger.verbose("CommentPopup");

		super.show(invoker, x, y);
	}

	public void initialize() {
		this.add(getComment());
	}

	public JTextField getComment() {

		if (comment == null) {
			comment = new JTextField();
			comment.setPreferredSize(new Dimension(300, 30));
			comment.setMinimumSize(new Dimension(300, 30));

			comment.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {

					// Acts on key release, so the Enter press itself is not typed into the field
					// first.
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						saveAndExit();
				}
			});
		}

		return comment;
	}

	public void setText(String comment) {
		getComment().setText(comment);
	}

	@Override
	public void setVisible(boolean b) {

		// on close, let the invoker store the comment
		if (!b) {
			((PopupCaller) this.getInvoker()).submitPopup();
			// The same lazily created listener is removed here and added on showing, so it is
			// never attached twice.
			this.getComment().removeMouseListener(this.getMouseListener());
		}

		if (b)
			this.getComment().addMouseListener(this.getMouseListener());

		super.setVisible(b);
	}

	public void saveAndExit() {
		this.setVisible(false);
	}

	public MouseListener getMouseListener() {

		if (lsl == null) {

			// a double click clears the comment
			lsl = new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {

					// A double click clears the field; the popup stays open.
					if (e.getClickCount() == 2)
						getComment().setText("");
				}
			};
		}

		return lsl;
	}
}
