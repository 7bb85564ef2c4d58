package fr.bradevio.component;

import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.component.ui.MultiListBoxUI;
import fr.bradevio.component.ui.renderer.MultiBoxRenderer;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Liste deroulante a selection multiple : chaque ligne du popup porte une case a cocher.
 * Le modele (MultiListBoxModel) porte a la fois les elements et la selection ; l'apparence vient
 * de la classe enregistree sous la cle "MultiListBoxUI" dans l'UIManager.
 * @param <T> type des elements
 */
public class JMultiListBox<T> extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final String uiClassID = "MultiListBoxUI";

	/**
	 * Nombre de lignes du popup au-dela duquel il defile.
	 */
	protected int maximumRowCount = 8;

	private MultiListBoxModel<T> model;

	/**
	 * Dessine les elements et le resume de la selection.
	 */
	private MultiBoxRenderer printer;

	/**
	 * Boite vide : le modele est donne plus tard par setModel.
	 */
	public JMultiListBox() {
		// No items and no leading "all" row; a box built this way gets its real content from
		// setModel.
		this(new Vector<T>(), false);
	}

	/**
	 * @param items elements proposes
	 * @param selectAllOption une premiere ligne vide selectionne tout
	 */
	public JMultiListBox(Vector<T> items, boolean selectAllOption) {
		// The model exists before the UI is installed: the popup builds its list on it.
		model = new MultiListBoxModel<T>(items, selectAllOption);
		updateUI();
	}

	public void updateUI() {
		// The look-and-feel must map "MultiListBoxUI" to a MultiListBoxUI subclass, or this cast
		// throws ClassCastException.
		setUI((MultiListBoxUI) UIManager.getUI(this));
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public MultiListBoxModel<T> getModel() {
		return model;
	}

	/**
	 * The "model" property change lets the popup and the UI follow the new model.
	 */
	public void setModel(MultiListBoxModel<T> model) {
		MultiListBoxModel<T> old = this.model;
		this.model = model;
		// No event is fired when the same model instance is set again, because firePropertyChange
		// skips equal values.
		firePropertyChange("model", old, model);
	}

	public MultiBoxRenderer getPrinter() {
		return printer;
	}

	public void setPrinter(MultiBoxRenderer printer) {
		MultiBoxRenderer old = this.printer;
		this.printer = printer;
		// The property is named "renderer", not "printer", so listeners must register under that
		// name.
		firePropertyChange("renderer", old, printer);
	}

	public Vector<T> getSelectedItems() {
		// Selection state lives in the model, so after setModel these calls read and write the new
		// model.
		return model.getSelectedItems();
	}

	/**
	 * @return le libelle "tous" ou "aucun", sinon le Vector des elements selectionnes
	 */
	public Object getSelectionDetail() {
		return model.selectionDetail();
	}

	public void clearSelection() {
		model.clearSelection();
	}

	public void addSelectedId(int id) {
		model.addSelectedId(id);
	}

	public boolean addSelectedIndex(int index) {
		return model.addSelectedIndex(index);
	}

	public int getIndexOf(T item) {
		return model.getIndexOf(item);
	}

	public void addPopupMenuListener(PopupMenuListener l) {
		// Listeners go into the inherited listenerList under PopupMenuListener.class, beside the
		// component's other listeners.
		listenerList.add(PopupMenuListener.class, l);
	}

	/**
	 * Each fire creates one event with this box as its source and hands it to every registered
	 * listener in turn.
	 */
	public void firePopupMenuWillBecomeVisible() {
		PopupMenuEvent e = new PopupMenuEvent(this);
		for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
			l.popupMenuWillBecomeVisible(e);
		}
	}

	public void firePopupMenuWillBecomeInvisible() {
		PopupMenuEvent e = new PopupMenuEvent(this);
		for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
			l.popupMenuWillBecomeInvisible(e);
		}
	}

	public void firePopupMenuCanceled() {
		PopupMenuEvent e = new PopupMenuEvent(this);
		for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
			l.popupMenuCanceled(e);
		}
	}
}
