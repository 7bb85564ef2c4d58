/*
 * Shows the values of one parameter type, chosen by the Class token given to the constructor, and
 * lets the user add a typed value or delete the selected one; each change goes straight to the
 * database. The dataType field drives every branch: the title, the source of the list, the rights
 * sheet name, and the insert and delete calls. The constructors must store dataType before calling
 * initialize, because initialize, getList and getSheetName all compare against it. The add and
 * delete buttons are only placed when ConnexionSettings allows them for the sheet name. The dialog
 * registers with LanguageTranslator as an observer of language changes.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.DriverAnalyticCode;
import fr.bradevio.data.bdd.EmployeeObligationTypeGroup;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.TailleAgence;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
* Classe gérant l'affichage d'un tableau de paramètres
* Cette classe permet la gestion de ces paramètres (ajout et suppression).<br>
*
*/
public class ParametersTable extends JDialog implements Observer
{
    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;
    private JList listType = null; // la liste des paramètres
    private JScrollPane jspListe = null; // le Panel porte la liste
    private JTextField txtType = null;
    private JButton btnAdd = null;
    private JButton btnDelete = null;
    private JButton btnOk = null;
    /**
     * Class token that selects which parameter type the dialog handles. A class outside the ten
     * tested leaves the title unset and the list source null, and it maps to the sheet name
     * "NONE".
     */
    private Class dataType = null;

    /**
    * Ferme la fenêtre
    */
    public void dispose()
    {
        TimsLogger.verbose("#ParametersTable.dispose()#");
        super.dispose();
    }

    /**
     * Appelée lorsque la langue change ; la mise à jour reste à faire
     */
    public void update(Observable o, Object arg)
    {
        // Language changes are only logged for now; nothing on screen is relabelled.
        TimsLogger.verbose("#" + this.getClass() + ".update# a faire");

        // java.util.Observable ignores an observer that is already registered, so calling this
        // again on each notification does not add a duplicate.
        LanguageTranslator.getInstance().addObserver(this);
    }

    /**
     * Constructeur qui initialise la fenêtre
     */
     public ParametersTable(Frame owner, Class dataType)
     {
        super(owner);

        TimsLogger.verbose("#ParametersTable()#");

        // Must come before initialize(), which reads dataType to pick the title and to build the
        // list.
        this.dataType = dataType;

        // From here on, every language change calls update(Observable, Object) on this dialog.
        LanguageTranslator.getInstance().addObserver(this);

        initialize();
    }

    /**
    * Constructeur qui initialise la fenêtre
    */

    public ParametersTable(Dialog owner, Class dataType)
    {
        // Same sequence as the Frame constructor, for a dialog opened from another dialog.
        super(owner);

        TimsLogger.verbose("#ParametersTable()#");

        this.dataType = dataType;

        LanguageTranslator.getInstance().addObserver(this);

        initialize();
    }

    /**
    * initialisation de la fenêtre
    *
    */

    private void initialize()
    {
        // The window is sized at the origin first; setLocationRelativeTo at the end of this method
        // then centres it over the parent once the content pane is in place.
        this.setBounds(new Rectangle(0,0,300,300));
        // Each test runs on its own with no else, so exactly one title is applied for a known
        // type. VehicleAnalyticCode and DriverAnalyticCode share the same title key.
        if (dataType.equals(AgencyType.class)) setTitle(LanguageTranslator.getString("agency.type.title"));
        if (dataType.equals(TailleAgence.class)) setTitle(LanguageTranslator.getString("agency.size.title"));
        if (dataType.equals(EmployeeType.class)) setTitle(LanguageTranslator.getString("driver.type.title"));
        if (dataType.equals(VehicleType.class)) setTitle(LanguageTranslator.getString("generics.type"));
        if (dataType.equals(VehicleBody.class)) setTitle(LanguageTranslator.getString("generics.body"));
        if (dataType.equals(VehicleAffectation.class)) setTitle(LanguageTranslator.getString("generics.affectation"));
        if (dataType.equals(VehicleModel.class)) setTitle(LanguageTranslator.getString("vehicle.model"));
        if (dataType.equals(VehicleAnalyticCode.class)) setTitle(LanguageTranslator.getString("generics.analyticCode"));
        if (dataType.equals(DriverAnalyticCode.class)) setTitle(LanguageTranslator.getString("generics.analyticCode"));
        if (dataType.equals(EmployeeObligationTypeGroup.class)) setTitle(LanguageTranslator.getString("generics.group"));

        this.setContentPane(getJContentPane());
        this.setLocationRelativeTo(this.getParent());
    }


    /**
    * Permet d'obtenir le content pane
    *
    * @return this.jContentPane
    */

    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            GridBagConstraints gcbList = Fonctions.getGridBagConstraints(0, 0, 1, 4, 0.5d, 1.d, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5));
            GridBagConstraints gcbTxt = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.d, 0.d, GridBagConstraints.BOTH, -1, new Insets(0,5,5,2));
            GridBagConstraints gcbAdd = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0.d, 0.d, -1, -1, new Insets(0,0,5,1));
            GridBagConstraints gcbDel = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0.d, 0.d, -1, -1, new Insets(0,0,5,0));
            GridBagConstraints gcbOk = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0.d, 0.d, -1, -1, new Insets(0,1,5,5));

            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());

            jContentPane.add(getJspListe(), gcbList);
            jContentPane.add(getTxt(), gcbTxt);
            // Without the add right, btnAdd is never created, so save() cannot be reached from
            // this dialog. The same holds for delete() below.
            if (ConnexionSettings.getInstance().isAjoutable(getSheetName()))
               jContentPane.add(getBtnAdd(), gcbAdd);
            if (ConnexionSettings.getInstance().isSupprimable(getSheetName()))
                jContentPane.add(getBtnDelete(), gcbDel);
            // The OK button is added whatever the rights are, so the dialog can always be closed.
            jContentPane.add(getBtnOk(), gcbOk);
        }
        return jContentPane;
    }

    /**
    * Permet d'obtenir la liste des valeurs du type de paramètre géré
    *
    * @return listType, l'objet JList contenant la liste des valeurs, créé s'il n'existe pas
    */

    private JList getList()
    {
        if(listType == null)
        {
            listType = new JList();
            listType.setSize(new Dimension(0,0));

            Vector toDisplay = null;

            // TailleAgence is the only type loaded through BddTransport; every other type uses its
            // own static getList().
            if (dataType.equals(AgencyType.class)) toDisplay = AgencyType.getList();
            if (dataType.equals(TailleAgence.class)) toDisplay = BddTransport.getInstance().getTailleAgence();
            if (dataType.equals(EmployeeType.class)) toDisplay = EmployeeType.getList();
            if (dataType.equals(VehicleAffectation.class)) toDisplay = VehicleAffectation.getList();
            if (dataType.equals(VehicleBody.class)) toDisplay = VehicleBody.getList();
            if (dataType.equals(VehicleType.class)) toDisplay = VehicleType.getList();
            if (dataType.equals(VehicleModel.class)) toDisplay = VehicleModel.getList();
            if (dataType.equals(VehicleAnalyticCode.class)) toDisplay = VehicleAnalyticCode.getList();
            if (dataType.equals(DriverAnalyticCode.class)) toDisplay = DriverAnalyticCode.getList();
            if (dataType.equals(EmployeeObligationTypeGroup.class)) toDisplay = EmployeeObligationTypeGroup.getList();

            // The model is built once. Later, save() and delete() edit it in place instead of
            // reloading it, so the list shows the database as it was at opening plus this dialog's
            // own changes.
            ComboBoxModel tmp = new ComboBoxModel(toDisplay);
            listType.setModel(tmp);
            listType.setAutoscrolls(true);
        }

        return(listType);
    }

    /**
     * Removes the selected value. For entity types, it loads the record by its displayed name,
     * then calls compareAndUpdate with the same id, name and code and true as the last argument;
     * save() creates entries with false in that position. TailleAgence is removed by name through
     * BddTransport. Afterwards, the row is taken out of the model at the same index.
     */
    public void delete()
    {
        // Avec aucune sélection, l'index vaut -1 et la valeur est null. Rien n'est alors chargé ni
        // supprimé.
        int index = getList().getSelectedIndex();
        if (index == -1) return;
        // The cast relies on the model holding names as Strings, which is what save() adds.
        String type = (String)getList().getSelectedValue();

        if (dataType.equals(AgencyType.class))
        {
            AgencyType tmp = new AgencyType();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        // Like the other branches, this runs only if dataType matches; an unknown type touches no
        // database row.
        if (dataType.equals(TailleAgence.class)) BddTransport.getInstance().delTailleAgence(type);
        if (dataType.equals(EmployeeType.class))
        {
            EmployeeType tmp = new EmployeeType();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(VehicleAffectation.class))
        {
            VehicleAffectation tmp = new VehicleAffectation();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(VehicleType.class))
        {
            VehicleType tmp = new VehicleType();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(VehicleBody.class))
        {
            VehicleBody tmp = new VehicleBody();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(VehicleModel.class))
        {
            VehicleModel tmp = new VehicleModel();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(VehicleAnalyticCode.class))
        {
            VehicleAnalyticCode tmp = new VehicleAnalyticCode();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(DriverAnalyticCode.class))
        {
            DriverAnalyticCode tmp = new DriverAnalyticCode();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }
        if (dataType.equals(EmployeeObligationTypeGroup.class))
        {
            EmployeeObligationTypeGroup tmp = new EmployeeObligationTypeGroup();
            tmp.loadByName(type);
            tmp.compareAndUpdate(tmp.getId(), tmp.getName(), tmp.getCode(), true);
        }

        ((ComboBoxModel)getList().getModel()).removeElementAt(index);
    }

    /**
    * Permet d'obtenir le JScrollPane permettant de parcourir la liste des valeurs
    *
    * @return jspListe  le JScrollPane contenant la liste des valeurs
    */

    private JScrollPane getJspListe()
    {
        if(jspListe == null)
        {
            jspListe = new JScrollPane();
            jspListe.setViewportView(getList());
        }
        return(jspListe);
    }

    /**
    * Permet d'obtenir le textField permettant d'entrer le type à enregistrer
    *
    * @return txtType le textField contenant le nouveau type à enregistrer
    */

    private JTextField getTxt()
    {
        if(txtType == null)
        {
            txtType = new JTextField();
        }

        return(txtType);
    }


    /**
    * Permet d'obtenir le bouton permettant d'appeler la méthode d'enregistrement du type
    *
    * @return btnAdd  le bouton permettant l'enregistrement du type
    */

    private JButton getBtnAdd()
    {
        if(btnAdd == null)
        {
            btnAdd = new JButton();
            // The icon path comes from the resource key "icone_cliq" in Transport.res and is
            // resolved on the classpath.
            btnAdd.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            btnAdd.setPreferredSize(new Dimension(25, 25));
            btnAdd.setToolTipText(LanguageTranslator.getString("button.save"));
            btnAdd.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    save();
                }
            });
        }
        return(btnAdd);
    }

    /**
    * Permet d'enregistrer le nouveau type
    *
    */

    private void save()
    {
        // Accepts the text only if it is not empty and the model's getIndexOf reports it absent
        // (-1), so duplicates of displayed values are refused. Entity types get id 0, the full
        // text as name, and a code made of at most its first three characters. For example,
        // "Trailer" gives "Tra", while "AB" gives "AB" because Math.min caps the end index at the
        // length.
        String value = getTxt().getText();

        if ((!value.equals("")) && (((ComboBoxModel)getList().getModel()).getIndexOf(value)==-1))
        {
            if (dataType.equals(AgencyType.class)) new AgencyType(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            // Agency sizes are stored by name only, with no code.
            if (dataType.equals(TailleAgence.class)) BddTransport.getInstance().addTailleAgence(value);
            if (dataType.equals(EmployeeType.class)) new EmployeeType(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(VehicleAffectation.class)) new VehicleAffectation(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(VehicleType.class)) new VehicleType(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(VehicleBody.class)) new VehicleBody(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(VehicleModel.class)) new VehicleModel(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(VehicleAnalyticCode.class)) new VehicleAnalyticCode(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(DriverAnalyticCode.class)) new DriverAnalyticCode(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();
            if (dataType.equals(EmployeeObligationTypeGroup.class)) new EmployeeObligationTypeGroup(0, value, value.substring(0, Math.min(value.length(), 3)), false).insert();

            ((ComboBoxModel)getList().getModel()).addElement(value);
            getTxt().setText("");
        }
        else
        {
            // On empty or duplicate input, nothing is written; the text is selected so the user
            // can retype over it.
            Toolkit.getDefaultToolkit().beep();
            getTxt().requestFocusInWindow();
            getTxt().selectAll();
        }
    }

    /**
    * Permet d'obtenir le bouton permettant d'appeler la méthode qui supprime le type sélectionné dans la liste
    *
    * @return btnDelete  le bouton permettant de supprimer le type sélectionné dans la liste
    */
    private JButton getBtnDelete()
    {
        if(btnDelete == null)
        {
            btnDelete = new JButton();
            btnDelete.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
            btnDelete.setPreferredSize(new Dimension(25, 25));
            btnDelete.setToolTipText(LanguageTranslator.getString("button.delete"));
            btnDelete.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Deletion runs immediately, with no confirmation step.
                    delete();
                }
            });
        }
        return(btnDelete);
    }

    /**
    * Permet d'obtenir le bouton ok qui permet de fermer la fenêtre
    *
    * @return btnOk  le bouton permettant de fermer la fenêtre
    */

    private JButton getBtnOk()
    {
        if(btnOk == null)
        {
            btnOk = new JButton();
            btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
            btnOk.setPreferredSize(new Dimension(25, 25));
            btnOk.setToolTipText(LanguageTranslator.getString("button.valid"));
            btnOk.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Closing needs no save step, because add and delete have already written to
                    // the database.
                    dispose();
                }
            });
        }

        return(btnOk);
    }

    /**
    * Nom de la feuille de droits correspondant au type de paramètre géré
    */
    private String getSheetName()
    {
        if (dataType.equals(AgencyType.class)) return "TYPE_AGENCE";
        if (dataType.equals(TailleAgence.class)) return "TAILLE_AGENCE";
        if (dataType.equals(EmployeeType.class)) return "TYPE_PERSONNEL";
        if (dataType.equals(VehicleType.class)) return "VEHICLE_TYPE";
        if (dataType.equals(VehicleBody.class)) return "BODY";
        if (dataType.equals(VehicleAffectation.class)) return "VEHICLE_AFFECTATION";
        if (dataType.equals(VehicleModel.class)) return "VEHICLE_MODEL";
        if (dataType.equals(VehicleAnalyticCode.class)) return "VEHICLE_ANALYTIC_CODE";
        if (dataType.equals(DriverAnalyticCode.class)) return "DRIVER_ANALYTIC_CODE";
        // The group type is checked against the sheet of obligation types, not a sheet of its own.
        if (dataType.equals(EmployeeObligationTypeGroup.class)) return "EMPLOYEE_OBLIGATION_TYPE";

        // Fallback passed to isAjoutable and isSupprimable for any class not listed above.
        return "NONE";
    }
}
