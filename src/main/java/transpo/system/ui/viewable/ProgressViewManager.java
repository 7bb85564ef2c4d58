package transpo.system.ui.viewable;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class ProgressViewManager {

	private ProgressView pg = null;

	private int currentValue = 0;
	private String currentText = "";

	/** Runnable allowing to refresh JProgresMonitor graphical interface */
	private final Runnable progressRunnable;

	public ProgressViewManager(ProgressView pgView) {
		this.pg = pgView;
		// A single reusable runnable reads the current fields at run time instead of capturing
		// values.
		progressRunnable = new Runnable() {
			public void run() {
				pg.setValue(currentValue);
				pg.setText(currentText);
			}
		};
	}

	/**
	 * Unlike value and text, bounds are forwarded on the caller's thread.
	 */
	public void setMinimum(int x) {
		pg.setMinimum(x);
	}

	public void setMaximum(int x) {
		pg.setMaximum(x);
	}

	public void setVisible(final boolean visible) {
		// invokeAndWait would throw if called from the event dispatch thread, so that case calls
		// directly.
		if (SwingUtilities.isEventDispatchThread()) {
			pg.setVisible(visible);
		} else {
			try {
				// Blocks the caller until the popup visibility has really changed.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						pg.setVisible(visible);
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * set value of MonitorSwing to "value" need regular actualization of
	 * graphical JProgressMonitor
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		currentValue = value;
		updateProgressBar();
	}

	/**
	 * set the current task notificate in the JProgressMonitor
	 * 
	 * @param text
	 *            : the text to display
	 */
	public void setText(String text) {
		currentText = text;
		updateProgressBar();
	}

	/**
	 * set vlaue and text of JProgressBar
	 * 
	 * @param value
	 *            : the value to assign
	 * @param text
	 *            : the task to display
	 */
	public void setValues(int value, String text) {
		currentValue = value;
		currentText = text;
		updateProgressBar();
	}

	/** method acutalising the graphical JProgressMonitor */
	protected void updateProgressBar() {
		// Only the latest value and text are shown when the runnable runs, so several quick
		// updates may collapse into one repaint.
		SwingUtilities.invokeLater(progressRunnable);
	}

}
