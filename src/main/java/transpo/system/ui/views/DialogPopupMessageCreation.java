/*
 * A modal editor for user messages: a list of stored messages, a name field, an Ekit HTML editor
 * and a row of buttons. Choosing a list entry loads that UserMessage into the name field and
 * editor and makes it currentMessage. New swaps in an empty UserMessage. Save writes the name and
 * editor body back through compareAndUpdate and addActivation, then reloads the list.
 * currentMessage is the state that load, New, save and the list listener all share, and save acts
 * on whatever message it holds at that moment.
 */
package transpo.system.ui.views;

import com.hexidec.ekit.EkitCore;

import fr.bradevio.data.bdd.UserMessage;
import fr.bradevio.data.bdd.UserMessageActivation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.ui.modele.LMMessage;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogPopupMessageCreation extends JDialog {
    /**
     * Holds only the last HTML text passed to setMessage. Nothing else reads it back.
     */
    private String message = null;
    private JPanel pnlBtn = null;
    // Panel Parameters
    private JPanel pnlParameters = null;
    private JScrollPane jspList = null;
    private JList list = null;
    private JTextField txtName = null;
    private JButton btnQuit = null;
    private JButton btnSave = null;
    private JButton btnNew = null;
    private JButton btnTo = null;
    private JPanel htmlEditor = null;
    private EkitCore text = null;
    /**
     * The message the editor fields belong to. It is null until a list selection, New or the first
     * save sets it, and save updates this same object in place.
     */
    private UserMessage currentMessage = null;

    /**
     * Builds the modal dialog
     * 
     */
    public DialogPopupMessageCreation() {
        super();
        this.setModal(true);
        this.setSize(800, 600);
        this.setLocationRelativeTo(this.getParent());
        this.setTitle(LanguageTranslator.getString("new.popupMessageCreation"));
        this.getContentPane().setLayout(new java.awt.GridBagLayout());
        this.getContentPane().add(this.getJspList(),
                Fonctions.getGridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
        this.getContentPane().add(this.getPnlParamters(),
                Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
        this.getContentPane().add(this.getHtmlEditor(),
                Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
        this.getContentPane().add(this.getPnlBtn(),
                Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
    }

    private JScrollPane getJspList() {
        if (this.jspList == null) {
            this.jspList = new JScrollPane();
            this.jspList.setViewportView(this.getList());
        }
        return this.jspList;
    }

    private JList getList() {
        if (this.list == null) {
            this.list = new JList();
            // The model is built once here from UserMessage.loadList. After a successful save,
            // save replaces it with a freshly loaded LMMessage so the saved changes show in the
            // list.
            this.list.setModel(new LMMessage(UserMessage.loadList()));
            this.list.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    // Skips the intermediate events sent while a selection is still changing, and
                    // skips index -1 (no selection), which would otherwise reach getMessageAt.
                    if (!e.getValueIsAdjusting() && DialogPopupMessageCreation.this.getList().getSelectedIndex() != -1) {
                        // The cast holds because only this method and save set the model, and both
                        // use LMMessage.
                        final LMMessage tmp = (LMMessage) DialogPopupMessageCreation.this.getList().getModel();
                        DialogPopupMessageCreation.this.load(tmp.getMessageAt(DialogPopupMessageCreation.this.getList().getSelectedIndex()));
                    }
                }
            });
        }
        return this.list;
    }

    /**
     * Load the user message into the gui
     * 
     * @param message :
     *            the message to show
     */
    protected void load(final UserMessage message) {
        // Replacing currentMessage discards any unsaved edits to the previous message without a
        // prompt. The editor and name field are then refilled from the new message.
        this.currentMessage = message;
        this.getText().setDocumentText(message.getMessage());
        this.getTxtName().setText(this.currentMessage.getName());
        // Updating activations
        UserMessageActivation.loadList(this.currentMessage.getId());
    }

    /**
     * This method initializes pnlParameters
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlParamters() {
        if (this.pnlParameters == null) {
            this.pnlParameters = new JPanel();
            this.pnlParameters.setLayout(new GridBagLayout());
            // The label has no fill, while the name field fills horizontally with weight 1, so the
            // field takes any extra width in the panel.
            this.pnlParameters.add(new JLabel(LanguageTranslator.getString("generics.name")),
                    Fonctions.getGridBagConstraints(0, 0, 0, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
            this.pnlParameters.add(this.getTxtName(),
                    Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
        }
        return this.pnlParameters;
    }

    /**
     * Text of name
     * 
     * @return
     */
    private JTextField getTxtName() {
        if (this.txtName == null) {
            this.txtName = new JTextField();
        }
        return this.txtName;
    }

    /**
     * This method initializes htmlEditor
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getHtmlEditor() {
        if (this.htmlEditor == null) {
            this.htmlEditor = new JPanel();
            this.htmlEditor.setLayout(new GridBagLayout());
            this.htmlEditor.setBorder(javax.swing.BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.content"),
                    javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog",
                            java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
            // The three toolbars come from the same EkitCore instance that is added below them, so
            // their actions act on this editor. The editor itself is added last and fills both
            // ways to take the remaining space.
            this.htmlEditor.add(this.getText().getToolBarMain(true),
                    Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
            this.htmlEditor.add(this.getText().getToolBarFormat(true),
                    Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
            this.htmlEditor.add(this.getText().getToolBarStyles(true),
                    Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
            this.htmlEditor.add(this.getText(),
                    Fonctions.getGridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
        }
        return this.htmlEditor;
    }

    /**
     * HTML editor of the message
     * 
     * @return
     */
    private EkitCore getText() {
        if (this.text == null) {
            // Created once and shared by the toolbar panel, load, save, New and setMessage. The
            // long pipe-separated string is passed straight to EkitCore and is not read by this
            // dialog.
            this.text = new EkitCore(false, null, null, null, null, null, true, false, true, true, null, null, false, false, false, true,
                    "NW|NS|OP|SV|PR|SP|CT|CP|PS|SP|UN|RE|SP|FN|SP|UC|UM|SP|SR|*|BL|IT|UD|SP|SK|SU|SB|SP|AL|AC|AR|AJ|SP|UL|OL|SP|LK|*|ST|SP|FO", false);
        }
        return this.text;
    }

    /**
     * This method initializes pnlBtn
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn() {
        // The FlowLayout shows the buttons left to right in the order they are added: new, quit,
        // the "to" button, then save.
        if (this.pnlBtn == null) {
            this.pnlBtn = new JPanel();
            this.pnlBtn.add(this.getBtnNew());
            this.pnlBtn.add(this.getBtnQuit());
            this.pnlBtn.add(this.getBtnAut());
            this.pnlBtn.add(this.getBtnSave());
        }
        return this.pnlBtn;
    }

    /**
     * This method initializes btnQuit
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnQuit() {
        if (this.btnQuit == null) {
            this.btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
            this.btnQuit.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Closes without saving, so unsaved edits in the name field or editor are
                    // lost.
                    DialogPopupMessageCreation.this.dispose();
                }
            });
        }
        return this.btnQuit;
    }

    /**
     * This method initializes btnSave
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnSave() {
        if (this.btnSave == null) {
            this.btnSave = new JButton(LanguageTranslator.getString("button.save"));
            this.btnSave.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    DialogPopupMessageCreation.this.save();
                }
            });
        }
        return this.btnSave;
    }

    /**
     * Save the current message
     */
    public void save() {
        // Lets save run even when nothing was selected and New was never pressed, by working on a
        // fresh UserMessage.
        if (this.currentMessage == null) {
            this.currentMessage = new UserMessage();
        }
        // Because of the short-circuit, addActivation runs only when compareAndUpdate returned
        // true. If either call returns false, the error box is shown. The name comes from the text
        // field and the content from the editor's document body.
        if (this.currentMessage.compareAndUpdate(this.getTxtName().getText(), this.getText().getDocumentBody()) && UserMessageActivation.addActivation(this.currentMessage)) {
            // Rebuilding the model refreshes the list. The list listener's -1 guard covers the
            // case where no entry is selected afterwards.
            this.getList().setModel(new LMMessage(UserMessage.loadList()));
        } else {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("generics.saveError"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * This method initializes btnAut
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnAut() {
        if (this.btnTo == null) {
            this.btnTo = new JButton();
            this.btnTo.setEnabled(false);
            this.btnTo = new JButton(LanguageTranslator.getString("button.to"));
            this.btnTo.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                }
            });
        }
        return this.btnTo;
    }

    /**
     * This method initializes btnNew
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnNew() {
        if (this.btnNew == null) {
            this.btnNew = new JButton();
            this.btnNew = new JButton(LanguageTranslator.getString("button.new"));
            this.btnNew.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Clean content
                    DialogPopupMessageCreation.this.currentMessage = new UserMessage();
                    // Load it (mesage)
                    DialogPopupMessageCreation.this.load(DialogPopupMessageCreation.this.currentMessage);
                }
            });
        }
        return this.btnNew;
    }

    /**
     * Only replaces the editor's HTML. currentMessage and the name field are left as they are, so
     * a later save applies this text to whichever message is current, or to a new one if none is.
     */
    public void setMessage(final UserMessage msg) {
        this.message = msg.getMessage();
        this.getText().setDocumentText(this.message);
    }

}
