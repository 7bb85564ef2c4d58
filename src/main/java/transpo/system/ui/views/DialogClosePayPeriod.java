/*
 * Shows a grid of pay periods against agencies in which each cell tells whether that agency's
 * period is closed, and reacts to each cell edit. The constructor first builds the layout. Then
 * loadTable reads pay periods, agencies and close records into payPeriods, agencies and value, and
 * afficheTable hands them to a TMCPP model with this dialog as its listener. Unticking a cell sets
 * every active close record of that agency and period to inactive; ticking it starts an
 * ActivityToCcmx for that agency and period. Agency names appear as a row header list beside the
 * table.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.ClosePayPeriod;
import fr.bradevio.data.bdd.PayPeriod;
import fr.bradevio.exception.AgencyNotFoundException;
import fr.bradevio.exception.PayPeriodNotFoundException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.exp.ActivityToCcmx;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMCPP;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogClosePayPeriod extends JDialog implements TableModelListener
{
	private JPanel jContentPane = null;
	private JScrollPane jspTable = null;
	private JTable tblPayPeriod = null;
	private JPanel pnlBtn = null;
	private JButton btnQuit = null;
	private JButton btnSave = null;

	Vector<PayPeriod> payPeriods = null;
	Vector<Agence> agencies = null;
	/**
	 * Close-state grid, indexed first by pay period position in payPeriods and then by agency
	 * position in agencies; rebuilt by loadTable.
	 */
	private Boolean[][] value = null;

	public DialogClosePayPeriod(JFrame frame)
	{
		super(frame);
		initialize();
		// loadTable must run before afficheTable, which reads payPeriods, agencies and value.
		loadTable();
		afficheTable();
	}

	private void initialize()
	{
		this.setSize(650, 300);
		this.setLocationRelativeTo(getParent());
		this.setContentPane(getJContentPane());
		this.setTitle(LanguageTranslator.getString("generics.closePayPeriod"));
	}

	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJspTable(), BorderLayout.CENTER);
			jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JScrollPane getJspTable()
	{
		if(jspTable == null)
			jspTable = new JScrollPane();
		return jspTable;
	}

	private JTable getTblPayPeriod()
	{
		if(tblPayPeriod == null)
		{
			tblPayPeriod = new JTable();
			// With auto resize off, columns keep the 50 pixel width set in afficheTable, and the
			// scroll pane scrolls horizontally when they don't fit.
			tblPayPeriod.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		return tblPayPeriod;
	}

	private JPanel getPnlBtn()
	{
		if(pnlBtn == null)
		{
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnQuit(), null);
			pnlBtn.add(getBtnSave(), null);
		}
		return pnlBtn;
	}

	private JButton getBtnQuit()
	{
		if(btnQuit == null)
		{
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return btnQuit;
	}

	private JButton getBtnSave()
	{
		if(btnSave == null)
		{
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
			});
		}
		return btnSave;
	}

	/**
	 * An existing TMCPP is refilled in place; only a new one gets this dialog as listener, so
	 * repeated calls don't register it twice. A fresh JTable already holds a default model, so the
	 * first call takes the else branch.
	 */
	private void afficheTable()
	{
		if((getTblPayPeriod().getModel() != null) &&
				(getTblPayPeriod().getModel() instanceof TMCPP))
			((TMCPP)getTblPayPeriod().getModel()).setValue(payPeriods, value);
		else
		{
			getTblPayPeriod().setModel(
					new TMCPP(payPeriods, value));
			((TMCPP) getTblPayPeriod().getModel()).addTableModelListener(this);
		}

		TableColumn column = null;
		for(int x = 0; x < getTblPayPeriod().getModel().getColumnCount(); x++)
		{
			column = getTblPayPeriod().getColumnModel().getColumn(x);
			column.setPreferredWidth(50);
		}

		// Row header list built from agencies; its cell height equals the table row height so each
		// agency name lines up with its row.
		JList list = new JList(new ComboBoxModel(agencies));
		list.setFixedCellWidth(150);
		list.setFixedCellHeight(getTblPayPeriod().getRowHeight());
		list.setCellRenderer(new RowHeader(getTblPayPeriod()));
		list.setBackground(getTblPayPeriod().getTableHeader().getBackground());

		getJspTable().setRowHeaderView(list);
		getJspTable().setViewportView(getTblPayPeriod());
	}

	/**
	 * The row is read as an agency index and the column as a pay period index. If the cell is now
	 * false, the method loads the close records for that agency and period, rewrites each active
	 * one with the same fields and active 0, then returns. If the cell is true, it instead starts
	 * an ActivityToCcmx for that single agency and the column's period.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int row = e.getFirstRow();
		int column = e.getColumn();
		TimsLogger.verbose("row " + row + " column " + column + " value " +
				getTblPayPeriod().getValueAt(row, column));
		TimsLogger.verbose("agencyId " + agencies.get(row).getCleAgence() + 
				" payPeriodId " + payPeriods.get(column).getId());

		Boolean askToclose = (Boolean) getTblPayPeriod().getValueAt(row, column);

		if(askToclose == false)
		{
			Vector<ClosePayPeriod> list = ClosePayPeriod.loadList(agencies.get(row).getCleAgence(),
					payPeriods.get(column).getId(), null, null);

			for(ClosePayPeriod toCheck : list)
			{
				// Records already inactive are skipped, so only active ones are rewritten.
				if(toCheck.getActive() != 0)
					toCheck.compareAndUpdate(
							toCheck.getAgencyId(), toCheck.getPayPeriodId(),
							toCheck.getUserId(), toCheck.getCloture(),
							toCheck.getExported(), toCheck.getClotureDate(), 0);
			}
			return;
		}


		Vector<Agence> toClose = new Vector<Agence>();
		toClose.add(agencies.get(e.getFirstRow()));
		new ActivityToCcmx(toClose, payPeriods.get(e.getColumn())).start();
	}

	private void loadTable()
	{
		payPeriods = PayPeriod.loadList(null);
		agencies = Agence.loadList(null, 0);
		Vector<ClosePayPeriod> closed = ClosePayPeriod.loadList(0, 0, null, null);

		// Boolean cells start as null, so every cell is first set to false before the records are
		// applied.
		value = new Boolean[payPeriods.size()][agencies.size()];

		for(int x = 0; x < payPeriods.size(); x++)
		{
			for(int y = 0; y < agencies.size(); y++)
				value[x][y] = false;
		}

		// Each record is placed by looking up its ids. A cell that is already true is only logged,
		// so an active record followed by an inactive one keeps true. A false cell is overwritten,
		// so inactive then active gives true. A record with an unknown id makes the lookup throw;
		// it is logged and skipped.
		for(ClosePayPeriod close : closed)
		{
			try
			{
				int x = getPayPeriodPosition(payPeriods, close.getPayPeriodId());
				int y = getAgencyPosition(agencies, close.getAgencyId());

				if(value[x][y] == true)
					TimsLogger.verbose(payPeriods.get(x).getName() + " has multiple close on " +
							agencies.get(y).getDescription());
				else if(close.getActive() != 0)
					value[x][y] = true;
				else
					value[x][y] = false;
			}
			catch(Exception e)
			{
				TimsLogger.warn("Problem with pay period " + close.getPayPeriodId() +
						" and agency " + close.getAgencyId());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search returning the index of the first agency whose key matches; throws
	 * AgencyNotFoundException when none does, which loadTable catches.
	 */
	public int getAgencyPosition(Vector<Agence> agencies, int agencyId)
	throws AgencyNotFoundException
	{
		for(int x = 0; x < agencies.size(); x++)
		{
			Agence tmp = agencies.get(x);
			if(tmp.getCleAgence() == agencyId)
				return x;
		}

		throw new AgencyNotFoundException();
	}

	/**
	 * Same search by pay period id; throws PayPeriodNotFoundException when no id matches.
	 */
	public int getPayPeriodPosition(Vector<PayPeriod> payPeriods, int payPeriodId)
	throws PayPeriodNotFoundException
	{
		for(int x = 0; x < payPeriods.size(); x++)
		{
			PayPeriod tmp = payPeriods.get(x);
			if(tmp.getId() == payPeriodId)
				return x;
		}

		throw new PayPeriodNotFoundException();
	}

	/**
	 * Class which renders the agency row headers
	 */
	public class RowHeader extends JLabel implements ListCellRenderer
	{
		/**
		 * Constructor
		 * @param table table
		 */
		public RowHeader(JTable table)
		{
			// Colours, font and border are copied from the table header once, so every row header
			// looks like a column header.
			JTableHeader header = table.getTableHeader();
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}

		/**
		 * Method getListCellRendererComponent of ListCellRenderer
		 * @param list list
		 * @param value value
		 * @param index index
		 * @param isSelected isSelected
		 * @param cellHasFocus cellHasFocus
		 * @return Component
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Selection and focus flags are ignored, so a header cell never looks selected; the
			// text is the element's toString.
			setText(value.toString());
			return this;
		}
	}
}
