package transport.report;

import javax.swing.JTable;

/**
 * Implemented by reports that can show an overview in a table.
 */
public interface Overviewable
{
    /**
     * Display the current overview in the given JTable component.
     * @param jTable    JTable to display the overview on.
     */
    public void showOverview(JTable jTable);
}
