/*
 * A 300 by 150 dialog, centred on its parent frame, that holds a single indeterminate progress bar
 * with a text label. The label starts as the given message, or as the translated
 * "generics.inProgress" text when none is given, and setString can replace it while the bar keeps
 * animating.
 */
package transpo.system.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ProgressBarIndetermine extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private JPanel				jContentPane		= null;

	private JProgressBar		barreProgression	= null;


    /**
     * Read by getBarreProgression when the bar is first created, so it must hold the wanted text
     * before the content pane is built.
     */
    private String message = null;


	public ProgressBarIndetermine(Frame parent, String title) {
        super(parent);
        initialize(title, LanguageTranslator.getString("generics.inProgress"));
	}

    public ProgressBarIndetermine(Frame parent, String title, String message) {
        super(parent);
        initialize(title, message);
	}

    private void initialize(String title, String message) {
        // This must come before setContentPane, because building the pane creates the bar and
        // copies message into its label at that moment.
        this.message = message;
		this.setSize(300, 150);
		this.setTitle(title);
		this.setContentPane(getJContentPane());
		// This runs after setSize, so the centring uses the final 300 by 150 size.
		this.setLocationRelativeTo(getParent());
	}


	private JPanel getJContentPane() {
		// The pane is built once; later calls return the same panel with the bar already added.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getBarreProgression(), gridBagConstraints);
		}
		return jContentPane;
	}



	/**
	 * This method initializes barreProgression
	 *
	 * @return javax.swing.JProgressBar
	 */
	public JProgressBar getBarreProgression() {
		// The bar is created lazily once; every later call returns that same instance.
		if (barreProgression == null) {
			barreProgression = new JProgressBar();
			barreProgression.setIndeterminate(true);
			barreProgression.setStringPainted(true);
			barreProgression.setPreferredSize(new Dimension(200, 30));
			barreProgression.setString(message);
		}
		return barreProgression;
	}

    /**
     * The bar already exists here because the constructor builds it through initialize, so the new
     * text reaches the visible label at once.
     */
    public void setString(String status){
        this.message = status;
        barreProgression.setString(status);
    }

}
