/*
 * Contract for a progress display: range, absolute or incremental value, status text, visibility.
 */
package transpo.system.ui.viewable;

public interface ProgressView {

	public void setMinimum(int min);

	public void setMaximum(int max);

	public void incrementValue(int amount);

	public void setValue(int value);

	public void setText(String text);

	public void setVisible(boolean state);
}
