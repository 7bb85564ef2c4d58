/*
 * Builds a modal Swing dialog that collects a new agency's name, code, type, size, region, opening
 * and closing dates, Saturday flag, default calendar, address and contact numbers, then saves them
 * as an Agence record. Each component is created lazily by its own getter on first use, so the
 * panel getters pull in their children as initialize() builds the content pane. Pressing save runs
 * check(), copies every input into the Agence, tries to geocode the address, and inserts the
 * record. While open, the dialog is registered as a data listener and rebuilds its lookup combos
 * when the matching tables change; dispose() unregisters it.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.connexion.TimsSession;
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
import fr.bradevio.data.bdd.TypeAgence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogCreationAgence extends JDialog implements DataListener
{
    /**
     * Logs the call and stops listening for data changes before the normal window teardown.
     */
    @Override
    public void dispose()
    {
        TimsLogger.verbose("#DialogCreationAgence.dispose()#");
        // Must pair with the addDataListener call in the constructor; without it the dialog would
        // stay registered, and changeUpdate could still be called after the window is gone.
        Transport.bdd.removeDataListener(this);
        super.dispose();
    }

    /**
     * Only BddEvent instances are handled; other events are ignored. Table names are matched with
     * equals, so case matters: "AGENCY_TYPE" and "CALENDAR" are compared in upper case but
     * "region" and "t_taille_agence" in lower case. Each match replaces the combo's whole model
     * with a freshly loaded list plus the translated "none" entry, rather than updating the
     * existing model in place.
     */
    @Override
    public void changeUpdate(DataEvent dataEvent) {
        if (dataEvent instanceof BddEvent) {
            BddEvent e = (BddEvent) dataEvent;
            if (e.getTable().equals("AGENCY_TYPE")) {
                getCbType().setModel(new ComboBoxModel(AgencyType.getList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("CALENDAR")) {
                getCbDefaultCalendar().setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("region")) {
                // Regions are reloaded for whichever country is selected at the moment of the
                // event, read as the key of the country combo's selected entry.
                getCbRegion().setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel)getCbCountry().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("t_taille_agence")) {
                getCbSize().setModel(new ComboBoxModel(BddTransport.getInstance().getTailleAgence(), false, LanguageTranslator.getString("generics.none")));
            }
        }
    }
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel pnlInformations = null;
    private JPanel pnlBtn = null;
    private JButton btnEnregistrer = null;
    private JButton btnAnnuler = null;
    private JPanel pnlAddress = null;
    private JLabel lblStreet = null;
    private JLabel lblCP = null;
    private JTextField txtCP = null;
    private JLabel lblCity = null;
    private JTextField txtCity = null;
    private JTextPane txtAddress = null;
    private JPanel pnlOther = null;
    private JLabel lblPhone = null;
    private JTextField txtPhone = null;
    private JLabel lblPhone2 = null;
    private JTextField txtPhone2 = null;
    private JLabel lblFax = null;
    private JTextField txtFax = null;
    private JTextField txtEmail = null;
    private JLabel lblSecuriteSociale = null;
    private JLabel lblCountry = null;
    private JComboBox cbCountry = null;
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
    private ImageIcon imgAdd = null;
    /**
     * The record being built. It stays null until the first save attempt creates it with new
     * Agence(0); after a failed insert it is kept, so another click on save refills and re-inserts
     * the same object.
     */
    private Agence current = null;
    private JTextField txtOpening = null;
    private JLabel lblOpening = null;
    private JLabel lblClose = null;
    private JTextField txtClose = null;
    /**
     * Set to true only after insert() succeeds, just before the dialog disposes itself; because
     * the dialog is modal, code that showed it can read this flag once showing returns.
     */
    public boolean enregistrement = false;
    private JComboBox cbRegion = null;
    private JLabel lblRegion = null;
    private JCheckBox cbSatWorking = null;
    private JLabel lblSatWorking = null;
    private JLabel lblCld = null;
    private JComboBox cbDefaultCalendar = null;

    /**
     * Builds the whole UI first, then registers for data events and records the visit under this
     * class's fully qualified name; the registration made here is undone in dispose().
     */
    public DialogCreationAgence(Frame owner)
    {
        super(owner);
        TimsLogger.verbose("#DialogCreationAgence()#");
        initialize();
        Transport.bdd.addDataListener(this);
        TimsSession.getInstance().addVisit(getClass().getName());
    }

    /**
     * setLocationRelativeTo comes last because it positions the dialog from its current size;
     * called before setBounds, it would centre a zero-size window, and the later setBounds would
     * move it back to 0,0.
     */
    private void initialize()
    {
        this.setBounds(new Rectangle(0, 0, 620, 380));
        // Modal, so showing the dialog blocks the caller until the dialog is disposed or hidden.
        this.setModal(true);
        this.setTitle(LanguageTranslator.getString("agency.create.title"));
        this.setContentPane(getJContentPane());
        setLocationRelativeTo(getParent());
    }

    /**
     * Two rows in one column: the information panel in row 0 takes all extra space in both
     * directions with a 5-pixel margin, and the button bar in row 1 keeps its preferred size.
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints.gridy = 0;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getPnlInformations(), gridBagConstraints);
            jContentPane.add(getPnlBtn(), gridBagConstraints2);
        }
        return jContentPane;
    }

    /**
     * The name panel spans both columns of row 0 and absorbs extra space; row 1 puts the address
     * panel in column 0 and the contact panel in column 1, the latter stretched to fill its cell.
     */
    private JPanel getPnlInformations()
    {
        if (pnlInformations == null)
        {
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.weightx = 1.0;
            gridBagConstraints18.weighty = 1.0;
            gridBagConstraints18.fill = GridBagConstraints.BOTH;
            gridBagConstraints18.gridwidth = 2;
            gridBagConstraints18.gridy = 0;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 1;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            pnlInformations = new JPanel();
            pnlInformations.setLayout(new GridBagLayout());
            pnlInformations
                    .setBorder(BorderFactory
                            .createTitledBorder(null,
                                    LanguageTranslator
                                            .getString("agency.information"),
                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                    TitledBorder.DEFAULT_POSITION, new Font(
                                    "Dialog", Font.BOLD, 12), new Color(51,
                                    51, 51)));
            pnlInformations.add(getPnlAddress(), gridBagConstraints1);
            pnlInformations.add(getPnlOther(), gridBagConstraints3);
            pnlInformations.add(getPnlName(), gridBagConstraints18);
        }
        return pnlInformations;
    }

    /**
     * Quit sits in column 0 and Save in column 1; only Save's cell has weight, so the extra width
     * goes to that cell and Save is centred in it, to the right of Quit.
     */
    private JPanel getPnlBtn()
    {
        if (pnlBtn == null)
        {
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            gridBagConstraints19.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints19.gridy = 0;
            gridBagConstraints19.gridx = 0;
            GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
            gridBagConstraints65.anchor = GridBagConstraints.CENTER;
            gridBagConstraints65.gridx = 1;
            gridBagConstraints65.gridy = 0;
            gridBagConstraints65.weightx = 1.0;
            gridBagConstraints65.weighty = 1.0;
            gridBagConstraints65.insets = new Insets(0, 5, 5, 0);
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());
            pnlBtn.add(getBtnEnregistrer(), gridBagConstraints65);
            pnlBtn.add(getBtnAnnuler(), gridBagConstraints19);
        }
        return pnlBtn;
    }

    private JButton getBtnEnregistrer()
    {
        if (btnEnregistrer == null)
        {
            btnEnregistrer = new JButton();
            btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            btnEnregistrer.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    enregistrer();
                }
            });
        }
        return btnEnregistrer;
    }

    /**
     * Nothing is written when check() fails; the offending fields are already highlighted by then.
     * Otherwise every input is copied into current, combo choices as the key of the selected entry
     * and the two dates through ConversionTime.dateFromFranceToBDD with false as second argument.
     * Geocoding is attempted before insert, and any exception from it is only logged, so a lookup
     * failure never blocks the save. On success the flag is set and the dialog closes; on failure
     * an error box is shown and the dialog stays open with its values.
     */
    public void enregistrer()
    {
        if (!check()) return;
        if (current == null) current = new Agence(0);
        current.setDescription(getTxtName().getText());
        current.setCleInterneAgence(getTxtCode().getText());
        current.setAdresse(getTxtAddress().getText());
        current.setCodePostal(getTxtCP().getText());
        current.setVille(getTxtCity().getText());
        current.setClePays(((ComboBoxModel) getCbCountry().getModel())
                .getSelectedCle());
        current.setTel1(getTxtPhone().getText());
        current.setTel2(getTxtPhone2().getText());
        current.setFax(getTxtFax().getText());
        current.setEmail(getTxtEmail().getText());
        // The opening and closing fields are free text; whatever the date picker or the user left
        // there is converted here, and check() applies no format rule to them.
        current.setDateDebut(ConversionTime.dateFromFranceToBDD(getTxtOpening()
                .getText(), false));
        current.setDateFin(ConversionTime.dateFromFranceToBDD(getTxtClose()
                .getText(), false));
        current.setCleTailleAgence(((ComboBoxModel) getCbSize().getModel())
                .getSelectedCle());
        current.setCleTypeAgence(((ComboBoxModel) getCbType().getModel())
                .getSelectedCle());
        current.setSatWork(getCbSatWorking().isSelected());
        // Region and calendar keys are read the same way; the region key comes from the list last
        // loaded for the chosen country.
        current.setRegionId(((ComboBoxModel) getCbRegion().getModel()).getSelectedCle());
        current.setDefaultCalendarId(((ComboBoxModel) getCbDefaultCalendar().getModel()).getSelectedCle());

        try
        {
            // Example: street "1 rue A", postcode "75001" and city "Paris" give "1 rue A 75001
            // Paris". With all three empty the string is two spaces, which trims to "" and skips
            // the lookup, leaving longitude and latitude unset.
            String fullAddress = getTxtAddress().getText() + " "
                    + getTxtCP().getText() + " " + getTxtCity().getText();
            if (!fullAddress.trim().equals(""))
            {
                // The returned array is read as longitude at index 0 and latitude at index 1; a
                // null result leaves both coordinates untouched.
                float[] position = Fonctions.getCoordinates(fullAddress);
                if (position != null)
                {
                    current.setLongitude(position[0]);
                    current.setLatitude(position[1]);
                }
            }

        } catch (Exception e1)
        {
            e1.printStackTrace();
            TimsLogger.error("#DCC.add# erreur getPosition");
        }

        // insert() reports success as a boolean; only true sets enregistrement and closes the
        // window, and since the message box is modal, dispose runs only after the user
        // acknowledges it.
        if (current.insert())
        {
            enregistrement = true;
            JOptionPane.showMessageDialog(this, LanguageTranslator
                    .getString("message.saveSucceed"), LanguageTranslator
                    .getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } else
        {
            JOptionPane.showMessageDialog(this, LanguageTranslator
                    .getString("message.saveError"), LanguageTranslator
                    .getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs both checks every time rather than stopping at the first failure, so both fields can be
     * marked in one pass. A failing field turns pink (255, 192, 203) and gets a translated
     * tooltip; a passing one has its background set back to white. The code may be empty but not
     * longer than 4 characters: "ABCD" passes, "ABCDE" fails. The name fails only when it is
     * exactly empty; the text is not trimmed, so a name made of spaces passes.
     */
    public boolean check()
    {
        boolean toReturn = true;

        if (getTxtCode().getText().length() > 4)
        {
            getTxtCode().setBackground(
                    new Color(255, 192, 203));
            getTxtCode().setToolTipText(
                    LanguageTranslator.getString("generics.maxAuthorised", "4"));
            toReturn = false;
        } else
        {
            getTxtCode().setBackground(Color.white);
        }

        if (getTxtName().getText().equals(""))
        {
            getTxtName().setBackground(
                    new Color(255, 192, 203));
            getTxtName().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else
        {
            getTxtName().setBackground(Color.white);
        }

        return toReturn;
    }

    /**
     * Quit discards the input without validation or saving, so enregistrement stays false.
     */
    private JButton getBtnAnnuler()
    {
        if (btnAnnuler == null)
        {
            btnAnnuler = new JButton();
            btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
            btnAnnuler.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
        }
        return btnAnnuler;
    }

    /**
     * Three rows over four columns: row 0 holds the street label, anchored to the top, beside the
     * multi-line address pane spanning columns 1 to 3 and taking all extra space; row 1 holds
     * postcode label, postcode field, city label and city field; row 2 holds the country label and
     * the country combo spanning columns 1 to 3. The constraint objects are built in a different
     * order from the add calls, so read positions from their gridx and gridy values.
     */
    private JPanel getPnlAddress()
    {
        if (pnlAddress == null)
        {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints6.gridy = 2;
            gridBagConstraints6.weightx = 1.0;
            gridBagConstraints6.gridwidth = 3;
            gridBagConstraints6.insets = new Insets(0, 3, 0, 3);
            gridBagConstraints6.gridx = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 2;
            lblCountry = new JLabel();
            lblCountry.setText(LanguageTranslator
                    .getString("generics.country"));
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.fill = GridBagConstraints.BOTH;
            gridBagConstraints13.gridwidth = 3;
            gridBagConstraints13.gridx = 1;
            gridBagConstraints13.gridy = 0;
            gridBagConstraints13.weightx = 1.0;
            gridBagConstraints13.weighty = 1.0;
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
            lblCity = new JLabel();
            lblCity.setText(LanguageTranslator.getString("generics.city"));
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
            lblCP = new JLabel();
            lblCP.setText(LanguageTranslator.getString("generics.cp"));
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.anchor = GridBagConstraints.NORTH;
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 0;
            gridBagConstraints10.insets = new Insets(0, 3, 0, 3);
            lblStreet = new JLabel();
            lblStreet.setText(LanguageTranslator.getString("generics.street"));
            pnlAddress = new JPanel();
            pnlAddress.setLayout(new GridBagLayout());
            // The fixed preferred size of 330 by 150 sets this panel's share of row 1 in the
            // information panel, since its cell there has no fill.
            pnlAddress.setPreferredSize(new Dimension(330, 150));
            pnlAddress
                    .setBorder(BorderFactory
                            .createTitledBorder(
                                    null,
                                    LanguageTranslator
                                            .getString("generics.address"),
                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                    TitledBorder.DEFAULT_POSITION,
                                    new Font("Dialog", Font.BOLD, 12),
                                    new Color(51, 51, 51)));
            pnlAddress.add(lblStreet, gridBagConstraints10);
            pnlAddress.add(lblCP, gridBagConstraints14);
            pnlAddress.add(getTxtCP(), gridBagConstraints15);
            pnlAddress.add(lblCity, gridBagConstraints16);
            pnlAddress.add(getTxtCity(), gridBagConstraints17);
            pnlAddress.add(getTxtAddress(), gridBagConstraints13);
            pnlAddress.add(lblCountry, gridBagConstraints4);
            pnlAddress.add(getCbCountry(), gridBagConstraints6);
        }
        return pnlAddress;
    }

    /**
     * The postcode field has fill NONE and weight 0 in its cell, so the 40 by 20 sizes fix its
     * width; the minimum size keeps it from shrinking when the layout falls back to minimum sizes
     * in a dialog narrower than preferred.
     */
    private JTextField getTxtCP()
    {
        if (txtCP == null)
        {
            txtCP = new JTextField();
            txtCP.setPreferredSize(new Dimension(40, 20));
            txtCP.setMinimumSize(new Dimension(40, 20));
            txtCP.setText("");
        }
        return txtCP;
    }

    private JTextField getTxtCity()
    {
        if (txtCity == null)
        {
            txtCity = new JTextField();
        }
        return txtCity;
    }

    /**
     * A JTextPane rather than a text field, so the street address can span several lines; its text
     * goes unchanged into setAdresse and into the geocoding string.
     */
    private JTextPane getTxtAddress()
    {
        if (txtAddress == null)
        {
            txtAddress = new JTextPane();
        }
        return txtAddress;
    }

    /**
     * Four label and field rows: phone, mobile, fax and mail, with labels anchored west in column
     * 0 and fields stretched across column 1. The mail label is held in the field named
     * lblSecuriteSociale. Apart from the first label, which uses RELATIVE placement, every
     * constraint gives explicit coordinates.
     */
    private JPanel getPnlOther()
    {
        if (pnlOther == null)
        {
            GridBagConstraints gridBagConstraints67 = new GridBagConstraints();
            gridBagConstraints67.anchor = GridBagConstraints.CENTER;
            gridBagConstraints67.gridx = 1;
            gridBagConstraints67.gridy = 3;
            gridBagConstraints67.weightx = 1.0;
            gridBagConstraints67.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
            gridBagConstraints66.anchor = GridBagConstraints.WEST;
            gridBagConstraints66.gridy = 3;
            gridBagConstraints66.weightx = 0.0D;
            gridBagConstraints66.weighty = 1.0;
            gridBagConstraints66.fill = GridBagConstraints.NONE;
            gridBagConstraints66.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints66.gridx = 0;
            lblSecuriteSociale = new JLabel();
            lblSecuriteSociale.setText(LanguageTranslator
                    .getString("generics.mail"));
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.anchor = GridBagConstraints.EAST;
            gridBagConstraints12.gridx = 1;
            gridBagConstraints12.gridy = 2;
            gridBagConstraints12.weightx = 1.0;
            gridBagConstraints12.weighty = 1.0;
            gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.gridy = 2;
            gridBagConstraints11.fill = GridBagConstraints.NONE;
            lblFax = new JLabel();
            lblFax.setText(LanguageTranslator.getString("generics.fax"));
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.anchor = GridBagConstraints.EAST;
            gridBagConstraints9.gridx = 1;
            gridBagConstraints9.gridy = 1;
            gridBagConstraints9.weightx = 1.0;
            gridBagConstraints9.weighty = 1.0;
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = 1;
            gridBagConstraints7.fill = GridBagConstraints.NONE;
            lblPhone2 = new JLabel();
            lblPhone2.setText(LanguageTranslator.getString("generics.mobile"));
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridx = 1;
            gridBagConstraints8.gridy = 0;
            gridBagConstraints8.weightx = 1.0;
            gridBagConstraints8.weighty = 1.0;
            gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
            // As the first component added, this label lands in the first cell, which is column
            // 0, row 0.
            gridBagConstraints5.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraints5.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints5.fill = GridBagConstraints.NONE;
            lblPhone = new JLabel();
            lblPhone.setText(LanguageTranslator.getString("generics.phone"));
            pnlOther = new JPanel();
            pnlOther.setLayout(new GridBagLayout());
            pnlOther.add(lblPhone, gridBagConstraints5);
            pnlOther.add(getTxtPhone(), gridBagConstraints8);
            pnlOther.add(lblPhone2, gridBagConstraints7);
            pnlOther.add(getTxtPhone2(), gridBagConstraints9);
            pnlOther.add(lblFax, gridBagConstraints11);
            pnlOther.add(getTxtFax(), gridBagConstraints12);
            pnlOther.add(lblSecuriteSociale, gridBagConstraints66);
            pnlOther.add(getTxtEmail(), gridBagConstraints67);
        }
        return pnlOther;
    }

    /**
     * Phone, mobile and fax share an 80 by 20 preferred size; each still stretches horizontally
     * because its cell fills across a weighted column.
     */
    private JTextField getTxtPhone()
    {
        if (txtPhone == null)
        {
            txtPhone = new JTextField();
            txtPhone.setPreferredSize(new Dimension(80, 20));
        }
        return txtPhone;
    }

    private JTextField getTxtPhone2()
    {
        if (txtPhone2 == null)
        {
            txtPhone2 = new JTextField();
            txtPhone2.setPreferredSize(new Dimension(80, 20));
            txtPhone2.setText("");
        }
        return txtPhone2;
    }

    private JTextField getTxtFax()
    {
        if (txtFax == null)
        {
            txtFax = new JTextField();
            txtFax.setPreferredSize(new Dimension(80, 20));
        }
        return txtFax;
    }

    private JTextField getTxtEmail()
    {
        if (txtEmail == null)
        {
            txtEmail = new JTextField();
        }
        return txtEmail;
    }

    /**
     * The model is installed before the item listener is attached, so loading the initial country
     * list never triggers the region reload below. The selected entry's key is what enregistrer
     * stores as the country and what the region list is filtered by.
     */
    private JComboBox getCbCountry()
    {
        if (cbCountry == null)
        {
            cbCountry = new JComboBox();
            cbCountry.setModel(new ComboBoxModel(Pays.getVector(), false,
                    LanguageTranslator.getString("generics.none")));
            // Changing the country reloads the region list for the newly selected country.
            cbCountry.addItemListener(new ItemListener()
            {

                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // A change of selection fires DESELECTED for the old item and SELECTED for the
                    // new one; reacting only to SELECTED reloads the regions once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        getCbRegion().setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel) getCbCountry().getModel()).getSelectedCle()), true, LanguageTranslator.getString("generics.none")));
                    }
                }
            });
        }
        return cbCountry;
    }

    /**
     * The constraint objects are not paired with the labels created beside them; placement follows
     * the add calls. Traced from those, the grid is: row 0 name label, name field, region label,
     * region combo; row 1 code label, code field, type label, type combo, add-type button; row 2
     * Saturday label, Saturday checkbox, size label, size combo, add-size button; row 3 opening
     * label, opening field, calendar label, calendar combo; row 4 closing label and closing field.
     */
    private JPanel getPnlName()
    {
        if (pnlName == null)
        {
            GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
            gridBagConstraints39.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints39.gridy = 3;
            gridBagConstraints39.weightx = 1.0;
            gridBagConstraints39.gridx = 3;
            GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
            gridBagConstraints38.gridx = 2;
            gridBagConstraints38.gridy = 3;
            lblCld = new JLabel();
            lblCld.setText(LanguageTranslator.getString("generics.calendar"));
            GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
            gridBagConstraints37.gridx = 0;
            gridBagConstraints37.gridy = 3;
            lblSatWorking = new JLabel();
            lblSatWorking.setText(LanguageTranslator.getString("agency.satOpen"));
            GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
            gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints36.weightx = 1.0D;
            gridBagConstraints36.gridx = 1;
            gridBagConstraints36.gridy = 3;
            GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
            gridBagConstraints35.gridx = 0;
            gridBagConstraints35.gridy = 4;
            lblRegion = new JLabel();
            lblRegion.setText(LanguageTranslator.getString("generics.region"));
            GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
            gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints34.gridy = 4;
            gridBagConstraints34.weightx = 1;
            gridBagConstraints34.gridx = 1;
            GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
            gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints33.gridy = 2;
            gridBagConstraints33.weightx = 1.0D;
            gridBagConstraints33.gridx = 3;
            GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
            gridBagConstraints32.gridx = 2;
            gridBagConstraints32.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints32.gridy = 2;
            lblClose = new JLabel();
            lblClose.setText(LanguageTranslator.getString("agency.closing"));
            GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
            gridBagConstraints31.gridx = 0;
            gridBagConstraints31.weighty = 1.0D;
            gridBagConstraints31.insets = new Insets(0, 5, 0, 5);
            gridBagConstraints31.gridy = 2;
            lblOpening = new JLabel();
            lblOpening.setText(LanguageTranslator.getString("agency.opening"));
            GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
            gridBagConstraints30.gridy = 2;
            gridBagConstraints30.gridx = 1;
            GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
            gridBagConstraints29.gridx = 4;
            gridBagConstraints29.gridy = 2;
            GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
            gridBagConstraints28.gridx = 4;
            gridBagConstraints28.gridy = 1;
            GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
            gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints27.gridy = 1;
            gridBagConstraints27.weightx = 1.0D;
            gridBagConstraints27.gridx = 3;
            GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
            gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints26.gridy = 0;
            gridBagConstraints26.weightx = 1.0D;
            gridBagConstraints26.gridx = 3;
            GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
            gridBagConstraints25.gridx = 2;
            gridBagConstraints25.gridy = 1;
            lblSize = new JLabel();
            lblSize.setText(LanguageTranslator.getString("agency.size.title"));
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            gridBagConstraints24.gridx = 2;
            gridBagConstraints24.gridy = 0;
            lblType = new JLabel();
            lblType.setText(LanguageTranslator.getString("agency.type.title"));
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints23.gridy = 1;
            gridBagConstraints23.weightx = 1.0D;
            gridBagConstraints23.gridx = 1;
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints22.gridy = 0;
            gridBagConstraints22.weightx = 1.0D;
            gridBagConstraints22.gridx = 1;
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.gridx = 0;
            gridBagConstraints21.weighty = 1.0D;
            gridBagConstraints21.gridy = 1;
            lblCode = new JLabel();
            lblCode.setText(LanguageTranslator.getString("generics.code"));
            GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
            gridBagConstraints20.gridx = 0;
            gridBagConstraints20.weighty = 1.0D;
            gridBagConstraints20.gridy = 0;
            lblName = new JLabel();
            lblName.setText(LanguageTranslator.getString("generics.name"));
            pnlName = new JPanel();
            pnlName.setLayout(new GridBagLayout());
            pnlName.add(lblName, gridBagConstraints20);
            pnlName.add(lblCode, gridBagConstraints21);
            pnlName.add(getTxtName(), gridBagConstraints22);
            pnlName.add(getTxtCode(), gridBagConstraints23);
            pnlName.add(lblType, gridBagConstraints25);
            pnlName.add(lblSize, gridBagConstraints32);
            pnlName.add(getCbType(), gridBagConstraints27);
            pnlName.add(getCbSize(), gridBagConstraints33);
            pnlName.add(getBtnAddType(), gridBagConstraints28);
            pnlName.add(getBtnAddSize(), gridBagConstraints29);
            pnlName.add(getTxtOpening(), gridBagConstraints36);
            pnlName.add(lblOpening, gridBagConstraints37);
            pnlName.add(lblClose, gridBagConstraints35);
            pnlName.add(getTxtClose(), gridBagConstraints34);
            pnlName.add(getCbRegion(), gridBagConstraints26);
            pnlName.add(lblRegion, gridBagConstraints24);
            pnlName.add(getCbSatWorking(), gridBagConstraints30);
            pnlName.add(lblSatWorking, gridBagConstraints31);
            pnlName.add(lblCld, gridBagConstraints38);
            pnlName.add(getCbDefaultCalendar(), gridBagConstraints39);
        }
        return pnlName;
    }

    private JTextField getTxtName()
    {
        if (txtName == null)
        {
            txtName = new JTextField();
        }
        return txtName;
    }

    private JTextField getTxtCode()
    {
        if (txtCode == null)
        {
            txtCode = new JTextField();
        }
        return txtCode;
    }

    /**
     * Loaded once from AgencyType.getList() when first built; later changes to the agency type
     * table reach this combo only through changeUpdate, which replaces the model.
     */
    private JComboBox getCbType()
    {
        if (cbType == null)
        {
            cbType = new JComboBox();
            cbType.setModel(new ComboBoxModel(AgencyType.getList(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbType;
    }

    /**
     * Size options come from the BddTransport singleton; the same call rebuilds the list in
     * changeUpdate when t_taille_agence changes.
     */
    private JComboBox getCbSize()
    {
        if (cbSize == null)
        {
            cbSize = new JComboBox();
            cbSize.setModel(new ComboBoxModel(BddTransport.getInstance().getTailleAgence(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbSize;
    }

    /**
     * Hands the TypeAgence class to Fonctions.define; the handler itself does not touch cbType, so
     * a new entry appears only if a matching table event reaches changeUpdate.
     */
    private JButton getBtnAddType()
    {
        if (btnAddType == null)
        {
            btnAddType = new JButton();
            btnAddType.setIcon(getImgAdd());
            btnAddType.setPreferredSize(new Dimension(25, 25));
            btnAddType.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Fonctions.define(TypeAgence.class);
                }
            });
        }
        return btnAddType;
    }

    /**
     * Same pattern as the add-type button, with TailleAgence; the size combo is refreshed only
     * through changeUpdate.
     */
    private JButton getBtnAddSize()
    {
        if (btnAddSize == null)
        {
            btnAddSize = new JButton();
            btnAddSize.setIcon(getImgAdd());
            btnAddSize.setPreferredSize(new Dimension(25, 25));
            btnAddSize.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Fonctions.define(TailleAgence.class);
                }
            });
        }
        return btnAddSize;
    }

    /**
     * One icon instance is loaded lazily and shared by both add buttons. The resource name is
     * looked up through Transport.res and resolved on this class's class loader, so the image must
     * be on the class path.
     */
    private ImageIcon getImgAdd()
    {
        if (imgAdd == null)
        {
            ClassLoader cl = this.getClass().getClassLoader();
            imgAdd = new ImageIcon(cl.getResource(Transport.res
                    .getResourceString("icone_cliq")));
        }
        return imgAdd;
    }

    /**
     * Each mouse click passes this field to Fonctions.afficheCalendrier; the text it ends up
     * holding is parsed by ConversionTime.dateFromFranceToBDD when saving. Typing directly into
     * the field is still possible.
     */
    private JTextField getTxtOpening()
    {
        if (txtOpening == null)
        {
            txtOpening = new JTextField();
            txtOpening.addMouseListener(new MouseAdapter()
            {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(txtOpening);
                }
            });
        }
        return txtOpening;
    }

    /**
     * Same click behaviour as the opening field; its text becomes the agency's end date.
     */
    private JTextField getTxtClose()
    {
        if (txtClose == null)
        {
            txtClose = new JTextField();
            txtClose.addMouseListener(new MouseAdapter()
            {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(txtClose);
                }
            });
        }
        return txtClose;
    }

    /**
     * The region list is filtered by the currently selected country. This
     * model is constructed with true as its second argument, unlike the other combos here.
     */
    private JComboBox getCbRegion()
    {
        if (cbRegion == null)
        {
            cbRegion = new JComboBox();
            // Built from the country combo's current selection; calling getCbCountry() here makes
            // sure the country combo exists even if this getter runs before the address panel is
            // built.
            cbRegion.setModel(new ComboBoxModel(Region.loadList(((ComboBoxModel) getCbCountry().getModel()).getSelectedCle()), true, LanguageTranslator.getString("generics.none")));
            cbRegion.addItemListener(new ItemListener()
            {

                @Override
                public void itemStateChanged(ItemEvent e)
                {
                }
            });
        }
        return cbRegion;
    }

    /**
     * Starts unchecked; its selected state is copied as a boolean through setSatWork when saving.
     */
    private JCheckBox getCbSatWorking()
    {
        if (cbSatWorking == null)
        {
            cbSatWorking = new JCheckBox();
        }
        return cbSatWorking;
    }

    /**
     * Lists calendars from GlobalCalendar.loadList(); the selected key is stored as the default
     * calendar id, and a CALENDAR table event rebuilds the list.
     */
    private JComboBox getCbDefaultCalendar()
    {
        if (cbDefaultCalendar == null)
        {
            cbDefaultCalendar = new JComboBox();
            cbDefaultCalendar.setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
        }
        return cbDefaultCalendar;

    }
}
