/*
 * Shows and edits one agency record in a Swing form: address, phone numbers, fax, email, name,
 * code, region, a Saturday flag, type, size, opening and closing dates, and a default calendar.
 * setAgence stores the record and clears the load flag. loadData then copies the record into the
 * widgets once, through loadAgence. The save button runs check and, if both rules pass, hands
 * every widget value to the record's compareAndUpdate and reports the outcome in a dialog. Each
 * widget is created lazily by its getter on first call, and the same instance is returned
 * afterwards. The panel registers as a data listener when constructed and rebuilds the matching
 * combo box when types, calendars, regions or sizes change.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.GlobalCalendar;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.TailleAgence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * A ViewPanel that also receives database change events through DataListener. setAgence must have
 * been called with a non-null record before loadData, loadAgence, enregistrer or changeUpdate
 * runs, because each of them reads fields of current without testing it.
 */
public class PnlDetailAgence extends ViewPanel implements DataListener {

    private static final long serialVersionUID = 1L;

    /**
     * The agency on screen. setAgence replaces it, loadAgence reads it into the widgets,
     * enregistrer writes the widget values back through it, and changeUpdate uses its stored keys
     * to reselect combo entries after a reload.
     */
    private Agence current = null;

    /**
     * Resource lookup, copied from Transport.res on the first call to getRes and kept from then
     * on.
     */
    private Fmresources res = null;

    private JPanel jContentPane = null;

    private JPanel pnlInformations = null;
    private JPanel pnlAddress = null;
    private JLabel lblStreet = null;
    private JLabel lblCP = null;
    private JTextField txtCP = null;
    private JLabel lblCity = null;
    private JTextField txtCity = null;

    /**
     * Multi-line street address. In the address panel its constraints fill both ways with both
     * weights at 1, so it takes the spare room there.
     */
    private JTextPane txtAddress = null;

    private JLabel lblCountry = null;

    /**
     * Country choice. Its action listener rebuilds the cbRegion model for the selected country, so
     * the regions offered always follow this selection.
     */
    private JComboBox cbCountry = null;

    private JPanel pnlOther = null;
    private JLabel lblPhone = null;
    private JTextField txtPhone = null;
    private JLabel lblPhone2 = null;
    private JTextField txtPhone2 = null;
    private JLabel lblFax = null;
    private JTextField txtFax = null;
    private JLabel lblSecuriteSociale = null;
    private JTextField txtEmail = null;
    private JPanel pnlName = null;
    private JLabel lblName = null;
    private JLabel lblCode = null;
    private JTextField txtName = null;
    private JTextField txtCode = null;
    private JLabel lblType = null;
    private JLabel lblSize = null;
    private JComboBox cbType = null;
    private JComboBox cbSize = null;
    private JButton btnAddType = null;
    private JButton btnAddSize = null;
    private JTextField txtOpening = null;
    private JLabel lblOpening = null;
    private JLabel lblClose = null;
    private JTextField txtClose = null;
    private JPanel pnlBtn = null;
    private JButton btnEnregistrer = null;

    /**
     * Add icon shared by the add-type and add-size buttons. getImgAdd loads it once.
     */
    private ImageIcon imgAdd = null;

    private JLabel lblRegion = null;
    private JComboBox cbRegion = null;
    private JLabel lblSat = null;
    private JCheckBox cbSatWork = null;
    /**
     * Label placed beside the default calendar combo in the name panel.
     */
    private JLabel txtCld = null;
    private JComboBox cbDefaultCalendar = null;
    private JScrollPane jspTbl = null;
    private JTable tblCompanyCard = null;
    /**
     * Created with the generics.saveDir text and the argument "0". loadAgence later rewrites it
     * with the agency.saveDir text and the record's agency key. It is only placed in the layout
     * when ADMINISTRATION is consultable.
     */
    private JLabel lblSaveDir = null;

    @Override
    public String getViewName() {
        // The view title is the translated generics.information string.
        return LanguageTranslator.getString("generics.information");
    }

    /**
     * Intentionally empty: the widgets change only through loadData, loadAgence and changeUpdate.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void close() {
    }

    /**
     * No mnemonic is given for this view, so an empty string is returned.
     */
    @Override
    public String getMnemo() {
        return "";
    }

    /**
     * Only BddEvent instances are handled. The table name is compared with equals, so case
     * matters: "AGENCY_TYPE" and "CALENDAR" are upper case, while "region" and "t_taille_agence"
     * are lower case. An event for any other table changes nothing. Each branch installs a fresh
     * model built from a reloaded list, which drops the box's selection, so the key stored in
     * current is mapped to its label and selected again. A selection the user changed but has not
     * saved is therefore replaced by the stored value.
     */
    @Override
    public void changeUpdate(DataEvent dataEvent) {
        if (dataEvent instanceof BddEvent) {
            BddEvent e = (BddEvent) dataEvent;
            if (e.getTable().equals("AGENCY_TYPE")) {
                // Both the new list and the translated generics.none text are passed to the model,
                // the same way getCbType builds the initial model.
                getCbType().setModel(new ComboBoxModel(AgencyType.getList(),
                        false, LanguageTranslator.getString("generics.none")));
                getCbType().setSelectedItem(((ComboBoxModel) getCbType().getModel()).getLabel(current.getCleTypeAgence()));
            }
            if (e.getTable().equals("CALENDAR")) {
                getCbDefaultCalendar().setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
                getCbDefaultCalendar().setSelectedItem(((ComboBoxModel) getCbDefaultCalendar().getModel()).getLabel(current.getDefaultCalendarId()));
            }
            if (e.getTable().equals("region")) {
                // Regions are reloaded for the country currently selected on screen, not for the
                // record's stored country. An unsaved country change therefore decides which
                // regions appear.
                getCbRegion().setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel) getCbCountry().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
                // The record's stored region key is then looked up in that freshly built list.
                getCbRegion().setSelectedItem(((ComboBoxModel) getCbRegion().getModel()).getLabel(current.getRegionId()));
            }
            if (e.getTable().equals("t_taille_agence")) {
                getCbSize().setModel(new ComboBoxModel(BddTransport.getInstance().getTailleAgence(),
                        false, LanguageTranslator.getString("generics.none")));
                getCbSize().setSelectedItem(((ComboBoxModel) getCbSize().getModel()).getLabel(current.getCleTailleAgence()));
            }
        }
    }

    /**
     * Builds the whole widget tree first, then registers with Transport.bdd so changeUpdate can
     * start receiving events. Nothing from a record is shown until setAgence and loadData have
     * run.
     */
    public PnlDetailAgence() {
        super();
        initialize();
        Transport.bdd.addDataListener(this);
    }

    /**
     * Lays out the panel as a single cell holding the content pane. That content pane's getter
     * builds every other widget through the lazy getters.
     */
    private void initialize() {
        GridBagConstraints gridBagConstraints210 = new GridBagConstraints();
        gridBagConstraints210.gridx = 0;
        gridBagConstraints210.weightx = 1.0D;
        gridBagConstraints210.weighty = 1.0D;
        // The content pane fills both ways, taking all the space that weightx and weighty give
        // it.
        gridBagConstraints210.fill = GridBagConstraints.BOTH;
        gridBagConstraints210.gridy = 0;
        GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
        gridBagConstraints110.gridx = 0;
        gridBagConstraints110.gridy = 0;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        setLayout(new GridBagLayout());
        // Size, maximum and minimum are all 750 by 600, which fixes the panel at that size for any
        // layout manager that honours them.
        setSize(new Dimension(750, 600));
        setMaximumSize(new Dimension(750, 600));
        setMinimumSize(new Dimension(750, 600));
        setLocation(new Point(0, 0));
        // This call builds every sub-panel and widget in one pass, because each getter creates
        // what it adds.
        add(getJContentPane(), gridBagConstraints210);
    }

    /**
     * Two components go into a grid-bag panel. The informations panel uses the constraints with
     * fill BOTH, both weights 1 and 5-pixel insets, so it takes the free space. The button panel
     * uses the constraints built first.
     */
    private JPanel getJContentPane() {
        if (this.jContentPane == null) {
            GridBagConstraints gridBagConstraints2 = Fonctions.getGridBagConstraints(0, 1, 1, 1, -1.0D, -1.0D, -1, -1, null);
            GridBagConstraints gridBagConstraints = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5));
            Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.HORIZONTAL, -1, null);
            
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            // GridBagLayout places components by their constraints, not by the order of the add
            // calls.
            this.jContentPane.add(getPnlInformations(), gridBagConstraints);
            this.jContentPane.add(getPnlBtn(), gridBagConstraints2);
        }
        return this.jContentPane;
    }

    /**
     * Grid of three sub-panels. The name panel sits in row 0, spans two columns and takes the
     * extra space in both directions. The address panel sits in row 1, column 0, and the contact
     * panel in row 1, column 1, filling its cell. The add calls run in a different order from the
     * rows, which is harmless because each component carries explicit gridx and gridy.
     */
    private JPanel getPnlInformations() {
        if (this.pnlInformations == null) {
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.weightx = 1.0D;
            gridBagConstraints18.weighty = 1.0D;
            gridBagConstraints18.fill = GridBagConstraints.BOTH;
            gridBagConstraints18.gridwidth = 2;
            gridBagConstraints18.gridy = 0;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 1;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.weighty = 0.0D;
            gridBagConstraints1.gridy = 1;
            this.pnlInformations = new JPanel();
            this.pnlInformations.setLayout(new GridBagLayout());
            this.pnlInformations.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("agency.information"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

            this.pnlInformations.add(getPnlAddress(), gridBagConstraints1);
            this.pnlInformations.add(getPnlOther(), gridBagConstraints3);
            this.pnlInformations.add(getPnlName(), gridBagConstraints18);
        }
        return this.pnlInformations;
    }

    /**
     * Holds only the save button. With both weights at 1, the button's cell takes all the room in
     * the panel.
     */
    private JPanel getPnlBtn() {
        if (this.pnlBtn == null) {
            GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
            // The save button stays centred in its row.
            gridBagConstraints65.anchor = GridBagConstraints.CENTER;
            gridBagConstraints65.gridx = 1;
            gridBagConstraints65.gridy = 0;
            gridBagConstraints65.weightx = 1.0D;
            gridBagConstraints65.weighty = 1.0D;
            gridBagConstraints65.insets = new Insets(0, 5, 5, 0);
            this.pnlBtn = new JPanel();
            this.pnlBtn.setLayout(new GridBagLayout());
            this.pnlBtn.add(getBtnEnregistrer(), gridBagConstraints65);
        }
        return this.pnlBtn;
    }

    private JButton getBtnEnregistrer() {
        if (this.btnEnregistrer == null) {
            this.btnEnregistrer = new JButton();
            this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            // The listener calls enregistrer, so a click and a direct call follow the same path.
            this.btnEnregistrer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    enregistrer();
                }
            });
        }
        return this.btnEnregistrer;
    }

    /**
     * Saves the form into current. If check fails, it returns without a dialog; check has already
     * turned the faulty fields pink. Otherwise 17 values go to compareAndUpdate, and a true result
     * shows the success dialog while false shows the error dialog. The error dialog uses the
     * message.saveError text as both message and title.
     */
    public void enregistrer() {
        if (!check()) {
            return;
        }
        // Argument order must match compareAndUpdate: name, code, address, postcode, city, country
        // key, phone, mobile, fax, email, opening date, closing date, size key, type key, region
        // key, Saturday flag, calendar key. Combo values are the models' selected keys, not their
        // labels. Both dates go through ConversionTime.dateFromFranceToBDD with false.
        if (this.current.compareAndUpdate(this.getTxtName().getText(), this.getTxtCode().getText(), this.getTxtAddress().getText(), 
                this.getTxtCP().getText(), this.getTxtCity().getText(), ((ComboBoxModel) this.getCbCountry().getModel()).getSelectedCle(), 
                this.getTxtPhone().getText(), this.getTxtPhone2().getText(), this.getTxtFax().getText(), this.getTxtEmail().getText(), 
                ConversionTime.dateFromFranceToBDD(getTxtOpening().getText(), false), ConversionTime.dateFromFranceToBDD(getTxtClose().getText(), false), 
                ((ComboBoxModel) getCbSize().getModel()).getSelectedCle(), ((ComboBoxModel) getCbType().getModel()).getSelectedCle(),
                ((ComboBoxModel) getCbRegion().getModel()).getSelectedCle(), getCbSatWork().isSelected(), ((ComboBoxModel) getCbDefaultCalendar().getModel()).getSelectedCle())) {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
        } 
        else {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Checks two rules and evaluates both even when the first fails, so both faulty fields are
     * marked in one pass. The result is false if either rule fails. For example, code "ABCDE" has
     * length 5, which is above 4, so it fails; "ABCD" or an empty code passes. The name fails only
     * when it is exactly empty, so a name of spaces passes.
     */
    public boolean check() {
        boolean toReturn = true;

        if (this.getTxtCode().getText().length() > 4) {
            // Pink (255, 192, 203) marks the field as invalid, with a tooltip quoting the limit of
            // 4. The next passing check sets the background back to white.
            this.getTxtCode().setBackground(new Color(255, 192, 203));
            this.getTxtCode().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "4"));
            toReturn = false;
        } else {
            this.getTxtCode().setBackground(Color.white);
        }

        // equals("") tests for a completely empty string; whitespace is not trimmed.
        if (this.getTxtName().getText().equals("")) {
            this.getTxtName().setBackground(new Color(255, 192, 203));
            this.getTxtName().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getTxtName().setBackground(Color.white);
        }
        return toReturn;
    }

    /**
     * Three rows. Row 0 holds the street label and the address pane, which spans columns 1 to 3
     * and fills both ways. Row 1 holds the postcode label, postcode field, city label and city
     * field. Row 2 holds the country label and the country combo across columns 1 to 3. The panel
     * asks for 330 by 150 pixels.
     */
    private JPanel getPnlAddress() {
        if (this.pnlAddress == null) {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            // The country box widens with the panel but keeps its own
            // height.
            gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints6.gridy = 2;
            gridBagConstraints6.weightx = 1.0D;
            gridBagConstraints6.gridwidth = 3;
            gridBagConstraints6.insets = new Insets(0, 3, 0, 3);
            gridBagConstraints6.gridx = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 2;
            this.lblCountry = new JLabel();
            this.lblCountry.setText(LanguageTranslator.getString("generics.country"));
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.fill = GridBagConstraints.BOTH;
            gridBagConstraints13.gridwidth = 3;
            gridBagConstraints13.gridx = 1;
            gridBagConstraints13.gridy = 0;
            gridBagConstraints13.weightx = 1.0D;
            gridBagConstraints13.weighty = 1.0D;
            gridBagConstraints13.insets = new Insets(0, 5, 5, 5);
            GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
            gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints17.gridx = 3;
            gridBagConstraints17.gridy = 1;
            gridBagConstraints17.weightx = 0.0D;
            gridBagConstraints17.insets = new Insets(0, 3, 0, 3);
            GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
            gridBagConstraints16.insets = new Insets(0, 3, 0, 3);
            gridBagConstraints16.gridy = 1;
            gridBagConstraints16.gridx = 2;
            this.lblCity = new JLabel();
            this.lblCity.setText(LanguageTranslator.getString("generics.city"));
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.fill = GridBagConstraints.NONE;
            gridBagConstraints15.gridx = 1;
            gridBagConstraints15.gridy = 1;
            gridBagConstraints15.weightx = 0.0D;
            gridBagConstraints15.insets = new Insets(0, 3, 0, 3);
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints14.gridx = 0;
            gridBagConstraints14.gridy = 1;
            gridBagConstraints14.insets = new Insets(0, 3, 0, 3);
            this.lblCP = new JLabel();
            this.lblCP.setText(LanguageTranslator.getString("generics.cp"));
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            // The street label lines up with the top of the multi-line
            // address pane.
            gridBagConstraints10.anchor = GridBagConstraints.NORTH;
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 0;
            gridBagConstraints10.insets = new Insets(0, 3, 0, 3);
            this.lblStreet = new JLabel();
            this.lblStreet.setText(LanguageTranslator.getString("generics.street"));
            this.pnlAddress = new JPanel();
            this.pnlAddress.setLayout(new GridBagLayout());
            this.pnlAddress.setPreferredSize(new Dimension(330, 150));
            this.pnlAddress.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.address"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            this.pnlAddress.add(this.lblStreet, gridBagConstraints10);
            this.pnlAddress.add(this.lblCP, gridBagConstraints14);
            // With fill NONE and weightx 0, the postcode field keeps its 40-pixel preferred width
            // instead of stretching.
            this.pnlAddress.add(getTxtCP(), gridBagConstraints15);
            this.pnlAddress.add(this.lblCity, gridBagConstraints16);
            // The city field fills horizontally within its cell but has weightx 0, so the spare
            // width goes to the weighted columns.
            this.pnlAddress.add(getTxtCity(), gridBagConstraints17);
            this.pnlAddress.add(getTxtAddress(), gridBagConstraints13);
            this.pnlAddress.add(this.lblCountry, gridBagConstraints4);
            this.pnlAddress.add(getCbCountry(), gridBagConstraints6);
        }
        return this.pnlAddress;
    }

    /**
     * Preferred size 40 by 20, sized for a short postcode.
     */
    private JTextField getTxtCP() {
        if (this.txtCP == null) {
            this.txtCP = new JTextField();
            this.txtCP.setPreferredSize(new Dimension(40, 20));
            this.txtCP.setText("");
        }
        return this.txtCP;
    }

    private JTextField getTxtCity() {
        if (this.txtCity == null) {
            this.txtCity = new JTextField();
        }
        return this.txtCity;
    }

    private JTextPane getTxtAddress() {
        if (this.txtAddress == null) {
            this.txtAddress = new JTextPane();
        }
        return this.txtAddress;
    }

    /**
     * Four label and field rows: phone, mobile, fax and email. Labels stay at their natural size
     * in column 0 with 5-pixel side insets. Fields sit in column 1 with weightx 1 and horizontal
     * fill, so they take the panel's extra width.
     */
    private JPanel getPnlOther() {
        if (this.pnlOther == null) {
            GridBagConstraints gridBagConstraints67 = new GridBagConstraints();
            gridBagConstraints67.anchor = GridBagConstraints.CENTER;
            gridBagConstraints67.gridx = 1;
            gridBagConstraints67.gridy = 3;
            gridBagConstraints67.weightx = 1.0D;
            gridBagConstraints67.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
            gridBagConstraints66.anchor = GridBagConstraints.WEST;
            gridBagConstraints66.gridy = 3;
            gridBagConstraints66.weightx = 0.0D;
            gridBagConstraints66.weighty = 1.0D;
            gridBagConstraints66.fill = GridBagConstraints.NONE;
            gridBagConstraints66.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints66.gridx = 0;
            this.lblSecuriteSociale = new JLabel();
            this.lblSecuriteSociale.setText(LanguageTranslator.getString("generics.mail"));
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.anchor = GridBagConstraints.EAST;
            gridBagConstraints12.gridx = 1;
            gridBagConstraints12.gridy = 2;
            gridBagConstraints12.weightx = 1.0D;
            gridBagConstraints12.weighty = 1.0D;
            gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.gridy = 2;
            gridBagConstraints11.fill = GridBagConstraints.NONE;
            this.lblFax = new JLabel();
            this.lblFax.setText(LanguageTranslator.getString("generics.fax"));
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.anchor = GridBagConstraints.EAST;
            gridBagConstraints9.gridx = 1;
            gridBagConstraints9.gridy = 1;
            gridBagConstraints9.weightx = 1.0D;
            gridBagConstraints9.weighty = 1.0D;
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = 1;
            gridBagConstraints7.fill = GridBagConstraints.NONE;
            this.lblPhone2 = new JLabel();
            this.lblPhone2.setText(LanguageTranslator.getString("generics.mobile"));
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridx = 1;
            gridBagConstraints8.gridy = 0;
            gridBagConstraints8.weightx = 1.0D;
            gridBagConstraints8.weighty = 1.0D;
            gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints5.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraints5.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints5.fill = GridBagConstraints.NONE;
            this.lblPhone = new JLabel();
            this.lblPhone.setText(LanguageTranslator.getString("generics.phone"));
            this.pnlOther = new JPanel();
            this.pnlOther.setLayout(new GridBagLayout());
            // The phone label's gridx and gridy are both RELATIVE. It is the first component
            // added, so it lands in the first cell, beside the phone field, which is placed
            // explicitly at column 1, row 0.
            this.pnlOther.add(this.lblPhone, gridBagConstraints5);
            this.pnlOther.add(getTxtPhone(), gridBagConstraints8);
            this.pnlOther.add(this.lblPhone2, gridBagConstraints7);
            this.pnlOther.add(getTxtPhone2(), gridBagConstraints9);
            this.pnlOther.add(this.lblFax, gridBagConstraints11);
            this.pnlOther.add(getTxtFax(), gridBagConstraints12);
            // lblSecuriteSociale is the label for the email field and holds the generics.mail
            // text.
            this.pnlOther.add(this.lblSecuriteSociale, gridBagConstraints66);
            this.pnlOther.add(getTxtEmail(), gridBagConstraints67);
        }
        return this.pnlOther;
    }

    /**
     * The phone, mobile and fax fields each ask for 80 by 20, and the horizontal fill in their
     * cells can widen them.
     */
    private JTextField getTxtPhone() {
        if (this.txtPhone == null) {
            this.txtPhone = new JTextField();
            this.txtPhone.setPreferredSize(new Dimension(80, 20));
        }
        return this.txtPhone;
    }

    private JTextField getTxtPhone2() {
        if (this.txtPhone2 == null) {
            this.txtPhone2 = new JTextField();
            this.txtPhone2.setPreferredSize(new Dimension(80, 20));
            this.txtPhone2.setText("");
        }
        return this.txtPhone2;
    }

    private JTextField getTxtFax() {
        if (this.txtFax == null) {
            this.txtFax = new JTextField();
            this.txtFax.setPreferredSize(new Dimension(80, 20));
        }
        return this.txtFax;
    }

    private JTextField getTxtEmail() {
        if (this.txtEmail == null) {
            this.txtEmail = new JTextField();
        }
        return this.txtEmail;
    }

    /**
     * The model is built from Pays.getVector with the translated generics.none text, in the same
     * pattern as every combo on this panel.
     */
    private JComboBox getCbCountry() {
        if (this.cbCountry == null) {
            this.cbCountry = new JComboBox();
            this.cbCountry.setModel(new ComboBoxModel(Pays.getVector(), false, LanguageTranslator.getString("generics.none")));
            // Choosing a country, by the user or by loadAgence, rebuilds the region list for it.
            this.cbCountry.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The country key is read at the moment the event fires. Installing a new
                    // region model discards any region chosen before, so callers must set the
                    // region after the country.
                    getCbRegion().setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel) getCbCountry().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
                }
            });
        }
        return this.cbCountry;
    }

    /**
     * Label and field pairs in columns 0–1 and 2–3, with column 4 kept for add buttons. Row 0
     * holds the name, plus the save-dir label for users who may consult ADMINISTRATION. Row 1
     * holds the code and region. Row 2 holds the Saturday checkbox and type, plus the add-type
     * button when TYPE_AGENCE can be added. Row 3 holds the opening date and size, plus the
     * add-size button when TAILLE_AGENCE can be added. Row 4 holds the closing date and calendar.
     */
    private JPanel getPnlName() {
        if (this.pnlName == null) {
            this.lblSaveDir = new JLabel(LanguageTranslator.getString("generics.saveDir", "0"));
            this.txtCld = new JLabel(LanguageTranslator.getString("generics.calendar"));
            this.lblSat = new JLabel(LanguageTranslator.getString("agency.satOpen"));
            this.lblRegion = new JLabel(LanguageTranslator.getString("generics.region"));
            this.lblClose = new JLabel(LanguageTranslator.getString("agency.closing"));
            this.lblOpening = new JLabel(LanguageTranslator.getString("agency.opening"));
            this.lblSize = new JLabel(LanguageTranslator.getString("agency.size.title"));
            this.lblType = new JLabel(LanguageTranslator.getString("agency.type.title"));
            this.lblCode = new JLabel(LanguageTranslator.getString("generics.code"));
            this.lblName = new JLabel(LanguageTranslator.getString("generics.name"));
            GridBagConstraints gcbl0c0 = new GridBagConstraints();
            gcbl0c0.gridx = 0;
            gcbl0c0.weighty = 1.0D;
            gcbl0c0.gridy = 0;
            GridBagConstraints gcbl0c1 = new GridBagConstraints();
            gcbl0c1.fill = GridBagConstraints.HORIZONTAL;
            gcbl0c1.gridy = 0;
            gcbl0c1.weightx = 1.0D;
            gcbl0c1.gridx = 1;
            GridBagConstraints gcbl0c2 = new GridBagConstraints();
            gcbl0c2.gridx = 2;
            gcbl0c2.gridwidth = 2;
            gcbl0c2.gridy = 0;
            GridBagConstraints gcbl1c0 = new GridBagConstraints();
            gcbl1c0.gridx = 0;
            gcbl1c0.weighty = 1.0D;
            gcbl1c0.gridy = 1;
            GridBagConstraints gcbl1c1 = new GridBagConstraints();
            gcbl1c1.fill = GridBagConstraints.HORIZONTAL;
            gcbl1c1.gridy = 1;
            gcbl1c1.weightx = 1.0D;
            gcbl1c1.gridx = 1;
            GridBagConstraints gcbl1c2 = new GridBagConstraints();
            gcbl1c2.gridx = 2;
            gcbl1c2.gridy = 1;
            GridBagConstraints gcbl1c3 = new GridBagConstraints();
            gcbl1c3.fill = GridBagConstraints.HORIZONTAL;
            gcbl1c3.gridy = 1;
            gcbl1c3.weightx = 1.0D;
            gcbl1c3.gridx = 3;
            GridBagConstraints gcbl2c0 = new GridBagConstraints();
            gcbl2c0.gridx = 0;
            gcbl2c0.weighty = 1.0D;
            gcbl2c0.gridy = 2;
            GridBagConstraints gcbl2c1 = new GridBagConstraints();
            gcbl2c1.gridx = 1;
            gcbl2c1.gridy = 2;
            GridBagConstraints gcbl2c2 = new GridBagConstraints();
            gcbl2c2.gridx = 2;
            gcbl2c2.gridy = 2;
            GridBagConstraints gcbl2c3 = new GridBagConstraints();
            gcbl2c3.fill = GridBagConstraints.HORIZONTAL;
            gcbl2c3.gridy = 2;
            gcbl2c3.weightx = 1.0D;
            gcbl2c3.gridx = 3;
            GridBagConstraints gcbl2c4 = new GridBagConstraints();
            gcbl2c4.gridx = 4;
            gcbl2c4.gridy = 2;
            GridBagConstraints gcbl3c0 = new GridBagConstraints();
            gcbl3c0.gridx = 0;
            gcbl3c0.weighty = 1.0D;
            gcbl3c0.insets = new Insets(0, 5, 0, 5);
            gcbl3c0.gridy = 3;
            GridBagConstraints gcbl3c1 = new GridBagConstraints();
            gcbl3c1.fill = GridBagConstraints.HORIZONTAL;
            gcbl3c1.gridy = 3;
            gcbl3c1.weightx = 1.0D;
            gcbl3c1.gridx = 1;
            GridBagConstraints gcbl3c2 = new GridBagConstraints();
            gcbl3c2.gridx = 2;
            gcbl3c2.gridy = 3;
            GridBagConstraints gcbl3c3 = new GridBagConstraints();
            gcbl3c3.fill = GridBagConstraints.HORIZONTAL;
            gcbl3c3.gridy = 3;
            gcbl3c3.weightx = 1.0D;
            gcbl3c3.gridx = 3;
            GridBagConstraints gcbl3c4 = new GridBagConstraints();
            gcbl3c4.gridx = 4;
            gcbl3c4.fill = GridBagConstraints.NONE;
            gcbl3c4.weightx = 0.0D;
            gcbl3c4.weighty = 0.0D;
            gcbl3c4.gridy = 3;
            GridBagConstraints gcbl4c0 = new GridBagConstraints();
            gcbl4c0.gridx = 0;
            gcbl4c0.insets = new Insets(0, 5, 0, 5);
            gcbl4c0.weighty = 1.0D;
            gcbl4c0.gridy = 4;
            GridBagConstraints gcbl4c1 = new GridBagConstraints();
            gcbl4c1.fill = GridBagConstraints.HORIZONTAL;
            gcbl4c1.gridy = 4;
            gcbl4c1.weightx = 1.0D;
            gcbl4c1.gridx = 1;
            GridBagConstraints gcbl4c2 = new GridBagConstraints();
            gcbl4c2.gridx = 2;
            gcbl4c2.gridy = 4;
            GridBagConstraints gcbl4c3 = new GridBagConstraints();
            gcbl4c3.fill = GridBagConstraints.HORIZONTAL;
            gcbl4c3.gridy = 4;
            gcbl4c3.weightx = 1.0D;
            gcbl4c3.gridx = 3;
            GridBagConstraints gcbl5c0 = new GridBagConstraints();
            gcbl5c0.gridx = 0;
            gcbl5c0.gridy = 5;
            GridBagConstraints gcbl5c1 = new GridBagConstraints();
            gcbl5c1.fill = GridBagConstraints.HORIZONTAL;
            gcbl5c1.gridx = 1;
            gcbl5c1.gridy = 5;
            gcbl5c1.weightx = 1.0D;
            this.pnlName = new JPanel();
            this.pnlName.setLayout(new GridBagLayout());
            this.pnlName.add(this.lblName, gcbl0c0);
            this.pnlName.add(getTxtName(), gcbl0c1);
            // Permissions are read only here, when the panel is first built. A rights change after
            // that does not add or remove these components.
            if (ConnexionSettings.getInstance().isConsultable("ADMINISTRATION")) {
                this.pnlName.add(this.lblSaveDir, gcbl0c2);
            }
            this.pnlName.add(this.lblCode, gcbl1c0);
            this.pnlName.add(getTxtCode(), gcbl1c1);
            this.pnlName.add(this.lblRegion, gcbl1c2);
            this.pnlName.add(getCbRegion(), gcbl1c3);
            this.pnlName.add(this.lblSat, gcbl2c0);
            this.pnlName.add(getCbSatWork(), gcbl2c1);
            this.pnlName.add(this.lblType, gcbl2c2);
            this.pnlName.add(getCbType(), gcbl2c3);
            if (ConnexionSettings.getInstance().isAjoutable("TYPE_AGENCE")) {
                this.pnlName.add(getBtnAddType(), gcbl2c4);
            }
            this.pnlName.add(this.lblOpening, gcbl3c0);
            this.pnlName.add(getTxtOpening(), gcbl3c1);
            this.pnlName.add(this.lblSize, gcbl3c2);
            this.pnlName.add(getCbSize(), gcbl3c3);
            if (ConnexionSettings.getInstance().isAjoutable("TAILLE_AGENCE")) {
                this.pnlName.add(getBtnAddSize(), gcbl3c4);
            }
            this.pnlName.add(this.lblClose, gcbl4c0);
            this.pnlName.add(getTxtClose(), gcbl4c1);
            this.pnlName.add(this.txtCld, gcbl4c2);
            this.pnlName.add(getCbDefaultCalendar(), gcbl4c3);
        }
        return this.pnlName;
    }

    private JTextField getTxtName() {
        if (this.txtName == null) {
            this.txtName = new JTextField();
        }
        return this.txtName;
    }

    private JTextField getTxtCode() {
        if (this.txtCode == null) {
            this.txtCode = new JTextField();
        }
        return this.txtCode;
    }

    /**
     * Types come from AgencyType.getList. changeUpdate replaces this model on each AGENCY_TYPE
     * event.
     */
    private JComboBox getCbType() {
        if (this.cbType == null) {
            this.cbType = new JComboBox();
            this.cbType.setModel(new ComboBoxModel(AgencyType.getList(), false, LanguageTranslator.getString("generics.none")));
        }
        return this.cbType;
    }

    /**
     * Sizes come from BddTransport.getInstance().getTailleAgence(). changeUpdate replaces this
     * model on each t_taille_agence event.
     */
    private JComboBox getCbSize() {
        if (this.cbSize == null) {
            this.cbSize = new JComboBox();
            this.cbSize.setModel(new ComboBoxModel(BddTransport.getInstance().getTailleAgence(), false, LanguageTranslator.getString("generics.none")));
        }
        return this.cbSize;
    }

    /**
     * A 25 by 25 icon button that passes the AgencyType class to Fonctions.define. It does not
     * touch cbType itself; that list is rebuilt only when changeUpdate receives an AGENCY_TYPE
     * event.
     */
    private JButton getBtnAddType() {
        if (this.btnAddType == null) {
            this.btnAddType = new JButton();
            this.btnAddType.setIcon(getImgAdd());
            this.btnAddType.setPreferredSize(new Dimension(25, 25));
            this.btnAddType.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(AgencyType.class);
                }
            });
        }
        return this.btnAddType;
    }

    /**
     * Same pattern as the add-type button, but for TailleAgence. cbSize is rebuilt only when a
     * t_taille_agence event reaches changeUpdate.
     */
    private JButton getBtnAddSize() {
        if (this.btnAddSize == null) {
            this.btnAddSize = new JButton();
            this.btnAddSize.setIcon(getImgAdd());
            this.btnAddSize.setPreferredSize(new Dimension(25, 25));
            this.btnAddSize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(TailleAgence.class);
                }
            });
        }
        return this.btnAddSize;
    }

    /**
     * The icon's resource path is read from Fmresources under the key "icone_cliq" and resolved
     * through this class's class loader. It is loaded once and then shared by both add buttons.
     */
    private ImageIcon getImgAdd() {
        if (this.imgAdd == null) {
            ClassLoader cl = getClass().getClassLoader();
            this.imgAdd = new ImageIcon(cl.getResource(getRes().getResourceString("icone_cliq")));
        }
        return this.imgAdd;
    }

    /**
     * Caches Transport.res on first use. A later change to Transport.res is not seen once the
     * cached value is non-null.
     */
    private Fmresources getRes() {
        if (this.res == null) {
            this.res = Transport.res;
        }
        return this.res;
    }

    /**
     * Any mouse click on the opening-date field passes it to Fonctions.afficheCalendrier. The
     * field's text is later converted by dateFromFranceToBDD when saving. The listener reads the
     * txtOpening field, which is assigned before any click can arrive.
     */
    private JTextField getTxtOpening() {
        if (this.txtOpening == null) {
            this.txtOpening = new JTextField();
            this.txtOpening.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(txtOpening);
                }
            });
        }
        return this.txtOpening;
    }

    /**
     * Works like the opening-date field, but for the closing date.
     */
    private JTextField getTxtClose() {
        if (this.txtClose == null) {
            this.txtClose = new JTextField();
            this.txtClose.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(txtClose);
                }
            });
        }
        return this.txtClose;
    }

    /**
     * The load flag makes loading happen once per record. For example, after setAgence(a), the
     * first loadData fills the form and later calls do nothing. After setAgence(b), the next
     * loadData fills the form with b.
     */
    @Override
    public void loadData() {
        if (!load) {
            loadAgence();
            load = true;
        }
    }

    /**
     * Only stores the record and clears the flag. The widgets keep the old values until loadData
     * or loadAgence runs.
     */
    public void setAgence(Agence detail) {
        this.current = detail;
        load = false;
    }

    /**
     * Copies every field of current into the widgets. Calling it directly bypasses the load flag.
     * Combo entries are chosen by mapping each stored key to its label in the box's model. Both
     * dates go through ConversionTime.dateFromBDDToFrance with false and true, the reverse
     * direction of the conversion used when saving.
     */
    public void loadAgence() {
        this.getTxtAddress().setText(current.getAdresse());
        // Selecting the country fires the country combo's action listener, which replaces the
        // region model before the region is selected further down.
        this.getCbCountry().setSelectedItem(((ComboBoxModel)this.getCbCountry().getModel()).getLabel(current.getClePays()));
        this.getCbType().setSelectedItem(((ComboBoxModel)this.getCbType().getModel()).getLabel(current.getCleTypeAgence()));
        this.getCbSize().setSelectedItem(((ComboBoxModel)this.getCbSize().getModel()).getLabel(current.getCleTailleAgence()));
        this.getTxtName().setText(current.getDescription());
        this.getTxtCP().setText(current.getCodePostal());
        this.getTxtCity().setText(current.getVille());
        this.getTxtPhone().setText(current.getTel1());
        this.getTxtFax().setText(current.getFax());
        this.getTxtCode().setText(current.getCleInterneAgence());
        this.getTxtEmail().setText(current.getEmail());
        this.getTxtPhone2().setText(current.getTel2());
        this.getTxtOpening().setText(ConversionTime.dateFromBDDToFrance(current.getDateDebut(), false, true));
        this.getTxtClose().setText(ConversionTime.dateFromBDDToFrance(current.getDateFin(), false, true));
        this.getCbSatWork().setSelected(current.isSatWork());
        // Selecting the agency's country above rebuilt the region model for that country, and the
        // region is looked up in it.
        this.getCbRegion().setSelectedItem(((ComboBoxModel)this.getCbRegion().getModel()).getLabel(current.getRegionId()));
        this.getCbDefaultCalendar().setSelectedItem(((ComboBoxModel)this.getCbDefaultCalendar().getModel()).getLabel(current.getDefaultCalendarId()));
        // The text is updated even when the label was not added to the layout for lack of the
        // ADMINISTRATION right.
        this.lblSaveDir.setText(LanguageTranslator.getString("agency.saveDir", String.valueOf(current.getCleAgence())));
    }

    /**
     * The initial region list is loaded for whatever country is selected when this box is first
     * created. The box is later replaced through the country listener and through changeUpdate.
     */
    private JComboBox getCbRegion() {
        if (this.cbRegion == null) {
            this.cbRegion = new JComboBox();
            this.cbRegion.setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel)this.getCbCountry().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
        }
        return this.cbRegion;
    }

    /**
     * The checkbox state is copied from isSatWork by loadAgence and saved as a boolean through
     * compareAndUpdate.
     */
    private JCheckBox getCbSatWork() {
        if (this.cbSatWork == null) {
            this.cbSatWork = new JCheckBox();
        }
        return this.cbSatWork;
    }

    /**
     * Calendars come from GlobalCalendar.loadList. changeUpdate replaces this model on each
     * CALENDAR event.
     */
    private JComboBox getCbDefaultCalendar() {
        if (this.cbDefaultCalendar == null) {
            this.cbDefaultCalendar = new JComboBox();
            this.cbDefaultCalendar.setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
        }
        return this.cbDefaultCalendar;
    }

    private JScrollPane getJspTbl() {
        if (this.jspTbl == null) {
            this.jspTbl = new JScrollPane();
        }
        return this.jspTbl;
    }

    private JTable getTblCompanyCard() {
        if (this.tblCompanyCard == null) {
            this.tblCompanyCard = new JTable();
        }
        return this.tblCompanyCard;
    }
}
