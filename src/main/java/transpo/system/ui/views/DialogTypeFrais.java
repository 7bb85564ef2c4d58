/*
 * Builds a Swing dialog for editing expense types. A list on the left loads an ExpensesType into
 * the detail form through load(). The form holds the general fields, a table of dated amounts, the
 * automatic-calculation rules, the worked days, the excluding types and the employee type. save()
 * passes every form value back through compareAndUpdate. Two fields are shared by the handlers:
 * current is the type being edited, and amountDateChanged is the earliest date of an amount row
 * edited since the last load. Components are built lazily by their getters, so load must have run
 * before save, add-amount or archive act on current.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.JTextHour;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesAmount;
import fr.bradevio.data.bdd.ExpensesType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.modele.LMFrais;
import transpo.system.ui.modele.TMExpensesAmount;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.ui.calendrier.JCalendrier;

/**
 * <div class="systemClass">
 * <strong class="important">DialogTypeFrais</strong>
 * Classe de confection de dialogue pour la gestion des frais.
 * </div> 
 */
public class DialogTypeFrais extends JDialog implements TableModelListener{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JScrollPane jpsListe = null;
	private JList listeFrais = null;
	private JButton btnCreer = null;
	private JLabel lblDebut = null;
	private JLabel lblFin = null;
	private JLabel lblCumul = null;
	private JTextHour txtBeginBefore = null;
	private JTextHour txtEndAfter = null;
	private JTextHour txtBeginAfter = null;
	private JTextHour txtEndBefore = null;
	private JTextHour txtCumulService = null;
	private JTextHour txtCumulAvant = null;
	private JLabel lblAvant = null;
	private JTextHour txtCumulApres = null;
	private JLabel lblApres = null;
	private JPanel pnlDebut = null;
	private JPanel pnlFin = null;
	private JPanel pnlCumul = null;
	private JPanel pnlMontant = null;
	private JPanelButton pnlBtn = null;
	private JButton btnQuitter = null;
	private JButton btnArchive = null;
	private JButton btnEnregistrer = null;
	private JTextField txtDesignation = null;
	private JLabel lblDesignation = null;
	/**
	 * The type shown in the form; it is assigned only by load(), so it is null until the first
	 * list selection or click on the new button.
	 */
	private ExpensesType current = null;
	private JCheckBox cbActif = null;
	private JPanel pnlDay = null;
	private JMultiListBox mbExclusion = null;
	private JLabel lblExcExp = null;
	private JLabel lblEmployeeType = null;
	private JComboBox<Constants.EMPLOYEE_TYPE> cbEmployeeType = null;
	private JLabel lblWorkedDay = null;
	private JMultiListBox mbDay = null;
	private JTextField txtCode = null;
	private JLabel lblCode = null;
	private JPanel pnlPeriod = null;
	private JCheckBox cbPeriod = null;
	private JCheckBox cbCumul = null;
	private JPanel pnlGeneralRules = null;
	private JPanel pnlAutomatic = null;
	private JCheckBox cbArchive = null;
	private JLabel lblHour = null;
	private JTextHour txtHour = null;
	private JCheckBox cbFastView = null;
	private JTable tblMontant = null;
	private JPanelButton pnlBtnAmount = null;
	private JButton btnAddExpenseAmount = null;
	private JPanel pnlPosition = null;
	private JCheckBox cbPosition = null;
	private JTextField txtMaxDistance = null;
	private JCheckBox cbHome = null;
	private JCheckBox cbAgency = null;
	private JCheckBox cbCompany = null;
	/**
	 * Earliest date among amount rows edited since the last load, or null when no edit has been
	 * recorded. It is set by tableChanged and by the calendar click handler, but only when
	 * current's id is non-zero. load() and save() clear it.
	 */
	private Date amountDateChanged = null;

	
@Override
public void dispose()
{
	// Logs the close, then lets JDialog release the window.
	TimsLogger.verbose("#DialogTypeFrais.dispose()#");
	super.dispose();
}

	/**
	 * Creates the dialog for the given owner
	 */
	public DialogTypeFrais(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogTypeFrais()#");
		// Every component is created the first time its getter is called; initialize triggers that
		// whole chain through getJContentPane.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The size is set before setLocationRelativeTo because centering on the parent uses the
		// dialog's current size.
		this.setSize(650,580);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("expenses.type.title"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Two cells share one row: the type list at gridx 0 and the detail panel at gridx 1, both
		// with weight 1.0, so extra width is split between them.
		if(jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlListe(), gridBagConstraints);
			jContentPane.add(getPnlDetail(), gridBagConstraints1);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlListe	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlListe()
	{
		if(pnlListe == null)
		{
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints32.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints2.gridx = 0;
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			// A height of 0 leaves the vertical size to the GridBag weights; only the 120-pixel
			// width acts as a hint.
			pnlListe.setPreferredSize(new Dimension(120, 0));
			pnlListe.add(getJpsListe(), gridBagConstraints2);
			// The new button is added only when the connection settings allow adding to "FRAIS";
			// the list and the archive checkbox are always present.
			if(ConnexionSettings.getInstance().isAjoutable("FRAIS"))
			{
				pnlListe.add(getBtnCreer(), gridBagConstraints3);
			}
			pnlListe.add(getCbArchive(), gridBagConstraints32);
		}
		return pnlListe;
	}

	/**
	 * This method initializes pnlDetail	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDetail()
	{
		if(pnlDetail == null)
		{
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getPnlGeneralRules(), Fonctions.getGridBagConstraints(0,0,1,1,1,0,GridBagConstraints.HORIZONTAL,-1,new Insets(5,0,5,0)));
			pnlDetail.add(getPnlMontant(), Fonctions.getGridBagConstraints(0,1,1,1,1,1,GridBagConstraints.BOTH,-1,null));
			pnlDetail.add(getPnlDay(), Fonctions.getGridBagConstraints(0,2,1,1,0,0,-1,-1,null));
			pnlDetail.add(getPnlAutomatic(), Fonctions.getGridBagConstraints(0,3,1,1,1,0,GridBagConstraints.HORIZONTAL,-1,null));
			pnlDetail.add(getPnlBtn(), Fonctions.getGridBagConstraints(0,4,1,1,1,0,GridBagConstraints.NONE,GridBagConstraints.EAST,new Insets(2,0,0,0)));
		}
		return pnlDetail;
	}

	/**
	 * This method initializes jpsListe	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJpsListe()
	{
		if(jpsListe == null)
		{
			jpsListe = new JScrollPane();
			// A zero preferred size keeps a long list from widening the panel; the scroll pane
			// takes whatever space its constraints give it.
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getListeFrais());
		}
		return jpsListe;
	}

	/**
	 * This method initializes listeFrais	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListeFrais()
	{
		if(listeFrais == null)
		{
			listeFrais = new JList();
			listeFrais.setModel(new LMFrais(ExpensesType.getList()));
			listeFrais.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Skips events fired while the selection is still moving, and the empty
					// selection (-1) that occurs when the model is replaced, so load only runs for
					// a settled row.
					if(!e.getValueIsAdjusting()&&getListeFrais().getSelectedIndex()!=-1)
					{
						LMFrais tmp = (LMFrais)getListeFrais().getModel();
						load(tmp.getFraisAt(getListeFrais().getSelectedIndex()));
					}
				}
			});
		}
		return listeFrais;
	}

	/**
	 * This method initializes btnCreer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCreer()
	{
		if(btnCreer == null)
		{
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// load must come first: it replaces the table rows with the new type's
					// amounts, so the default row dated today has to be added afterwards. The
					// row's two amounts come from current.getMontant with keys 0 and 1.
					load(new ExpensesType());
					((TMExpensesAmount)getTblMontant().getModel()).addRow(new ExpensesAmount(0,current.getCle(),new Date(),current.getMontant(null,0),current.getMontant(null,1)));
				}
			});
		}
		return btnCreer;
	}

	/**
	 * This method initializes txtBeginBefore	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtBeginBefore()
	{
		if(txtBeginBefore == null)
		{
			txtBeginBefore = new JTextHour();
			txtBeginBefore.setPreferredSize(new Dimension(45, 20));
			// All period, cumul and position inputs start disabled; the rule checkboxes' listeners
			// turn their panels on and off through Fonctions.setEnabled.
			txtBeginBefore.setEnabled(false);
		}
		return txtBeginBefore;
	}

	/**
	 * This method initializes txtEndAfter	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtEndAfter()
	{
		if(txtEndAfter == null)
		{
			txtEndAfter = new JTextHour();
			txtEndAfter.setPreferredSize(new Dimension(45, 20));
			txtEndAfter.setEnabled(false);
		}
		return txtEndAfter;
	}

	/**
	 * This method initializes txtCumulService	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtCumulService()
	{
		if(txtCumulService == null)
		{
			txtCumulService = new JTextHour();
			txtCumulService.setEnabled(false);
			txtCumulService.setPreferredSize(new Dimension(45, 20));
		}
		return txtCumulService;
	}

	/**
	 * This method initializes txtCumulAvant	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtCumulAvant()
	{
		if(txtCumulAvant == null)
		{
			txtCumulAvant = new JTextHour();
			txtCumulAvant.setEnabled(false);
			txtCumulAvant.setPreferredSize(new Dimension(45, 20));
		}
		return txtCumulAvant;
	}

	/**
	 * This method initializes txtCumulApres	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtCumulApres()
	{
		if(txtCumulApres == null)
		{
			txtCumulApres = new JTextHour();
			txtCumulApres.setEnabled(false);
			txtCumulApres.setPreferredSize(new Dimension(45, 20));
			txtCumulApres.addFocusListener(new FocusAdapter()
			{
				@Override
                public void focusGained(FocusEvent e)
				{
					// Prefills an empty, editable field with "00h00" on focus so the user edits an
					// hour pattern rather than typing it from scratch; nothing happens before a
					// type is loaded.
					if(current!=null&&getTxtCumulApres().getText().equals("")&&getTxtCumulApres().isEditable())
					getTxtCumulApres().setText("00h00");
				}
			});
		}
		return txtCumulApres;
	}

	/**
	 * This method initializes pnlDebut	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDebut()
	{
		if(pnlDebut == null)
		{
			// lblFin is created here but placed in pnlFin, so getPnlDebut must run before
			// getPnlFin. getPnlPeriod keeps that order by adding the start panel first.
			lblFin = new JLabel();
			lblFin.setText(LanguageTranslator.getString("expenses.endLimit"));
			lblFin.setEnabled(false);
			lblDebut = new JLabel();
			lblDebut.setText(LanguageTranslator.getString("expenses.beginLimit"));
			lblDebut.setEnabled(false);
			pnlDebut = new JPanel();
			pnlDebut.setLayout(new GridBagLayout());
			// The layout reads "after, label, before": begin-after sits at gridx 0, the label at 1
			// and begin-before at 2. pnlFin uses the same arrangement for the end bounds.
			pnlDebut.add(lblDebut, Fonctions.getGridBagConstraints(1,0,1,1,0,0,-1,-1,null));
			pnlDebut.add(getTxtBeginBefore(), Fonctions.getGridBagConstraints(2,0,1,1,1,0,-1,-1,null));
			pnlDebut.add(getTxtBeginAfter(), Fonctions.getGridBagConstraints(0,0,1,1,1,0,-1,-1,null));
		}
		return pnlDebut;
	}

	/**
	 * This method initializes pnlFin	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFin()
	{
		if(pnlFin == null)
		{
			pnlFin = new JPanel();
			pnlFin.setLayout(new GridBagLayout());
			pnlFin.add(lblFin, Fonctions.getGridBagConstraints(1,0,1,1,0,0,-1,-1,null));
			pnlFin.add(getTxtEndAfter(), Fonctions.getGridBagConstraints(0,0,1,1,1,0,-1,-1,null));
			pnlFin.add(getTxtEndBefore(), Fonctions.getGridBagConstraints(2,0,1,1,1,0,-1,-1,null));
		}
		return pnlFin;
	}

	/**
	 * This method initializes pnlCumul	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCumul()
	{
		if(pnlCumul == null)
		{
			lblAvant = new JLabel();
			lblAvant.setText(LanguageTranslator.getString("generics.before"));
			lblAvant.setEnabled(false);
			lblApres = new JLabel();
			lblApres.setText(LanguageTranslator.getString("generics.after"));
			lblApres.setEnabled(false);
			lblCumul = new JLabel();
			lblCumul.setText(LanguageTranslator.getString("expenses.totalWorked"));
			lblCumul.setEnabled(false);
			pnlCumul = new JPanel();
			pnlCumul.setLayout(new GridBagLayout());
			// The cumul checkbox is drawn in the panel's border, so enabling the rule is done from
			// the frame of the panel it controls.
			CheckBoxBorder border = new CheckBoxBorder(getCbCumul(),pnlCumul,BorderFactory.createLineBorder(SystemColor.activeCaption,1));
			pnlCumul.setBorder(border);
			// Row 0 holds the worked-total field plus the "after" label and field; row 1 holds the
			// "before" label and field in columns 2 and 3.
			pnlCumul.add(lblCumul, Fonctions.getGridBagConstraints(0,0,2,1,0,0,-1,-1,new Insets(0,2,0,0)));
			pnlCumul.add(getTxtCumulService(), Fonctions.getGridBagConstraints(1,0,2,1,1,0,GridBagConstraints.NONE,-1,null));
			pnlCumul.add(lblApres, Fonctions.getGridBagConstraints(2,0,1,1,0,0,-1,-1,null));
			pnlCumul.add(getTxtCumulAvant(), Fonctions.getGridBagConstraints(3,1,1,1,1,0,GridBagConstraints.VERTICAL,-1,new Insets(0,0,0,2)));
			pnlCumul.add(getTxtCumulApres(), Fonctions.getGridBagConstraints(3,0,1,1,1,0,GridBagConstraints.VERTICAL,-1,new Insets(0,0,0,2)));
			pnlCumul.add(lblAvant, Fonctions.getGridBagConstraints(2,1,1,1,0,0,-1,-1,null));
		}
		return pnlCumul;
	}

	/**
	 * This method initializes pnlPosition	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlPosition()
	{
		if(pnlPosition == null)
		{
			pnlPosition = new JPanel();
			pnlPosition.setLayout(new GridBagLayout());
			// Like the other rule panels, the position panel carries its checkbox in its border.
			CheckBoxBorder border = new CheckBoxBorder(getCbPosition(),pnlPosition,BorderFactory.createLineBorder(SystemColor.activeCaption,1));
			pnlPosition.setBorder(border);
			
			// The label starts disabled like the rest of the panel; cbPosition's listener passes
			// the panel to Fonctions.setEnabled.
			JLabel lbl = new JLabel(LanguageTranslator.getString("expense.max.distance"));
			lbl.setEnabled(false);
			pnlPosition.add(lbl,Fonctions.getGridBagConstraints(0,0,1,2,1,0,GridBagConstraints.NONE,-1,null));
			pnlPosition.add(getTxtMaxDistance(),Fonctions.getGridBagConstraints(2,0,1,1,1,0,GridBagConstraints.BOTH,-1,null));
			pnlPosition.add(getCbHome(),Fonctions.getGridBagConstraints(0,1,1,1,1,0,GridBagConstraints.NONE,-1,null));
			pnlPosition.add(getCbAgency(),Fonctions.getGridBagConstraints(1,1,1,1,1,0,GridBagConstraints.NONE,-1,null));
		}
		return pnlPosition;
	}

	private JCheckBox getCbPosition()
	{
		if(cbPosition == null)
		{
			cbPosition = new JCheckBox();
			cbPosition.setText(LanguageTranslator.getString("expense.position"));
			cbPosition.setEnabled(false);
			// Checking position unchecks period and cumul. Those boxes' own listeners then disable
			// their panels. A box that is already unchecked fires no item event, so the three
			// listeners never call each other in a loop.
			cbPosition.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
                public void itemStateChanged(ItemEvent e)
				{
					TimsLogger.debug("itemStateChange for cbPosition "+e.getStateChange());
					boolean enable = getCbPosition().isSelected();
					Fonctions.setEnabled(getPnlPosition(), enable);
					if(enable)
					{
						getCbPeriod().setSelected(false);
						getCbCumul().setSelected(false);
					}
					getPnlPosition().repaint();
				}
			});
		}
		return cbPosition;
	}
	
	private JTextField getTxtMaxDistance()
	{
		if(txtMaxDistance == null)
			{
			txtMaxDistance = new JTextField();
			txtMaxDistance.setEnabled(false);
			}
		return txtMaxDistance;
	}
	
	private JCheckBox getCbHome()
	{
		if(cbHome == null)
		{
			cbHome = new JCheckBox();
			cbHome.setText(LanguageTranslator.getString("expense.from.home"));
			cbHome.setEnabled(false);
		}
		return cbHome;
	}
	
	private JCheckBox getCbAgency()
	{
		if(cbAgency == null)
		{
			cbAgency = new JCheckBox();
			cbAgency.setText(LanguageTranslator.getString("expense.from.agency"));
			cbAgency.setEnabled(false);
		}
		return cbAgency;
	}
	
	private JCheckBox getCbCompany()
	{
		if(cbCompany == null)
		{
			cbCompany = new JCheckBox();
			cbCompany.setText(LanguageTranslator.getString("expense.from.company"));
			cbCompany.setEnabled(false);
		}
		return cbCompany;
	}

	/**
	 * Method initializing the amounts panel
	 * @return javax.swing.JPanel The panel
	 */
	private JPanel getPnlMontant()
	{
		if(pnlMontant == null)
		{
			pnlMontant = new JPanel();
			pnlMontant.setLayout(new GridBagLayout());
			// A titled border frames the amount table together with its add button.
			pnlMontant.setBorder(BorderFactory.createTitledBorder(null,LanguageTranslator.getString("expenses.amounts"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Dialog", Font.BOLD, 12),new Color(51, 51, 51)));
			
			JScrollPane jsp = new JScrollPane();
			jsp.setViewportView(getTblMontant());
			pnlMontant.add(jsp,Fonctions.getGridBagConstraints(0,0,1,1,1,1,GridBagConstraints.BOTH,-1,null));
			// The add button sits in a narrow column to the right of the table, anchored to the
			// bottom.
			pnlMontant.add(getPnlBtnAmount(),Fonctions.getGridBagConstraints(1,0,1,1,0,0,GridBagConstraints.NONE,GridBagConstraints.SOUTH,null));
		}
		return pnlMontant;
	}

	/**
	 * This method initializes tblMontant	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblMontant()
	{
		if(tblMontant == null)
		{
			tblMontant = new JTable();
			// The dialog itself is passed to the model as the TableModelListener, which routes
			// amount edits to tableChanged.
			tblMontant.setModel(new TMExpensesAmount(null,this));
			tblMontant.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// The selected cell is used rather than the clicked point; column 0 is the
					// date column, and the calendar opens only when that cell is editable.
					int row = getTblMontant().getSelectedRow();
					int column = getTblMontant().getSelectedColumn();
					if(column==0&&getTblMontant().isCellEditable(row,0))
					{
						// The calendar pops up at the click: the table's screen origin plus the
						// click's offset inside the table.
						Point toShow = getTblMontant().getLocationOnScreen();
						toShow.setLocation(toShow.getX()+e.getX(),toShow.getY()+e.getY());
						JCalendrier.affiche(toShow);
						// The cell is changed only when the calendar reports that a date was
						// picked; closing it otherwise leaves the row untouched.
						if(JCalendrier.clicked())
						{
							// The cell's date is read before it is overwritten, so the old date of
							// the row also counts toward the earliest changed date. If day 10 is
							// recorded and a row dated day 3 is moved, the mark becomes day 3.
							Date old = ConversionTime.stringToDate(getTblMontant().getValueAt(row,0).toString(),"dd/MM/yyyy");
							if(amountDateChanged==null||old.before(amountDateChanged))
							{
								if(current.getId()!=0)
								{
									amountDateChanged = old;
									TimsLogger.debug("#DialogTypeFrais.tableChanged# amountDateChanged set to "+amountDateChanged);
								}
							}
							getTblMontant().setValueAt(JCalendrier.getDate(),row,column);
						}
					}
				}
			});
		}
		return tblMontant;
	}
	
	/*mémorise la date la plus ancienne des montants modifiés*/
	@Override
	public void tableChanged(TableModelEvent e)
	{
		TimsLogger.debug(e.getSource().toString()+" "+e.getType()+" "+e.getFirstRow()+" "+e.getLastRow());
		// A first row of -1 is TableModelEvent.HEADER_ROW, which is used for whole-table or
		// structure changes; there is no single row whose date could be read.
		if(e.getFirstRow()==-1)
		{
			return;
		}
		// Only the first row of the event's range is read, from column 0 in the same dd/MM/yyyy
		// form that the calendar handler parses.
		Date selected = ConversionTime.stringToDate(getTblMontant().getValueAt(e.getFirstRow(),0).toString(),"dd/MM/yyyy");
		// Keeps the minimum: a later date never replaces an earlier one. A type with id 0 never
		// records a date, so saving it never asks to update driver expenses.
		if(this.amountDateChanged==null||selected.before(this.amountDateChanged))
		{
			if(current.getId()!=0)
			{
				this.amountDateChanged = selected;
				TimsLogger.debug("#DialogTypeFrais.tableChanged# amountDateChanged set to "+this.amountDateChanged);
			}
		}
	}

	/**
	 * This method initializes pnlBtnAmount	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtnAmount()
	{
		if(pnlBtnAmount == null)
		{
			pnlBtnAmount = new JPanelButton(3,new JButton[]{getBtnAddExpenseAmount()});
		}
		return pnlBtnAmount;
	}

	/**
	 * This method initializes btnAddExpenseAmount	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAddExpenseAmount()
	{
		if(btnAddExpenseAmount == null)
		{
			btnAddExpenseAmount = new JButton();
			btnAddExpenseAmount.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAddExpenseAmount.setPreferredSize(new Dimension(25, 25));
			btnAddExpenseAmount.setToolTipText(LanguageTranslator.getString("button.add"));
			btnAddExpenseAmount.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					Date date = new Date();
					((TMExpensesAmount)getTblMontant().getModel()).addRow(new ExpensesAmount(0,current.getCle(),date,current.getMontant(null,0),current.getMontant(null,1)));
					getBtnAddExpenseAmount().setEnabled(false);
				}
			});
		}
		return btnAddExpenseAmount;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanelButton getPnlBtn()
	{
		if(pnlBtn == null)
		{
			// Quit is always shown. Archive is added only with delete rights on "FRAIS", and save
			// only with modify rights.
			pnlBtn = new JPanelButton(new JButton[]{getBtnQuitter()});
			if(ConnexionSettings.getInstance().isSupprimable("FRAIS"))
			{
				pnlBtn.addBtn(getBtnArchive());
			}
			if(ConnexionSettings.getInstance().isModifiable("FRAIS"))
			{
				pnlBtn.addBtn(getBtnEnregistrer());
			}
		}
		return pnlBtn;
	}

	/**
	 * Method initializing the quit button
	 * @return javax.swing.JButton The quit button
	 */
	private JButton getBtnQuitter()
	{
		if(btnQuitter == null)
		{
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					DialogTypeFrais.this.dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes btnArchive	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnArchive()
	{
		if(btnArchive == null)
		{
			btnArchive = new JButton();
			btnArchive.setText(LanguageTranslator.getString("button.archive"));
			btnArchive.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					DialogTypeFrais.this.archive();
				}
			});
		}
		return btnArchive;
	}

	/*archive expense type fired*/
	public void archive()
	{
		// Nothing happens unless a type is loaded and the user answers yes. The type is then
		// flagged archived and written with update(). The list held by ExpensesType is cleared
		// before updateList reads it again, so the archived type drops out of the list.
		if(current!=null&&JOptionPane.showConfirmDialog(DialogTypeFrais.this,LanguageTranslator.getString("generics.confirmArchive",current.getDesignation()),LanguageTranslator.getString("button.archive"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION)
		{
			current.setArchived(true);
			current.update();
			ExpensesType.setList(null);
			updateList();
		}
	}
	
	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnregistrer()
	{
		if(btnEnregistrer == null)
		{
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// save returns without writing when check fails, yet updateList still runs and
					// rebuilds both lists.
					if(current!=null)
					{
						save();
						updateList();
					}
				}
			});
		}
		return btnEnregistrer;
	}

	/*JTextField du nom du frais*/
	private JTextField getTxtDesignation()
	{
		if(txtDesignation == null)
		{
			txtDesignation = new JTextField();
		}
		return txtDesignation;
	}
	
	/**
	 * This method initializes cbActif	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbActif()
	{
		if(cbActif == null)
		{
			cbActif = new JCheckBox();
			cbActif.setFocusPainted(false);
			cbActif.setText(LanguageTranslator.getString("expenses.automaticCalculation"));
			cbActif.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
                public void itemStateChanged(ItemEvent e)
				{
					// Every toggle first unchecks all three rule boxes and sets their enabled
					// state to match this box. If the box is turned on with a type loaded, the
					// stored rule is re-derived from current. Position is not restored here.
					boolean enable = getCbActif().isSelected();
					getCbPeriod().setSelected(false);
					getCbPeriod().setEnabled(enable);
					getCbCumul().setSelected(false);
					getCbCumul().setEnabled(enable);
					getCbPosition().setSelected(false);
					getCbPosition().setEnabled(enable);
					if(enable&&current!=null)
					{
						// -1 means "no bound" for each of the four period limits. Only when all
						// four are -1 is the cumul rule considered, and only if its worked total
						// is non-zero.
						if(current.getBeginBefore()==-1&&current.getBeginAfter()==-1&&current.getEndBefore()==-1&&current.getEndAfter()==-1)
						{
							if(current.getCumulService()!=0)
							{
								getCbCumul().setSelected(true);
								getTxtCumulService().setText(ConversionTime.heureIntToString(current.getCumulService(),"h"));
								getTxtCumulAvant().setText(ConversionTime.heureIntToString(current.getCumulAvant(),"h"));
								getTxtCumulApres().setText(ConversionTime.heureIntToString(current.getCumulApres(),"h"));
							}
						}
						else
						{
							// At least one period bound is set, so the period rule is shown.
							// Missing bounds stay as empty fields rather than a time.
							getCbPeriod().setSelected(true);
							getTxtBeginBefore().setText(current.getBeginBefore()==-1?"":ConversionTime.heureIntToString(current.getBeginBefore(),"h"));
							getTxtBeginAfter().setText(current.getBeginAfter()==-1?"":ConversionTime.heureIntToString(current.getBeginAfter(),"h"));
							getTxtEndBefore().setText(current.getEndBefore()==-1?"":ConversionTime.heureIntToString(current.getEndBefore(),"h"));
							getTxtEndAfter().setText(current.getEndAfter()==-1?"":ConversionTime.heureIntToString(current.getEndAfter(),"h"));
						}
					}
					getPnlAutomatic().repaint();
				}
			});
		}
		return cbActif;
	}

	/**
	 * Charge un frais
	 * @param toLoad Le frais à charger
	 */
	@SuppressWarnings("unchecked")
	private void load(ExpensesType toLoad)
	{
		// Fonctions.commit is applied to the amount table before its rows are swapped, so an edit
		// still open in a cell is dealt with against the old rows.
		Fonctions.commit(getTblMontant());
		// Both multi-lists are cleared first because the loops below only add selections.
		getMbDay().clearSelection();
		getMbExclusion().clearSelection();
		current = toLoad;
		getTxtDesignation().setText(current.getDesignation());
		getTxtCode().setText(current.getCode());
		getTxtHour().setHourMinute(current.getHour());
		// When this changes the checkbox state, cbActif's listener runs and unchecks every rule
		// box. The rule blocks below therefore come after it and set the final state.
		getCbActif().setSelected(current.isActif());
		getCbFastView().setSelected(current.isFastView());
		// Re-enables the add-amount button, which a previous add disabled.
		getBtnAddExpenseAmount().setEnabled(true);
		getPnlAutomatic().repaint();
		// Each rule box's listener clears the other two. If stored values match several rules, the
		// last block applied wins: position over cumul over period.
		if(current.getBeginBefore()==-1&&current.getBeginAfter()==-1&&current.getEndBefore()==-1&&current.getEndAfter()==-1)
		{
			getCbPeriod().setSelected(false);
			getTxtBeginBefore().setText("");
			getTxtBeginAfter().setText("");
			getTxtEndBefore().setText("");
			getTxtEndAfter().setText("");
		}
		else
		{
			getCbPeriod().setSelected(true);
			getTxtBeginBefore().setText(current.getBeginBefore()==-1?"":ConversionTime.heureIntToString(current.getBeginBefore(),"h"));
			getTxtBeginAfter().setText(current.getBeginAfter()==-1?"":ConversionTime.heureIntToString(current.getBeginAfter(),"h"));
			getTxtEndBefore().setText(current.getEndBefore()==-1?"":ConversionTime.heureIntToString(current.getEndBefore(),"h"));
			getTxtEndAfter().setText(current.getEndAfter()==-1?"":ConversionTime.heureIntToString(current.getEndAfter(),"h"));
		}
		// A worked total of 0 means no cumul rule; the before and after totals are shown only
		// together with it.
		if(current.getCumulService()!=0)
		{
			getCbCumul().setSelected(true);
			getTxtCumulService().setText(ConversionTime.heureIntToString(current.getCumulService(),"h"));
			getTxtCumulAvant().setText(ConversionTime.heureIntToString(current.getCumulAvant(),"h"));
			getTxtCumulApres().setText(ConversionTime.heureIntToString(current.getCumulApres(),"h"));
		}
		else
		{
			getCbCumul().setSelected(false);
			getTxtCumulService().setText("");
			getTxtCumulAvant().setText("");
			getTxtCumulApres().setText("");
		}
		// -1 means no position rule. Any other value is shown as the maximum distance along with
		// the three origin flags.
		if(current.getMaxDistance()!=-1)
		{
			getCbPosition().setSelected(true);
			getTxtMaxDistance().setText(String.valueOf(current.getMaxDistance()));
			getCbHome().setSelected(current.isFromHome());
			getCbCompany().setSelected(current.isFromCompany());
			getCbAgency().setSelected(current.isFromAgency());
		}
		else
		{
			getCbPosition().setSelected(false);
			getTxtMaxDistance().setText("");
			getCbHome().setSelected(false);
			getCbCompany().setSelected(false);
			getCbAgency().setSelected(false);
		}
		if(current.getEnabledDay()!=null)
		{
			// Each entry is a position in mbDay's weekday list, which starts with Monday. save
			// writes these same positions back.
			for(Integer integer : current.getEnabledDay())
			{
				int index = integer;
				getMbDay().addSelectedIndex(index);
			}
		}
		// Each entry is the key of an excluding type, selected by id. save stores getCle of each
		// selected type, so the two match.
		if(current.getQuencher()!=null)
		{
			for(Integer integer : current.getQuencher())
			{
				int id = integer;
				getMbExclusion().addSelectedId(id);
			}
		}
		// The table receives a new list of clone() results rather than current's own list, so
		// amounts reach the type only when save passes the table data to compareAndUpdate.
		ArrayList<ExpensesAmount> clone = new ArrayList<ExpensesAmount>();
		if(current.getMontants()!=null)
			{
			for(ExpensesAmount original: current.getMontants())
			{
				clone.add((ExpensesAmount)original.clone());
			}
		}
		// Maps the stored employee-type id back to its enum entry, the reverse of getId in save.
		getCbEmployeeType().setSelectedItem(Constants.EMPLOYEE_TYPE.valueOf(current.getEmployeeTypeId()));
		TimsLogger.debug(clone.size() + " frais à charger");
		((TMExpensesAmount)getTblMontant().getModel()).setData(clone);
		// Cleared after setData so that any table events raised while loading leave no date
		// recorded.
		amountDateChanged = null;
	}

	/*enregistre les informations */
	private void save()
	{
		// check only validates the distance field; a failure returns before anything is committed
		// or written.
		if(!check())
		{
			return;
		}
		// Commits an open cell edit so the amounts read from the model below include it.
		Fonctions.commit(getTblMontant());
		// An empty hour field becomes the -1 "no bound" value that load recognises.
		int beginBefore = getTxtBeginBefore().isFilled()?ConversionTime.heureStringToInt(getTxtBeginBefore().getText(),"h"):-1;
		int beginAfter = getTxtBeginAfter().isFilled()?ConversionTime.heureStringToInt(getTxtBeginAfter().getText(),"h"):-1;
		int endBefore = getTxtEndBefore().isFilled()?ConversionTime.heureStringToInt(getTxtEndBefore().getText(),"h"):-1;
		int endAfter = getTxtEndAfter().isFilled()?ConversionTime.heureStringToInt(getTxtEndAfter().getText(),"h"):-1;
		// The excluding types are saved as their keys.
		Vector<?> selQuenchers = getMbExclusion().getSelectedItems();
		Vector<Integer> quenchers = new Vector<Integer>();
		for(Object quencher : selQuenchers)
		{
			quenchers.add(((ExpensesType)quencher).getCle());
		}
		// The days are stored as positions in the weekday list, through getIndexOf; these are the
		// indexes load passes to addSelectedIndex.
		Vector<?> days = getMbDay().getSelectedItems();
		Vector<Integer> enableDays = new Vector<Integer>();
		for(Object day : days)
		{
			enableDays.add(getMbDay().getIndexOf(day));
		}
		// Stores the id of the chosen enum entry, not its position in the combo box.
		int employeeTypeId = getCbEmployeeType().getModel().getElementAt(getCbEmployeeType().getSelectedIndex()).getId();
		// Values the form does not edit (view bounds, export, archived flag) are passed through
		// from current. The distance is -1 when position is unchecked or empty; otherwise check
		// has ensured it is all digits, though a digit string beyond the int range still makes
		// parseInt throw.
		current.compareAndUpdate(
			getTxtDesignation().getText(),
			getTxtCode().getText(),
			getTxtHour().getMinuteHour(),
			beginBefore,
			beginAfter,
			endBefore,
			endAfter,
			getTxtCumulService().getMinuteHour(),
			getTxtCumulAvant().getMinuteHour(),
			getTxtCumulApres().getMinuteHour(),
			Integer.parseInt(!getCbPosition().isSelected()||getTxtMaxDistance().getText().equals("")?"-1":getTxtMaxDistance().getText()),
			getCbHome().isSelected(),
			getCbCompany().isSelected(),
			getCbAgency().isSelected(),
			getCbFastView().isSelected(),
			current.getBeginView(),
			current.getEndView(),
			getCbActif().isSelected(),
			quenchers,
			enableDays,
			employeeTypeId,
			current.getExport(),
			current.isArchived(),
			((TMExpensesAmount)getTblMontant().getModel()).getData());
		// Clears the list held by ExpensesType so the next getList reflects the saved values.
		ExpensesType.setList(null);
		// If amounts of a stored type were edited, the user is asked whether to apply them from
		// the earliest changed date through DriverExpenses.updateAmount. The mark is cleared
		// whatever the answer, so the question is not repeated at the next save.
		if(this.amountDateChanged!=null)
		{
			if(MessageSystemManager.showConfirm(this, LanguageTranslator.getString("expense.updateAmount",current.getDesignation(),ConversionTime.dateToString(this.amountDateChanged,"dd/MM/yyyy")),LanguageTranslator.getString("message.done"))==JOptionPane.OK_OPTION)
			{
				DriverExpenses.updateAmount(current,this.amountDateChanged);
			}
			this.amountDateChanged = null;
		}
		MessageSystemManager.information(this,LanguageTranslator.getString("message.saveSucceed"),LanguageTranslator.getString("message.done"));
	}
	
	/**
	 * Only the maximum distance is validated, and only when the position rule is checked. An
	 * invalid value turns the field pink and adds a "fill needed" tooltip; a valid one restores a
	 * white background.
	 */
	private boolean check()
	{
		boolean toReturn = true;
		if(getCbPosition().isSelected())
		{
			// "\\d+" requires one or more digits and nothing else, so "12" passes while "1.5",
			// "-3" or "12 " fail.
			if(!getTxtMaxDistance().getText().equals("") && getTxtMaxDistance().getText().matches("\\d+"))
			{
				getTxtMaxDistance().setBackground(Color.white);
			}
			else
			{
				getTxtMaxDistance().setBackground(new Color(255,192,203));
				getTxtMaxDistance().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
				toReturn = false;
			}
		}
		return toReturn;
	}

	/**
	 * Recharge la liste des frais et la liste des frais excluants
	 */
	public void updateList()
	{
		// Both models are rebuilt from ExpensesType.getList, so created, renamed or archived types
		// show up in the list and in the excluding-types choice. Callers run this only with
		// current set, since it reads current's designation to reselect an entry.
		getListeFrais().setModel(new LMFrais(ExpensesType.getList()));
		getListeFrais().setSelectedValue(current.getDesignation(),true);
		getMbExclusion().setModel(new MultiListBoxModel<ExpensesType>(ExpensesType.getList(),false));
	}

	/**
	 * This method initializes pnlDay	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDay()
	{
		if (pnlDay == null)
		{
			// Holds no components; it only occupies row 2 of the detail panel.
			pnlDay = new JPanel();
			pnlDay.setLayout(new GridBagLayout());
		}
		return pnlDay;
	}

	/**
	 * This method initializes mbExclusion	
	 * 	
	 * @return fr.bradevio.component.JMultiListBox	
	 */
	private JMultiListBox getMbExclusion()
	{
		if (mbExclusion == null)
		{
			// The excluding-types choice is built from the same list as the left-hand list, and
			// updateList rebuilds it after every save or archive.
			mbExclusion = new JMultiListBox<ExpensesType>(ExpensesType.getList(),false);
		}
		return mbExclusion;
	}

	/**
	 * This method initializes mbDay	
	 * 	
	 * @return fr.bradevio.component.JMultiListBox	
	 */
	private JMultiListBox getMbDay()
	{
		if (mbDay == null)
			{
			// The order is significant: positions in this vector are what load and save store as
			// enabled days, Monday first and Sunday last.
			Vector<String> day = new Vector<String>();
			day.add(LanguageTranslator.getString("generics.monday"));
			day.add(LanguageTranslator.getString("generics.tuesday"));
			day.add(LanguageTranslator.getString("generics.wednesday"));
			day.add(LanguageTranslator.getString("generics.thursday"));
			day.add(LanguageTranslator.getString("generics.friday"));
			day.add(LanguageTranslator.getString("generics.saturday"));
			day.add(LanguageTranslator.getString("generics.sunday"));
			mbDay = new JMultiListBox<String>(day,false);
		}
		return mbDay;
	}

	/**
	 * This method initializes txtCode	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtCode()
	{
		if (txtCode == null)
			{
			txtCode = new JTextField();
		}
		return txtCode;
	}

	/**
	 * This method initializes pnlPeriod	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlPeriod()
	{
		if (pnlPeriod == null)
			{
			pnlPeriod = new JPanel();
			pnlPeriod.setLayout(new GridBagLayout());
			// The period checkbox is drawn in this panel's border; its start and end sub-panels
			// hold the four bound fields.
			pnlPeriod.setBorder(new CheckBoxBorder(getCbPeriod(),pnlPeriod,BorderFactory.createLineBorder(SystemColor.activeCaption,1)));
			pnlPeriod.add(getPnlDebut(), Fonctions.getGridBagConstraints(0,0,1,1,1,1,GridBagConstraints.HORIZONTAL,-1,new Insets(2,2,2,6)));
			pnlPeriod.add(getPnlFin(), Fonctions.getGridBagConstraints(1,0,1,1,1,1,GridBagConstraints.HORIZONTAL,-1,new Insets(2,5,2,2)));
		}
		return pnlPeriod;
	}

	/**
	 * This method initializes cbPeriod	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbPeriod()
	{
		if (cbPeriod == null)
		{
			cbPeriod = new JCheckBox();
			// Disabled until cbActif is checked, so a rule can only be chosen for a type with
			// automatic calculation.
			cbPeriod.setEnabled(false);
			cbPeriod.setText(LanguageTranslator.getString("expenses.period"));
			cbPeriod.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
                public void itemStateChanged(ItemEvent e)
				{
					TimsLogger.debug("itemStateChange for cbPeriod "+e.getStateChange());
					// Checking period unchecks position and cumul, keeping at most one rule
					// selected; unchecking it only disables its own panel.
					boolean enable = getCbPeriod().isSelected();
					Fonctions.setEnabled(getPnlPeriod(), enable);
					if(enable)
					{
						getCbPosition().setSelected(false);
						getCbCumul().setSelected(false);
					}
					getPnlPeriod().repaint();
				}
			});
		}
		return cbPeriod;
	}

	/**
	 * This method initializes cbCumul	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbCumul()
	{
		if (cbCumul == null)
			{
			cbCumul = new JCheckBox();
			cbCumul.setText(LanguageTranslator.getString("expenses.total"));
			cbCumul.setEnabled(false);
			cbCumul.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
                public void itemStateChanged(ItemEvent e)
				{
					TimsLogger.debug("itemStateChange for cbCumul "+e.getStateChange());
					// Same exclusivity as the period box: checking cumul clears position and
					// period, and its panel follows the box state.
					boolean enable = getCbCumul().isSelected();
					Fonctions.setEnabled(getPnlCumul(), enable);
					if(enable)
					{
						getCbPosition().setSelected(false);
						getCbPeriod().setSelected(false);
					}
					getPnlCumul().repaint();
				}
			});
		}
		return cbCumul;
	}

	/**
	 * This method initializes txtBeginAfter	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtBeginAfter()
	{
		if(txtBeginAfter == null)
		{
			txtBeginAfter = new JTextHour();
			txtBeginAfter.setPreferredSize(new Dimension(45, 20));
			txtBeginAfter.setEnabled(false);
		}
		return txtBeginAfter;
	}

	private JTextHour getTxtHour()
	{
		if(txtHour == null)
		{
			// Holds the type's hour; load fills it with setHourMinute and save reads it back with
			// getMinuteHour.
			txtHour = new JTextHour();
			txtHour.setPreferredSize(new Dimension(45,20));
		}
		return txtHour;
	}

	private JCheckBox getCbFastView()
	{
		if(cbFastView == null)
		{
			cbFastView = new JCheckBox();
			// The box has no label text; its meaning appears only in the tooltip.
			cbFastView.setToolTipText(LanguageTranslator.getString("expenses.fastView"));
		}
		return cbFastView;
	}
	
	/**
	 * This method initializes txtEndBefore	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtEndBefore()
	{
		if(txtEndBefore == null)
		{
			txtEndBefore = new JTextHour();
			txtEndBefore.setPreferredSize(new Dimension(45, 20));
			txtEndBefore.setEnabled(false);
		}
		return txtEndBefore;
	}

	/**
	 * This method initializes pnlGeneralRules	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlGeneralRules()
	{
		if (pnlGeneralRules == null)
			{
			lblCode = new JLabel();
			lblCode.setText(LanguageTranslator.getString("generics.code"));
			lblDesignation = new JLabel();
			lblDesignation.setText(LanguageTranslator.getString("generics.designation"));
			lblHour = new JLabel();
			lblHour.setText(LanguageTranslator.getString("expenses.hour"));
			pnlGeneralRules = new JPanel();
			pnlGeneralRules.setLayout(new GridBagLayout());
			pnlGeneralRules.add(lblDesignation, Fonctions.getGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.HORIZONTAL,-1,null));
			// The designation field spans four columns of row 0, over the code, hour label, hour
			// field and fast-view box placed in row 1.
			pnlGeneralRules.add(getTxtDesignation(), Fonctions.getGridBagConstraints(1,0,1,4,1,0,GridBagConstraints.BOTH,-1,null));
			pnlGeneralRules.add(lblCode, Fonctions.getGridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,-1,new Insets(5,0,0,0)));
			pnlGeneralRules.add(getTxtCode(), Fonctions.getGridBagConstraints(1,1,1,1,1,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
			
			pnlGeneralRules.add(lblHour, Fonctions.getGridBagConstraints(2,1,1,1,0,0,GridBagConstraints.WEST,-1,new Insets(5,0,0,0)));
			pnlGeneralRules.add(getTxtHour(), Fonctions.getGridBagConstraints(3,1,1,1,0,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
			pnlGeneralRules.add(getCbFastView(), Fonctions.getGridBagConstraints(4,1,1,1,0,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
		}
		return pnlGeneralRules;
	}

	/**
	 * This method initializes pnlAutomatic	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlAutomatic()
	{
		if (pnlAutomatic == null)
			{
			pnlAutomatic = new JPanel();
			pnlAutomatic.setLayout(new GridBagLayout());
			lblWorkedDay = new JLabel();
			lblWorkedDay.setText(LanguageTranslator.getString("expenses.enabledDay"));
			lblExcExp = new JLabel();
			lblExcExp.setText(LanguageTranslator.getString("expenses.quencher"));
			lblEmployeeType = new JLabel();
			lblEmployeeType.setText(LanguageTranslator.getString("generics.employee"));
			// cbActif is drawn in the border of the whole automatic-calculation block, which
			// contains the three rule panels, the days, the excluding types and the employee type.
			CheckBoxBorder border = new CheckBoxBorder(getCbActif(),pnlAutomatic,BorderFactory.createLineBorder(SystemColor.activeCaption,1));
			pnlAutomatic.setBorder(border);
			pnlAutomatic.add(getPnlPeriod(), Fonctions.getGridBagConstraints(0,0,1,2,1,1,GridBagConstraints.BOTH,-1,new Insets(0,5,10,5)));
			pnlAutomatic.add(getPnlCumul(), Fonctions.getGridBagConstraints(0,1,1,2,1,1,GridBagConstraints.BOTH,-1,new Insets(0,5,10,5)));
			pnlAutomatic.add(getPnlPosition(), Fonctions.getGridBagConstraints(0,2,1,2,1,1,GridBagConstraints.BOTH,-1,new Insets(0,5,10,5)));
			pnlAutomatic.add(lblWorkedDay, Fonctions.getGridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,-1,new Insets(5,0,0,0)));
			pnlAutomatic.add(getMbDay(), Fonctions.getGridBagConstraints(1,3,1,1,1,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
			pnlAutomatic.add(lblExcExp, Fonctions.getGridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,-1,new Insets(5,0,0,0)));
			pnlAutomatic.add(getMbExclusion(), Fonctions.getGridBagConstraints(1,4,1,1,1,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
			pnlAutomatic.add(lblEmployeeType, Fonctions.getGridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,-1,new Insets(5,0,0,0)));
			pnlAutomatic.add(getCbEmployeeType(), Fonctions.getGridBagConstraints(1,5,1,1,1,0,GridBagConstraints.BOTH,-1,new Insets(5,0,0,0)));
		}
		return pnlAutomatic;
	}

	/**
	 * This method initializes cbEmployeeType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<Constants.EMPLOYEE_TYPE> getCbEmployeeType()
	{
		if (cbEmployeeType == null)
			{
			// Offers every EMPLOYEE_TYPE value; load selects the one matching current's stored id.
			cbEmployeeType = new JComboBox<Constants.EMPLOYEE_TYPE>(Constants.EMPLOYEE_TYPE.values());
		}
		return cbEmployeeType;
	}

	/**
	 * This method initializes cbArchive	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbArchive()
	{
		if (cbArchive == null)
			{
			cbArchive = new JCheckBox();
			cbArchive.setText(LanguageTranslator.getString("generics.seeArchive"));
			cbArchive.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
                public void itemStateChanged(ItemEvent e)
				{
					// Checking the box lists archived types from loadListWithAmount(true) and
					// disables save, archive and new, so archived types can be viewed but not
					// edited. Unchecking it restores the active list and the three buttons.
					// current and the form are left as they were.
					boolean enable = getCbArchive().isSelected();
					if(enable)
					{
						getListeFrais().setModel(new LMFrais(ExpensesType.loadListWithAmount(true)));
						getBtnEnregistrer().setEnabled(false);
						getBtnArchive().setEnabled(false);
						getBtnCreer().setEnabled(false);
					}
					else
					{
						getListeFrais().setModel(new LMFrais(ExpensesType.getList()));
						getBtnEnregistrer().setEnabled(true);
						getBtnArchive().setEnabled(true);
						getBtnCreer().setEnabled(true);
					}
				}
			});
		}
		return cbArchive;
	}

}
