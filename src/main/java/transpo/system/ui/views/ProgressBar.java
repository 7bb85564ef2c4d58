/*
 * Shows a small dialog holding one progress bar and exposes it to other code as a ProgressView
 * whose methods forward to that lazily created bar. The bar runs from 0 to 100 by default and
 * paints its value or text on itself.
 */
package transpo.system.ui.views;

import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.ui.viewable.ProgressView;

public class ProgressBar extends JDialog implements ProgressView {
    private static final long serialVersionUID = 1L;
    public JProgressBar jBar;

    /**
     * Unlike the dialog-parented constructor, this one does not show the dialog, so the caller
     * must make it visible.
     */
    public ProgressBar(final JFrame parent, final String titre) {
        super(parent);
        setTitle(titre);
        setSize(300, 75);
        setLocation(250, 250);
        this.getContentPane().setLayout(new GridLayout(1, 1));
        this.getContentPane().add(getBar());
    }

    public ProgressBar(final JDialog parent, final String titre) {
        super(parent);
        setTitle(titre);
        setSize(300, 75);
        setLocation(250, 250);
        this.getContentPane().setLayout(new GridLayout(1, 1));
        this.getContentPane().add(getBar());
        this.setVisible(true);
    }

    public JProgressBar getBar() {
        if (jBar == null) {
            jBar = new JProgressBar();
            jBar.setMinimum(0);
            jBar.setMaximum(100);
            jBar.setStringPainted(true);
        }

        return jBar;
    }

    /**
     * Adds to the current value, and JProgressBar keeps the result within its minimum and maximum:
     * 95 plus 10 with a maximum of 100 shows 100.
     */
    public void incrementBarValue(final int amount) {

        getBar().setValue(getBar().getValue() + amount);

    }

    public void setValue(final int value) {

        getBar().setValue(value);

    }

    /**
     * Paints the child components and logs at debug level whether the call is on the event
     * dispatch thread.
     */
    public void paintComponent(final Graphics g) {
        super.paintComponents(g);
        TimsLogger.debug("#ProgressBar.paintComponent# "
                + SwingUtilities.isEventDispatchThread());

    }

    public void setString(final String text) {
        getBar().setString(text);
    }

    // ProgressView implementation
    public void setMinimum(final int x) {
        getBar().setMinimum(x);
    }

    public void setMaximum(final int x) {
        getBar().setMaximum(x);
    }

    public void incrementValue(final int x) {
        incrementBarValue(x);
    }

    public void setText(final String s) {
        getBar().setString(s);
    }

}
