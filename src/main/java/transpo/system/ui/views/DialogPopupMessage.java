/*
 * A modal dialog that shows an HTML message read-only in a scrolling editor pane, with a quit
 * button and an understood button under it. A caller sets the text with setMessage and then shows
 * the dialog, which blocks until either button disposes it. Afterwards isValidated tells which
 * button closed it. The validated flag is shared between the understood button's listener and
 * setMessage.
 */
package transpo.system.ui.views;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogPopupMessage extends JDialog {
    // Message shown in the dialog
    private String message = null;
    // Elements
    private JPanel pnlBtn = null;
    private JButton btnQuit = null;
    private JButton btnUnderstood = null;
    /**
     * True only if the understood button closed the dialog since the last setMessage call; quit or
     * closing the window leaves it false.
     */
    private boolean validated = false;
    private JEditorPane text = null;

    /**
     * Builds the modal dialog
     *
     */
    public DialogPopupMessage() {
	super();
	this.setModal(true);
	this.setSize(800, 600);
	this.setLocationRelativeTo(this.getParent());
	this.setTitle(LanguageTranslator.getString("new.popupMessage"));
	this.setLayout(new java.awt.GridBagLayout());
	// The message area gets vertical weight 1 and fills both ways, while the button row below has
	// vertical weight 0, so resizing only stretches the text.
	this.add(this.getPnlMsg(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
	this.add(this.getPnlBtn(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
    }

    /**
     * Text to show
     *
     * @return
     */
    private JComponent getPnlMsg() {
	// new JComponent
	JScrollPane content = new JScrollPane();
	// Set the editor into scroll Pane
	content.setViewportView(this.getText());
	// return panel
	return content;
    }

    /**
     * Created lazily and then reused. When the constructor first calls this, message is still
     * null, so the visible text comes from a later setMessage call.
     */
    private JEditorPane getText() {
	if (this.text == null) {
	    this.text = new JEditorPane();
	    this.text.setContentType("text/html");
	    this.text.setBackground(java.awt.Color.white);
	    this.text.setEditable(false);
	    this.text.setText(this.message);

	}
	return this.text;
    }

    /**
     * This method initializes pnlBtn
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn() {
	if (this.pnlBtn == null) {
	    this.pnlBtn = new JPanel();
	    this.pnlBtn.add(this.getBtnQuit());
	    this.pnlBtn.add(this.getBtnUnderstood());
	}
	return this.pnlBtn;
    }

    /**
     * This method initializes btnQuit
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnQuit() {
	if (this.btnQuit == null) {
	    this.btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
	    this.btnQuit.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    // Closes without touching validated, so a caller reading isValidated afterwards sees
		    // false.
		    DialogPopupMessage.this.dispose();
		}
	    });
	}
	return this.btnQuit;
    }

    /**
     * This method initializes btnUnderstood
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnUnderstood() {
	if (this.btnUnderstood == null) {
	    this.btnUnderstood = new JButton(LanguageTranslator.getString("button.understood"));
	    this.btnUnderstood.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    // The flag is set before dispose, so a caller unblocked by the modal dialog closing
		    // already reads true.
		    DialogPopupMessage.this.validated = true;
		    DialogPopupMessage.this.dispose();
		}
	    });
	}
	return this.btnUnderstood;
    }

    public boolean isValidated() {
	return this.validated;
    }

    /**
     * Call this before showing the dialog, because showing a modal dialog blocks until one of the
     * buttons disposes it.
     */
    public void setMessage(final String msg) {
	this.message = msg;
	// a new message is not understood yet, though the dialog is reused
	this.validated = false;
	this.getText().setText(this.message);
    }

}
