/*
 * Swing view that lists accidents and edits one at a time: general details, a garage stay with
 * repairs, injured people, follow-up actions and a column of amounts. The list is filled from
 * Accident.loadList, filtered by the driver and vehicle passed to set. It is built on the first
 * loadData and rebuilt whenever the database reports a new ACCIDENT row. Picking an entry runs
 * load, which copies the accident into the fields and into three table models built from clone()
 * results. The save button runs check, then inside one Transport.bdd transaction updates the
 * accident and reconciles the injured, action and repair lists by id before committing or rolling
 * back.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.AccidentAction;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.Injured;
import fr.bradevio.data.bdd.Repairing;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMAccidentAction;
import transpo.system.ui.modele.TMInjuried;
import transpo.system.ui.modele.TMRepair;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Acts both as a view, through ViewPanel, and as a database listener. The constructor registers
 * the same instance on Transport.bdd, so changeUpdate can run at any time after construction. The
 * Observer side only logs a trace.
 */
public class PnlAccident extends ViewPanel implements Observer, DataListener
{

    private static final long serialVersionUID = 1L;

    /**
     * This method is called by the bdd when something has changed.
     * It reloads the accident list when an accident has been created.
     * @see fr.bradevio.data.DataListener#changeUpdate()
     */
    @Override
    public void changeUpdate(DataEvent dataEvent)
    {
        // Only a BddEvent carries a table name and an action. Any other DataEvent passes through
        // without effect.
        if (dataEvent instanceof BddEvent)
        {
            BddEvent e = (BddEvent) dataEvent;

            // Only a creation in ACCIDENT triggers a reload. Other actions on ACCIDENT and changes
            // to any other table leave the list untouched. Because reload ends with load(null), an
            // accident open in the form is cleared whenever a new one is created.
            if (e.getTable().equals("ACCIDENT") && e.getAction() == Constants.ACTION_TYPE.CREATE)
            {
                reload();
            }
        }
    }
    
    /**
     * This method is called when the observed object has changed.
     * 
     * @param o object changing
     * @param arg argument of the change
     * 
     * @see fr.bradevio.data.DataListener#changeUpdate()
     */
    @Override
    public void update(Observable o, Object arg)
    {
        //TODO a faire
        TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
    }

    /**
     * Top-level container holding the list, the form, the amount column and the button row.
     * getJContentPane builds it once and initialize adds it to this panel.
     */
    private JPanel jContentPane = null;

    private JPanel pnlListAcc = null;

    private JScrollPane jspListAcc = null;

    /**
     * Shows the accidents from reload. Its ComboBoxModel lets the selection listener turn a row
     * index back into the Accident object through getObjectAt.
     */
    private JList listAcc = null;

    private JPanel pnlBtn = null;

    /**
     * Save button. It is disabled while no accident is loaded, and load switches it on or off
     * together with the print button.
     */
    private JButton btnEnregistrer = null;

    /**
     * Print button. It follows the same enabling rule as the save button, because printing needs a
     * loaded accident in current.
     */
    private JButton btnPrint = null;

    private JButton btnAdd = null;

    private JPanel pnlContent = null;

    private JLabel lblNumber = null;

    private JTextField txtNumber = null;

    private JLabel lblInsuranceNumber = null;

    private JTextField txtInsuranceNumber = null;

    private JLabel lblAgency = null;

    /**
     * The prefix cb is used both for JFittedComboBox fields and for JCheckBox fields; the declared
     * type tells them apart.
     */
    private JFittedComboBox cbAgency = null;

    private JLabel lblDriver = null;

    private JFittedComboBox cbDriver = null;

    private JLabel lblVehicle = null;

    private JFittedComboBox cbVehicle = null;

    private JLabel lblDate = null;

    /**
     * Accident day, shown with dd/MM/yyyy. On save it is joined with txtHour and parsed as one
     * date-time.
     */
    private JTextDate txtDate = null;

    private JLabel lblHour = null;

    /**
     * Hour of the accident, shown with the pattern HH'h'mm, so a time of 14:05 appears as 14h05.
     */
    private JTextHour txtHour = null;

    private JLabel lblPlace = null;

    private JTextField txtPlace = null;

    private JTextArea txtDescription = null;

    private JLabel lblType = null;

    /**
     * Its selected index is the stored accident type. load selects by that number and save writes
     * the index back.
     */
    private JFittedComboBox cbType = null;

    private JLabel lblResponsability = null;

    /**
     * Works the same way for responsibility: the index into Accident.RESPONSABILITY_WORDING is the
     * stored value.
     */
    private JFittedComboBox cbResponsability = null;

    private JCheckBox cbSteal = null;

    private JCheckBox cbTowing = null;
    
    private JCheckBox cbBigDamages = null;
    
    private JLabel lblInsuranceType = null;
    
    private JTextField txtInsuranceType = null;
    
    private JLabel lblInsuranceCode = null;
    
    private JTextField txtInsuranceCode = null;
    
    private JLabel lblConventionType = null;
    
    private JTextField txtConventionType = null;

    private JCheckBox cbInTraffic = null;
    
    private JPanel pnlGarage = null;

    private JFittedComboBox cbGarage = null;

    /**
     * While ticked, the garage list holds only the garages of the selected agency. While unticked,
     * it holds the list Garage.loadList returns for key 0.
     */
    private JCheckBox cbRestrictGarage = null;

    private JLabel lblGarageIn = null;

    private JLabel lblGarageHour = null;

    /**
     * Hour of garage entry. Together with txtGarageIn it forms the 16-character text that save and
     * saveRepairWithTracking parse.
     */
    private JTextHour txtGarageHour = null;

    /**
     * Day of garage entry, dd/MM/yyyy. Clicking the field opens the calendar picker.
     */
    private JTextField txtGarageIn = null;

    private JLabel lblGarageOut = null;

    /**
     * Day the vehicle left the garage. It is shown and parsed as dd/MM/yyyy only, with no hour
     * part.
     */
    private JTextField txtGarageOut = null;

    /**
     * Right-hand column of amounts. Each field shows a number from the accident. On save, each is
     * parsed with Float.valueOf, and empty text becomes 0.
     */
    private JPanel pnlFinancial = null;

    private JLabel lblRcCost = null;

    private JLabel lblRcExcess = null;

    private JLabel lblInsuranceRecourse = null;

    private JLabel lblCompanyRecourse = null;

    private JLabel lblDamageExcess = null;

    private JLabel lblVAT = null;

    private JLabel lblDilapidation = null;

    private JLabel lblSelfInsurance = null;

    private JLabel lblExpertCost = null;

    private JLabel lblFixingCost = null;

    private JLabel lblCompanyFixingCost = null;

    private JLabel lblLocationDebt = null;

    private JLabel lblCompanyLocationDebt = null;

    private JLabel lblGuarding = null;

    private JLabel lblTotalCost = null;

    private JLabel lblTotalInsurance = null;

    private JTextField txtRcCost = null;

    private JTextField txtRcExcess = null;

    private JTextField txtInsuranceRecourse = null;

    private JTextField txtCompanyRecourse = null;

    private JTextField txtDamageExcess = null;

    private JTextField txtVAT = null;

    private JTextField txtDilapidation = null;

    private JTextField txtSelfInsurance = null;

    private JTextField txtExpertCost = null;

    private JTextField txtFixingCost = null;

    private JTextField txtCompanyFixingCost = null;

    private JTextField txtLocationDebt = null;

    private JTextField txtCompanyLocationDebt = null;

    private JTextField txtGuarding = null;

    private JTextField txtTotalCost = null;

    private JTextField txtTotalInsurance = null;

    private JPanel pnlInjuried = null;

    /**
     * Drawn inside the border of pnlInjuried. Its state decides whether save reconciles the
     * injured list at all.
     */
    private JCheckBox cbInjury = null;

    private JScrollPane jspList = null;

    /**
     * Rows are the clone() results from load. saveInjuredWithTracking reads them back through
     * TMInjuried.getData and matches them to the stored list by id.
     */
    private JTable tblInjuried = null;

    private JButton btnInjured = null;

    private JScrollPane jspAction = null;

    /**
     * Follow-up actions of the loaded accident, as clone() results. saveActionWithTracking
     * reconciles them with the stored list.
     */
    private JTable tblAction = null;

    private JButton btnAction = null;
    
    private JScrollPane jspRepair = null;

    /**
     * Repairs of the loaded accident, as clone() results. saveRepairWithTracking reconciles them
     * and gives each one the selected garage.
     */
    private JTable tblRepair = null;

    private JButton btnRepair = null;
    
    /**
     * Accident shown in the form, or null when the form is empty. save, print and the three
     * tracking methods read it or write to it. load enables the save and print buttons only while
     * it is non-null.
     */
    private Accident current = null;

    /**
     * Filter given to set. It narrows the accident list, and when it is non-null the add dialog
     * opens with this driver and the driver's agency preselected.
     */
    private Conducteur driver = null;
    
    /**
     * Filter given to set. It narrows the accident list and preselects this vehicle in the add
     * dialog, but only when no driver filter is set.
     */
    private Vehicule vehicle = null;

    /**
     * This is the default constructor
     */
    public PnlAccident()
    {
        super();
        // Builds the component tree before registration, so the list, tables and fields exist when
        // the first event or loadData call arrives.
        initialize();
        // From here on, any ACCIDENT creation reported by Transport.bdd reloads the list through
        // changeUpdate, independently of the loadData flag.
        Transport.bdd.addDataListener(this);
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize()
    {
        // NONE fill with a NORTHWEST anchor keeps the content pane at its preferred size in the
        // top-left corner, however large the view becomes.
        GridBagConstraints gcbPpl = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(5, 5, 0, 0));

        this.setLayout(new GridBagLayout());
        this.add(getJContentPane(), gcbPpl);
    }

    /**
     * Stores the driver and vehicle filters, mirrors them in the two combos and disables the form.
     * The list is not rebuilt here. Resetting load makes the next loadData call rebuild it with
     * the new filters. A null filter selects index 0 of its combo.
     */
    public void set(Conducteur driver, Vehicule vehicle)
    {
    	this.driver = driver;
        
        if (driver != null)
        {
        	// Matching is by display text: the surname, two spaces, then the first name. The
        	// driver combo's entries have to be labelled the same way for this to select anything.
        	getCbDriver().setSelectedItem(driver.getNom() + "  " + driver.getPrenom());
        }
        else
        {
        	getCbDriver().setSelectedIndex(0);
        }
        
    	this.vehicle = vehicle;
        
        if (vehicle != null)
        {
        	// The vehicle is selected by its toString() text, so this depends on the vehicle combo
        	// showing the same text for its entries.
        	getCbVehicle().setSelectedItem(vehicle.toString());
        }
        else
        {
        	getCbVehicle().setSelectedIndex(0);
        }
        
        // The fields are disabled even if an accident was showing. current keeps its value until
        // the next reload calls load(null).
        desactivate();
        
        // load is the flag loadData checks. Setting it false makes the next loadData rebuild the
        // list with the filters just stored.
        load = false;
    }
    
    /**
     * Loads the accident list, unless it has already been loaded.
     */
    @Override
    public void loadData()
    {
        // Rebuilds the list once after construction or after set. Later calls do nothing until set
        // clears the flag again. changeUpdate reloads without looking at the flag.
        if (!load)
        {
        	reload();
        	
            load = true;
        }
    }
    
    /**
     * Rebuilds the list from Accident.loadList with the current driver and vehicle filters, either
     * of which may be null, then empties the form. JList.setModel clears the selection, and the
     * list listener ignores the resulting index -1, so no accident is loaded by the swap itself.
     */
    private void reload()
    {
        getListAcc().setModel(new ComboBoxModel(Accident.loadList(driver, vehicle), true, null));

        load(null);
    }
    
    /**
     * This method loads the panel with the given accident. it is intended to be called from outside.
     * @param accident
     */
    public void setAccident(Accident accident)
    {
        load(accident);
    }

    /**
     * This method loads the panel with the given accident. it is not intended to be called from outside.
     * @param toLoad
     */
    private void load(Accident toLoad)
    {
    	// Fills every form field from toLoad, or blanks them when it is null. The three tables
    	// receive new vectors of clone() results instead of the accident's own lists. Edits in a
    	// table therefore act on those objects, and save later compares them, by id, with the
    	// lists still held by current.
    	current = toLoad;

    	if (current != null)
    	{
    		// Save and print become usable only for a loaded accident. The null branch at the end
    		// of this method turns them off again.
    		getBtnEnregistrer().setEnabled(true);
    		getBtnPrint().setEnabled(true);
    		
    		// Each child list is copied element by element into a fresh Vector. An accident with
    		// no entries in a list yields an empty table.
    		Vector<Injured> cloneI = new Vector<Injured>();
    		
    		for (Injured original : current.getInjuried())
    		{
    			cloneI.add((Injured) original.clone());
    		}
    		
    		Vector<Repairing> cloneR = new Vector<Repairing>();
    		
    		for (Repairing original : current.getRepairing())
    		{
    			cloneR.add((Repairing) original.clone());
    		}
    		
    		Vector<AccidentAction> cloneA = new Vector<AccidentAction>();
    		
    		for (AccidentAction original : current.getAccidentAction())
    		{
    			cloneA.add((AccidentAction) original.clone());
    		}
    		
    		// Installing new models drops any row edits left over from the previously shown
    		// accident, so switching accidents without saving discards them.
    		getTblInjuried().setModel(new TMInjuried(cloneI));
    		getTblAction().setModel(new TMAccidentAction(cloneA));
    		getTblRepair().setModel(new TMRepair(cloneR));
    	}
    	else
    	{
    		// With no accident, the tables get models without rows, and the add-row listeners cast
    		// to these same model types.
    		getTblInjuried().setModel(new TMInjuried());
    		getTblAction().setModel(new TMAccidentAction());
    		getTblRepair().setModel(new TMRepair());
    	}
    	
    	// The lines below all follow one pattern: empty text, false, or index or key 0 when
    	// nothing is loaded, otherwise the accident's stored value. The combos for agency, driver
    	// and vehicle are set by key through ComboBoxModel.setSelected.
    	getTxtNumber().setText(current == null ? "" : current.getIdentificationNumber());
        getTxtInsuranceNumber().setText(current == null ? "" : current.getInsuranceNumber());
        ((ComboBoxModel) getCbAgency().getModel()).setSelected(current == null ? 0 : current.getAgencyId());
        ((ComboBoxModel) getCbDriver().getModel()).setSelected(current == null ? 0 : current.getDriverId());
        ((ComboBoxModel) getCbVehicle().getModel()).setSelected(current == null ? 0 : current.getVehicleId());
        // Day and hour come from the same getDay() value, formatted twice. A value of 14:05 on
        // some day gives dd/MM/yyyy in txtDate and 14h05 in txtHour.
        getTxtDate().setText(current == null ? "" : ConversionTime.dateToString(current.getDay(), "dd/MM/yyyy"));
        getTxtHour().setText(current == null ? "" : ConversionTime.dateToString(current.getDay(), "HH'h'mm"));
        getTxtPlace().setText(current == null ? "" : current.getPlace());
        getTxtDescription().setText(current == null ? "" : current.getDescription());
        // Type and responsibility are stored as indexes into the wording arrays the combos were
        // built from, so the stored number selects the entry directly.
        getCbType().setSelectedIndex(current == null ? 0 : current.getType());
        getCbResponsability().setSelectedIndex(current == null ? 0 : current.getResponsability());
        getCbSteal().setSelected(current == null ? false : current.getSteal());
        getCbTowing().setSelected(current == null ? false : current.isTowing());
        getCbBigDamages().setSelected(current == null ? false : current.isBigDamages());
        getTxtInsuranceCode().setText(current == null ? "" : current.getInsuranceCode());
        getTxtInsuranceType().setText(current == null ? "" : current.getInsuranceType());
        getTxtConventionType().setText(current == null ? "" : current.getConventionType());
        getCbInTraffic().setSelected(current == null ? false : current.isInTraffic());
        // The injury box lives inside pnlInjuried's border, drawn through CheckBoxBorder, so the
        // panel is repainted right after the box changes state.
        getCbInjury().setSelected(current == null ? false : current.getInjury());
        getPnlInjuried().repaint();
        // The garage combo is set by its label: the model turns the garage key into display text,
        // and setSelectedItem then finds that text. Key 0 is used when nothing is loaded.
        getCbGarage().setSelectedItem(((ComboBoxModel) getCbGarage().getModel()).getLabel(current == null ? 0 : current.getGarageId()));
        // Garage entry keeps day and hour in one value, split across txtGarageIn and txtGarageHour
        // like the accident day. save joins them back into 16 characters.
        getTxtGarageIn().setText(current == null ? "" : ConversionTime.dateToString(current.getGarageIn(), "dd/MM/yyyy"));
        getTxtGarageHour().setText(current == null ? "" : ConversionTime.dateToString(current.getGarageIn(), "HH'h'mm"));
        // Garage exit is shown as a day only. save parses it with the same single pattern.
        getTxtGarageOut().setText(current == null ? "" : ConversionTime.dateToString(current.getGarageOut(), "dd/MM/yyyy"));
        // Amounts are shown through String.valueOf. A stored 1250.5 appears as 1250.5, which
        // Float.valueOf accepts unchanged on the next save.
        getTxtRcCost().setText(current == null ? "" : String.valueOf(current.getRcCost()));
        getTxtRcExcess().setText(current == null ? "" : String.valueOf(current.getRcExcess()));
        getTxtInsuranceRecourse().setText(current == null ? "" : String.valueOf(current.getInsuranceRecourse()));
        getTxtCompanyRecourse().setText(current == null ? "" : String.valueOf(current.getCompanyRecourse()));
        getTxtDamageExcess().setText(current == null ? "" : String.valueOf(current.getDamageExcess()));
        getTxtVAT().setText(current == null ? "" : String.valueOf(current.getVAT()));
        getTxtDilapidation().setText(current == null ? "" : String.valueOf(current.getDilapidation()));
        getTxtSelfInsurance().setText(current == null ? "" : String.valueOf(current.getSelfInsurance()));
        getTxtExpertCost().setText(current == null ? "" : String.valueOf(current.getExpertCost()));
        getTxtFixingCost().setText(current == null ? "" : String.valueOf(current.getFixingCost()));
        getTxtCompanyFixingCost().setText(current == null ? "" : String.valueOf(current.getCompanyFixingCost()));
        getTxtLocationDebt().setText(current == null ? "" : String.valueOf(current.getLocationDebt()));
        getTxtCompanyLocationDebt().setText(current == null ? "" : String.valueOf(current.getCompanyLocationDebt()));
        getTxtGuarding().setText(current == null ? "" : String.valueOf(current.getGuarding()));
        getTxtTotalCost().setText(current == null ? "" : String.valueOf(current.getTotalCost()));
        getTxtTotalInsurance().setText(current == null ? "" : String.valueOf(current.getTotalInsurance()));
        
        // toLoad and current refer to the same object here, so either could decide between
        // activate and desactivate.
        if (toLoad != null)
        {
            activate();
        }
        else
        {
            // Beyond disabling the fields, an empty form also switches off save and print, which
            // desactivate itself does not touch.
            desactivate();
            getBtnEnregistrer().setEnabled(false);
            getBtnPrint().setEnabled(false);
        }
    }
    
    /**
     * Enables the editable fields of the form and of the amount column. desactivate lists the same
     * fields, so a new field has to be added to both methods. The save, print and add-row buttons
     * are not in this set.
     */
    private void activate()
    {
        getCbTowing().setEnabled(true);
        getCbInTraffic().setEnabled(true);
        getCbBigDamages().setEnabled(true);
        getCbSteal().setEnabled(true);
        getCbInjury().setEnabled(true);
        getCbResponsability().setEnabled(true);
        getCbType().setEnabled(true);
        getTxtGarageOut().setEnabled(true);
        getTxtGarageHour().setEnabled(true);
        getTxtGarageIn().setEnabled(true);
        getTxtDescription().setEnabled(true);
        getTxtHour().setEnabled(true);
        getTxtDate().setEnabled(true);
        getTxtPlace().setEnabled(true);
        getTxtConventionType().setEnabled(true);
        getTxtInsuranceCode().setEnabled(true);
        getTxtInsuranceType().setEnabled(true);
        getTxtInsuranceNumber().setEnabled(true);
        getTxtNumber().setEnabled(true);
        getCbRestrictGarage().setEnabled(true);
        getCbGarage().setEnabled(true);
        getCbVehicle().setEnabled(true);
        getCbAgency().setEnabled(true);
        getCbDriver().setEnabled(true);
        getTxtTotalCost().setEnabled(true);
        getTxtTotalInsurance().setEnabled(true);
        getTxtGuarding().setEnabled(true);
        getTxtCompanyLocationDebt().setEnabled(true);
        getTxtLocationDebt().setEnabled(true);
        getTxtCompanyFixingCost().setEnabled(true);
        getTxtFixingCost().setEnabled(true);
        getTxtExpertCost().setEnabled(true);
        getTxtSelfInsurance().setEnabled(true);
        getTxtDilapidation().setEnabled(true);
        getTxtVAT().setEnabled(true);
        getTxtDamageExcess().setEnabled(true);
        getTxtCompanyRecourse().setEnabled(true);
        getTxtInsuranceRecourse().setEnabled(true);
        getTxtRcCost().setEnabled(true);
        getTxtRcExcess().setEnabled(true);
    }
    
    /**
     * Counterpart of activate: disables the same fields. It is called for an empty form and by
     * set.
     */
    private void desactivate()
    {
        getCbTowing().setEnabled(false);
        getCbInTraffic().setEnabled(false);
        getCbBigDamages().setEnabled(false);
        getCbSteal().setEnabled(false);
        getCbInjury().setEnabled(false);
        getCbResponsability().setEnabled(false);
        getCbType().setEnabled(false);
        getTxtGarageOut().setEnabled(false);
        getTxtGarageHour().setEnabled(false);
        getTxtGarageIn().setEnabled(false);
        getTxtDescription().setEnabled(false);
        getTxtHour().setEnabled(false);
        getTxtDate().setEnabled(false);
        getTxtPlace().setEnabled(false);
        getTxtConventionType().setEnabled(false);
        getTxtInsuranceCode().setEnabled(false);
        getTxtInsuranceType().setEnabled(false);
        getTxtInsuranceNumber().setEnabled(false);
        getTxtNumber().setEnabled(false);
        getCbRestrictGarage().setEnabled(false);
        getCbGarage().setEnabled(false);
        getCbVehicle().setEnabled(false);
        getCbAgency().setEnabled(false);
        getCbDriver().setEnabled(false);
        getTxtTotalCost().setEnabled(false);
        getTxtTotalInsurance().setEnabled(false);
        getTxtGuarding().setEnabled(false);
        getTxtCompanyLocationDebt().setEnabled(false);
        getTxtLocationDebt().setEnabled(false);
        getTxtCompanyFixingCost().setEnabled(false);
        getTxtFixingCost().setEnabled(false);
        getTxtExpertCost().setEnabled(false);
        getTxtSelfInsurance().setEnabled(false);
        getTxtDilapidation().setEnabled(false);
        getTxtVAT().setEnabled(false);
        getTxtDamageExcess().setEnabled(false);
        getTxtCompanyRecourse().setEnabled(false);
        getTxtInsuranceRecourse().setEnabled(false);
        getTxtRcCost().setEnabled(false);
        getTxtRcExcess().setEnabled(false);
    }
    
    /**
     * Nothing is done when the view is closed.
     */
    @Override
    public void close()
    {
    }

    /**
     * Returns null: this view declares no mnemonic.
     */
    @Override
    public String getMnemo()
    {
        return null;
    }

    /**
     * Title from the translation key accident, the same key used for the list panel's border.
     */
    @Override
    public String getViewName()
    {
        return LanguageTranslator.getString("accident");
    }

    /**
     * Does nothing. The list is rebuilt only through loadData and changeUpdate.
     */
    @Override
    public void refresh()
    {
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Builds the top-level grid once. The constraint arguments place the list, the form and
        // the amount column side by side in row 0, with the button row in row 1 beneath them.
        if (jContentPane == null)
        {
            GridBagConstraints gcbPnlList = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                -1, new Insets(5, 5, 5, 2));

            GridBagConstraints gcbPnlContent = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                -1, new Insets(5, 5, 5, 2));

            GridBagConstraints gcbFinancial = Fonctions.getGridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                -1, new Insets(5, 2, 5, 5));
            
            GridBagConstraints gcbPnlBtn = Fonctions.getGridBagConstraints(0, 1, 1, 3, 1.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5));

            jContentPane = new JPanel();
            
            // The preferred width is 930 when isAjoutable reports ACCIDENT_FINANCIAL, otherwise
            // 780. The height is 630 in both cases, and the amount column is added either way.
            if (ConnexionSettings.getInstance().isAjoutable("ACCIDENT_FINANCIAL"))
            {
            	jContentPane.setPreferredSize(new Dimension(930, 630));
            }
            else
            {
            	jContentPane.setPreferredSize(new Dimension(780, 630));
            }
            
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getPnlBtn(), gcbPnlBtn);
            jContentPane.add(getPnlList(), gcbPnlList);
            jContentPane.add(getPnlContent(), gcbPnlContent);
            jContentPane.add(getPnlFinancial(), gcbFinancial);
        }
        return jContentPane;
    }

    /**
     * This method initializes pnlList
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlList()
    {
        if (pnlListAcc == null)
        {
            GridBagConstraints gcbPnlBtn = Fonctions.getGridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5));

            pnlListAcc = new JPanel();
            // A minimum width of 80 keeps the accident list visible when the window is narrow.
            pnlListAcc.setMinimumSize(new Dimension(80, 0));
            pnlListAcc.setBorder(new TitledBorder(LanguageTranslator.getString("accident")));
            pnlListAcc.setLayout(new GridBagLayout());
            pnlListAcc.add(getJspListAcc(), gcbPnlBtn);
        }
        return pnlListAcc;
    }

    /**
     * This method initializes jspListAcc
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJspListAcc()
    {
        if (jspListAcc == null)
        {
            jspListAcc = new JScrollPane();
            jspListAcc.setViewportView(getListAcc());
        }
        return jspListAcc;
    }

    /**
     * This method initializes listAcc
     * 
     * @return javax.swing.JList
     */
    private JList getListAcc()
    {
        if (listAcc == null)
        {
            listAcc = new JList();
            // Turns a list selection into a loaded accident. This is the usual path by which
            // current is set from the user's side.
            listAcc.addListSelectionListener(new ListSelectionListener()
            {

                public void valueChanged(ListSelectionEvent e)
                {
                    // Skips events fired while the selection is still moving, and the index -1
                    // that follows a cleared selection. Only a settled, real choice reaches load.
                    if (!e.getValueIsAdjusting() && getListAcc().getSelectedIndex() != -1)
                    {
                        // The list model is always the ComboBoxModel installed by reload, so this
                        // cast holds. Its getObjectAt maps the selected row back to the Accident.
                        ComboBoxModel tmp = (ComboBoxModel) getListAcc().getModel();

                        load((Accident) tmp.getObjectAt(getListAcc().getSelectedIndex()));
                    }
                }
            });
        }
        return listAcc;
    }

    /**
     * This method initializes pnlBtn
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn()
    {
        if (pnlBtn == null)
        {
            Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, -1, GridBagConstraints.EAST,
                new Insets(2, 0, 2, 5));

            pnlBtn = new JPanel();
            // Buttons in order add, save, print, laid out by the panel's default layout.
            pnlBtn.add(getBtnAdd());
            pnlBtn.add(getBtnEnregistrer());
            pnlBtn.add(getBtnPrint());
        }
        return pnlBtn;
    }

    /**
     * This method initializes btnEnregistrer
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnEnregistrer()
    {
        if (btnEnregistrer == null)
        {
            btnEnregistrer = new JButton();
            // Starts disabled. load enables it only when an accident is shown.
            btnEnregistrer.setEnabled(false);
            btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            btnEnregistrer.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    // Validation and writing both happen in save. If check fails, no transaction
                    // is opened.
                    save();
                }

            });
        }
        return btnEnregistrer;
    }
    
    /**
     * This method initializes btnAdd
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnAdd()
    {
        if (btnAdd == null)
        {
            btnAdd = new JButton();
            btnAdd.setText(LanguageTranslator.getString("button.add"));
            btnAdd.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                	// Opens the creation dialog over the main frame. A driver filter preselects
                	// the driver's agency and the driver. Failing that, a vehicle filter
                	// preselects its agency and the vehicle. With both filters set, only the
                	// driver path runs.
                	DialogAccident tmp = new DialogAccident(MainFrameTransport.getInstance());
                	
                	if (driver != null)
                	{
                		tmp.setSelectedAgency(driver.getCleAgence());
                		tmp.setSelectedDriver(driver.getCleConducteur());
                	}
                	else if (vehicle != null)
                	{
                		tmp.setSelectedAgency(vehicle.getAgencyId());
                		tmp.setSelectedVehicle(vehicle.getCleVehicule());
                	}
                	
                    // The panel picks up a new accident through changeUpdate, once the database
                    // reports the ACCIDENT creation.
                    tmp.setVisible(true);
                }

            });
        }
        return btnAdd;
    }
    
    /**
     * This method initializes btnPrint
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnPrint()
    {
        if (btnPrint == null)
        {
            btnPrint = new JButton();
            // Starts disabled. It needs a loaded accident because the report is built from
            // current.
            btnPrint.setEnabled(false);
            btnPrint.setText(LanguageTranslator.getString("button.print"));
            btnPrint.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    // Each entity list holds just the object at the selected index of its combo,
                    // looked up in that combo's ComboBoxModel.
                    Vector<Agence> agencies = new Vector<Agence>();
                    agencies.add((Agence) ((ComboBoxModel) getCbAgency().getModel()).getObjectAt(getCbAgency().getSelectedIndex()));
                    Vector<Conducteur> drivers = new Vector<Conducteur>();
                    drivers.add((Conducteur) ((ComboBoxModel) getCbDriver().getModel()).getObjectAt(getCbDriver().getSelectedIndex()));
                    Vector<Vehicule> vehicles = new Vector<Vehicule>();
                    vehicles.add((Vehicule) ((ComboBoxModel) getCbVehicle().getModel()).getObjectAt(getCbVehicle().getSelectedIndex()));
                    
                    // Accident data comes from current, while agency, driver and vehicle come from
                    // what the combos show now. These can differ from the stored accident if a
                    // combo was changed without saving.
                    Fonctions.generateReport(current, agencies, drivers, vehicles);
                }

            });
        }
        return btnPrint;
    }

    /**
     * This method initializes cbAgency.
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbAgency()
    {
        if (cbAgency == null)
        {
            cbAgency = new JFittedComboBox();
            cbAgency.setMaxWidth(170);
            // Agencies from Agence.getList plus the translated select entry. check rejects a
            // selected key of 0.
            cbAgency.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator
                .getString("generics.select")));
            cbAgency.setEnabled(false);
            // Changing the agency cascades. The driver list is rebuilt for that agency, the
            // vehicle list is rebuilt too under one configuration, and the garage list is rebuilt
            // when the restrict box is ticked.
            cbAgency.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    // Key of the chosen agency. It feeds the driver, vehicle and garage reloads
                    // below with the same value.
                    int cleAgence = ((ComboBoxModel) getCbAgency().getModel()).getSelectedCle();

                    getCbDriver().setModel(
                        new ComboBoxModel(Conducteur.loadList(Integer.valueOf(cleAgence)), true, LanguageTranslator
                            .getString("generics.select")));
                    
                    // Reads the system property company, with a default when unset. The vehicle
                    // list is rebuilt for the agency only when the value equals
                    // scan.vehicle.enlarge; otherwise the vehicle list is left as it is.
                    if (System.getProperty("company", "PGH").equals("scan.vehicle.enlarge"))
                    {
                    	getCbVehicle().setModel(
                    			new ComboBoxModel(Vehicule.loadList(Integer.valueOf(cleAgence)), true, LanguageTranslator
                    					.getString("generics.select")));
                    }
                    
                    // Garages are narrowed to the agency only while the restrict box is ticked.
                    // Otherwise the garage list is left untouched.
                    if (getCbRestrictGarage().isSelected())
                    {
                        getCbGarage().setModel(
                            new ComboBoxModel(Garage.loadList(cleAgence, false), true, LanguageTranslator
                                .getString("generics.select")));
                    }
                }
            });
        }
        return cbAgency;
    }

    /**
     * This method initializes cbDriver.
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbDriver()
    {
        if (cbDriver == null)
        {
            cbDriver = new JFittedComboBox();
            cbDriver.setMaxWidth(170);
            cbDriver.setEnabled(false);
            // Starts with the drivers from Conducteur.getList. An agency change replaces this
            // model with that agency's drivers.
            cbDriver.setModel(new ComboBoxModel(Conducteur.getList(), true, LanguageTranslator
                .getString("generics.select")));
        }
        return cbDriver;
    }

    /**
     * This method initializes cbVehicle
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbVehicle()
    {
        if (cbVehicle == null)
        {
            cbVehicle = new JFittedComboBox();
            cbVehicle.setMaxWidth(170);
            cbVehicle.setEnabled(false);
            // Starts from Vehicule.loadList called with agency key 0. An agency change replaces it
            // only under the configuration checked in the agency listener.
            cbVehicle.setModel(new ComboBoxModel(Vehicule.loadList(Integer.valueOf(0)), true, LanguageTranslator.getString("generics.select")));
        }
        return cbVehicle;
    }

    /**
     * This method initializes cbGarage.
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbGarage()
    {
        if (cbGarage == null)
        {
            cbGarage = new JFittedComboBox();
            cbGarage.setMaxWidth(120);
            cbGarage.setEnabled(false);
            // Starts from Garage.getList. The restrict box later swaps in Garage.loadList models.
            cbGarage.setModel(new ComboBoxModel(Garage.getList(), true, LanguageTranslator.getString("generics.select")));
        }
        return cbGarage;
    }

    /**
     * This method initializes cbRestrictGarage.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbRestrictGarage()
    {
        if (cbRestrictGarage == null)
        {
            cbRestrictGarage = new JCheckBox(LanguageTranslator.getString("accident.restrictGarage"));
            cbRestrictGarage.setEnabled(false);
            cbRestrictGarage.addItemListener(new ItemListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
                 */
                public void itemStateChanged(ItemEvent e)
                {
                    // Builds the new garage model from the state change. Ticking limits the list
                    // to the selected agency's garages; unticking calls Garage.loadList with key
                    // 0. The field cbGarage is used directly, and getPnlGarage creates it before
                    // this box.
                    ComboBoxModel to = null;

                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        int selected = ((ComboBoxModel) getCbAgency().getModel()).getSelectedCle();
                        to = new ComboBoxModel(Garage.loadList(selected, false), true, LanguageTranslator
                            .getString("generics.select"));
                    }
                    else
                    {
                        to = new ComboBoxModel(Garage.loadList(0, false), true, LanguageTranslator
                            .getString("generics.select"));
                    }

                    // The new model replaces the garage list, whatever garage was chosen before.
                    cbGarage.setModel(to);
                }
            });
        }
        return cbRestrictGarage;
    }

    /**
     * This method initializes txtNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtNumber()
    {
        if (txtNumber == null)
        {
            // Identification number. check rejects more than 13 characters but accepts an empty
            // value.
            txtNumber = new JTextField();
            txtNumber.setEnabled(false);
        }
        return txtNumber;
    }

    /**
     * This method initializes txtInsuranceNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtInsuranceNumber()
    {
        if (txtInsuranceNumber == null)
        {
            txtInsuranceNumber = new JTextField();
            txtInsuranceNumber.setEnabled(false);
        }
        return txtInsuranceNumber;
    }

    /**
     * This method initializes txtInsuranceType
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtInsuranceType()
    {
        if (txtInsuranceType == null)
        {
            txtInsuranceType = new JTextField();
            txtInsuranceType.setEnabled(false);
        }
        return txtInsuranceType;
    }
    
    /**
     * This method initializes txtInsuranceCode
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtInsuranceCode()
    {
        if (txtInsuranceCode == null)
        {
            txtInsuranceCode = new JTextField();
            txtInsuranceCode.setEnabled(false);
        }
        return txtInsuranceCode;
    }
    
    /**
     * This method initializes txtConventionType
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtConventionType()
    {
        if (txtConventionType == null)
        {
            txtConventionType = new JTextField();
            txtConventionType.setEnabled(false);
        }
        return txtConventionType;
    }

    /**
     * This method initializes txtPlace
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtPlace()
    {
        if (txtPlace == null)
        {
            // Place of the accident. check requires it to be non-empty.
            txtPlace = new JTextField();
            txtPlace.setEnabled(false);
        }
        return txtPlace;
    }

    /**
     * This method initializes txtDate.
     * 
     * @return JTextDate
     */
    private JTextDate getTxtDate()
    {
        if (txtDate == null)
        {
            // Preferred size of 70 by 20. Clicking opens the calendar from
            // Fonctions.afficheCalendrier for this field.
            txtDate = new JTextDate();
            txtDate.setPreferredSize(new Dimension(70, 20));
            txtDate.setEnabled(false);
            txtDate.addMouseListener(new MouseAdapter()
            {

                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
                 */
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtDate());
                }
            });
        }
        return txtDate;
    }

    /**
     * This method initializes txtHour.
     * 
     * @return JTextHour
     */
    private JTextHour getTxtHour()
    {
        if (txtHour == null)
        {
            // check calls isValidHour on this field. A false result blocks the save before any
            // transaction starts.
            txtHour = new JTextHour();
            txtHour.setEnabled(false);
        }
        return txtHour;
    }

    /**
     * This method initializes txtDescription
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getTxtDescription()
    {
        if (txtDescription == null)
        {
            // check requires it to be non-empty. It is shown inside a scroll pane whose vertical
            // bar is always visible.
            txtDescription = new JTextArea();
            txtDescription.setEnabled(false);
        }
        return txtDescription;
    }

    /**
     * This method initializes txtGarageIn.
     * 
     * @return JTextField
     */
    private JTextField getTxtGarageIn()
    {
        if (txtGarageIn == null)
        {
            // Minimum, preferred and maximum sizes are all 70 by 20. A click opens the calendar
            // for this field.
            txtGarageIn = new JTextField();
            txtGarageIn.setMinimumSize(new Dimension(70, 20));
            txtGarageIn.setPreferredSize(new Dimension(70, 20));
            txtGarageIn.setMaximumSize(new Dimension(70, 20));
            txtGarageIn.setEnabled(false);
            txtGarageIn.addMouseListener(new MouseAdapter()
            {

                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
                 */
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtGarageIn());
                }
            });
        }
        return txtGarageIn;
    }

    /**
     * This method initializes txtGarageHour.
     * 
     * @return JTextHour
     */
    private JTextHour getTxtGarageHour()
    {
        if (txtGarageHour == null)
        {
            txtGarageHour = new JTextHour();
            txtGarageHour.setEnabled(false);
        }
        return txtGarageHour;
    }

    /**
     * This method initializes txtGarageOut.
     * 
     * @return JTextField
     */
    private JTextField getTxtGarageOut()
    {
        if (txtGarageOut == null)
        {
            // Same sizing and calendar behaviour as the garage entry field. The value is read as a
            // day without an hour.
            txtGarageOut = new JTextField();
            txtGarageOut.setMinimumSize(new Dimension(70, 20));
            txtGarageOut.setPreferredSize(new Dimension(70, 20));
            txtGarageOut.setMaximumSize(new Dimension(70, 20));
            txtGarageOut.setEnabled(false);
            txtGarageOut.addMouseListener(new MouseAdapter()
            {

                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
                 */
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtGarageOut());
                }
            });
        }
        return txtGarageOut;
    }
    
    /**
     * This method initializes cbType.
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbType()
    {
        if (cbType == null)
        {
            // Entries come from Accident.TYPE_WORDING. The selected index is the stored type
            // value.
            cbType = new JFittedComboBox(Accident.TYPE_WORDING);
            cbType.setMaxWidth(150);
            cbType.setEnabled(false);
        }
        return cbType;
    }

    /**
     * This method initializes cbResponsability.
     * 
     * @return JFittedComboBox
     */
    private JFittedComboBox getCbResponsability()
    {
        if (cbResponsability == null)
        {
            // Entries come from Accident.RESPONSABILITY_WORDING. The selected index is the stored
            // responsibility value.
            cbResponsability = new JFittedComboBox(Accident.RESPONSABILITY_WORDING);
            cbResponsability.setMaxWidth(150);
            cbResponsability.setEnabled(false);
        }
        return cbResponsability;
    }

    /**
     * This method initializes cbInjury.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbInjury()
    {
        if (cbInjury == null)
        {
            cbInjury = new JCheckBox(LanguageTranslator.getString("generics.injuried"));
            cbInjury.setEnabled(false);
            // Ticking the box enables btnInjured, which starts disabled.
            cbInjury.addItemListener(new ItemListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
                 */
                public void itemStateChanged(ItemEvent e)
                {
                    if (getCbInjury().isSelected())
                    {
                        getBtnInjured().setEnabled(true);
                    }
                }
            });
        }
        return cbInjury;
    }

    /**
     * This method initializes cbSteal.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbSteal()
    {
        if (cbSteal == null)
        {
            // Stolen flag, stored as the box's selected state and restored by load.
            cbSteal = new JCheckBox(LanguageTranslator.getString("accident.steal"));
            cbSteal.setEnabled(false);
        }
        return cbSteal;
    }

    /**
     * This method initializes cbBigDamages.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbBigDamages()
    {
        if (cbBigDamages == null)
        {
            cbBigDamages = new JCheckBox(LanguageTranslator.getString("accident.bigDamages"));
            cbBigDamages.setEnabled(false);
        }
        return cbBigDamages;
    }
    
    /**
     * This method initializes cbInTraffic.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbInTraffic()
    {
        if (cbInTraffic == null)
        {
            cbInTraffic = new JCheckBox(LanguageTranslator.getString("accident.inTraffic"));
            cbInTraffic.setEnabled(false);
        }
        return cbInTraffic;
    }

    /**
     * This method initializes cbTowing.
     * 
     * @return JCheckBox
     */
    private JCheckBox getCbTowing()
    {
        if (cbTowing == null)
        {
            cbTowing = new JCheckBox(LanguageTranslator.getString("accident.towing"));
            cbTowing.setEnabled(false);
        }
        return cbTowing;
    }

    /**
     * This method initializes jspList.
     * 
     * @return JScrollPane
     */
    private JScrollPane getJspList()
    {
        if (jspList == null)
        {
            // Scroll pane around the injured table, placed inside pnlInjuried next to the add
            // button.
            jspList = new JScrollPane();
            jspList.setViewportView(getTblInjuried());
        }
        return jspList;
    }

    /**
     * This method initializes tblInjuried.
     * 
     * @return JTable
     */
    private JTable getTblInjuried()
    {
        if (tblInjuried == null)
        {
            // load sets its model. Before the first load, it has JTable's default model.
            tblInjuried = new JTable();
        }
        return tblInjuried;
    }

    /**
     * This method initializes btnInjured.
     * 
     * @return JButton
     */
    private JButton getBtnInjured()
    {
        if (btnInjured == null)
        {
            btnInjured = new JButton();
            // The icon path comes from the resource key icone_cliq and is resolved through the
            // class loader. The action and repair buttons use the same icon.
            btnInjured.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                Transport.res.getResourceString("icone_cliq"))));
            btnInjured.setMinimumSize(new Dimension(20, 20));
            btnInjured.setEnabled(false);
            // Appends a row to the injured model. saveInjuredWithTracking saves rows left after
            // the matched ones as new injured records linked to current.
            btnInjured.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    ((TMInjuried) getTblInjuried().getModel()).addLine();
                }
            });
        }
        return btnInjured;
    }

    /**
     * This method initializes pnlContent.
     * 
     * @return JPanel
     */
    private JPanel getPnlContent()
    {
        if (pnlContent == null)
        {
            lblAgency = new JLabel(LanguageTranslator.getString("generics.agency"));
            lblDriver = new JLabel(LanguageTranslator.getString("generics.driver"));
            lblVehicle = new JLabel(LanguageTranslator.getString("generics.vehicle"));
            lblResponsability = new JLabel(LanguageTranslator.getString("generics.responsability"));
            lblDate = new JLabel(LanguageTranslator.getString("generics.date"));
            lblHour = new JLabel(LanguageTranslator.getString("generics.hour"));
            lblNumber = new JLabel(LanguageTranslator.getString("accident.identification"));
            lblInsuranceNumber = new JLabel(LanguageTranslator.getString("accident.insuranceNumber"));
            lblPlace = new JLabel(LanguageTranslator.getString("generics.place"));
            lblType = new JLabel(LanguageTranslator.getString("accident.type"));
            lblInsuranceType = new JLabel(LanguageTranslator.getString("accident.insuranceType"));
            lblInsuranceCode = new JLabel(LanguageTranslator.getString("accident.insuranceCode"));
            lblConventionType = new JLabel(LanguageTranslator.getString("accident.conventionType"));
            
            // The constraints below place label and field pairs in four columns. Agency, driver,
            // vehicle, responsibility, type, insurance type and convention type go on the left.
            // Date, hour, identification, insurance number, place, insurance code and the
            // in-traffic box go on the right.
            GridBagConstraints gcbLblAgency = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbCbAgency = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbLblDate = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtDate = Fonctions.getGridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblDriver = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbCbDriver = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbLblHour = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtHour = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblVehicle = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbCbVehicle = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblNumber = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtNumber = Fonctions.getGridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbLblResp = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbCbResp = Fonctions.getGridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblINumber = Fonctions.getGridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtINumber = Fonctions.getGridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblType = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbCbType = Fonctions.getGridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblPlace = Fonctions.getGridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtPlace = Fonctions.getGridBagConstraints(3, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbLblInsType = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtInsType = Fonctions.getGridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbLblInsCode = Fonctions.getGridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtInsCode = Fonctions.getGridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbLblConvType = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbTxtConvType = Fonctions.getGridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            
            GridBagConstraints gcbCbInTraffic = Fonctions.getGridBagConstraints(2, 6, 1, 2, 0.0, 0.0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            
            GridBagConstraints gcbPnlCb = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbPnlAction = Fonctions.getGridBagConstraints(1, 7, 1, 3, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbPnlDesc = Fonctions.getGridBagConstraints(0, 8, 1, 4, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbPnlGarage = Fonctions.getGridBagConstraints(0, 9, 1, 4, 0.0, 0.0,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));

            GridBagConstraints gcbPnlInjury = Fonctions.getGridBagConstraints(0, 10, 1, 4, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(1, 0, 0, 5));

            GridBagConstraints gcbCbSteal = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, -1, new Insets(2, 0, 0, 5));
            
            GridBagConstraints gcbCbBigDamages = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, -1, new Insets(2, 0, 0, 5));

            GridBagConstraints gcbCbTowing = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.HORIZONTAL, -1, new Insets(2, 0, 0, 5));

            // Stolen, big-damage and towing boxes are stacked in a small grid of their own, which
            // takes a single cell of the form.
            JPanel pnlCb = new JPanel(new GridBagLayout());
            pnlCb.add(getCbSteal(), gcbCbSteal);
            pnlCb.add(getCbBigDamages(), gcbCbBigDamages);
            pnlCb.add(getCbTowing(), gcbCbTowing);

            JPanel pnlDate = new JPanel(new GridBagLayout());
            pnlDate.add(lblDate, gcbLblDate);
            pnlDate.add(getTxtDate(), gcbTxtDate);
            pnlDate.add(lblHour, gcbLblHour);
            pnlDate.add(getTxtHour(), gcbTxtHour);
            
            GridBagConstraints gcbJspAction = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 1));

            GridBagConstraints gcbBtnAction = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                -1, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));

            // Action table with its add button to the right, anchored to the bottom of the cell.
            JPanel pnlAction = new JPanel(new GridBagLayout());
            pnlAction.add(getJspAction(), gcbJspAction);
            pnlAction.add(getBtnAction(), gcbBtnAction);

            // Titled description area. It holds the only multi-line text in the form.
            JPanel pnlDescription = new JPanel(new GridBagLayout());
            JScrollPane jsp = new JScrollPane();
            jsp.setViewportView(getTxtDescription());
            // An always-visible vertical bar keeps the area's width steady as text grows.
            jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            GridBagConstraints gcbTxtDescription = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.BOTH, -1, new Insets(0, 5, 5, 5));
            pnlDescription.setBorder(new TitledBorder(LanguageTranslator.getString("accident.description")));
            pnlDescription.add(jsp, gcbTxtDescription);

            // Assembles the form. The labels, fields and sub-panels placed by the constraints
            // above all end up in this one grid.
            pnlContent = new JPanel();
            pnlContent.setLayout(new GridBagLayout());
            pnlContent.add(lblDate, gcbLblDate);
            pnlContent.add(getTxtDate(), gcbTxtDate);
            pnlContent.add(lblHour, gcbLblHour);
            pnlContent.add(getTxtHour(), gcbTxtHour);
            pnlContent.add(lblAgency, gcbLblAgency);
            pnlContent.add(getCbAgency(), gcbCbAgency);
            pnlContent.add(lblDriver, gcbLblDriver);
            pnlContent.add(getCbDriver(), gcbCbDriver);
            pnlContent.add(lblVehicle, gcbLblVehicle);
            pnlContent.add(getCbVehicle(), gcbCbVehicle);
            pnlContent.add(lblNumber, gcbLblNumber);
            pnlContent.add(getTxtNumber(), gcbTxtNumber);
            pnlContent.add(lblInsuranceNumber, gcbLblINumber);
            pnlContent.add(getTxtInsuranceNumber(), gcbTxtINumber);
            pnlContent.add(lblPlace, gcbLblPlace);
            pnlContent.add(getTxtPlace(), gcbTxtPlace);
            pnlContent.add(lblType, gcbLblType);
            pnlContent.add(getCbType(), gcbCbType);
            pnlContent.add(lblResponsability, gcbLblResp);
            pnlContent.add(getCbResponsability(), gcbCbResp);
            pnlContent.add(pnlCb, gcbPnlCb);
            pnlContent.add(pnlAction, gcbPnlAction);
            pnlContent.add(pnlDescription, gcbPnlDesc);
            pnlContent.add(getPnlGarage(), gcbPnlGarage);
            pnlContent.add(getPnlInjuried(), gcbPnlInjury);
            pnlContent.add(lblInsuranceType, gcbLblInsType);
            pnlContent.add(getTxtInsuranceType(), gcbTxtInsType);
            pnlContent.add(lblInsuranceCode, gcbLblInsCode);
            pnlContent.add(getTxtInsuranceCode(), gcbTxtInsCode);
            pnlContent.add(lblConventionType, gcbLblConvType);
            pnlContent.add(getTxtConventionType(), gcbTxtConvType);
            pnlContent.add(getCbInTraffic(), gcbCbInTraffic);
        }
        return pnlContent;
    }

    /**
     * This method initializes pnlInjuried.
     * 
     * @return JPanel
     */
    private JPanel getPnlInjuried()
    {
        if (pnlInjuried == null)
        {
            // The injury check box is drawn in this panel's border through CheckBoxBorder, framed
            // by a one-pixel line in the active caption colour. The box thus sits on the frame of
            // the list it controls.
            pnlInjuried = new JPanel(new GridBagLayout());

            CheckBoxBorder border = new CheckBoxBorder(getCbInjury(), pnlInjuried, BorderFactory
                .createLineBorder(SystemColor.activeCaption, 1));

            GridBagConstraints gcbJspTbl = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(1, 5, 0, 1));

            GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NONE, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));

            pnlInjuried.setBorder(border);
            pnlInjuried.add(getJspList(), gcbJspTbl);
            pnlInjuried.add(getBtnInjured(), gcbBtn);
        }
        return pnlInjuried;
    }

    /**
     * This method initializes pnlGarage.
     * 
     * @return JPanel
     */
    private JPanel getPnlGarage()
    {
        if (pnlGarage == null)
        {
            // Garage combo and restrict box sit above the entry day and hour. The repair table and
            // its button take the columns to the right.
            GridBagConstraints gcbCbGarage = Fonctions.getGridBagConstraints(0, 0, 1, 4, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbCbRestrict = Fonctions.getGridBagConstraints(0, 1, 1, 4, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbLblGarageIn = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtGarageIn = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbLblGarageHour = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtGarageHour = Fonctions.getGridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbPnlRepair = Fonctions.getGridBagConstraints(4, 0, 3, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 1));

            GridBagConstraints gcbBtnRepair = Fonctions.getGridBagConstraints(5, 0, 3, 1, 0.0, 0.0,
                GridBagConstraints.NONE, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));
            
            lblGarageIn = new JLabel(LanguageTranslator.getString("accident.garageIn"));
            lblGarageHour = new JLabel(LanguageTranslator.getString("generics.hour"));
            lblGarageOut = new JLabel(LanguageTranslator.getString("accident.garageOut"));

            pnlGarage = new JPanel(new GridBagLayout());
            // Height is fixed at 120 through every size hint. The width of 0 leaves the width to
            // the fill of its cell.
            pnlGarage.setMaximumSize(new Dimension(0, 120));
            pnlGarage.setMinimumSize(new Dimension(0, 120));
            pnlGarage.setPreferredSize(new Dimension(0, 120));
            pnlGarage.setSize(new Dimension(0, 120));
            pnlGarage.setBorder(new TitledBorder(LanguageTranslator.getString("generics.garage")));
            pnlGarage.add(getCbGarage(), gcbCbGarage);
            pnlGarage.add(getCbRestrictGarage(), gcbCbRestrict);
            pnlGarage.add(lblGarageIn, gcbLblGarageIn);
            pnlGarage.add(getTxtGarageIn(), gcbTxtGarageIn);
            pnlGarage.add(lblGarageHour, gcbLblGarageHour);
            pnlGarage.add(getTxtGarageHour(), gcbTxtGarageHour);
            pnlGarage.add(getJspRepair(), gcbPnlRepair);
            pnlGarage.add(getBtnRepair(), gcbBtnRepair);
        }
        return pnlGarage;
    }

    /**
     * This method initializes jspRepair.
     * 
     * @return JScrollPane
     */
    private JScrollPane getJspRepair()
    {
        if (jspRepair == null)
        {
            // Scroll pane around the repair table inside the garage panel.
            jspRepair = new JScrollPane();
            jspRepair.setViewportView(getTblRepair());
        }
        return jspRepair;
    }

    /**
     * This method initializes tblRepair.
     * 
     * @return JTable
     */
    private JTable getTblRepair()
    {
        if (tblRepair == null)
        {
            // load sets its model, as for the other two tables.
            tblRepair = new JTable();
        }
        return tblRepair;
    }

    /**
     * This method initializes btnRepair.
     * 
     * @return JButton
     */
    private JButton getBtnRepair()
    {
        if (btnRepair == null)
        {
            btnRepair = new JButton();
            btnRepair.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            btnRepair.setEnabled(false);
            btnRepair.setToolTipText(LanguageTranslator.getString("button.add"));
            btnRepair.setMinimumSize(new Dimension(20, 20));
            // Appends a row to the repair model. saveRepairWithTracking saves it as new, using the
            // garage entry time when the row has no day of its own.
            btnRepair.addActionListener(new ActionListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    ((TMRepair) getTblRepair().getModel()).addLine();
                }
            });
        }
        return btnRepair;
    }

    /**
     * This method initializes jspAction
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJspAction()
    {
        if (jspAction == null)
        {
            jspAction = new JScrollPane();
            jspAction.setViewportView(getTblAction());
        }
        return jspAction;
    }

    /**
     * This method initializes tblAction
     * 
     * @return JTable
     */
    private JTable getTblAction()
    {
        if (tblAction == null)
        {
            tblAction = new JTable();
        }
        return tblAction;
    }

    /**
     * This method initializes btnAction
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnAction()
    {
        if (btnAction == null)
        {
            btnAction = new JButton();
            btnAction.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            btnAction.setMinimumSize(new Dimension(20, 20));
            btnAction.setEnabled(false);
            // Appends a row to the action model. saveActionWithTracking saves it as new, linked to
            // current.
            btnAction.addActionListener(new ActionListener()
            {

                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e)
                {
                    ((TMAccidentAction) getTblAction().getModel()).addLine();
                }
            });
        }
        return btnAction;
    }

    /**
     * Writes the form back to current in one database transaction. Pending table edits are
     * committed first, then the form is validated. After that, the accident is updated and the
     * injured, action and repair lists are reconciled. Each step runs only if the earlier ones
     * succeeded, and the final flag picks commit or rollback along with a matching message.
     */
    private void save()
    {
        // Runs before check and before the tracking methods call getData, so those reads see the
        // three models as Fonctions.commit leaves them.
        Fonctions.commit(getTblInjuried());
        Fonctions.commit(getTblRepair());
        Fonctions.commit(getTblAction());

        // A failed check only recolours fields and sets tooltips. No transaction has started yet,
        // so nothing needs undoing.
        if (!check())
        {
            return;
        }

        // From here on, the flow ends in either commit or rollback, unless some call throws an
        // exception other than NumberFormatException.
        Transport.bdd.startTransaction();

        // Day, a space, then the hour, matching the pattern dd/MM/yyyy HH'h'mm. check has already
        // required a non-empty day and a valid hour.
        String date = getTxtDate().getText() + " " + getTxtHour().getText();

        // Garage entry is parsed only at exactly 16 characters: 10 for the day, 1 space and 5 for
        // an hour such as 09h30. If the hour is empty the length is 11; if both parts are empty it
        // is 1. In either case null is sent.
        String garageIn = getTxtGarageIn().getText() + " " + getTxtGarageHour().getText();

        // Empty financial fields are saved as 0. Any other text goes through Float.valueOf, which
        // throws NumberFormatException on non-numeric input; the save is then rolled back.
        boolean saved;
        try
        {
        // Type and responsibility go as combo indexes. Agency, driver, vehicle and garage go as
        // selected model keys. The garage exit is parsed as a day only. The remaining flags and
        // texts are read straight from the fields.
        saved = current.compareAndUpdate(getTxtNumber().getText(), getTxtInsuranceNumber().getText(),
            ((ComboBoxModel) getCbAgency().getModel()).getSelectedCle(),
            ((ComboBoxModel) getCbDriver().getModel()).getSelectedCle(),
            ((ComboBoxModel) getCbVehicle().getModel()).getSelectedCle(),
            ConversionTime.stringToDate(date, "dd/MM/yyyy HH'h'mm"),
            getTxtPlace().getText(),
            getCbType().getSelectedIndex(),
            getCbInjury().isSelected(),
            getCbSteal().isSelected(),
            getTxtDescription().getText(),
            getCbBigDamages().isSelected(),
            getCbResponsability().getSelectedIndex(),
            ((ComboBoxModel) getCbGarage().getModel()).getSelectedCle(),
            garageIn.length() == 16 ? ConversionTime.stringToDate(garageIn, "dd/MM/yyyy HH'h'mm") : null,
            ConversionTime.stringToDate(getTxtGarageOut().getText(), "dd/MM/yyyy"),
            getCbTowing().isSelected(),
            getTxtRcCost().getText().equals("") ? 0 : Float.valueOf(getTxtRcCost().getText()),
            getTxtRcExcess().getText().equals("") ? 0 : Float.valueOf(getTxtRcExcess().getText()),
            getTxtInsuranceRecourse().getText().equals("") ? 0 : Float.valueOf(getTxtInsuranceRecourse().getText()),
            getTxtCompanyRecourse().getText().equals("") ? 0 : Float.valueOf(getTxtCompanyRecourse().getText()),
            getTxtDamageExcess().getText().equals("") ? 0 : Float.valueOf(getTxtDamageExcess().getText()),
            getTxtVAT().getText().equals("") ? 0 : Float.valueOf(getTxtVAT().getText()),
            getTxtDilapidation().getText().equals("") ? 0 : Float.valueOf(getTxtDilapidation().getText()),
            getTxtSelfInsurance().getText().equals("") ? 0 : Float.valueOf(getTxtSelfInsurance().getText()),
            getTxtExpertCost().getText().equals("") ? 0 : Float.valueOf(getTxtExpertCost().getText()),
            getTxtFixingCost().getText().equals("") ? 0 : Float.valueOf(getTxtFixingCost().getText()),
            getTxtCompanyFixingCost().getText().equals("") ? 0 : Float.valueOf(getTxtCompanyFixingCost().getText()),
            getTxtLocationDebt().getText().equals("") ? 0 : Float.valueOf(getTxtLocationDebt().getText()),
            getTxtCompanyLocationDebt().getText().equals("") ? 0 : Float.valueOf(getTxtCompanyLocationDebt().getText()),
            getTxtGuarding().getText().equals("") ? 0 : Float.valueOf(getTxtGuarding().getText()),
            getTxtTotalCost().getText().equals("") ? 0 : Float.valueOf(getTxtTotalCost().getText()),
            getTxtTotalInsurance().getText().equals("") ? 0 : Float.valueOf(getTxtTotalInsurance().getText()),
            true, 
            getCbInTraffic().isSelected(),
            getTxtInsuranceType().getText(),
            getTxtConventionType().getText(),
            getTxtInsuranceCode().getText(),
            null);
        }
        catch (NumberFormatException nfe)
        {
            // One bad amount fails the whole save. The later steps are skipped, and the
            // transaction is rolled back below.
            saved = false;
        }

        // Injured rows are reconciled only while the injury box is ticked. With it unticked, the
        // stored injured records are neither updated nor deleted.
        if ((getCbInjury().isSelected()) && saved)
        {
            saved = saveInjuredWithTracking();
        }

        // Actions are reconciled only if the accident and, when ticked, the injured list were
        // saved.
        if (saved)
        {
            saved = saveActionWithTracking();
        }

        // Repairs come last and also depend on every earlier step having succeeded.
        if (saved)
        {
            saved = saveRepairWithTracking();
        }

        if (saved)
        {
            // Commits the accident and all child writes together, then confirms with a translated
            // message.
            Transport.bdd.commit();
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"),
                LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // Rolls back the transaction opened above. The form keeps what the user typed, so the
            // save can be tried again after a correction.
            Transport.bdd.rollback();
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"),
                LanguageTranslator.getString("message.error"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Checks every rule without stopping at the first failure, so all faulty fields are marked at
     * once. An invalid field gets a pink background (255, 192, 203) and a translated tooltip. A
     * valid field goes back to white, or to the look-and-feel combo background. Returns false if
     * any rule fails.
     */
    private boolean check()
    {
        boolean toReturn = true;
        // At most 13 characters: 13 passes and 14 fails. An empty identification number is
        // accepted.
        if (getTxtNumber().getText().length() > 13)
        {
            getTxtNumber().setBackground(new Color(255, 192, 203));
            getTxtNumber().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "13"));

            toReturn = false;
        }
        else
        {
            getTxtNumber().setBackground(Color.white);
        }

        // Place, description and date must differ from the empty string. Text made only of spaces
        // counts as filled.
        if (getTxtPlace().getText().equals(""))
        {
            getTxtPlace().setBackground(new Color(255, 192, 203));
            getTxtPlace().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getTxtPlace().setBackground(Color.white);
        }

        if (getTxtDescription().getText().equals(""))
        {
            getTxtDescription().setBackground(new Color(255, 192, 203));
            getTxtDescription().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getTxtDescription().setBackground(Color.white);
        }

        if (getTxtDate().getText().equals(""))
        {
            getTxtDate().setBackground(new Color(255, 192, 203));
            getTxtDate().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getTxtDate().setBackground(Color.white);
        }
        
        // The hour is judged by JTextHour.isValidHour rather than by emptiness.
        if (!getTxtHour().isValidHour())
        {
            getTxtHour().setBackground(new Color(255, 192, 203));
            getTxtHour().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getTxtHour().setBackground(Color.white);
        }

        // Agency, driver and vehicle must have a non-zero selected key. The same test is applied
        // to each of the three combos.
        if (((ComboBoxModel) getCbAgency().getModel()).getSelectedCle() == 0)
        {
            getCbAgency().setBackground(new Color(255, 192, 203));
            getCbAgency().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getCbAgency().setBackground(UIManager.getColor("ComboBox.background"));
        }

        if (((ComboBoxModel) getCbDriver().getModel()).getSelectedCle() == 0)
        {
            getCbDriver().setBackground(new Color(255, 192, 203));
            getCbDriver().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getCbDriver().setBackground(UIManager.getColor("ComboBox.background"));
        }

        if (((ComboBoxModel) getCbVehicle().getModel()).getSelectedCle() == 0)
        {
            getCbVehicle().setBackground(new Color(255, 192, 203));
            getCbVehicle().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));

            toReturn = false;
        }
        else
        {
            getCbVehicle().setBackground(UIManager.getColor("ComboBox.background"));
        }

        return toReturn;
    }

    /**
     * Reconciles current's injured list with the table rows by position and id. x walks the stored
     * list and x - delx walks the table. A matching id updates the stored record from the row. A
     * mismatch, or no row left, deletes the stored record. For stored ids 4, 7, 9 and rows 4, 9,
     * new: 4 updates, 7 is deleted (delx 1), 9 updates, then row 2 is saved. Rows must keep the
     * stored order, with new rows after them.
     */
    private boolean saveInjuredWithTracking()
    {
        boolean toReturn = true;
        Vector<Injured> injured = ((TMInjuried) getTblInjuried().getModel()).getData();

        int x = 0;
        int delx = 0;

        for (; x < current.getInjuried().size(); x++)
        {
            // Table row expected to correspond to stored entry x. It is null once the table runs
            // out, which makes every remaining stored entry a deletion.
            Injured tmp = ((x - delx) < injured.size()) ? injured.get(x - delx) : null;

            // Ids are compared with ==, which matches by value for primitive ids. An equal id
            // means the row is the edited clone of this stored record.
            if ((tmp != null) && (tmp.getId() == current.getInjuried().get(x).getId()))
            {
                // The stored record is updated from the row's fields and re-linked to current's
                // id. A failure stops the walk and makes save roll back.
                if (!current.getInjuried().get(x).compareAndUpdate(
                    current.getId(), tmp.isEmployee(), tmp.getFirstName(), tmp.getLastName(), 
                    tmp.getAddress(), tmp.getCity(), tmp.getPostalCode(), tmp.getPhone()))
                {
                    TimsLogger.debug("#DialogAccident.save()# unable to save Injured");
                    toReturn = false;
                    break;
                }
            }
            else
            {
                // The stored record has no row at this position, so it is deleted. Increasing delx
                // keeps the table index on the same unmatched row for the next stored entry.
                current.getInjuried().get(x).delete();
                delx++;
            }
        }

        // Leftover rows start at table index x - delx. These are rows appended after the stored
        // ones; each is saved through its own compareAndUpdate and tied to current's id.
        for (; (x - delx) < injured.size(); x++)
        {
            Injured tmp = injured.get(x - delx);

            if (!tmp.compareAndUpdate(
                current.getId(), tmp.isEmployee(), tmp.getFirstName(), tmp.getLastName(), 
                tmp.getAddress(), tmp.getCity(), tmp.getPostalCode(), tmp.getPhone()))
            {
                TimsLogger.debug("#DialogAccident.save()# unable to save Injured");
                toReturn = false;
                break;
            }
        }

        return toReturn;
    }

    /**
     * Same position-and-id walk as saveInjuredWithTracking, applied to follow-up actions. Each
     * saved action keeps the row's user, insertion date and purpose and is linked to current.
     * Returns false on the first failed save.
     */
    public boolean saveActionWithTracking()
    {
        boolean toReturn = true;

        Vector<AccidentAction> actions = ((TMAccidentAction) getTblAction().getModel()).getData();

        int x = 0;
        int delx = 0;

        // ac is the stored list, which bounds the first loop. The loop body reads the same list
        // again through current.getAccidentAction().
        Vector<AccidentAction> ac = current.getAccidentAction();
        
        for (; x < ac.size(); x++)
        {
            AccidentAction tmp = ((x - delx) < actions.size()) ? actions.get(x - delx) : null;

            // Equal ids mean the row is the clone of this stored action, so the stored object is
            // updated from it.
            if ((tmp != null) && (tmp.getId() == current.getAccidentAction().get(x).getId()))
            {
                if (!current.getAccidentAction().get(x).compareAndUpdate(
                    tmp.getUserId(), tmp.getInsertionDate(), current.getId(), tmp.getPurpose()))
                {
                    TimsLogger.debug("#DialogAccident.save()# unable to save AccidentAction");
                    toReturn = false;
                    break;
                }
            }
            else
            {
                // No matching row at this position, so the stored action is deleted and delx keeps
                // the table index on the unmatched row.
                current.getAccidentAction().get(x).delete();
                delx++;
            }
        }

        // Actions appended to the table after the stored ones are saved here as new records.
        for (; (x - delx) < actions.size(); x++)
        {
            AccidentAction tmp = actions.get(x - delx);

            if (!tmp.compareAndUpdate(
                tmp.getUserId(), tmp.getInsertionDate(), current.getId(), tmp.getPurpose()))
            {
                TimsLogger.debug("#DialogAccident.save()# unable to save Injured");
                toReturn = false;
                break;
            }
        }

        return toReturn;
    }

    /**
     * Same reconciliation walk for repairs, with two values from the form. Every saved repair gets
     * the garage selected in the combo, and a repair without its own day takes the garage entry
     * time.
     */
    public boolean saveRepairWithTracking()
    {
        String garageIn = getTxtGarageIn().getText() + " " + getTxtGarageHour().getText();
        // Parsed exactly as in save: only at 16 characters (10 + 1 + 5), otherwise null. In that
        // case a repair row with no day is saved with a null day.
        Date entry = garageIn.length() == 16 ? ConversionTime.stringToDate(garageIn, "dd/MM/yyyy HH'h'mm") : null;
        
        boolean toReturn = true;

        Vector<Repairing> repairs = ((TMRepair) getTblRepair().getModel()).getData();

        int x = 0;
        int delx = 0;

        // One garage key for all repairs, taken from the combo at save time, whatever garage a row
        // was stored with before.
        int garageId = ((ComboBoxModel) getCbGarage().getModel()).getSelectedCle();

        for (; x < current.getRepairing().size(); x++)
        {
            Repairing tmp = ((x - delx) < repairs.size()) ? repairs.get(x - delx) : null;

            // Equal ids pair the row with its stored repair. The stored object is then updated
            // with the row's day, purpose and total cost.
            if ((tmp != null) && (tmp.getId() == current.getRepairing().get(x).getId()))
            {
                if (!current.getRepairing().get(x).compareAndUpdate(
                    tmp.getDay() == null ? entry : tmp.getDay(), current.getId(), garageId, tmp.getPurpose(), tmp.getTotalCost(), 0))
                {
                    TimsLogger.debug("#DialogAccident.save()# unable to save repair");
                    toReturn = false;
                    break;
                }
            }
            else
            {
                // A stored repair with no matching row is deleted, and delx keeps the table index
                // on the unmatched row.
                current.getRepairing().get(x).delete();
                delx++;
            }
        }

        // Repair rows appended after the stored ones are saved here, with the same garage key and
        // day rule as updated rows.
        for (; (x - delx) < repairs.size(); x++)
        {
            Repairing tmp = repairs.get(x - delx);

            if (!tmp.compareAndUpdate(
                tmp.getDay() == null ? entry : tmp.getDay(), current.getId(), garageId, tmp.getPurpose(), tmp.getTotalCost(), 0))
            {
                TimsLogger.debug("#DialogAccident.save()# unable to save repair");
                toReturn = false;
                break;
            }
        }

        return toReturn;
    }

    /**
     * This method initializes pnlFinancial.
     * 
     * @return JPanel
     */
    private JPanel getPnlFinancial()
    {
        // Two-column grid with the label on the left and the field on the right, one row per
        // amount from RC cost down to total insurance. All size hints fix the width at 220; the
        // height comes from the layout.
        if (pnlFinancial == null)
        {
            GridBagConstraints gcblblRcCost = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtRcCost = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblRcExcess = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtRcExcess = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblInsuranceRecourse = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtInsuranceRecourse = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblCompanyRecourse = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtCompanyRecourse = Fonctions.getGridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblDamageExcess = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtDamageExcess = Fonctions.getGridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblVAT = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtVAT = Fonctions.getGridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblDilapidation = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtDilapidation = Fonctions.getGridBagConstraints(1, 6, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblSelfInsurance = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtSelfInsurance = Fonctions.getGridBagConstraints(1, 7, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblExpertCost = Fonctions.getGridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtExpertCost = Fonctions.getGridBagConstraints(1, 8, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblFixingCost = Fonctions.getGridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtFixingCost = Fonctions.getGridBagConstraints(1, 9, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblCompanyFixingCost = Fonctions.getGridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtCompanyFixingCost = Fonctions.getGridBagConstraints(1, 10, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblLocationDebt = Fonctions.getGridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtLocationDebt = Fonctions.getGridBagConstraints(1, 11, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcblblCompanyLocationDebt = Fonctions.getGridBagConstraints(0, 12, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtCompanyLocationDebt = Fonctions.getGridBagConstraints(1, 12, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            GridBagConstraints gcblblGuarding = Fonctions.getGridBagConstraints(0, 13, 1, 1, 0.0, 0.0,
                GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtGuarding = Fonctions.getGridBagConstraints(1, 13, 1, 1, 1.0, 1.0,
                GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
           
            GridBagConstraints gcbLblTotalCost = Fonctions.getGridBagConstraints(0, 14, 1, 1, 0.0, 0.0,
                    GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtTotalCost = Fonctions.getGridBagConstraints(1, 14, 1, 1, 1.0, 1.0,
                    GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbLblTotalInsurance = Fonctions.getGridBagConstraints(0, 15, 1, 1, 0.0, 0.0,
                    GridBagConstraints.BOTH, -1, new Insets(5, 5, 0, 5));

            GridBagConstraints gcbTxtTotalInsurance = Fonctions.getGridBagConstraints(1, 15, 1, 1, 1.0, 1.0,
                    GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0, 5));
            
            // Every amount label takes its text from a translation key under accident.
            lblRcCost = new JLabel(LanguageTranslator.getString("accident.rcCost"));
            lblRcExcess = new JLabel(LanguageTranslator.getString("accident.rcExcess"));
            lblInsuranceRecourse = new JLabel(LanguageTranslator.getString("accident.insuranceRecourse"));
            lblCompanyRecourse = new JLabel(LanguageTranslator.getString("accident.companyRecourse"));
            lblDamageExcess = new JLabel(LanguageTranslator.getString("accident.damageExcess"));
            lblVAT = new JLabel(LanguageTranslator.getString("accident.VAT"));
            lblDilapidation = new JLabel(LanguageTranslator.getString("accident.dilapidation"));
            lblSelfInsurance = new JLabel(LanguageTranslator.getString("accident.selfInsurance"));
            lblExpertCost = new JLabel(LanguageTranslator.getString("accident.expertCost"));
            lblFixingCost = new JLabel(LanguageTranslator.getString("accident.fixingCost"));
            lblCompanyFixingCost = new JLabel(LanguageTranslator.getString("accident.companyFixingCost"));
            lblLocationDebt = new JLabel(LanguageTranslator.getString("accident.locationDebt"));
            lblCompanyLocationDebt = new JLabel(LanguageTranslator.getString("accident.companyLocationDebt"));
            lblGuarding = new JLabel(LanguageTranslator.getString("accident.guarding"));
            lblTotalCost = new JLabel(LanguageTranslator.getString("accident.totalCost"));
            lblTotalInsurance = new JLabel(LanguageTranslator.getString("accident.totalInsurance"));
            
            pnlFinancial = new JPanel();
            pnlFinancial.setMinimumSize(new Dimension(220, 0));
            pnlFinancial.setMaximumSize(new Dimension(220, 0));
            pnlFinancial.setPreferredSize(new Dimension(220, 0));
            pnlFinancial.setSize(new Dimension(220, 0));
            
            pnlFinancial.setBorder(new TitledBorder(LanguageTranslator.getString("accident.financial")));
            pnlFinancial.setLayout(new GridBagLayout());
            pnlFinancial.add(lblRcCost, gcblblRcCost);
            pnlFinancial.add(getTxtRcCost(), gcbTxtRcCost);
            pnlFinancial.add(lblRcExcess, gcblblRcExcess);
            pnlFinancial.add(getTxtRcExcess(), gcbTxtRcExcess);
            pnlFinancial.add(getTxtInsuranceRecourse(), gcbTxtInsuranceRecourse);
            pnlFinancial.add(lblInsuranceRecourse, gcblblInsuranceRecourse);
            pnlFinancial.add(lblCompanyRecourse, gcblblCompanyRecourse);
            pnlFinancial.add(getTxtCompanyRecourse(), gcbTxtCompanyRecourse);
            pnlFinancial.add(lblDamageExcess, gcblblDamageExcess);
            pnlFinancial.add(getTxtDamageExcess(), gcbTxtDamageExcess);
            pnlFinancial.add(lblVAT, gcblblVAT);
            pnlFinancial.add(getTxtVAT(), gcbTxtVAT);
            pnlFinancial.add(lblDilapidation, gcblblDilapidation);
            pnlFinancial.add(getTxtDilapidation(), gcbTxtDilapidation);
            pnlFinancial.add(lblSelfInsurance, gcblblSelfInsurance);
            pnlFinancial.add(getTxtSelfInsurance(), gcbTxtSelfInsurance);
            pnlFinancial.add(lblExpertCost, gcblblExpertCost);
            pnlFinancial.add(getTxtExpertCost(), gcbTxtExpertCost);
            pnlFinancial.add(lblFixingCost, gcblblFixingCost);
            pnlFinancial.add(getTxtFixingCost(), gcbTxtFixingCost);
            pnlFinancial.add(lblCompanyFixingCost, gcblblCompanyFixingCost);
            pnlFinancial.add(getTxtCompanyFixingCost(), gcbTxtCompanyFixingCost);
            pnlFinancial.add(lblLocationDebt, gcblblLocationDebt);
            pnlFinancial.add(getTxtLocationDebt(), gcbTxtLocationDebt);
            pnlFinancial.add(lblCompanyLocationDebt, gcblblCompanyLocationDebt);
            pnlFinancial.add(getTxtCompanyLocationDebt(), gcbTxtCompanyLocationDebt);
            pnlFinancial.add(lblGuarding, gcblblGuarding);
            pnlFinancial.add(getTxtGuarding(), gcbTxtGuarding);
            pnlFinancial.add(lblTotalCost, gcbLblTotalCost);
            pnlFinancial.add(getTxtTotalCost(), gcbTxtTotalCost);
            pnlFinancial.add(lblTotalInsurance, gcbLblTotalInsurance);
            pnlFinancial.add(getTxtTotalInsurance(), gcbTxtTotalInsurance);
        }
        return pnlFinancial;
    }

    /**
     * This method initializes txtRcCost.
     * 
     * @return JTextField
     */
    private JTextField getTxtRcCost()
    {
        if (txtRcCost == null)
        {
            // Amount fields start disabled and are switched by activate and desactivate. On save,
            // empty text counts as 0.
            txtRcCost = new JTextField();
            txtRcCost.setEnabled(false);
        }
        return txtRcCost;
    }

    /**
     * This method initializes txtRcExcess.
     * 
     * @return JTextField
     */
    private JTextField getTxtRcExcess()
    {
        if (txtRcExcess == null)
        {
            txtRcExcess = new JTextField();
            txtRcExcess.setEnabled(false);
        }
        return txtRcExcess;
    }

    /**
     * This method initializes txtInsuranceRecourse.
     * 
     * @return JTextField
     */
    private JTextField getTxtInsuranceRecourse()
    {
        if (txtInsuranceRecourse == null)
        {
            txtInsuranceRecourse = new JTextField();
            txtInsuranceRecourse.setEnabled(false);
        }
        return txtInsuranceRecourse;
    }

    /**
     * This method initializes txtCompanyRecourse.
     * 
     * @return JTextField
     */
    private JTextField getTxtCompanyRecourse()
    {
        if (txtCompanyRecourse == null)
        {
            txtCompanyRecourse = new JTextField();
            txtCompanyRecourse.setEnabled(false);
        }
        return txtCompanyRecourse;
    }

    /**
     * This method initializes txtDamageExcess.
     * 
     * @return JTextField
     */
    private JTextField getTxtDamageExcess()
    {
        if (txtDamageExcess == null)
        {
            txtDamageExcess = new JTextField();
            txtDamageExcess.setEnabled(false);
        }
        return txtDamageExcess;
    }

    /**
     * This method initializes txtVAT.
     * 
     * @return JTextField
     */
    private JTextField getTxtVAT()
    {
        if (txtVAT == null)
        {
            txtVAT = new JTextField();
            txtVAT.setEnabled(false);
        }
        return txtVAT;
    }

    /**
     * This method initializes txtDilapidation.
     * 
     * @return JTextField
     */
    private JTextField getTxtDilapidation()
    {
        if (txtDilapidation == null)
        {
            txtDilapidation = new JTextField();
            txtDilapidation.setEnabled(false);
        }
        return txtDilapidation;
    }

    /**
     * This method initializes txtSelfInsurance.
     * 
     * @return JTextField
     */
    private JTextField getTxtSelfInsurance()
    {
        if (txtSelfInsurance == null)
        {
            // Besides creating its own field, this getter disables seven other amount fields
            // directly. It therefore relies on getPnlFinancial having created them first, which
            // its add order does.
            txtSelfInsurance = new JTextField();
            txtSelfInsurance.setEnabled(false);
            
            txtDilapidation.setEnabled(false);
            txtVAT.setEnabled(false);
            txtDamageExcess.setEnabled(false);
            txtCompanyRecourse.setEnabled(false);
            txtInsuranceRecourse.setEnabled(false);
            txtRcCost.setEnabled(false);
            txtRcExcess.setEnabled(false);
        }
        return txtSelfInsurance;
    }

    /**
     * This method initializes txtExpertCost.
     * 
     * @return JTextField
     */
    private JTextField getTxtExpertCost()
    {
        if (txtExpertCost == null)
        {
            txtExpertCost = new JTextField();
            txtExpertCost.setEnabled(false);
        }
        return txtExpertCost;
    }

    /**
     * This method initializes txtFixingCost.
     * 
     * @return JTextField
     */
    private JTextField getTxtFixingCost()
    {
        if (txtFixingCost == null)
        {
            txtFixingCost = new JTextField();
            txtFixingCost.setEnabled(false);
        }
        return txtFixingCost;
    }

    /**
     * This method initializes txtCompanyFixingCost.
     * 
     * @return JTextField
     */
    private JTextField getTxtCompanyFixingCost()
    {
        if (txtCompanyFixingCost == null)
        {
            txtCompanyFixingCost = new JTextField();
            txtCompanyFixingCost.setEnabled(false);
        }
        return txtCompanyFixingCost;
    }
    
    /**
     * This method initializes txtLocationDebt.
     * 
     * @return JTextField
     */
    private JTextField getTxtLocationDebt()
    {
        if (txtLocationDebt == null)
        {
            txtLocationDebt = new JTextField();
            txtLocationDebt.setEnabled(false);
        }
        return txtLocationDebt;
    }

    /**
     * This method initializes txtCompanyLocationDebt.
     * 
     * @return JTextField
     */
    private JTextField getTxtCompanyLocationDebt()
    {
        if (txtCompanyLocationDebt == null)
        {
            txtCompanyLocationDebt = new JTextField();
            txtCompanyLocationDebt.setEnabled(false);
        }
        return txtCompanyLocationDebt;
    }
    
    /**
     * This method initializes txtGuarding.
     * 
     * @return JTextField
     */
    private JTextField getTxtGuarding()
    {
        if (txtGuarding == null)
        {
            txtGuarding = new JTextField();
            txtGuarding.setEnabled(false);
        }
        return txtGuarding;
    }
    
    /**
     * This method initializes txtTotalCost.
     * 
     * @return JTextField
     */
    private JTextField getTxtTotalCost()
    {
        if (txtTotalCost == null)
        {
            txtTotalCost = new JTextField();
            // Nothing in this panel computes the totals from the other amounts. The stored value
            // is shown and the typed value is saved.
            txtTotalCost.setEnabled(false);
        }
        return txtTotalCost;
    }

    /**
     * This method initializes txtTotalInsurance.
     * 
     * @return JTextField
     */
    private JTextField getTxtTotalInsurance()
    {
        if (txtTotalInsurance == null)
        {
            // Like the other total, it is a plain input whose text is parsed with Float.valueOf on
            // save.
            txtTotalInsurance = new JTextField();
            txtTotalInsurance.setEnabled(false);
        }
        return txtTotalInsurance;
    }    
}
