/*
 * Shows a planning grid of drivers or vehicles by day in a JTable, with a row-header list naming
 * each row. The type given to the constructor decides whether defineTable installs
 * TMDriverPlanning with TRDriverPlanning or TMVehiclePlanning with TRVehiclePlanning. Rows are
 * taller than in the global view, and defineTable attaches no mouse listener. getPcp lazily
 * creates a PnlPlanningPopup on request.
 */
package transpo.system.ui.views.agence;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDriverPlanning;
import transpo.system.ui.modele.TMVehiclePlanning;
import transpo.system.ui.renderer.TRDriverPlanning;
import transpo.system.ui.renderer.TRVehiclePlanning;
import transpo.system.ui.views.conducteur.PnlPlanningPopup;

public class PlaningScrollPane extends JScrollPane
{
	/**
	 * Used for both the table rows and the row-header cells so they stay aligned.
	 */
	public static final int ROW_HEIGHT = 70;
	public static final int DRIVER = 0;
	public static final int VEHICLE = 1;
	
	private int type = DRIVER;
	private PnlPlanningPopup pcp = null;
	
	private JTable tbl = null;
	private MouseListener mouseListener = null;
	
	public PlaningScrollPane(int type) {
		super();
		this.type = type;
	}
	
	public PnlPlanningPopup getPcp()
	{
		if (pcp==null)
			pcp = new PnlPlanningPopup();
		return pcp;
	}

	/**
	 * Any type other than DRIVER takes the vehicle branch. The same list feeds both the table
	 * model and the row header, so header entries follow the table rows in order.
	 */
	public void defineTable(JTable globalTable, Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data)
	{
		tbl = globalTable;
		tbl.setRowHeight(ROW_HEIGHT);
		// Automatic resizing is off, so columns keep their widths and the table scrolls
		// horizontally.
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		if (type==DRIVER)
		{
			tbl.setModel(new TMDriverPlanning(list, date, data));
			TRDriverPlanning.initialize(tbl);
		}
		else
		{
			tbl.setModel(new TMVehiclePlanning(list, date, data));
			TRVehiclePlanning.initialize(tbl);
		}
		this.setViewportView(tbl);
			
		JList objectList = new JList(new ComboBoxModel(list));
		objectList.setFixedCellWidth(150);
		objectList.setFixedCellHeight(tbl.getRowHeight() );
		objectList.setCellRenderer(new GlobalRowHeader(tbl));
		objectList.setBackground(tbl.getTableHeader().getBackground());
		
		this.setRowHeaderView(objectList);
				
	}
	
	/**
	 * Styles each header entry like a table header cell and reuses one label, setting its text
	 * from the element's toString.
	 */
	public class GlobalRowHeader extends JLabel implements ListCellRenderer 
	{
		public GlobalRowHeader(JTable table) {
			JTableHeader header = table.getTableHeader();
			
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		
		public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			setText(value.toString());
			return this;
		}
	}
}
