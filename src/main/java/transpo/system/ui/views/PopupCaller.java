package transpo.system.ui.views;

import java.awt.event.MouseEvent;

/**
 * Interface for the Callback method.
 */
public interface PopupCaller {
    /**
     * Asks the implementer to show its popup for this mouse event.
     */
    void callPopup(final MouseEvent event);

    void submitPopup();
}
