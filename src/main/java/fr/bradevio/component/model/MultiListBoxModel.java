package fr.bradevio.component.model;

import fr.bradevio.data.bdd.MultiBoxItem;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modèle de MultiBox.
 * Le model propose d'office la première case vide -> on veut tout retourner
 * @param <T>
 */
public class MultiListBoxModel<T> extends DefaultListSelectionModel implements ListModel<T> {
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Liste d'items
	 */
	private Vector<T> list		= null;
	/**
	 * Est-ce qu'on utilise l'option 1ere case vide
	 */
	private boolean selectAllOption = true;


   /**
    * Constructs the model on the given items.
    */
	 public MultiListBoxModel(Vector<T> list, boolean selectAllOption) {
		 // The list is kept by reference, not copied, so later changes to the caller's Vector show
		 // through getSize and getElementAt.
		 this.list = list;

		 this.selectAllOption = selectAllOption;

		 // With the leading empty entry everything starts selected. For 3 items the interval is
		 // 0..4, one past the last index 3.
		 if (selectAllOption) {
			 super.addSelectionInterval(0, this.getSize());
		 }
	 }

	 /**
	  * Updates the model with a new list items.
	  * @param list
	  */
	 public void updateList(Vector<T> list, boolean selectAllOption) {
		 this.list = list;

		 this.selectAllOption = selectAllOption;
		 
		 // The indices selected for the previous list denote nothing in the new one.
		 clearSelection();
		 if (selectAllOption) {
			 super.addSelectionInterval(0, this.getSize());
		 }
	 }
	 
	 public void setSelectAllOption(boolean selectAllOption) {
		 TimsLogger.debug("#MultiBoxModel.setSelectAllOption# new selectAllOption = " + selectAllOption);

		 boolean oldSelectOption = this.selectAllOption;
		 this.selectAllOption = selectAllOption;
		 // The items move one row down under a new empty entry, which stays unselected, or one
		 // row up when it goes.
		 if (selectAllOption && !oldSelectOption) {
			 insertIndexInterval(0, 1, true);
			 super.removeSelectionInterval(0, 0);
		 } else if (!selectAllOption && oldSelectOption)
			 removeIndexInterval(0, 0);
	 }

	 public boolean isSelectAllOption() {
		 return this.selectAllOption;
	 }

	 /**
	  * Return the list size + 1 for "Tous" option
	  */
	 public int getSize() {
		 // For 3 items with the empty entry this gives 4, and display indices run 0..3.
		 return this.list.size() + ((this.selectAllOption)?1:0);
	 }


	 /**
	  * Returns the element at the specified index adding a 1 shift if necessary.
	  *
	  * @param index  the requested index
	  * @exception  ArrayIndexOutOfBoundsException if an invalid index
	  *           was given
	  */
	 public T getElementAt(int index) {

		 // Display index i maps to list index i - 1 when the empty entry is shown, else to i.
		 if (this.selectAllOption) {
			 return this.getElementAtAllOption(index);
		 } else {
			 return (this.list.get(index));
		 }
	 }

	 /**
	  * Returns the element at the specified index adding a 1 shift.
	  *
	  * @param index  the requested index
	  * @exception  ArrayIndexOutOfBoundsException if an invalid index
	  *           was given
	  */
	 public T getElementAtAllOption(int index) {

		 // Index 0 is the empty entry and has no item, so callers must accept null here.
		 if (index == 0) {
			 return null;
		 } else {
			 return (this.list.get(index - 1));
		 }
	 }

	 /**
	  * Registers a list data listener.
	  */
	 public void addListDataListener(ListDataListener l) {
		 // Listeners share listenerList with the selection listeners inherited from
		 // DefaultListSelectionModel, keyed by type.
		 listenerList.add(ListDataListener.class, l);
	 }

	 /**
	  * Unregisters a list data listener.
	  */
	 public void removeListDataListener(ListDataListener l) {
		 listenerList.remove(ListDataListener.class, l);
	 }


	/**
	 * Returns the selected entitys.
	 * @return  Vector
	 */
	public Vector<T> getSelectedItems () {
		int index		= 0;
		int maxIndex	= this.list.size();


		Vector<T> toReturn = new Vector<T>();

		// Display indices are walked, skipping the empty entry at 0 and shifting back by one to
		// read the list.
		if (this.selectAllOption) {
			maxIndex	++;
			index		++;
		}

		for (; index < maxIndex; index ++) {
			if (this.isSelectedIndex(index)) {
				TimsLogger.debug("#MultiListeBoxModel.getSelectedItems# add " + this.list.get((this.selectAllOption?index - 1: index)));
				toReturn.add(this.list.get((this.selectAllOption?index - 1: index)));
			}
		}

		return toReturn;
	}

	/**
	 * Returns the selected identifiants of the entities.
	 * @param nullIfSelectAll
	 * @return  Vector
	 */
	public Vector<Integer> getSelectedId (boolean nullIfSelectAll) {
		int index		= 0;
		int maxIndex	= this.list.size();


		Vector<Integer> toReturn = new Vector<Integer>();

		// With nullIfSelectAll, a selected empty entry means "all", returned as null rather than
		// every id. Otherwise the ids of selected items are still collected.
		if (this.selectAllOption) {
			if (this.isSelectedIndex(0)) {
				if (nullIfSelectAll)
					return null;
			}			

			// else
			maxIndex	++;
			index		++;
		}

		for (; index < maxIndex; index ++) {
			// Items that are not MultiBoxItem have no id and are skipped silently.
			if (this.isSelectedIndex(index)
					&& this.list.get((this.selectAllOption?index - 1: index)) instanceof MultiBoxItem)
				toReturn.add(((MultiBoxItem)this.list.get((this.selectAllOption?index - 1: index))).getId());
		}

		return toReturn;
	}

	/**
	 * Calculates and returns the selection statut of multiBox.
	 * 
	 * @return	selection value  (Object)
	 */
	public Object selectionDetail() {
		int index		= 0;
		int maxIndex	= this.list.size();

		// A selected empty entry wins over any other selection and yields the translated "all"
		// label.
		if (this.selectAllOption) {
			if (this.isSelectedIndex(index))
				return LanguageTranslator.getString("generics.all");

			// else
			maxIndex	++;
			index		++;
		}

		// nothing/none case
		Vector<T> returnVector = new Vector<T>();
		for (; index < maxIndex; index ++) {
			if (this.isSelectedIndex(index))
				returnVector.add(this.list.get((this.selectAllOption?index - 1: index)));
		}
		// The result is either a Vector of items or a String, so callers must check the type.
		return returnVector.size() > 0?returnVector:LanguageTranslator.getString("generics.none");
	}


	/**
	 * Returns the index-position of the specified object in the Model.
	 *
	 * @param anObject  the object to find
	 */
	public int getIndexOf(T anObject) {
		int indexList = list.indexOf(anObject);

		if (indexList == -1) {
			return -1;
		} else {
			// Converts a list position to a display index. Absent objects stay -1.
			return (indexList + ((this.selectAllOption)?1:0));
		}
	}

	/**
	 * Selects the first list entry equal to the given object.
	 * @param anObject
	 */
	public void addSelectedItem (T anObject) {
		// The list position is shifted to a display index, past the empty entry when it is shown.
		for (int index = 0; index < list.size(); index ++) {
			if (anObject.equals(list.get(index))) {
				this.addSelectedIndex(index + ((this.selectAllOption)?1:0));
				return;
			}
		}

		return;
	}

	/**
	 * Selects the first entry whose identifiant matches the given one.
	 * @param itemId
	 */
	public void addSelectedId (int itemId) {
		Object item;
		for (int index = 0; index < list.size(); index ++) {
			item = list.get(index);
			if (item instanceof MultiBoxItem
					&& ((MultiBoxItem)item).getId() == itemId) {
				// Here too the position is shifted to a display index.
				this.addSelectedIndex(index + ((this.selectAllOption)?1:0));
				return;
			}
		}

		return;
	}

	/**
	 * Selects the given index if it is within the list bounds.
	 * @param index
	 * @return true if the index was selected
	 */
	public boolean addSelectedIndex(int index) {
		// Bounds are the display rows, the empty entry included when it is shown.
		if ((index >= 0) && (index < this.getSize())) {
			addSelectionInterval(index, index);
			return true;
		} 
		// else
		return false;
	}
	
	@Override
	public void addSelectionInterval (int index0, int index1) {
		// Selecting row 0 alone, the empty entry, widens to every row, so "all" also selects each
		// item.
		if (index0 == 0
				&& index1 == 0) {
			if (this.selectAllOption) {
				index1 = this.getSize();
				TimsLogger.debug("\t\t#MultiBoxModel.addeSelectionInterval# on s\u00e9lectionne tout de " + index0 + " \u00e0 " + index1 + " (" + this.getSize() + ")");	
			}
		}
		
		super.addSelectionInterval(index0, index1);
	}
	
	@Override
	public void removeSelectionInterval(int index0, int index1) {
		if (index0 == 0
				&& index1 == 0) {
			// Deselecting the empty entry alone clears every row.
			if (this.selectAllOption) {
				index1 = this.getSize();
				TimsLogger.debug("\t\t#MultiBoxModel.removeIndexInterval# on d\u00e9s\u00e9lectionne tout de " + index0 + " \u00e0 " + index1);
			}
		}
		
		// Any deselection also clears the empty entry, since "all" no longer holds once one item
		// is off.
		if (this.selectAllOption) {
			super.removeSelectionInterval(0, 0);
		}
		
		super.removeSelectionInterval(index0, index1);
	}
}
