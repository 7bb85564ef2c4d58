/*
 * Modal, borderless yes-or-no dialog that draws the given driver activities as a day graph above a
 * warning. The static showExistingActivity builds the dialog, blocks on setVisible until a button
 * disposes it, and returns the answer stored in chosenOption. initialize builds the components
 * through getJContentPane and the getters below it. Inside getPnlGraphe, getPnlTxt must run before
 * the warning label is placed, because that getter is where the label is created.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.data.bdd.ActiviteConducteur;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.GraphJour;

public class DialogShowExistingActivity extends JDialog {

	private static final long		serialVersionUID	= 1L;

	private JPanel					jContentPane		= null;
	// 0 when the user answers yes, 1 when the user answers no
	private int						chosenOption		= 1;
	private JPanel					pnlGraphe			= null;
	private JPanel					pnlBtn				= null;
	private JButton					btnKeepOn			= null;
	private JButton					btnQuit				= null;
	private GraphJour				graphJour			= null;

	// activité existantes
	private Vector<ActiviteConducteur>	activite	= null;
	private JPanel					pnlTxt				= null;

	private JLabel					lblWarning			= null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JDialog#dispose()
	 */
	@Override
	public void dispose() {
		// Logged so the dialog's lifetime can be traced together with the constructor log.
		TimsLogger.verbose("#DialogShowExistingActivity.dispose()#");
		super.dispose();
	}

	public DialogShowExistingActivity(javax.swing.JDialog owner, Vector<ActiviteConducteur> activite) {
		super(owner);
		TimsLogger.verbose("#DialogShowExistingActivity()#");
		// Must be stored before initialize, because building the graph reads this field.
		this.activite = activite;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(600, 150);
		// Must be called before the dialog becomes displayable. With no title bar, the two buttons
		// are the visible way to close it.
		this.setUndecorated(true);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(this.getParent());
		// Modality is set here, so the setVisible call in showExistingActivity blocks until
		// dispose.
		this.setModal(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			this.jContentPane.add(getPnlGraphe(), java.awt.BorderLayout.CENTER);
			this.jContentPane.add(getPnlBtn(), java.awt.BorderLayout.SOUTH);
			this.jContentPane.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes pnlGraphe
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlGraphe() {
		if (this.pnlGraphe == null) {
			java.awt.GridBagConstraints constraintsWarning = new java.awt.GridBagConstraints();
			constraintsWarning.gridx = 0;
			constraintsWarning.weightx = 1.0;
			constraintsWarning.weighty = 0.2;
			constraintsWarning.gridy = 1;
			java.awt.GridBagConstraints constraintsGraphe = new java.awt.GridBagConstraints();
			constraintsGraphe.gridx = 0;
			constraintsGraphe.fill = java.awt.GridBagConstraints.BOTH;
			constraintsGraphe.weightx = 1.0;
			constraintsGraphe.weighty = 1.0;
			constraintsGraphe.insets = new Insets(5, 5, 5, 5);
			constraintsGraphe.gridy = 0;
			this.pnlGraphe = new JPanel();
			this.pnlGraphe.setLayout(new java.awt.GridBagLayout());
			// The graph sits in row 0, fills its cell and takes all the vertical weight, so it
			// gets most of the 150 pixel height; the warning in row 1 gets weight 0.2.
			this.pnlGraphe.add(getGraphJour(), constraintsGraphe);
			// getPnlTxt is evaluated here before the next line reads lblWarning, which stays null
			// until that getter has run.
			this.pnlGraphe.add(getPnlTxt(), new java.awt.GridBagConstraints());
			this.pnlGraphe.add(this.lblWarning, constraintsWarning);
		}
		return this.pnlGraphe;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (this.pnlBtn == null) {
			// The Yes button uses default placement and No is pinned to column 1 of row 0, so the
			// two sit side by side with 5 pixel margins.
			java.awt.GridBagConstraints constraintsKeepOn = new java.awt.GridBagConstraints();
			constraintsKeepOn.insets = new Insets(5, 5, 5, 5);
			java.awt.GridBagConstraints constraintsQuit = new java.awt.GridBagConstraints();
			constraintsQuit.gridx = 1;
			constraintsQuit.ipadx = 0;
			constraintsQuit.insets = new Insets(5, 5, 5, 5);
			constraintsQuit.gridy = 0;
			this.pnlBtn = new JPanel();
			this.pnlBtn.setLayout(new java.awt.GridBagLayout());
			this.pnlBtn.add(getBtnKeepOn(), constraintsKeepOn);
			this.pnlBtn.add(getBtnQuit(), constraintsQuit);
		}
		return this.pnlBtn;
	}

	/**
	 * This method initializes btnKeepOn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnKeepOn() {
		if (this.btnKeepOn == null) {
			this.btnKeepOn = new JButton();
			this.btnKeepOn.setText(LanguageTranslator.getString("button.yes"));
			this.btnKeepOn.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DialogShowExistingActivity.this.chosenOption = 0;
					DialogShowExistingActivity.this.dispose();
				}
			});
		}
		return this.btnKeepOn;
	}

	/**
	 * This method initializes btnQuit
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuit() {
		if (this.btnQuit == null) {
			this.btnQuit = new JButton();
			this.btnQuit.setText(LanguageTranslator.getString("button.no"));
			this.btnQuit.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DialogShowExistingActivity.this.chosenOption = 1;
					DialogShowExistingActivity.this.dispose();
				}
			});
		}
		return this.btnQuit;
	}

	/**
	 * This method initializes graphJour
	 * 
	 * @return transpo.system.ui.views.GraphJour
	 */
	private GraphJour getGraphJour() {
		if (this.graphJour == null) {
			this.graphJour = new GraphJour();
			// The graph is filled once, with the activities given to the constructor.
			this.graphJour.initialiser(this.activite, 0, 0);
		}
		return this.graphJour;
	}

	/**
	 * This method initializes pnlTxt
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTxt() {
		if (this.pnlTxt == null) {
			// The label is created here instead of in getPnlGraphe, which is why getPnlGraphe must
			// call this getter first; pnlTxt itself gets no children.
			this.lblWarning = new JLabel();
			this.lblWarning.setText(LanguageTranslator.getString("scan.existingActivity"));
			this.pnlTxt = new JPanel();
			this.pnlTxt.setLayout(new java.awt.GridBagLayout());
		}
		return this.pnlTxt;
	}

	/**
	 * Returns 0 when the user pressed yes and 1 otherwise. The value is read after setVisible
	 * returns, which for this modal dialog happens only once it has been disposed.
	 */
	public static int showExistingActivity(JDialog pere, Vector<ActiviteConducteur> activite) {
		DialogShowExistingActivity tmp = new DialogShowExistingActivity(pere, activite);
		tmp.setVisible(true);
		return tmp.chosenOption;
	}

}
