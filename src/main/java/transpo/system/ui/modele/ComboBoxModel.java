/*
 * Combo box model that shows one label per entity while keeping a parallel vector of integer keys,
 * so the caller can select by key and read back the selected key. setVector fills both vectors
 * through addElement, which picks the label and key by the object's runtime type. It can put a
 * default label with key 0 first. It can also keep a copy of the source objects so that
 * getObjectAt and getList map a row back to its entity. That mapping works by index: when the
 * model has one row more than the copy, the first row is taken to be the default.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.ActionPriority;
import fr.bradevio.data.bdd.ActionState;
import fr.bradevio.data.bdd.ActionType;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.ComboBoxable;
import fr.bradevio.data.bdd.CompanyAction;
import fr.bradevio.data.bdd.CompanyCard;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.ContractState;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DevCategory;
import fr.bradevio.data.bdd.DevProduct;
import fr.bradevio.data.bdd.DevState;
import fr.bradevio.data.bdd.DevType;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.EmployeeObligationTypeGroup;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.GlobalCalendar;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.data.bdd.IcontactPerson;
import fr.bradevio.data.bdd.IcontactRegion;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Offense;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Product;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.Rule;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.TailleAgence;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.TypePaye;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modele de comboBox customisable.<br>
 * Associe chaque libellé affiché à la clé de l'objet correspondant.<br>
 * 
 */

public class ComboBoxModel extends DefaultComboBoxModel
{
  /**
   * Plain list with no remembered objects and no default entry.
   */
  public ComboBoxModel(Vector<?> list) {
	this(list, false, null);
  }
  
  /**
   * When reminder is true, a clone of the list is kept in objectList so rows can be mapped back to
   * their entities later.
   */
  public ComboBoxModel(Vector<?> list, boolean reminder, String defaultValue) {
    this.defaultValue = defaultValue;
	if (reminder) objectList = (Vector) list.clone();
    cle = new Vector<Integer>();
    setVector(list, defaultValue);
  }
  
  /**
   * If reminder is false, an objectList kept from before is not cleared; setVector re-clones it
   * from the new list. Once remembering has been turned on, it stays on.
   */
  public void updateList(Vector<?> list, boolean reminder, String defaultValue) {
    this.defaultValue = defaultValue;
    if (reminder) objectList = (Vector) list.clone();
    cle = new Vector<Integer>();
    setVector(list, defaultValue);
  }
  
  /**
   * Rebuilds labels and keys from scratch, so the row index and the key index stay aligned for
   * every recognized type. The optional default label goes first with key 0. Example: the default
   * "All" with two entities gives rows ["All", a, b] and keys [0, idA, idB].
   */
  public void setVector(Vector<?> list, String str) {
    this.removeAllElements();
    this.cle.clear();
    
    // Keeps the remembered copy in step with the new list only if remembering was already on.
    if (objectList != null) objectList = (Vector) list.clone();
    
    if (str != null) {
      // default entry, key 0
      this.cle.add(0);
      super.addElement(str);
    }
    
    if (list == null) return;
    
    // Uses the instance field x as the loop counter, so the counter is shared state of the model
    // and not a local variable.
    for (x=0;x<list.size();x++) {
      addElement(list.get(x));
    }
  }
  
  /**
   * Chooses a label and a key by the first matching type branch. ComboBoxable is tested first, so
   * any entity that implements it uses getId and getName even if a later branch names its class.
   * Every recognized branch adds exactly one key and one label.
   */
  public void addElement(Object obj) {
    if (obj instanceof ComboBoxable) {
      cle.add(((ComboBoxable) obj).getId());
      super.addElement(((ComboBoxable) obj).getName());
    }
    else if (obj instanceof Societe) {
      cle.add(((Societe) obj).getCleSociete());
      super.addElement(((Societe) obj).getNomSociete());
    }
    else if (obj instanceof Agence) {
      cle.add(((Agence) obj).getCleAgence());
      super.addElement(((Agence) obj).getDescription());
    }
    else if (obj instanceof Conducteur) {
      cle.add(((Conducteur) obj).getCleConducteur());
      super.addElement(((Conducteur) obj).getNom()+"  "+((Conducteur) obj).getPrenom());
    }
    else if (obj instanceof Vehicule) {
      cle.add(((Vehicule) obj).getCleVehicule());
      super.addElement(((Vehicule) obj).toString());
    }
    else if (obj instanceof JourType) {
      cle.add(((JourType) obj).getCle());
      super.addElement(((JourType) obj).getDesignation());
    }
    else if (obj instanceof TypePaye) {
      cle.add(((TypePaye) obj).getCleType());
      super.addElement(((TypePaye) obj).getDescription());
    }
    else if (obj instanceof TypeContrat) {
      cle.add(((TypeContrat) obj).getCle());
      super.addElement(((TypeContrat) obj).getDesignation());
    }
    else if (obj instanceof EmployeeType) {
      cle.add(((EmployeeType) obj).getId());
      super.addElement(((EmployeeType) obj).getName());
    }
    else if (obj instanceof Profil) {
      cle.add(((Profil) obj).getCle());
      super.addElement(((Profil) obj).getNomProfil());
    }
    else if (obj instanceof AgencyType) {
      cle.add(((AgencyType) obj).getId());
      super.addElement(((AgencyType) obj).getName());
    }
    else if (obj instanceof TailleAgence) {
      cle.add(((TailleAgence) obj).getCle());
      super.addElement(((TailleAgence) obj).getDesignation());
    }
    else if (obj instanceof Pays) {
      cle.add(((Pays) obj).getCle());
      super.addElement(((Pays) obj).getLibelle());
    }
    else if (obj instanceof Region) {
      cle.add(((Region) obj).getId());
      super.addElement(((Region) obj).getName());
    }
    else if (obj instanceof Conflit) {
      cle.add(((Conflit) obj).getCle());
      // The Conflit object itself is stored rather than a string, so the combo shows whatever its
      // toString returns.
      super.addElement((Conflit) obj);
    }
    else if (obj instanceof ExpensesType) {
      cle.add(((ExpensesType) obj).getCle());
      super.addElement(((ExpensesType) obj).getDesignation());
    }
    else if (obj instanceof RoundType) {
      cle.add(((RoundType) obj).getId());
      super.addElement(((RoundType) obj).getCode());
    }
    else if (obj instanceof CustomReport) {
      cle.add(((CustomReport) obj).getId());
      super.addElement(((CustomReport) obj).getName());
    }
    else if (obj instanceof Report) {
      cle.add(((Report) obj).getId());
      super.addElement(((Report) obj).getCustomizedName());
    }
    else if (obj instanceof Rule) {
      cle.add(((Rule) obj).getId());
      super.addElement(((Rule) obj).getName());
    }
    else if (obj instanceof Offense) {
      // Offenses have no key of their own, so like files each one gets 0.
      String toAdd = ((Offense) obj).getDesignation();
      cle.add(0);
      super.addElement(toAdd);
    }
    else if (obj instanceof GlobalCalendar) {
      cle.add(((GlobalCalendar) obj).getId());
      super.addElement(((GlobalCalendar) obj).getName());
    }
    else if (obj instanceof TypeActivite) {
      cle.add(((TypeActivite) obj).getCle());
      super.addElement(((TypeActivite) obj).getName());
    }
    else if (obj instanceof OffenceType) {
      cle.add(((OffenceType) obj).getId());
      // The stored name is passed through the translator, so the label follows the current
      // language.
      super.addElement(LanguageTranslator.getString(((OffenceType) obj).getName()));
    }
    else if (obj instanceof CompanyCard) {
      cle.add(((CompanyCard) obj).getId());
      super.addElement(((CompanyCard) obj).getCardNumber());
    }
    else if (obj instanceof File) {
      // Files have no key, so each one gets 0, the same key as the default entry; selecting by key
      // cannot tell them apart.
      cle.add(0);
      super.addElement(((File) obj).getName());
    }
    else if (obj instanceof InterventionType) {
      cle.add(((InterventionType) obj).getId());
      super.addElement(((InterventionType) obj).getName());
    }
    else if (obj instanceof VehicleType) {
      cle.add(((VehicleType) obj).getId());
      super.addElement(((VehicleType) obj).getName());
    }
    else if (obj instanceof VehicleBody) {
      cle.add(((VehicleBody) obj).getId());
      super.addElement(((VehicleBody) obj).getName());
    }
    else if (obj instanceof VehicleAffectation) {
      cle.add(((VehicleAffectation) obj).getId());
      super.addElement(((VehicleAffectation) obj).getName());
    }
    else if (obj instanceof EmployeeObligationType) {
      cle.add(((EmployeeObligationType) obj).getId());
      super.addElement(((EmployeeObligationType) obj).getName());
    }
    else if (obj instanceof Garage) {
      cle.add(((Garage) obj).getId());
      super.addElement(((Garage) obj).toString());
    }
    else if (obj instanceof Accident) {
      cle.add(((Accident) obj).getId());
      // Accidents are labelled by their day as dd/MM/yyyy, so two accidents on the same day get
      // the same label.
      super.addElement(ConversionTime.dateToString(((Accident) obj).getDay(), "dd/MM/yyyy"));
    }
    else if (obj instanceof EmployeeObligationTypeGroup) {
      cle.add(((EmployeeObligationTypeGroup) obj).getId());
      super.addElement(((EmployeeObligationTypeGroup) obj).getName());
    }
    else if (obj instanceof ActionPriority) {
      cle.add(((ActionPriority) obj).getId());
      super.addElement(((ActionPriority) obj).getName());
    }
    else if (obj instanceof Product) {
      cle.add(((Product) obj).getId());
      super.addElement(((Product) obj).getName());
    }
    else if (obj instanceof ActionState) {
      cle.add(((ActionState) obj).getId());
      super.addElement(((ActionState) obj).getName());
    }
    else if (obj instanceof ActionType) {
      cle.add(((ActionType) obj).getId());
      super.addElement(((ActionType) obj).getName());
    }
    else if (obj instanceof IcontactPerson) {
      cle.add(((IcontactPerson) obj).getId());
      super.addElement(((IcontactPerson) obj).toString() + " - " + ((IcontactPerson) obj).getPhone());
    }
    else if (obj instanceof IcontactCompany) {
      cle.add(((IcontactCompany) obj).getId());
      super.addElement(((IcontactCompany) obj).getName() + " - " + ((IcontactCompany) obj).getPhone());
    }
    else if (obj instanceof CompanyAction) {
      cle.add(((CompanyAction) obj).getId());
      // Actions are labelled by date and time (dd/MM/yyyy HH:mm).
      super.addElement(ConversionTime.dateToString(((CompanyAction) obj).getDate(), "dd/MM/yyyy HH:mm"));
    }
    else if (obj instanceof IcontactRegion) {
      cle.add(((IcontactRegion) obj).getId());
      super.addElement(((IcontactRegion) obj).getName());
    }
    else if (obj instanceof ContractState) {
      cle.add(((ContractState) obj).getId());
      super.addElement(((ContractState) obj).getName());
    }
    else if (obj instanceof DevState) {
      cle.add(((DevState) obj).getId());
      super.addElement(((DevState) obj).getName());
    }
    else if (obj instanceof DevProduct) {
      cle.add(((DevProduct) obj).getId());
      super.addElement(((DevProduct) obj).getName());
    }
    else if (obj instanceof DevType) {
      cle.add(((DevType) obj).getId());
      super.addElement(((DevType) obj).getName());
    }
    else if (obj instanceof DevCategory) {
      cle.add(((DevCategory) obj).getId());
      super.addElement(((DevCategory) obj).getName());
    }
    else if (obj instanceof Utilisateur) {
      cle.add(((Utilisateur) obj).getCleUser());
      super.addElement(obj.toString());
    }
    else {
      // Unknown types are logged to stderr and shown by toString. This branch adds a label but no
      // key, so later rows no longer line up with cle.
      System.err.println("#ComboBoxModel.addElement# UNKNOW TYPE "+obj.getClass().getName()+" ... ERROR MAY HAPPEN");
      super.addElement(obj.toString());
    }
  }
  
  /**
   * Key 0 maps straight to the default label without a search. Other keys are found by a linear
   * scan that returns the label of the first row with that key, and an empty string with a debug
   * log when none matches.
   */
  public String getLabel(int toFind) {
    if (toFind == 0) return defaultValue;
    
    for (int x=0;x<getSize();x++) {
      if (cle.get(x) == toFind) return (String) getElementAt(x);
    }
    TimsLogger.debug("#ComboBoxModel.getLabel# "+toFind+" not found");
    return "";
  }
  
  /**
   * Key 0 first selects the default label. The scan still runs after that and selects the first
   * row whose key is 0, which is the default row when one exists. An unknown key leaves the
   * selection unchanged and only logs.
   */
  public void setSelected(int toFind) {
    if (toFind == 0) setSelectedItem(defaultValue);
    
    for (int x=0;x<getSize();x++) {
      if (cle.get(x) == toFind) {
        setSelectedItem(getElementAt(x));
        return;
      }
    }
    TimsLogger.debug("#ComboBoxModel.setSelected# unable to select "+toFind);
  }
  
  /**
   * Finds the row by comparing the selected item's text with each row's label, then returns that
   * row's key. With duplicate labels the first row's key wins. Returns 0 when nothing is selected
   * or nothing matches.
   */
  public int getSelectedCle() {
    if (getSelectedItem() == null) return 0;
    String des = getSelectedItem().toString();
    for (int x=0;x<getSize();x++) {
      String elt = (String) getElementAt(x);
      if (elt.equals(des))
        return cle.get(x);
    }
    return 0;
  }
  
  /**
   * Returns null when remembering is off.
   */
  public Object getObjectAt(int index) {
    if (objectList == null) {
      TimsLogger.info("#ComboBoxModel.getObjectAt# try to get an object whereas reminder not activated");
      return null;
    }
    // A size mismatch is read as a default row at the top. Example: "All" plus 3 objects gives 4
    // rows against 3 objects, so row 2 maps to object 1, and row 0 becomes -1 and returns null
    // below.
    if (getSize() != objectList.size()) index--;  // skip the default value line
    
    if (index < 0) {
      TimsLogger.debug("#ComboBoxModel.getObjectAt# return defaultValue");
      return null;
    }
    
    return objectList.get(index);
  }
  
  /**
   * Returns null when remembering is off. With no selection or the default selected, it returns
   * every non-null remembered object. Otherwise it returns a one-element vector holding the entity
   * behind the selected row.
   */
  public Vector<Object> getList() {
    TimsLogger.verbose("#cbModel.getList()# (objectList is null ? "+String.valueOf(objectList == null)+")");
    if (objectList == null) return null;
    TimsLogger.verbose("#cbModel.getList()# objectList "+objectList.size());
    Vector<Object> toReturn = new Vector<Object>();
    
    if ((getSelectedItem() == null) || (getSelectedItem().equals(defaultValue))) {
      Object tmp = null;
      Iterator <?> iter = objectList.iterator();
      while (iter.hasNext()) {
        tmp = iter.next();
        TimsLogger.verbose("#cbModel.getList()# adding "+tmp);
        if (tmp != null) toReturn.add(tmp);
      }
    }
    else {
      TimsLogger.verbose("#cbModel.getList()# getSelectedItem() = "+getSelectedItem()+" defaultValue = "+defaultValue);
      toReturn.add(getObjectAt(getIndexOf(getSelectedItem())));
      return toReturn;
    }
    
    return toReturn;
  }
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Keys in row order, parallel to the displayed labels.
   */
  Vector<Integer> cle = null;
  /**
   * Label of the optional first row. It is also what getLabel returns for key 0 and what getList
   * treats as "everything".
   */
  String defaultValue = "";
  
  /**
   * Clone of the source objects, or null when remembering is off. Its nullness is the on/off
   * switch checked by setVector, getObjectAt and getList.
   */
  Vector<?> objectList = null;
  
  /**
   * Loop counter used by setVector.
   */
  int x = 0;
}
