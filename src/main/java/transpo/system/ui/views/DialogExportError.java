/*
 * Dialog that lists drivers on the left and, for the selected driver, that driver's dates on the
 * right. Callers construct it and then pass a map from driver to dates to setDatas, which fills
 * the driver list and the count label. Each driver selection rebuilds the date list from the map
 * through TableModelDate, which displays the dates as dd/MM/yyyy. OK closes the dialog.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogExportError extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	/**
	 * Null until setDatas runs; the builders check for null because the constructor builds the
	 * components before any map is given.
	 */
	private HashMap<Conducteur, ArrayList<Date>> datas = null;
	private JScrollPane jspList = null;
	private JList listDriver = null;
	private JScrollPane jspDate = null;
	private JList listDate = null;
	private JLabel lblError = null;
	private JButton btnOk = null;

	public DialogExportError(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(400, 400);
		this.setTitle(LanguageTranslator.getString("payPeriod.missingDay"));
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(this.getParent());
	}
	
	/**
	 * Needs a non-null map. Drivers appear in HashMap key order, and the label gets the number of
	 * drivers, e.g. "3" for three keys.
	 */
	public void setDatas(HashMap<Conducteur, ArrayList<Date>> datas) {
		this.datas = datas;
		listDriver.setListData(new Vector(datas.keySet()));
		lblError.setText(LanguageTranslator.getString("payPeriod.driverErrors", String.valueOf(datas.size())));
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Row 0 is the label across both columns, row 1 holds drivers in column 0 and dates in
		// column 1, and row 2 holds OK.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.weighty = 1.0D;
			gridBagConstraints2.insets = new Insets(4, 2, 5, 4);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.insets = new Insets(4, 3, 5, 2);
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints.gridy = 0;
			lblError = new JLabel();
			if(datas != null) lblError.setText(LanguageTranslator.getString("payPeriod.driverErrors", String.valueOf(datas.size())));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(lblError, gridBagConstraints);
			jContentPane.add(getJspDate(), gridBagConstraints2);
			jContentPane.add(getJspList(), gridBagConstraints1);
			jContentPane.add(getBtnOk(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jspList	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspList() {
		if (jspList == null) {
			jspList = new JScrollPane();
			jspList.setViewportView(getListDriver());
		}
		return jspList;
	}

	/**
	 * This method initializes listDriver	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListDriver() {
		if (listDriver == null) {
			listDriver = new JList();
			// Single selection means the date list always shows one driver's dates.
			listDriver.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listDriver.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// A selection event with no row selected gives index -1; the date list is then
					// emptied.
					int index = getListDriver().getSelectedIndex();
					if(index < 0) {
						getListDate().setModel(new DefaultListModel());
						return;
					}
					// The list element is the map key itself, so datas.get finds that driver's
					// date list.
					Conducteur key = (Conducteur) getListDriver().getModel().getElementAt(index);
					getListDate().setModel(new TableModelDate(datas.get(key)));
					getListDate().repaint();
				}
			});
			if(datas != null) listDriver.setListData(new Vector(datas.keySet()));
		}
		return listDriver;
	}

	/**
	 * This method initializes jspDate	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspDate() {
		if (jspDate == null) {
			jspDate = new JScrollPane();
			jspDate.setViewportView(getListDate());
		}
		return jspDate;
	}

	/**
	 * This method initializes listDate	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListDate() {
		if (listDate == null) {
			listDate = new JList();
		}
		return listDate;
	}
	
	/**
	 * Stores Date objects but returns formatted strings from getElementAt, so the JList shows text
	 * while get still yields the Date.
	 */
	private class TableModelDate extends DefaultListModel {
		
		/**
		 * Copies the dates in list order; a null list throws here.
		 */
		public TableModelDate(ArrayList<Date> data) {
			for(Date tmp  : data) {
				addElement(tmp);
			}
		}
		
		@Override
		public Object getElementAt(int index) {
			return ConversionTime.dateToString((Date) get(index), "dd/MM/yyyy");
		}
		
	}

	/**
	 * This method initializes btnOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton(LanguageTranslator.getString("button.valid"));
			btnOk.addActionListener(new ActionListener() {	
				public void actionPerformed(ActionEvent e) {
					dispose();
				}	
			});
		}
		return btnOk;
	}

}
