package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.awt.Color;
import java.awt.Desktop;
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
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMFileAttachment;
import transpo.system.ui.modele.LMSavableFile;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Cette classe représente une boite de dialogue (fenêtre secondaire) permettant d'afficher les informations
 * détaillées d'une {@link EmployeeObligation} ou d'en ajouter une nouvelle.
 * <P>
 * Elle sera déclenchée par l'appel des méthodes {@link #setEmployeeObligation(EmployeeObligation)} ou
 * {@link #setSelectedDriver(Conducteur)} Elle supposera que le conducteur passé en paramètre de la méthode
 * {@link #setSelectedDriver(Conducteur)} est correctement renseigné. Suite à la modification d'une
 * {@link EmployeeObligation} l'utilisateur a la possiblité d'enregistrer sa modification via le bouton
 * d'enregistrement {@link #getBtnSave()}.
 */
public class DialogEmployeeObligation extends JDialog {
    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private JPanel pnlBtn = null;

    private JButton btnSave = null;

    private JButton btnCancel = null;

    private JPanel pnlContent = null;

    private JLabel lblDriver = null;

    private JLabel lblDate = null;

    private JLabel lblPlace = null;

    private JLabel lblCost = null;

    private JLabel lblType = null;

    private JLabel lblState = null;

    private JTextField txtDriver = null;

    private JTextDate txtDate = null;

    private JTextField txtPlace = null;

    private JTextField txtCost = null;

    private JComboBox cbType = null;

    private JComboBox cbState = null;

    private JLabel lblHour = null;

    private JTextHour txtHour = null;

    private JPanel pnlAttachment = null;

    private JLabel lblAttachment = null;

    private JScrollPane jspAttachment = null;

    private JList listAttachment = null;

    private JButton btnAddAttachment = null;

    private JButton btnExportAttachment = null;

    private JButton btnShowAttachment = null;

    private JButton btnDeleteAttachment = null;

    private JTextArea txtCom = null;

    private JPanel pnlCom = null;

    private JTextDate txtExpiration = null;

    private JLabel lblExpiration = null;

    private Conducteur selected = null;

    private EmployeeObligation toShow = null;

    /**
     * Contructeur de la classe.
     * @param owner : la fenêtre principale de la vue pour laquelle la boite de dialogue est construite.
     */
    public DialogEmployeeObligation(Frame owner) {
        // The owner frame centres the dialog and, because the dialog is modal, it blocks that
        // frame while shown.
        super(owner);
        initialize();
        // Records the opening of this dialog in the session, keyed by the class name.
        TimsSession.getInstance().addVisit(getClass().getName());
    }

    /**
     * Initialise la boite de dialogue.
     */
    private void initialize() {
        this.setSize(400, 510);
        this.setTitle(LanguageTranslator.getString("employee.obligation.add.title"));
        // Modal: once shown, the caller waits until the dialog is disposed, so the driver or
        // obligation setters have to be called before it is made visible.
        this.setModal(true);
        this.setLocationRelativeTo(getParent());
        this.setContentPane(getJContentPane());
    }

    /**
     * Cette méthode initialise jcontentPane.
     * @return javax.swing.JPanel jContentPane.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            GridBagConstraints gcbContent = new GridBagConstraints();
            gcbContent.gridx = 0;
            gcbContent.weightx = 1;
            gcbContent.weighty = 1;
            gcbContent.fill = GridBagConstraints.BOTH;
            gcbContent.gridy = 0;
            GridBagConstraints gcbBtn = new GridBagConstraints();
            gcbBtn.gridx = 0;
            gcbBtn.fill = GridBagConstraints.VERTICAL;
            gcbBtn.weightx = 1;
            gcbBtn.weighty = 0;
            gcbBtn.insets = new Insets(5, 5, 5, 5);
            gcbBtn.anchor = GridBagConstraints.EAST;
            gcbBtn.gridy = 1;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            // The button row sits below the form (gridy 1) with no vertical weight, so the form
            // keeps all the extra height when the dialog is resized.
            jContentPane.add(getPnlBtn(), gcbBtn);
            jContentPane.add(getPnlContent(), gcbContent);
        }
        return jContentPane;
    }

    /**
     * Cette méthode initialise le panneau contenant les boutons d'action de la boite de dialogue.
     * @return JPanel pnlBtn.
     */
    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            GridBagConstraints gcbBtnCancel = new GridBagConstraints();
            gcbBtnCancel.gridx = 0;
            gcbBtnCancel.insets = new Insets(0, 0, 0, 1);
            gcbBtnCancel.gridy = 0;
            GridBagConstraints gcbBtnSave = new GridBagConstraints();
            // The save button is added first but placed at gridx 1, so cancel still appears on its
            // left.
            gcbBtnSave.gridx = 1;
            gcbBtnSave.gridy = 0;
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());
            pnlBtn.add(getBtnSave(), gcbBtnSave);
            pnlBtn.add(getBtnCancel(), gcbBtnCancel);
        }
        return pnlBtn;
    }

    /**
     * Cette méthode initialise le bouton de sauvegarde de l'obligation.
     * @return JButton btnSave.
     */
    private JButton getBtnSave() {
        if (btnSave == null) {
            btnSave = new JButton();
            btnSave.setPreferredSize(new Dimension(25, 25));
            btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_valid"))));
            btnSave.setToolTipText(LanguageTranslator.getString("button.valid"));
            btnSave.addActionListener(new ActionListener() {
                /**
                 * Déclenche la sauvegarde de l'obligation et ferme la boite de dialogue en cas de succès.
                 */
                public void actionPerformed(ActionEvent e) {
                    // The dialog closes only when the save succeeded. On a failed check or a
                    // rejected update it stays open so the highlighted fields can be corrected.
                    if (DialogEmployeeObligation.this.update()) {
                        DialogEmployeeObligation.this.dispose();
                    }
                }
            });
        }
        return btnSave;
    }

    /**
     * Cette méthode lance la sauvegarde des informations de l'obligation saisies dans la boite de dialogue.
     * 
     * @return boolean vrai si l'obligation a été enregistrée.
     */
    public boolean update() {
        // Updates the obligation being shown, or creates a new one, from the form and saves it in
        // its own transaction. The checks in check() run first, so nothing touches the database
        // while a required field is invalid.
        boolean toReturn = true;
        if (!check()) {
            return false;
        }
        if (toShow == null) {
            // With no obligation given through setEmployeeObligation, saving creates a new one. A
            // second save in the same dialog then updates that same object instead of creating
            // another.
            toShow = new EmployeeObligation();
        }

        // recupere les information du chauffeur
        int driverId = selected.getCleConducteur();

        // recupere les informations de l'obligation
        int employeeObligationTypeId = ((ComboBoxModel) getCbType().getModel()).getSelectedCle();
        Date day = getTxtDate().getDate();
        Date expiration = getTxtExpiration().getDate();
        // An empty cost field is stored as 0. Any other text goes through Float.parseFloat, which
        // would throw NumberFormatException on non-numeric input, so check() refuses such text
        // beforehand.
        Float cost = getTxtCost().getText().equals("") ? 0f : Float.parseFloat(getTxtCost().getText());
        // The attachment names are joined with ";" as separators. Each name gets a leading ";" and
        // the first one is cut off below. For example, the files a.pdf and b.jpg give
        // ";a.pdf;b.jpg", which is stored as "a.pdf;b.jpg". This is the same format that
        // setEmployeeObligation splits back apart.
        String attachment = "";
        Enumeration<?> tmp = ((LMFileAttachment) getListAttachment().getModel()).getFiles();
        while (tmp.hasMoreElements() && toReturn) {
            attachment += ";" + tmp.nextElement().toString();
        }

        // The transaction is opened only after all form values have been read, so a parse error
        // above leaves no transaction open.
        BddTransport.getInstance().startTransaction();

        // The state is stored as the combo index: 0 done, 1 scheduled, 2 cancelled, 3 suggested.
        // Reordering the items in getCbState changes the meaning of the stored values. With no
        // attachment the value is null rather than an empty string.
        toReturn = toShow.compareAndUpdate(employeeObligationTypeId, driverId, day, expiration,
                getTxtHour().getMinuteHour(), getTxtPlace().getText(), getTxtCom().getText(), cost,
                getCbState().getSelectedIndex(), attachment.equals("") ? null : attachment.substring(1));

        // The result of compareAndUpdate alone decides between rollback and commit.
        if (!toReturn) {
            BddTransport.getInstance().rollback();
        } else {
            BddTransport.getInstance().commit();
        }

        return toReturn;
    }

    /**
     * Contrôle de cohérence des renseignements saisis dans l'obligation.
     * 
     * @return boolean : vrai si les renseignements saisis sont cohérents.
     */
    private boolean check() {
        // Every rule is evaluated, even after one fails, so all invalid fields are highlighted
        // together in pink with a tooltip. A field that becomes valid goes back to white.
        boolean toReturn = true;

        // The driver can only come from setSelectedDriver or setEmployeeObligation, since its text
        // field is disabled.
        if (selected == null) {
            getTxtDriver().setBackground(new Color(255, 192, 203));
            getTxtDriver().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtDriver().setBackground(Color.white);
        }

        // "00h00", the empty length, is accepted as it stands. Any other text must be a valid
        // hour.
        if (!getTxtHour().getText().equals("00h00") && !getTxtHour().isValidHour()) {
            getTxtHour().setBackground(new Color(255, 192, 203));
            getTxtHour().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtHour().setBackground(Color.white);
        }
        // Key 0 is the "select" placeholder entry of the type model, so an obligation without a
        // real type is refused.
        if (((ComboBoxModel) getCbType().getModel()).getSelectedCle() == 0) {
            getCbType().setBackground(new Color(255, 192, 203));
            getCbType().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        }
        if (getTxtPlace().getText().equals("")) {
            getTxtPlace().setBackground(new Color(255, 192, 203));
            getTxtPlace().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtPlace().setBackground(Color.white);
        }
        if (getTxtDate().getText().equals("")) {
            getTxtDate().setBackground(new Color(255, 192, 203));
            getTxtDate().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtDate().setBackground(Color.white);
        }
        try {
            if (!getTxtCost().getText().equals("")) {
                Float.parseFloat(getTxtCost().getText());
            }
            getTxtCost().setBackground(Color.white);
        } catch (NumberFormatException e) {
            getTxtCost().setBackground(new Color(255, 192, 203));
            getTxtCost().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        }
        // Index 3, "suggested", cannot be saved from this dialog. setEmployeeObligation maps every
        // state from 3 upward onto this index, so such an obligation has to get another state
        // before it can be saved.
        if (getCbState().getSelectedIndex() == 3) {
            getCbState().setBackground(new Color(255, 192, 203));
            getCbState().setToolTipText(LanguageTranslator.getString("message.state.suggestedError"));
            toReturn = false;
        } else {
            getCbState().setBackground(Color.white);
        }

        return toReturn;
    }

    /**
     * Cette méthode initialise le bouton fermant la boite de dialogue sans enregistrer.
     * 
     * @return JButton btnCancel.
     */
    private JButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = new JButton();
            btnCancel.setPreferredSize(new Dimension(25, 25));
            btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_sup"))));
            btnCancel.setToolTipText(LanguageTranslator.getString("button.cancel"));
            btnCancel.addActionListener(new ActionListener() {
                /**
                 * Ferme la boite de dialogue sans enregistrer.
                 */
                public void actionPerformed(ActionEvent e) {
                    DialogEmployeeObligation.this.dispose();
                }
            });
        }
        return btnCancel;
    }

    /**
     * Cette méthode initialise le panneau de contenu de la boite de dialogue.
     * 
     * @return JPanel pnlContent.
     */
    private JPanel getPnlContent() {
        if (pnlContent == null) {
            // Labels go in column 0 and fields in column 1, one row each from 0 to 7. The comment
            // and attachment panels take rows 8 and 9.
            GridBagConstraints gcbLblDriver = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtDriver = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblType = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbCbType = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblDate = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            // A fill of -1 is passed where the other cells use a GridBagConstraints fill constant.
            GridBagConstraints gcbTxtDate = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0,
                    -1, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblExpiration = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtExpiration = Fonctions.getGridBagConstraints(1, 3, 1, 1, 0, 0,
                    -1, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblHour = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0,
                    GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtHour = Fonctions.getGridBagConstraints(1, 4, 1, 1, 0, 0,
                    -1, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblPlace = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0, 0,
                    GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 5, 5, 5));
            // Only the place field has horizontal weight, so it is the field that widens the
            // column when the dialog grows.
            GridBagConstraints gcbTxtPlace = Fonctions.getGridBagConstraints(1, 5, 1, 1, 1, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 5, 5));
            GridBagConstraints gcbLblCost = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtCost = Fonctions.getGridBagConstraints(1, 6, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblState = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbCbState = Fonctions.getGridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.BOTH,
                    GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbPnlCom = Fonctions.getGridBagConstraints(0, 8, 1, 2, 0, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbPnlAttachment = Fonctions.getGridBagConstraints(0, 9, 1, 2, 1, 0,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));

            lblHour = new JLabel(LanguageTranslator.getString("generics.length"));
            lblCost = new JLabel(LanguageTranslator.getString("generics.cost"));
            lblDriver = new JLabel(LanguageTranslator.getString("generics.driver"));
            lblDate = new JLabel(LanguageTranslator.getString("generics.obtaining"));
            lblExpiration = new JLabel(LanguageTranslator.getString("generics.expiry"));
            lblPlace = new JLabel(LanguageTranslator.getString("generics.place"));
            lblType = new JLabel(LanguageTranslator.getString("employee.obligation.type"));
            lblState = new JLabel(LanguageTranslator.getString("generics.state"));
            pnlContent = new JPanel();
            pnlContent.setLayout(new GridBagLayout());
            pnlContent.add(lblDriver, gcbLblDriver);
            pnlContent.add(getTxtDriver(), gcbTxtDriver);
            pnlContent.add(lblType, gcbLblType);
            pnlContent.add(getCbType(), gcbCbType);
            pnlContent.add(lblDate, gcbLblDate);
            pnlContent.add(getTxtDate(), gcbTxtDate);
            pnlContent.add(lblExpiration, gcbLblExpiration);
            pnlContent.add(getTxtExpiration(), gcbTxtExpiration);
            pnlContent.add(lblHour, gcbLblHour);
            pnlContent.add(getTxtHour(), gcbTxtHour);
            pnlContent.add(lblPlace, gcbLblPlace);
            pnlContent.add(getTxtPlace(), gcbTxtPlace);
            pnlContent.add(lblCost, gcbLblCost);
            pnlContent.add(getTxtCost(), gcbTxtCost);
            pnlContent.add(lblState, gcbLblState);
            pnlContent.add(getCbState(), gcbCbState);
            pnlContent.add(getPnlCom(), gcbPnlCom);
            // The attachment panel is built only when the connection settings allow viewing
            // ATTACHMENT. Without that right, getPnlAttachment is never called from here.
            if (ConnexionSettings.getInstance().isConsultable("ATTACHMENT")) {
                pnlContent.add(getPnlAttachment(), gcbPnlAttachment);
            }
        }
        return pnlContent;
    }

    /**
     * Cette méthode initialise le panneau concernant les fichiers joints.
     * 
     * @return JPanel pnlAttachment.
     */
    private JPanel getPnlAttachment() {
        if (pnlAttachment == null) {
            GridBagConstraints gcbLblAttachment = Fonctions.getGridBagConstraints(0, 0, 4, 1, 0, 0,
                    GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbListAttachment = Fonctions.getGridBagConstraints(1, 0, 4, 1, 1, 1,
                    GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbBtnAddAttachment = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0,
                    GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbBtnDeleteAttachment = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0,
                    GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbBtnExportAttachment = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 0,
                    GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbBtnShowAttachment = Fonctions.getGridBagConstraints(2, 3, 1, 1, 0, 0,
                    GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));

            lblAttachment = new JLabel(LanguageTranslator.getString("generics.attachment"));
            pnlAttachment = new JPanel();
            pnlAttachment.setLayout(new GridBagLayout());
            pnlAttachment.add(lblAttachment, gcbLblAttachment);
            pnlAttachment.add(getJspAttachment(), gcbListAttachment);
            // Add and delete buttons depend on their own ATTACHMENT rights. Export and show are
            // always present once the panel exists.
            if (ConnexionSettings.getInstance().isAjoutable("ATTACHMENT")) {
                pnlAttachment.add(getBtnAddAttachment(), gcbBtnAddAttachment);
            }
            if (ConnexionSettings.getInstance().isSupprimable("ATTACHMENT")) {
                pnlAttachment.add(getBtnDeleteAttachment(), gcbBtnDeleteAttachment);
            }
            pnlAttachment.add(getBtnExportAttachment(), gcbBtnExportAttachment);
            pnlAttachment.add(getBtnShowAttachment(), gcbBtnShowAttachment);
        }
        return pnlAttachment;
    }

    /**
     * Cette méthode initialise la champ concernant la date d'obtention du certificat.
     * 
     * @return JTextDate txtDate.
     */
    private JTextDate getTxtDate() {
        if (txtDate == null) {
            txtDate = new JTextDate();
            txtDate.setPreferredSize(new Dimension(70, 20));
            // Every insertion or removal in the date text recomputes the expiration. Typing a date
            // character by character therefore clears the expiration until the text forms a full
            // date that ConversionTime can read.
            txtDate.getDocument().addDocumentListener(new DocumentListener() {
                /**
                 * Ecouteur qui après chaque suppression configure automatiquement le champs de saisie de
                 * la date d'expiration du certificat.
                 */
                public void removeUpdate(DocumentEvent arg0) {
                    DialogEmployeeObligation.this.updateExpiry();
                }

                /**
                 * Ecouteur qui après chaque insertion configure automatiquement le champs de saisie de la
                 * date d'expiration du certificat.
                 */
                public void insertUpdate(DocumentEvent arg0) {
                    DialogEmployeeObligation.this.updateExpiry();
                }

                /**
                 * Ecouteur qui après chaque changement configure automatiquement le champs de saisie de la
                 * date d'expiration du certificat.
                 */
                public void changedUpdate(DocumentEvent arg0) {
                    DialogEmployeeObligation.this.updateExpiry();
                }
            });
        }
        return txtDate;
    }

    /**
     * Méthode qui ajoute la durée de validité d'un certificat à la date d'obtention du certificat.
     */
    private void updateExpiry() {
        // Index 0 is the placeholder entry, which carries no expiration period.
        if (getCbType().getSelectedIndex() > 0) {
            EmployeeObligationType tmp = (EmployeeObligationType) ((ComboBoxModel) getCbType().getModel())
                    .getObjectAt(getCbType().getSelectedIndex());
            // The expiration is the obtaining date plus the type's period in days, written as
            // dd/MM/yyyy. For example, a period of 30 sets the expiration thirty days after the
            // obtaining date. A period of 0 or less means the type has no expiration.
            if (!getTxtDate().getText().equals("") && tmp.getPeriodExpiration() > 0) {
                getTxtExpiration().setText(
                        ConversionTime.addDay(getTxtDate().getText(), "dd/MM/yyyy", tmp.getPeriodExpiration()));
                return;
            }
        }
        // sans type, sans date ou sans durée de validité, le champ d'expiration est vidé.
        getTxtExpiration().setText("");
    }

    /**
     * Cette méthode initialise le champ d'expiration du certificat.
     * 
     * @return JTextDate txtExpiration.
     */
    private JTextDate getTxtExpiration() {
        if (txtExpiration == null) {
            txtExpiration = new JTextDate();
            txtExpiration.setPreferredSize(new Dimension(70, 20));
            // Clicking the expiration field triggers nothing. It is only filled from the obtaining
            // date and the type, or by setEmployeeObligation, and can still be typed into.
            txtExpiration.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // aucune action au clic
                }
            });
        }
        return txtExpiration;
    }

    /**
     * Cette méthode initialise le champ de saisie contenant les commentaires de l'obligation.
     * 
     * @return JTextArea txtCom.
     */
    private JTextArea getTxtCom() {
        if (txtCom == null) {
            txtCom = new JTextArea();
            // The height of 50 keeps the comment area visible when the layout is short of space.
            txtCom.setMinimumSize(new Dimension(0, 50));
        }
        return txtCom;
    }

    /**
     * Cette méthode initialise le panneau concernant les commentaires de l'obligation.
     * 
     * @return JPanel pnlCom.
     */
    private JPanel getPnlCom() {
        if (pnlCom == null) {
            GridBagConstraints gcbTxtCom = new GridBagConstraints();
            gcbTxtCom.fill = GridBagConstraints.BOTH;
            gcbTxtCom.gridwidth = 3;
            gcbTxtCom.gridx = 0;
            gcbTxtCom.gridy = 0;
            gcbTxtCom.weightx = 1;
            gcbTxtCom.weighty = 1;
            gcbTxtCom.insets = new Insets(2, 2, 2, 2);
            pnlCom = new JPanel();
            pnlCom.setLayout(new GridBagLayout());
            pnlCom.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.comment"),
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                    new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlCom.add(getTxtCom(), gcbTxtCom);
        }
        return pnlCom;
    }

    /**
     * Cette méthode initialise le champ concernant le lieu de réception du certificat.
     * 
     * @return JTextField txtPlace.
     */
    private JTextField getTxtPlace() {
        if (txtPlace == null) {
            txtPlace = new JTextField();
        }
        return txtPlace;
    }

    /**
     * Cette méthode initialise le champ concernant le coût de l'obligation.
     * 
     * @return JTextField txtCost.
     */
    private JTextField getTxtCost() {
        if (txtCost == null) {
            txtCost = new JTextField();
        }
        return txtCost;
    }

    /**
     * Cette méthode initialise la combo box permettant de choisir le type de l'obligation employé.
     * 
     * @return JComboBox cbType.
     */
    private JComboBox getCbType() {
        if (cbType == null) {
            cbType = new JComboBox();
            // Swing fires this listener both for the deselected and the selected item, so the
            // defaults are applied again on each change. The lookup returns null for an index
            // without an object, and nothing changes then.
            cbType.addItemListener(new ItemListener() {
                /**
                 * Lorsqu'un type d'obligation est choisi, le coût par défaut et la date d'expiration de
                 * l'obligation sont paramétrés.
                 */
                public void itemStateChanged(ItemEvent e) {
                    // récupère le type d'obligation sélectionné
                    EmployeeObligationType tmp = (EmployeeObligationType) ((ComboBoxModel) getCbType().getModel())
                            .getObjectAt(getCbType().getSelectedIndex());

                    if (tmp == null) {
                        return;
                    }
                    // A default cost of 0 keeps the cost already entered. Any other default
                    // replaces it, including a cost loaded from an existing obligation.
                    if (tmp.getDefaultCost() != 0f) {
                        getTxtCost().setText(String.valueOf(tmp.getDefaultCost()));
                    }
                    // This is the same rule as updateExpiry, so choosing a type without a period
                    // or without a date clears the expiration.
                    if (!getTxtDate().getText().equals("") && tmp.getPeriodExpiration() > 0) {
                        getTxtExpiration().setText(
                                ConversionTime.addDay(getTxtDate().getText(), "dd/MM/yyyy", tmp.getPeriodExpiration()));
                    } else {
                        getTxtExpiration().setText("");
                    }
                }
            });
            // The model gets a leading "select" entry, which is why index 0 and key 0 mean that no
            // type is chosen.
            ComboBoxModel tmp = new ComboBoxModel(EmployeeObligationType.loadList(false), true,
                    LanguageTranslator.getString("generics.select"));
            cbType.setModel(tmp);
        }
        return cbType;
    }

    /**
     * Cette méthode initialise le champ de saisie concernant le conducteur concerné par l'obligation.
     * 
     * @return JTextField txtDriver.
     */
    private JTextField getTxtDriver() {
        if (txtDriver == null) {
            txtDriver = new JTextField();
            // The driver field is display only. The driver is set through the public setters.
            txtDriver.setEnabled(false);
        }
        return txtDriver;
    }

    /**
     * Cette méthode initialise le champ permettant de saisir la durée de l'obligation.
     * 
     * @return JTextHour txtHour.
     */
    private JTextHour getTxtHour() {
        if (txtHour == null) {
            // The length is entered as a duration. The value read by getMinuteHour is what update
            // stores.
            txtHour = new JTextHour(false);
            txtHour.setPreferredSize(new Dimension(70, 20));
        }
        return txtHour;
    }

    /**
     * Cette méthode initialise la combo box permettant de choisir l'état de l'obligation.
     * 
     * @return JComboBox cbState.
     */
    private JComboBox getCbState() {
        if (cbState == null) {
            cbState = new JComboBox();
            // The item order defines the stored state values 0 to 3, which update and
            // setEmployeeObligation rely on.
            cbState.addItem(LanguageTranslator.getString("generics.done"));
            cbState.addItem(LanguageTranslator.getString("generics.scheduled"));
            cbState.addItem(LanguageTranslator.getString("generics.cancelled"));
            cbState.addItem(LanguageTranslator.getString("generics.suggested"));
        }
        return cbState;
    }

    /**
     * Cette méthode initialise le panneau contenant la liste des fichiers joints.
     * 
     * @return JScrollPane jspAttachment.
     */
    private JScrollPane getJspAttachment() {
        if (jspAttachment == null) {
            jspAttachment = new JScrollPane();
            jspAttachment.setViewportView(getListAttachment());
        }
        return jspAttachment;
    }

    /**
     * Cette méthode initialise la liste regroupant les pièces jointes.
     * 
     * @return JLIst listAttachment
     */
    private JList getListAttachment() {
        if (listAttachment == null) {
            listAttachment = new JList();
        }
        return listAttachment;
    }

    /**
     * Cette méthode initialise le bouton permettant d'ajouter une nouvelle pièce jointe pour un chauffeur.
     * 
     * @return JButton btnAddAttachment.
     */
    private JButton getBtnAddAttachment() {
        if (btnAddAttachment == null) {
            btnAddAttachment = new JButton();
            btnAddAttachment.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_cliq"))));
            btnAddAttachment.setPreferredSize(new Dimension(25, 25));
            btnAddAttachment.setToolTipText(LanguageTranslator.getString("button.add"));
            btnAddAttachment.addActionListener(new ActionListener() {
                /**
                 * Gère l'ajout d'un nouveau fichier en pièce jointe.
                 */
                public void actionPerformed(ActionEvent e) {
                    DialogEmployeeObligation.this.addAttachment();
                }
            });
        }
        return btnAddAttachment;
    }

    /**
     * Cette méthode permet l'ajout de pièces jointes à l'obligation.
     */
    private void addAttachment() {
        // The file chooser and the file move run on a separate thread, so the dialog's event
        // handling is not held while the file is moved. The list model is updated from that
        // thread.
        new Thread() {
            /**
             * Chargement du processus.
             */
            public void run() {
                // on ouvre le choix de fichier.
                JFileChooser choix = new JFileChooser(".");
                choix.setApproveButtonText(LanguageTranslator.getString("button.add"));
                if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
                    String attached = null;
                    // A file refused by the size check is neither moved nor listed.
                    if (!Fonctions.checkFileSize(choix.getSelectedFile())) {
                        return;
                    }
                    // The file is moved into the selected driver's storage and a null result means
                    // it was not added. The list keeps only the returned name, and the obligation
                    // records it only when it is saved.
                    attached = FileManager.moveFile(DialogEmployeeObligation.this.selected, choix.getSelectedFile());
                    JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
                    if (attached != null) {
                        // on affiche un message indiquant que le fichier
                        // a bien été ajouté.
                        frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(
                                LanguageTranslator.getString("attachment.added.content.obligation", choix
                                        .getSelectedFile().getName())), Fonctions.getSuccessStatusIcon());
                        ((LMFileAttachment) getListAttachment().getModel()).addElement(attached);
                    }
                    // The notification is shown even when the move failed, in which case no
                    // message was added to it.
                    frame.showNotification(6);
                }
            }
        }.start();
    }

    /**
     * Cette méthode initialise le bouton permettant de sauvegarder localement un fichier joint.
     * 
     * @return JButton btnExportAttachment.
     */
    private JButton getBtnExportAttachment() {
        if (btnExportAttachment == null) {
            btnExportAttachment = new JButton();
            btnExportAttachment.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_save"))));
            btnExportAttachment.setPreferredSize(new Dimension(25, 25));
            btnExportAttachment.setToolTipText(LanguageTranslator.getString("button.export"));
            btnExportAttachment.addActionListener(new ActionListener() {
                /**
                 * Déclenche la sauvegarde du fichier sélectionné.
                 */
                public void actionPerformed(ActionEvent e) {
                    DialogEmployeeObligation.this.saveFile(DialogEmployeeObligation.this.getListAttachment());
                }
            });
        }
        return btnExportAttachment;
    }

    /**
     * Gère la sauvegarde en fichier local de fichier joints.
     * 
     * @param toSave : liste à partir de laquelle l'utilisateur aura sélectionné un ou plusieurs fichiers à
     *        sauvegarder.
     */
    private void saveFile(JList toSave) {
        // Several files can be exported at once. Each selected name is looked up in the driver's
        // storage and copied into the chosen directory under the same name.
        int[] selected = toSave.getSelectedIndices();
        // On ouvre le chooser pour la sauvegarde
        JFileChooser choix = new JFileChooser(".");
        choix.setApproveButtonText("Sauvegarder les fichiers dans");
        // Only a target directory is chosen, not file names.
        choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
            // on récupère le chemin de sauvegarde
            String cheminSave = choix.getSelectedFile().getAbsolutePath();
            for (int x = 0; x < selected.length; x++) {
                // on récupère le nom du fichier selectionné.
                String nomFichier = ((LMSavableFile) toSave.getModel()).getName(selected[x]);
                // On récupère le fichier concerné.
                File fichier = FileManager.getFile(DialogEmployeeObligation.this.selected, nomFichier);
                // A file that is missing from storage is reported and the loop goes on with the
                // others.
                if (fichier == null) {
                    MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound", nomFichier),
                            LanguageTranslator.getString("generics.error"));
                } else {
                    // The last argument is true only when the system property URL is set.
                    Fonctions.copyLocalFile(fichier, new File(cheminSave, nomFichier), System
                            .getProperty("URL") != null);
                }
            }
        }
    }

    /**
     * Cette méthode initialise le bouton permettant d'afficher un fichier joint.
     * 
     * @return JButton btnShowAttachment.
     */
    private JButton getBtnShowAttachment() {
        if (btnShowAttachment == null) {
            btnShowAttachment = new JButton();
            btnShowAttachment.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_loupe"))));
            btnShowAttachment.setPreferredSize(new Dimension(25, 25));
            btnShowAttachment.setToolTipText(LanguageTranslator.getString("button.show"));
            btnShowAttachment.addActionListener(new ActionListener() {
                /**
                 * Déclenche l'affichage du fichier sélectionné.
                 */
                public void actionPerformed(ActionEvent e) {
                    DialogEmployeeObligation.this.showFile(DialogEmployeeObligation.this.getListAttachment());
                }
            });
        }
        return btnShowAttachment;
    }

    /**
     * Gère l'affichage des fichiers sélectionné.
     * 
     * @param toSave : liste à partir de laquelle l'utilisateur a sélectionné un fichier. Celui-ci sera
     *        afficher.
     */
    private void showFile(JList toSave) {
        int[] selected = toSave.getSelectedIndices();
        // Each selected file is opened with the desktop's default application. When the desktop
        // cannot open files, nothing happens and no message is shown.
        if (selected.length == 0) {
            return;
        }
        for (int x = 0; x < selected.length; x++) {
            String nomFichier = ((LMSavableFile) toSave.getModel()).getName(selected[x]);
            File fichier = FileManager.getFile(DialogEmployeeObligation.this.selected, nomFichier);
            if (fichier == null) {
                MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound", nomFichier),
                        LanguageTranslator.getString("generics.error"));
            } else if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    Desktop.getDesktop().open(fichier);
                } catch (IOException e) {
                    // A failure to open a file is only printed. The remaining selected files are
                    // still tried.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cette méthode initialise le bouton de supression de fichier joint à l'obligation.
     * 
     * @return JButton btnDeleteAttachment.
     */
    private JButton getBtnDeleteAttachment() {
        if (btnDeleteAttachment == null) {
            btnDeleteAttachment = new JButton();
            btnDeleteAttachment.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_sup"))));
            btnDeleteAttachment.setPreferredSize(new Dimension(25, 25));
            btnDeleteAttachment.setToolTipText(LanguageTranslator.getString("button.delete"));
            btnDeleteAttachment.addActionListener(new ActionListener() {
                /**
                 * Déclenche la suppression du fichier présent dans la liste des fichiers.
                 */
                public void actionPerformed(ActionEvent e) {
                    DialogEmployeeObligation.this.deleteAttachment();
                }
            });
        }
        return btnDeleteAttachment;
    }

    /**
     * Permet de supprimer de la liste le ou les fichiers joints sélectionnés.
     */
    private void deleteAttachment() {
        // The confirmation blocks until the user answers, and only YES removes anything.
        SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator
                .getString("message.delete.confirm"), LanguageTranslator.getString("generics.warning"));
        tmp.run();
        if (tmp.option == JOptionPane.YES_OPTION) {
            int[] selected = getListAttachment().getSelectedIndices();
            // One selected file is named in the message, otherwise a generic plural label is used.
            String file = selected.length == 1 ? ((LMFileAttachment) getListAttachment().getModel())
                    .getName(selected[0]) : LanguageTranslator.getString("generics.files");

            JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
            frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator
                    .getString("attachment.deleted.content", file)), Fonctions.getSuccessStatusIcon());

            // suppression en partant de la fin pour ne pas décaler les indices restants
            for (int x = selected.length - 1; x >= 0; x--) {
                ((LMFileAttachment) getListAttachment().getModel()).remove(selected[x]);
            }
            frame.showNotification(6);
        }
    }

    /**
     * Configure le chauffeur concerné par l'obligation.
     * 
     * @param driver : le conducteur sélectionné.
     */
    public void setSelectedDriver(Conducteur driver) {
        // The driver must not be null, because toString is called on it. The attachment list
        // starts empty and export is disabled for a new obligation.
        selected = driver;
        getTxtDriver().setText(selected.toString());
        getBtnExportAttachment().setEnabled(false);
        getListAttachment().setModel(new LMFileAttachment());
    }

    /**
     * Configure l'obligation à afficher.
     * 
     * @param toShow : l'obligation à afficher.
     */
    public void setEmployeeObligation(EmployeeObligation toShow) {
        this.toShow = toShow;
        // The driver is reloaded from its key only when none is set or when it differs from the
        // obligation's driver. A driver given before through setSelectedDriver is reused as it
        // stands.
        if (selected == null || selected.getCleConducteur() != toShow.getDriverId()) {
            selected = new Conducteur();
            selected.loadById(toShow.getDriverId());
        }
        getTxtDriver().setText(selected.toString());
        // Setting the type fires the item listener. That listener can replace the cost and the
        // expiration, which is why both are set again from the obligation afterwards.
        getCbType().setSelectedItem(((ComboBoxModel) getCbType().getModel()).getLabel(toShow.getTypeId()));
        // Setting the date text triggers updateExpiry, so the stored expiration has to be applied
        // after the date.
        getTxtDate().setDate(toShow.getDay());
        getTxtExpiration().setDate(toShow.getExpiration());
        getTxtHour().setHourMinute(toShow.getLength());
        getTxtPlace().setText(toShow.getPlace());
        getTxtCom().setText(toShow.getComment());
        getTxtCost().setText(String.valueOf(toShow.getCost()));
        // States beyond the four combo entries are shown as "suggested", which check() refuses on
        // saving.
        getCbState().setSelectedIndex(toShow.getState() >= 3 ? 3 : toShow.getState());

        getBtnExportAttachment().setEnabled(true);
        if (toShow.getAttachment() == null) {
            getListAttachment().setModel(new LMFileAttachment());
        } else {
            // The attachment list is split on ";", the separator update uses when it joins the
            // names.
            getListAttachment().setModel(new LMFileAttachment(toShow.getAttachment().split(";")));
        }
    }
}
