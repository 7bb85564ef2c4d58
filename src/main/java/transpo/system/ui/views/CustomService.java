/*
 * Builds a dialog where the user picks an agency, a driver, a saved report definition, a date
 * range, a time resolution and an export type, then previews, reshapes, saves or generates a
 * custom report. Every widget is built lazily by its getter, so the getters can be called in any
 * order. loadParameters gathers the current choices into a map and hands them, with a new progress
 * dialog, to the shared DynamicService; showOverview then fills the table, and process produces
 * the report. The fields current and isValueAdjusting are shared state: the report definition
 * being edited, and a flag that mutes the checkbox listeners while saved settings are copied into
 * them.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDynamicReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

import transport.report.CustomReportFactory;
import transport.report.DynamicService;
import transport.report.generator.TimeConverterFactory;

public class CustomService extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlFilter = null;
	private JPanel pnlBtn = null;
	private JScrollPane jspTable = null;
	private JTable tblData = null;
	private JComboBox cbAgencies = null;
	private JButton btnGenerer = null;
	private JComboBox cbDrivers = null;
	private JLabel lblAgency = null;
	private JLabel lblDriver = null;
	private JComboBox cbCustomReport = null;
	private JLabel lblCustomReport = null;
	private JCheckBox cbPrint = null;
	private JButton btnSaveReport = null;
	private JButton btnQuit = null;
	/**
	 * Created on the first getDynamicService call and reused afterwards, so the values that
	 * loadParameters sets are what the next showOverview or process call works on.
	 */
	private DynamicService dynamicService = null;
	private JPanel pnlDate = null;
	private JLabel lblDu = null;
	private JTextField txtDateDebut = null;
	private JLabel lblAu = null;
	private JTextField txtDateFin = null;
	private JCheckBox cbSemaine = null;
	private JCheckBox cbMois = null;
	private JPanel pnlReport = null;
	private JCheckBox cbMinut = null;
	private JCheckBox cbHundreed = null;
	private JCheckBox cbHS = null;
	private JCheckBox cbWeekTotal = null;
	/**
	 * The report definition being edited. It stays null until a report is picked in the combo or
	 * getCurrent substitutes the driver service default. The footer, export type, resolution and
	 * checkbox settings are all written into its properties.
	 */
	private CustomReport current = null;
	/**
	 * True only while the report combo's listener copies a saved definition into the detail
	 * checkboxes. While it is true, their listeners neither write back into current nor refresh
	 * the overview.
	 */
	private boolean isValueAdjusting =false;
	private JPanel pnlContent = null;
	private JTextField txtFooter = null;
	private JLabel lblFooter = null;
	private JComboBox cbTypeExport = null;
	private JLabel lblTypeExport = null;
	/**
	 * Replaced by a new progress dialog on every loadParameters call. The generation thread
	 * disposes whichever instance this field holds once processing ends.
	 */
	private ProgressBar pg = null;
	
	public CustomService(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * The size is fixed at 700 by 500 before centering, so the dialog is placed relative to the
	 * parent using that size.
	 */
	private void initialize() {
		this.setSize(700, 500);
		this.setTitle(LanguageTranslator.getString("report.custom.service"));
		this.setLocationRelativeTo(this.getParent());
		this.setContentPane(getJContentPane());
	}

	/**
	 * Filters go at the top, the buttons at the bottom, and the preview table with its footer
	 * field in the centre, where it takes the remaining space.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new java.awt.BorderLayout();
			borderLayout.setHgap(0);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.add(getPnlFilter(), java.awt.BorderLayout.NORTH);
			jContentPane.add(getPnlBtn(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getPnlContent(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * Labels sit in column 0 and inputs in column 1. Agency is on row 0, driver on row 1, export
	 * type on row 2 and saved report on row 3, with the preview checkbox on row 4 spanning both
	 * columns. The date panel fills rows 0 and 1 of column 4 and the detail panel rows 2 and 3.
	 * Only the agency constraint has weightx 1, so column 1 absorbs any extra width.
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			GridBagConstraints lblTypeExportConstraints = new GridBagConstraints();
			lblTypeExportConstraints.gridx = 0;
			lblTypeExportConstraints.anchor = GridBagConstraints.WEST;
			lblTypeExportConstraints.insets = new Insets(0, 5, 0, 0);
			lblTypeExportConstraints.gridy = 2;
			lblTypeExport = new JLabel();
			lblTypeExport.setText(LanguageTranslator.getString("report.exportType"));
			GridBagConstraints cbTypeExportConstraints = new GridBagConstraints();
			cbTypeExportConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbTypeExportConstraints.gridy = 2;
			cbTypeExportConstraints.weightx = 0.0D;
			cbTypeExportConstraints.insets = new Insets(5, 5, 5, 5);
			cbTypeExportConstraints.gridx = 1;
			GridBagConstraints pnlReportConstraints = new GridBagConstraints();
			pnlReportConstraints.gridx = 4;
			pnlReportConstraints.fill = GridBagConstraints.BOTH;
			pnlReportConstraints.weightx = 0.0D;
			pnlReportConstraints.weighty = 0.0D;
			pnlReportConstraints.gridheight = 2;
			pnlReportConstraints.gridy = 2;
			GridBagConstraints pnlDateConstraints = new GridBagConstraints();
			pnlDateConstraints.gridx = 4;
			pnlDateConstraints.gridheight = 2;
			pnlDateConstraints.gridy = 0;
			GridBagConstraints cbPrintConstraints = new GridBagConstraints();
			cbPrintConstraints.gridx = 0;
			cbPrintConstraints.gridwidth = 2;
			cbPrintConstraints.gridy = 4;
			GridBagConstraints lblCustomReportConstraints = new GridBagConstraints();
			lblCustomReportConstraints.gridx = 0;
			lblCustomReportConstraints.insets = new Insets(0, 5, 0, 0);
			lblCustomReportConstraints.anchor = GridBagConstraints.WEST;
			lblCustomReportConstraints.gridy = 3;
			lblCustomReport = new JLabel();
			lblCustomReport.setText(LanguageTranslator.getString("generics.customReport"));
			GridBagConstraints cbCustomReportConstraints = new GridBagConstraints();
			cbCustomReportConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbCustomReportConstraints.gridy = 3;
			cbCustomReportConstraints.weightx = 0.0D;
			cbCustomReportConstraints.insets = new Insets(5, 5, 5, 5);
			cbCustomReportConstraints.gridx = 1;
			GridBagConstraints lblDriverConstraints = new GridBagConstraints();
			lblDriverConstraints.gridx = 0;
			lblDriverConstraints.insets = new Insets(0, 5, 0, 0);
			lblDriverConstraints.anchor = GridBagConstraints.WEST;
			lblDriverConstraints.gridy = 1;
			lblDriver = new JLabel();
			lblDriver.setText(LanguageTranslator.getString("generics.driver"));
			GridBagConstraints lblAgencyConstraints = new GridBagConstraints();
			lblAgencyConstraints.gridx = 0;
			lblAgencyConstraints.anchor = GridBagConstraints.WEST;
			lblAgencyConstraints.insets = new Insets(0, 5, 0, 0);
			lblAgencyConstraints.gridy = 0;
			lblAgency = new JLabel();
			lblAgency.setText(LanguageTranslator.getString("generics.agency"));
			GridBagConstraints cbDriversConstraints = new GridBagConstraints();
			cbDriversConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbDriversConstraints.gridy = 1;
			cbDriversConstraints.weightx = 0.0D;
			cbDriversConstraints.insets = new Insets(5, 5, 5, 5);
			cbDriversConstraints.gridx = 1;
			GridBagConstraints cbAgenciesConstraints = new GridBagConstraints();
			cbAgenciesConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbAgenciesConstraints.gridx = 1;
			cbAgenciesConstraints.insets = new Insets(5, 5, 5, 5);
			cbAgenciesConstraints.weightx = 1.0D;
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.add(getCbAgencies(), cbAgenciesConstraints);
			pnlFilter.add(getCbDrivers(), cbDriversConstraints);
			pnlFilter.add(lblAgency, lblAgencyConstraints);
			pnlFilter.add(lblDriver, lblDriverConstraints);
			pnlFilter.add(getCbCustomReport(), cbCustomReportConstraints);
			pnlFilter.add(lblCustomReport, lblCustomReportConstraints);
			pnlFilter.add(getCbPrint(), cbPrintConstraints);
			pnlFilter.add(getPnlDate(), pnlDateConstraints);
			pnlFilter.add(getPnlReport(), pnlReportConstraints);
			pnlFilter.add(getCbTypeExport(), cbTypeExportConstraints);
			pnlFilter.add(lblTypeExport, lblTypeExportConstraints);
		}
		return pnlFilter;
	}

	/**
	 * The buttons form a single row: generate in the first cell, save at column 1 and quit at
	 * column 2.
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints btnQuitConstraints = new GridBagConstraints();
			btnQuitConstraints.gridx = 2;
			btnQuitConstraints.insets = new Insets(0, 5, 0, 0);
			btnQuitConstraints.gridy = 0;
			GridBagConstraints btnGenererConstraints = new GridBagConstraints();
			btnGenererConstraints.insets = new Insets(5, 0, 5, 5);
			GridBagConstraints btnSaveReportConstraints = new GridBagConstraints();
			btnSaveReportConstraints.gridx = 1;
			btnSaveReportConstraints.insets = new Insets(5, 0, 5, 0);
			btnSaveReportConstraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnGenerer(), btnGenererConstraints);
			pnlBtn.add(getBtnSaveReport(), btnSaveReportConstraints);
			pnlBtn.add(getBtnQuit(), btnQuitConstraints);
		}
		return pnlBtn;
	}

	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTblData());
		}
		return jspTable;
	}

	/**
	 * Auto-resize is off, so columns keep their own widths and the scroll pane scrolls sideways.
	 * The header listener turns a right click into column removal and a still left click into the
	 * column detail popup.
	 */
	private JTable getTblData() {
		if (tblData == null) {
			tblData = new JTable();
			tblData.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tblData.getTableHeader().addMouseListener(new MouseAdapter() {
				// Records where a press started, but only when the press is not on a column border
				// for resizing. It stays 0 until the first such press, and a value of 0 blocks the
				// popup below.
				int x = 0;

				public void mousePressed(MouseEvent evt) {
					if (((JTableHeader) evt.getSource()).getResizingColumn() == null)
						x = evt.getX();
				}

				public void mouseReleased(MouseEvent evt) {
					// Returns the view index of the column under the pointer, or -1 past the last
					// column. With no columns it is always -1, so the casts below never run on an
					// empty table.
					int vColIndex = getColumnIndex(evt);

					if (vColIndex == -1) {
						return;
					}
					// Removes the column from the view's column model only. The column stays in
					// the table model, but orderColumn walks the view columns, so a removed column
					// is left out of the saved order.
					if (SwingUtilities.isRightMouseButton(evt)) {
						TableColumnModel model = ((JTableHeader) evt.getSource()).getColumnModel();
						((JTableHeader) evt.getSource()).getColumnModel().removeColumn(model.getColumn(vColIndex));
					} else if (SwingUtilities.isLeftMouseButton(evt) && (x != 0 && x - 5 < evt.getX() && evt.getX() < x + 5)) {
						// Converts the view index to the model index, because columns may have
						// been moved or removed. The cast relies on the table's model being a
						// TMDynamicReport.
						int index = getTblData().getColumnModel().getColumn(vColIndex).getModelIndex();

						CustomReportColumn toDetail = ((TMDynamicReport) getTblData().getModel()).getColumnAt(index);

						JPopupMenu popup = new CustomReportColumnPopup(toDetail, vColIndex);
						// The popup opens at the top edge of the header, horizontally under the
						// clicked column.
						popup.show((JTableHeader) evt.getSource(), getXPopup(evt, toDetail.getVisibleName()), 0);

					}

				}

				// Adds up the widths of the columns to the left of the first column whose header
				// value equals the given name. If none matches, the sum is the full width of all
				// columns. The result is pulled left so that 240 pixels remain before the header's
				// right edge. For a 600-pixel header, columns totalling 350 give 350; columns
				// totalling 400 give 640 > 600, so x becomes 360.
				public int getXPopup(MouseEvent evt, Object headerValue) {
					TimsLogger.verbose("on entre dans getXpopup");
					JTableHeader th = ((JTableHeader) evt.getSource());
					int x = 0;
					Enumeration<TableColumn> en = th.getColumnModel().getColumns();
					while (en.hasMoreElements()) {
						TableColumn tmp = en.nextElement();
						if (tmp.getHeaderValue().equals(headerValue)) {
							break;
						}

						x += tmp.getWidth();

					}
					if (x + 240 > th.getWidth()) {
						x = th.getWidth() - 240;
					}
					TimsLogger.verbose(new StringBuilder("return ").append(x).toString());
					return x;

				}

				// getColumnIndexAtX answers in view coordinates, so the index reflects any moved
				// or removed columns.
				public int getColumnIndex(MouseEvent evt) {
					JTable table = ((JTableHeader) evt.getSource()).getTable();
					TableColumnModel colModel = table.getColumnModel();
					return colModel.getColumnIndexAtX(evt.getX());
				}
			});
		}
		return tblData;
	}

	public DynamicService getDynamicService() {
		if (dynamicService == null) {
			dynamicService = new DynamicService();
		}
		return dynamicService;
	}

	/**
	 * The agency list starts with an extra "all" entry. Choosing an agency rebuilds the driver
	 * combo from that agency's key.
	 */
	private JComboBox getCbAgencies() {
		if (cbAgencies == null) {
			cbAgencies = new JComboBox();
			cbAgencies.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator.getString("generics.all")));
			cbAgencies.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int cleAgence = ((ComboBoxModel) getCbAgencies().getModel()).getSelectedCle();
					// Replacing the whole model discards the previous driver selection.
					getCbDrivers().setModel(new ComboBoxModel(Conducteur.loadList(cleAgence), true, LanguageTranslator.getString("generics.all")));
				}
			});
		}
		return cbAgencies;
	}

	/**
	 * The footer and export type are stored in current before generation, so the report that
	 * process reads carries them.
	 */
	private JButton getBtnGenerer() {
		if (btnGenerer == null) {
			btnGenerer = new JButton();
			btnGenerer.setText(LanguageTranslator.getString("button.generate"));
			btnGenerer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getCurrent().updateProperty("FOOTER", getTxtFooter().getText());
					getCurrent().updateProperty("OUT", getCbTypeExport().getSelectedItem());
					generateDynamicReport();
				}
			});
		}
		return btnGenerer;
	}

	/**
	 * Runs on a new thread so the dialog stays responsive; loadParameters and its progress dialog
	 * are created on that thread as well. Before processing, current's columns are put into the
	 * table's visible order. An exception is only logged, and the progress dialog is disposed in
	 * either case.
	 */
	public void generateDynamicReport() {
		new Thread() {
			public void run() {
				loadParameters();
				if (getTblData().getModel() != null && getTblData().getModel() instanceof TMDynamicReport)
					getCurrent().setColumn(orderColumn((((TMDynamicReport) getTblData().getModel())).getColumn(), getTblData()));
				try {
					getDynamicService().process();
				} catch (Exception ex) {
					TimsLogger.warn("#CustomService.generateDynamicReport()# error during report process");
					ex.printStackTrace();
				}
				pg.dispose();
			}
		}.start();
	}

	private JComboBox getCbDrivers() {
		if (cbDrivers == null) {
			cbDrivers = new JComboBox();
			// Before any agency is chosen, the initial driver list is loaded with key 0.
			cbDrivers.setModel(new ComboBoxModel(Conducteur.loadList(0), true, LanguageTranslator.getString("generics.all")));
			cbDrivers.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

				}

			});
		}
		return cbDrivers;
	}

	/**
	 * Saved definitions are loaded with key 1, with a "new" entry added. Selecting an entry makes
	 * it current. When no object is found for the selected index, the driver service default is
	 * used instead, and its settings are then shown in the footer and the checkboxes.
	 */
	private JComboBox getCbCustomReport() {
		if (cbCustomReport == null) {
			cbCustomReport = new JComboBox();
			cbCustomReport.setModel(new ComboBoxModel(CustomReport.loadList(1), true, LanguageTranslator.getString("button.new")));

			cbCustomReport.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					current = (CustomReport) ((ComboBoxModel) getCbCustomReport().getModel()).getObjectAt(getCbCustomReport().getSelectedIndex());

					if (current == null) {
						current = CustomReportFactory.getDriverServiceDefault();
					}

					// The footer text changes only if the definition has a FOOTER property.
					// Otherwise the previous text stays in the field.
					if (current.getProperties().get("FOOTER") != null)
						getTxtFooter().setText(current.getProperties().get("FOOTER").toString());

					// The flag is raised before any setSelected call, so the checkbox listeners
					// neither write these values back nor trigger their own refresh.
					isValueAdjusting = true;
					// The minute box is checked when RESOLUTION is missing or "1", and the
					// hundredth box when it is "0". A missing value yields "null" from
					// String.valueOf, so it selects minutes only. A value of "0" checks hundredths
					// and unchecks minutes.
					getCbMinut().setSelected(getCurrent().getProperties().get("RESOLUTION") == null || getCurrent().getProperties().get("RESOLUTION").toString().equals(String.valueOf(1)));
					getCbHundreed().setSelected(String.valueOf(0).equals(String.valueOf(getCurrent().getProperties().get("RESOLUTION"))));
					// toString is called directly on HS and WEEK_SUBTOTAL, so both properties must
					// be present, or a NullPointerException is thrown here.
					getCbHS().setSelected("1".equals(getCurrent().getProperties().get("HS").toString()));
					getCbWeekTotal().setSelected("1".equals(getCurrent().getProperties().get("WEEK_SUBTOTAL").toString()));
					// The overview is refreshed only when the preview box is checked. The refresh
					// happens while the flag is still raised.
					if (getCbPrint().isSelected()) {
						loadParameters();
						getDynamicService().showOverview(getTblData());
					}
					isValueAdjusting = false;

				}

			});
		}
		return cbCustomReport;
	}

	/**
	 * Checking the box loads the preview. Unchecking it only disables saving; the detail
	 * checkboxes stay enabled.
	 */
	private JCheckBox getCbPrint() {
		if (cbPrint == null) {
			cbPrint = new JCheckBox();
			cbPrint.setText(LanguageTranslator.getString("button.overview"));
			cbPrint.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						loadOverview();
					else
						getBtnSaveReport().setEnabled(false);
				}
			});
		}
		return cbPrint;
	}

	private void loadOverview() {
		// An overview needs both dates, because loadParameters parses them. Enabling saving and
		// the resolution, overtime and weekly subtotal boxes here is the only place in this dialog
		// where they are turned on.
		if (!getTxtDateDebut().getText().equals("") && !getTxtDateFin().getText().equals("")) {
			getBtnSaveReport().setEnabled(true);
			getCbMinut().setEnabled(true);
			getCbHundreed().setEnabled(true);
			getCbHS().setEnabled(true);
			getCbWeekTotal().setEnabled(true);
			loadParameters();
			getDynamicService().showOverview(getTblData());
		} else
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("generics.emptyDate"), LanguageTranslator.getString("message.inputError"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Saving stays disabled until loadOverview succeeds. The name prompt is pre-filled with the
	 * current name. Cancelling returns null and nothing is saved, while an empty name is accepted.
	 */
	private JButton getBtnSaveReport() {
		if (btnSaveReport == null) {
			btnSaveReport = new JButton();
			btnSaveReport.setText(LanguageTranslator.getString("button.save"));
			btnSaveReport.setEnabled(false);

			btnSaveReport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String name = JOptionPane.showInputDialog(LanguageTranslator.getString("report.custom.name.input"), getCurrent().getName());
					TimsLogger.debug(new StringBuilder("JOptionPane.showInputDialog ").append(name).toString());
					if (name != null) {
						getCurrent().setName(name);
						getCurrent().updateProperty("FOOTER", getTxtFooter().getText());
						// The cast needs a TMDynamicReport in the table. That holds once an
						// overview has been shown, which is the only path that enables this
						// button.
						getCurrent().setColumn(orderColumn((((TMDynamicReport) getTblData().getModel())).getColumn(), getTblData()));
						// On a failed update an error is shown, but the list is reloaded anyway.
						if (!getCurrent().update())
							MessageSystemManager.error(null, LanguageTranslator.getString("generics.error"), LanguageTranslator.getString("generics.error"));
						// Reloads the definitions from storage so a newly saved one appears, then
						// tries to select it by name.
						getCbCustomReport().setModel(new ComboBoxModel(CustomReport.loadList(1), true, LanguageTranslator.getString("button.new")));
						getCbCustomReport().setSelectedItem(getCurrent().getName());
					}
				}
			});
		}
		return btnSaveReport;
	}

	/**
	 * Walks the visible columns from left to right. For each one it takes the definition at that
	 * column's model index, sets its position to the view index and appends it. For example, if
	 * the view shows model columns 2 and 0 after column 1 was removed, the result is [col2 at 0,
	 * col0 at 1]. col1 is left out and its position is not touched. The elements of toOrder are
	 * changed in place.
	 */
	private Vector<CustomReportColumn> orderColumn(Vector<CustomReportColumn> toOrder, JTable order) {
		Vector<CustomReportColumn> ordered = new Vector<CustomReportColumn>();
		for (int x = 0; x < order.getColumnCount(); x++) {
			int index = order.getColumnModel().getColumn(x).getModelIndex();
			toOrder.get(index).setPosition(x);
			ordered.add(toOrder.get(index));
			TimsLogger.debug(new StringBuilder("#orderColumn# ").append(order.getColumnModel().getColumn(x).getHeaderValue()).append(" => ").append(index).append(". set custom column ").append(toOrder.get(index).getName()).append(" at position ").append(x).toString());
		}
		return ordered;
	}

	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuit;
	}

	/**
	 * The map always carries RESOLUTION "1" and DETAIL true. The resolution the user chose travels
	 * in current's property and time converter instead. Each call opens a new progress dialog
	 * before handing everything to the service. It must run before showOverview or process.
	 */
	public void loadParameters() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CUSTOM_REPORT", getCurrent());
		params.put("AGENCIES", ((ComboBoxModel) getCbAgencies().getModel()).getList());
		params.put("DRIVERS", ((ComboBoxModel) getCbDrivers().getModel()).getList());
		// The date fields cannot be typed into and are filled by the calendar picker or the
		// week/month boxes, so their text is parsed with the same dd/MM/yyyy pattern used to write
		// it.
		params.put("BEGIN", ConversionTime.stringToDate(getTxtDateDebut().getText(), "dd/MM/yyyy"));
		params.put("END", ConversionTime.stringToDate(getTxtDateFin().getText(), "dd/MM/yyyy"));
		params.put("RESOLUTION", "1");
		params.put("DETAIL", true);
		params.put("OUT", getCbTypeExport().getSelectedItem());
		// The full lists of both combo models are passed, not only the selected entries.
		Vector driver = ((ComboBoxModel) getCbDrivers().getModel()).getList();
		Vector agency = ((ComboBoxModel) getCbAgencies().getModel()).getList();
		pg = new ProgressBar(this, LanguageTranslator.getString("generics.loading"));
		pg.setVisible(true);
		getDynamicService().setValues(pg, null, agency, driver, null, params);
	}

	/**
	 * Row 0 holds from, start date, to and end date. Row 1 holds the week and month boxes, each
	 * spanning two columns.
	 */
	private JPanel getPnlDate() {
		if (pnlDate == null) {
			GridBagConstraints cbMoisConstraints = new GridBagConstraints();
			cbMoisConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbMoisConstraints.gridx = 2;
			cbMoisConstraints.gridy = 1;
			cbMoisConstraints.gridwidth = 2;
			GridBagConstraints cbSemaineConstraints = new GridBagConstraints();
			cbSemaineConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbSemaineConstraints.gridx = 0;
			cbSemaineConstraints.gridy = 1;
			cbSemaineConstraints.gridwidth = 2;
			GridBagConstraints txtDateFinConstraints = new GridBagConstraints();
			txtDateFinConstraints.fill = GridBagConstraints.HORIZONTAL;
			txtDateFinConstraints.gridx = 3;
			txtDateFinConstraints.gridy = 0;
			txtDateFinConstraints.weightx = 2.0D;
			txtDateFinConstraints.weighty = 1.0D;
			txtDateFinConstraints.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints lblAuConstraints = new GridBagConstraints();
			lblAuConstraints.insets = new Insets(0, 10, 0, 10);
			lblAuConstraints.gridy = 0;
			lblAuConstraints.gridx = 2;
			lblAu = new JLabel();
			lblAu.setText(LanguageTranslator.getString("generics.to"));
			GridBagConstraints txtDateDebutConstraints = new GridBagConstraints();
			txtDateDebutConstraints.fill = GridBagConstraints.HORIZONTAL;
			txtDateDebutConstraints.gridx = 1;
			txtDateDebutConstraints.gridy = 0;
			txtDateDebutConstraints.weightx = 2.0D;
			txtDateDebutConstraints.weighty = 1.0D;
			txtDateDebutConstraints.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints lblDuConstraints = new GridBagConstraints();
			lblDuConstraints.insets = new Insets(0, 10, 0, 10);
			lblDuConstraints.gridy = 0;
			lblDuConstraints.gridx = 0;
			lblDu = new JLabel();
			lblDu.setText(LanguageTranslator.getString("generics.from"));
			pnlDate = new JPanel();
			pnlDate.setLayout(new GridBagLayout());
			pnlDate.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.date"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlDate.add(lblDu, lblDuConstraints);
			pnlDate.add(getTxtDateDebut(), txtDateDebutConstraints);
			pnlDate.add(lblAu, lblAuConstraints);
			pnlDate.add(getTxtDateFin(), txtDateFinConstraints);
			pnlDate.add(getCbSemaine(), cbSemaineConstraints);
			pnlDate.add(getCbMois(), cbMoisConstraints);
		}
		return pnlDate;
	}

	/**
	 * The field is read-only; clicking it opens the calendar picker. It defaults to the first day
	 * of the previous month, and the end field defaults to the last day of that month.
	 */
	private JTextField getTxtDateDebut() {
		if (txtDateDebut == null) {
			txtDateDebut = new JTextField();
			txtDateDebut.setEnabled(true);
			txtDateDebut.setEditable(false);
			txtDateDebut.setMinimumSize(new Dimension(70, 20));
			txtDateDebut.setPreferredSize(new Dimension(70, 20));
			txtDateDebut.setText(ConversionTime.dateToString(ConversionTime.getFirstDayOfPreviousMonth(null), "dd/MM/yyyy"));
			txtDateDebut.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateDebut());
				}
			});
		}
		return txtDateDebut;
	}

	private JTextField getTxtDateFin() {
		if (txtDateFin == null) {
			txtDateFin = new JTextField();
			txtDateFin.setEnabled(true);
			txtDateFin.setEditable(false);
			txtDateFin.setMinimumSize(new Dimension(70, 20));
			txtDateFin.setPreferredSize(new Dimension(70, 20));
			txtDateFin.setText(ConversionTime.dateToString(ConversionTime.getLastDayOfPreviousMonth(null), "dd/MM/yyyy"));
			txtDateFin.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateFin());
				}
			});
		}
		return txtDateFin;
	}

	/**
	 * Selecting the box clears month and sets the end date to start plus 6 days, for example 01/03
	 * gives 07/03. Unselecting it leaves both dates as they are. A later change to the start date
	 * does not move the end date.
	 */
	private JCheckBox getCbSemaine() {
		if (cbSemaine == null) {
			cbSemaine = new JCheckBox(LanguageTranslator.getString("generics.week"));
			cbSemaine.setPreferredSize(new Dimension(0, 24));
			cbSemaine.setHorizontalAlignment(SwingConstants.CENTER);
			cbSemaine.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Deselecting the month box fires its listener with DESELECTED, which does
						// nothing, so the two boxes exclude each other without looping.
						cbMois.setSelected(false);
						txtDateFin.setText(ConversionTime.addDay(txtDateDebut.getText(), "dd/MM/yyyy", 6));
					}
				}
			});
		}
		return cbSemaine;
	}

	/**
	 * The end date becomes start plus one month minus one day. For example, 15/01 gives 14/02.
	 * Because Calendar clamps the month step, 31/01 in a non-leap year becomes 28/02 and then
	 * 27/02.
	 */
	private JCheckBox getCbMois() {
		if (cbMois == null) {
			cbMois = new JCheckBox(LanguageTranslator.getString("generics.month"));
			cbMois.setPreferredSize(new Dimension(0, 24));
			cbMois.setHorizontalAlignment(SwingConstants.CENTER);
			cbMois.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						cbSemaine.setSelected(false);
						String sDateDebut = txtDateDebut.getText();
						GregorianCalendar calDateRapport = new GregorianCalendar();
						calDateRapport.setTime(ConversionTime.stringToDate(sDateDebut, "dd/MM/yyyy"));
						calDateRapport.add(Calendar.MONTH, 1);
						calDateRapport.add(Calendar.DATE, -1);
						txtDateFin.setText(ConversionTime.dateToString(calDateRapport.getTime(), "dd/MM/yyyy"));
					}
				}
			});
		}
		return cbMois;
	}

	/**
	 * The panel is a 2-by-2 grid: minute and hundredth on top, overtime and weekly subtotal below.
	 */
	private JPanel getPnlReport() {
		if (pnlReport == null) {
			GridBagConstraints cbWeekTotalConstraints = new GridBagConstraints();
			cbWeekTotalConstraints.gridx = 1;
			cbWeekTotalConstraints.anchor = GridBagConstraints.WEST;
			cbWeekTotalConstraints.gridy = 1;
			GridBagConstraints cbHSConstraints = new GridBagConstraints();
			cbHSConstraints.gridx = 0;
			cbHSConstraints.anchor = GridBagConstraints.WEST;
			cbHSConstraints.gridy = 1;
			GridBagConstraints cbHundreedConstraints = new GridBagConstraints();
			cbHundreedConstraints.gridx = 1;
			cbHundreedConstraints.gridy = 0;
			GridBagConstraints cbMinutConstraints = new GridBagConstraints();
			cbMinutConstraints.gridx = 0;
			cbMinutConstraints.gridy = 0;
			pnlReport = new JPanel();
			pnlReport.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.detail"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlReport.setLayout(new GridBagLayout());
			pnlReport.add(getCbMinut(), cbMinutConstraints);
			pnlReport.add(getCbHundreed(), cbHundreedConstraints);
			pnlReport.add(getCbHS(), cbHSConstraints);
			pnlReport.add(getCbWeekTotal(), cbWeekTotalConstraints);
		}
		return pnlReport;
	}

	/**
	 * Starts checked and disabled. It is enabled only by loadOverview.
	 */
	private JCheckBox getCbMinut() {
		if (cbMinut == null) {
			cbMinut = new JCheckBox();
			cbMinut = new JCheckBox(LanguageTranslator.getString("generics.minute"));
			cbMinut.setEnabled(false);
			cbMinut.setSelected(true);
			cbMinut.setHorizontalAlignment(SwingConstants.CENTER);
			cbMinut.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only selection events act. Unchecking the minute box directly leaves both
					// resolution boxes unchecked, and current's resolution unchanged.
					if (e.getStateChange() == ItemEvent.SELECTED && !isValueAdjusting) {
						// Passes false to the hundredth box; its listener then sees DESELECTED and
						// ignores it.
						getCbHundreed().setSelected(!getCbMinut().isSelected());
						getCurrent().updateProperty("RESOLUTION", String.valueOf(1));
						getCurrent().setTimeConverter(TimeConverterFactory.getTimeConverter(1));
						if (getCbPrint().isSelected()) {
							loadParameters();
							getDynamicService().showOverview(getTblData());
						}
					}
				}
			});
		}
		return cbMinut;
	}

	/**
	 * Mirrors the minute box, but with resolution "0". It starts unchecked and disabled.
	 */
	private JCheckBox getCbHundreed() {
		if (cbHundreed == null) {
			cbHundreed = new JCheckBox(LanguageTranslator.getString("generics.hundredth"));
			cbHundreed.setEnabled(false);
			cbHundreed.setHorizontalAlignment(SwingConstants.CENTER);
			cbHundreed.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED && !isValueAdjusting) {
						getCbMinut().setSelected(!getCbHundreed().isSelected());
						getCurrent().updateProperty("RESOLUTION", String.valueOf(0));
						getCurrent().setTimeConverter(TimeConverterFactory.getTimeConverter(0));
						if (getCbPrint().isSelected()) {
							loadParameters();
							getDynamicService().showOverview(getTblData());
						}
					}
				}
			});
		}
		return cbHundreed;
	}

	private JCheckBox getCbHS() {
		if (cbHS == null) {
			cbHS = new JCheckBox();
			cbHS.setText(LanguageTranslator.getString("generics.HS"));
			cbHS.setEnabled(false);
			cbHS.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Writes "1" or "0" on both checking and unchecking. It does not refresh the
					// overview.
					if (!isValueAdjusting) {
						getCurrent().updateProperty("HS", getCbHS().isSelected() ? "1" : "0");
					}
				}
			});
		}
		return cbHS;
	}

	private JCheckBox getCbWeekTotal() {
		if (cbWeekTotal == null) {
			cbWeekTotal = new JCheckBox();
			cbWeekTotal.setEnabled(false);
			cbWeekTotal.setText(LanguageTranslator.getString("generics.weeklySum"));
			cbWeekTotal.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!isValueAdjusting) {
						// Same rule as the overtime box: "1" or "0" on every change, with no
						// refresh.
						getCurrent().updateProperty("WEEK_SUBTOTAL", getCbWeekTotal().isSelected() ? "1" : "0");
					}
				}
			});
		}
		return cbWeekTotal;
	}

	/**
	 * Falls back to the driver service default on first use. Callers can therefore write
	 * properties before any report has been picked.
	 */
	private CustomReport getCurrent() {
		if (current == null) {
			current = CustomReportFactory.getDriverServiceDefault();
		}
		return current;
	}

	/**
	 * The table spans both columns of row 0 and takes all extra space. The footer label and field
	 * share row 1, and the field stretches horizontally.
	 */
	private JPanel getPnlContent() {
		if (pnlContent == null) {
			GridBagConstraints lblFooterConstraints = new GridBagConstraints();
			lblFooterConstraints.gridx = 0;
			lblFooterConstraints.insets = new Insets(0, 5, 0, 0);
			lblFooterConstraints.gridy = 1;
			lblFooter = new JLabel();
			lblFooter.setText(LanguageTranslator.getString("report.footer"));
			GridBagConstraints txtFooterConstraints = new GridBagConstraints();
			txtFooterConstraints.fill = GridBagConstraints.BOTH;
			txtFooterConstraints.gridy = 1;
			txtFooterConstraints.gridx = 1;
			txtFooterConstraints.insets = new Insets(2, 5, 2, 5);
			txtFooterConstraints.weightx = 1.0d;
			GridBagConstraints jspTableConstraints = new GridBagConstraints();
			jspTableConstraints.fill = GridBagConstraints.BOTH;
			jspTableConstraints.weighty = 1.0D;
			jspTableConstraints.gridwidth = 2;
			jspTableConstraints.gridx = 0;
			jspTableConstraints.weightx = 1.0D;
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(getJspTable(), jspTableConstraints);
			pnlContent.add(getTxtFooter(), txtFooterConstraints);
			pnlContent.add(lblFooter, lblFooterConstraints);
		}
		return pnlContent;
	}

	private JTextField getTxtFooter() {
		if (txtFooter == null) {
			txtFooter = new JTextField();
		}
		return txtFooter;
	}

	/**
	 * The four choices are fixed. A stored preference is selected only if it equals one of them;
	 * otherwise the first item, pdf, stays selected. The selected item feeds the OUT value both in
	 * current and in the parameter map.
	 */
	private JComboBox getCbTypeExport() {
		if (cbTypeExport == null) {
			cbTypeExport = new JComboBox();
			cbTypeExport.addItem("pdf");
			cbTypeExport.addItem("écran");
			cbTypeExport.addItem("imprimer");
			cbTypeExport.addItem("xls");
			String reportOut = UserPreferences.getPreferences("preference.report.out");
			if (reportOut != null) {
				cbTypeExport.setSelectedItem(reportOut);
			}
		}
		return cbTypeExport;
	}

}
