package fr.bradevio.component.ui;

import fr.bradevio.component.JMultiListBox;

import javax.swing.plaf.ComponentUI;

/**
 * Look-and-feel contract for JMultiListBox. Subclasses own the popup and its visibility.
 */
public abstract class MultiListBoxUI extends ComponentUI
{
  /**
   * Set the visibility of the popup
   */
  public abstract void setPopupVisible(JMultiListBox c, boolean v);

  /**
   * Determine the visibility of the popup
   */
  public abstract boolean isPopupVisible(JMultiListBox c);

  /**
   * Return true if this component should be traversed to via the
   * keyboard
   */
  public abstract boolean isFocusTraversable(JMultiListBox c);
}
