/*
 * Shows a popup holding one list of choices and, on a double click in that list, hands control
 * back to the component that opened it. show accepts only a PopupCaller invoker, and save casts
 * the invoker back to PopupCaller, calls submitPopup and hides the popup. The caller then reads
 * the choice through getSelected. The list first offers WidgetFactory.getAvailable() and is
 * rebuilt from JourType whenever a database event for that table arrives.
 */
package transpo.system.ui.views;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.JourType;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.widget.WidgetFactory;
import transpo.system.util.Fonctions;

public class WidgetPopup extends JPopupMenu implements DataListener {

    JList<String> list = null;
    MouseListener lsl = null;

    /**
     * Observer methods ------------------
     */
    public void changeUpdate(DataEvent dataEvent) {
        BddEvent e;

        if (dataEvent instanceof BddEvent) {
            e = (BddEvent) dataEvent;

            // Only events for the JourType table replace the model; the new model lists the
            // JourType entries after the translated none entry, and whatever list was shown before
            // is dropped.
            if (e.getTable().equals(JourType.table)) {
                getList().setModel(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
            }
        }
    }

    public WidgetPopup() {
        initialize();
    }

    public void show(Component invoker, int x, int y) {

        // The invoker must implement PopupCaller because save casts it; any other invoker is
        // logged and the popup stays hidden.
        if (!(invoker instanceof PopupCaller)) {
            TimsLogger.debug("ListPopup must be invoked by a class which is implementing ListPopupCaller");
            return;
        }

        // The invoker is attached after showing, so getInvoker() holds the caller by the time the
        // user double-clicks.
        super.show(null, x, y);
        this.setInvoker(invoker);
    }

    public void initialize() {
        this.setLayout(new GridBagLayout());

        this.add(getList(), Fonctions.getGridBagConstraints(0, 2, 1, 4, 1.0, 1.0, GridBagConstraints.BOTH, -1, null));
    }

    public JList<String> getList() {
        if (list == null) {
            list = new JList<>(new ComboBoxModel(WidgetFactory.getAvailable(), true, LanguageTranslator.getString("generics.none")));
        }
        return list;
    }

    public void setVisible(boolean b) {

        // The double-click listener is attached only while the popup is visible; one lazily built
        // instance is used for both calls, so removal detaches exactly what was added.
        if (!b) {
            getList().removeMouseListener(getMouseListener());
        }
        if (b) {
            getList().addMouseListener(getMouseListener());
        }
        super.setVisible(b);
    }

    public MouseListener getMouseListener() {
        if (lsl == null) {
            lsl = new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // Two clicks submit the current selection; a single click only changes it.
                    if (e.getClickCount() == 2) {
                        save();
                    }
                }
            };
        }
        return lsl;
    }

    public void save() {
        ((PopupCaller) this.getInvoker()).submitPopup();
        TimsLogger.debug("Return " + list.getSelectedIndex());
        this.setVisible(false);
    }
    
    public int getSelected(){
        // Returns -1 when nothing is selected, as JList does.
        return list.getSelectedIndex();
    }
}
