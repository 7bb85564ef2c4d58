/*
 * Paints a multi-selection box as a summary of its current selection, drawn left of an arrow
 * button, and sizes the box from its widest and tallest rendered model entry. installUI must run
 * before anything else: it sets the renderer, installs colors and border, creates the popup and
 * takes its list, registers listeners, adds the button and the renderer pane, and sets the layout
 * last. uninstallUI reverses these steps and drops the references. One lazily built Handler serves
 * as focus listener, property-change listener and layout manager. On model, font, prototype or
 * renderer changes it marks both cached sizes dirty, so the size methods recompute them on their
 * next call.
 */
package fr.bradevio.component.ui.basic;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.MultiListBoxPopup;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.component.ui.MultiListBoxUI;
import fr.bradevio.component.ui.renderer.MultiBoxRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

import sun.swing.DefaultLookup;

public class BasicMultiListBoxUI extends MultiListBoxUI
{
  /**
   * Set in installUI and cleared in uninstallUI, so every other method here assumes installUI has
   * already run.
   */
  protected JMultiListBox multiBox;
  private MultiListBoxPopup popup;
  /**
   * The popup's list, passed as the list argument when rendering and read for selection colors;
   * the font handler keeps its font in step with the box.
   */
  protected JList list;
  private Handler handler;
  protected boolean hasFocus = false;

  /**
   * Both paints the current value and measures rendered components in getSizeForComponent;
   * installComponents adds it as a child of the box.
   */
  protected CellRendererPane currentValuePane = new CellRendererPane();

  protected JButton popupButton;
  /**
   * When true, the next getMinimumSize recomputes instead of returning the cache; the Handler sets
   * it, and isDisplaySizeDirty, back to true on size-affecting changes.
   */
  protected boolean isMinimumSizeDirty = true;
  private boolean isDisplaySizeDirty = true;
  protected KeyListener keyListener;
  protected FocusListener focusListener;
  protected PropertyChangeListener propertyChangeListener;
  protected MouseListener popupMouseListener;
  protected MouseMotionListener popupMouseMotionListener;
  protected KeyListener popupKeyListener;
  /**
   * Callers receive copies of these caches, so changing a returned Dimension never alters the
   * cached value.
   */
  protected Dimension cachedMinimumSize = new Dimension(0, 0);
  private Dimension cachedDisplaySize = new Dimension(0, 0);

  public static ComponentUI createUI(JComponent c)
  {
    return new BasicMultiListBoxUI();
  }

  /**
   * Visibility is delegated to the popup; uninstallUI calls this with false before tearing
   * anything down.
   */
  public void setPopupVisible(JMultiListBox c, boolean v) {
    if (v)
      this.popup.show();
    else
      this.popup.hide();
  }

  /**
   * A renderer is replaced only when absent or a UIResource, so one set by the application
   * survives.
   */
  public void installUI(JComponent c)
  {
	this.isMinimumSizeDirty = true;
	this.multiBox = ((JMultiListBox)c);

    if ((this.multiBox.getPrinter() == null) || (this.multiBox.getPrinter() instanceof UIResource)) {
    	this.multiBox.setPrinter(createPrinter());
    }

    installDefaults();
    // The popup must exist before installListeners and installComponents, because both fetch its
    // mouse listener.
    this.popup = createPopup();
    this.list = this.popup.getList();
    installListeners();
    installComponents();
    // The layout is set after the button is added, so the first layout pass finds the button.
    this.multiBox.setLayout(createLayoutManager());
    this.multiBox.setRequestFocusEnabled(true);
  }

  protected MultiBoxRenderer createPrinter()
  {
    return new MultiBoxRenderer();
  }

  /**
   * The popup is hidden and told to uninstall first; listeners are removed while multiBox is still
   * set, because uninstallListeners dereferences it.
   */
  public void uninstallUI(JComponent c)
  {
    setPopupVisible(this.multiBox, false);

    this.popup.uninstallingUI();
    this.multiBox.setLayout(null);
    uninstallComponents();
    uninstallListeners();
    uninstallDefaults();

    this.handler = null;
    this.keyListener = null;
    this.focusListener = null;
    this.propertyChangeListener = null;

    this.popup = null;
    this.list = null;
    this.multiBox = null;
  }

  protected void installComponents() {
    this.popupButton = createPopupButton();
    this.multiBox.add(this.popupButton);
    if (this.popupButton != null) {
      configurePopupButton();
    }

    this.multiBox.add(this.currentValuePane);
  }

  protected void uninstallComponents()
  {
    if (this.popupButton != null) {
      unconfigurePopupButton();
    }

    // Removes both children added in installComponents, the arrow button and the renderer pane.
    this.multiBox.removeAll();

    this.popupButton = null;
  }

  public void configurePopupButton()
  {
    if (this.popupButton != null) {
      this.popupButton.setEnabled(this.multiBox.isEnabled());
      this.popupButton.setRequestFocusEnabled(false);
      // The button gets the same popup mouse listener that installListeners adds to the box, so
      // clicks on either are handled alike.
      this.popupButton.addMouseListener(this.popup.getMouseListener());
      // Clears the button's keyboard bindings; with requestFocusEnabled false, clicking the arrow
      // does not ask for focus for the button.
      this.popupButton.resetKeyboardActions();
      this.popupButton.setInheritsPopupMenu(true);
    }
  }

  public void unconfigurePopupButton()
  {
    if (this.popupButton != null)
      this.popupButton.removeMouseListener(this.popup.getMouseListener());
  }

  protected JButton createPopupButton()
  {
    // A downward arrow, with the standard combo-box colors.
    JButton button = new BasicArrowButton(SwingConstants.SOUTH, UIManager.getColor("ComboBox.buttonBackground"), UIManager.getColor("ComboBox.buttonShadow"), UIManager.getColor("ComboBox.buttonDarkShadow"), UIManager.getColor("ComboBox.buttonHighlight"));

    button.setName("ComboBox.arrowButton");
    return button;
  }

  protected void installDefaults() {
    // Colors, font and border come from defaults keyed under the MultiSelBox prefix.
    LookAndFeel.installColorsAndFont(this.multiBox, "MultiSelBox.background", "MultiSelBox.foreground", "MultiSelBox.font");

    LookAndFeel.installBorder(this.multiBox, "MultiSelBox.border");

    LookAndFeel.installProperty(this.multiBox, "opaque", Boolean.TRUE);
  }

  protected void installListeners() {
    if ((this.propertyChangeListener = createPropertyChangeListener()) != null) {
      this.multiBox.addPropertyChangeListener(this.propertyChangeListener);
    }

    if ((this.focusListener = createFocusListener()) != null) {
      this.multiBox.addFocusListener(this.focusListener);
    }

    if ((this.popupMouseListener = this.popup.getMouseListener()) != null)
      this.multiBox.addMouseListener(this.popupMouseListener);
  }

  protected FocusListener createFocusListener()
  {
    return getHandler();
  }

  protected PropertyChangeListener createPropertyChangeListener() {
    return getHandler();
  }

  protected LayoutManager createLayoutManager() {
    return getHandler();
  }

  /**
   * Created on first use; createFocusListener, createPropertyChangeListener and
   * createLayoutManager all return this one instance, and the public inner classes forward to it
   * too.
   */
  private Handler getHandler() {
    if (this.handler == null) {
      this.handler = new Handler();
    }
    return this.handler;
  }

  protected void uninstallDefaults()
  {
    LookAndFeel.installColorsAndFont(this.multiBox, "MultiSelBox.background", "MultiSelBox.foreground", "MultiSelBox.font");

    LookAndFeel.uninstallBorder(this.multiBox);
  }

  protected void uninstallListeners() {
    if (this.propertyChangeListener != null) {
      this.multiBox.removePropertyChangeListener(this.propertyChangeListener);
    }

    if (this.focusListener != null) {
      this.multiBox.removeFocusListener(this.focusListener);
    }

    if (this.popupMouseListener != null)
      this.multiBox.removeMouseListener(this.popupMouseListener);
  }

  protected MultiListBoxPopup createPopup()
  {
    return new MultiListBoxPopup(this.multiBox);
  }

  public boolean isPopupVisible(JMultiListBox c) {
    return this.popup.isVisible();
  }

  /**
   * Reports false for any box.
   */
  public boolean isFocusTraversable(JMultiListBox c)
  {
    return false;
  }

  /**
   * Copies the box tooltip onto each JComponent child, so hovering the arrow or value area shows
   * the same text; runs on a ToolTipText change.
   */
  private void updateToolTipTextForChildren() {
    Component[] children = this.multiBox.getComponents();
    for (int i = 0; i < children.length; i++)
      if ((children[i] instanceof JComponent))
        ((JComponent)children[i]).setToolTipText(this.multiBox.getToolTipText());
  }

  public void paint(Graphics g, JComponent c)
  {
	// Focus is read fresh on every paint, so the empty focus callbacks need no state; the
	// background step draws nothing here.
	this.hasFocus = this.multiBox.hasFocus();

    Rectangle r = rectangleForCurrentValue();
    paintCurrentValueBackground(g, r, this.hasFocus);
    paintCurrentValue(g, r, this.hasFocus);
  }

  /**
   * Preferred size is the minimum size, cached in the same way.
   */
  public Dimension getPreferredSize(JComponent c) {
    return getMinimumSize(c);
  }

  /**
   * Example: display size 80x18 with insets of 2 on every side gives height 18+4=22, buttonSize
   * 22-4=18, width 80+4+18=102, reserving a square button as tall as the content.
   */
  public Dimension getMinimumSize(JComponent c) {
    if (!this.isMinimumSizeDirty) {
      return new Dimension(this.cachedMinimumSize);
    }
    Dimension size = getDisplaySize();
    Insets insets = getInsets();
    size.height += insets.top + insets.bottom;

    int buttonSize = size.height - (insets.top + insets.bottom);
    size.width += insets.left + insets.right + buttonSize;

    this.cachedMinimumSize.setSize(size.width, size.height);
    this.isMinimumSizeDirty = false;

    return new Dimension(size);
  }

  public Dimension getMaximumSize(JComponent c) {
    return new Dimension(32767, 32767);
  }

  /**
   * The bounds rectangle is shrunk in place to leave a margin. Index -1 marks a current-value cell
   * rather than a list row. When focused with the popup closed, list selection colors apply;
   * otherwise the box colors apply when enabled, or the disabled defaults looked up for this UI.
   */
  public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
  {
    MultiBoxRenderer printer = this.multiBox.getPrinter();

    bounds.x += 2;
    bounds.y += 2;
    bounds.width -= 3;
    bounds.height -= 4;

    Component c;
    if ((hasFocus) && (!isPopupVisible(this.multiBox))) {
      c = printer.getListCellRendererComponent(this.list, this.multiBox.getSelectionDetail(), -1, true, false);
    }
    else {
      c = printer.getListCellRendererComponent(this.list, this.multiBox.getSelectionDetail(), -1, false, false);

      c.setBackground(UIManager.getColor("MultiSelBox.background"));
    }

    c.setFont(this.multiBox.getFont());

    if ((hasFocus) && (!isPopupVisible(this.multiBox))) {
      c.setForeground(this.list.getSelectionForeground());
      c.setBackground(this.list.getSelectionBackground());
    }
    else if (this.multiBox.isEnabled())
    {
      c.setForeground(this.multiBox.getForeground());
      c.setBackground(this.multiBox.getBackground());
    }
    else
    {
      c.setForeground(DefaultLookup.getColor(this.multiBox, this, "MultiBox.disabledForeground", null));

      c.setBackground(DefaultLookup.getColor(this.multiBox, this, "MultiBox.disabledBackground", null));
    }

    boolean shouldValidate = false;

    // JPanel renderers are validated before painting, so their child components are laid out.
    if ((c instanceof JPanel)) {
      shouldValidate = true;
    }

    this.currentValuePane.paintComponent(g, c, this.multiBox, bounds.x, bounds.y, bounds.width, bounds.height, shouldValidate);
  }

  /**
   * Draws nothing; subclasses may override to fill the value area.
   */
  public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
  {
  }

  /**
   * Repaints only the value area, leaving the arrow button alone.
   */
  void repaintCurrentValue() {
    Rectangle r = rectangleForCurrentValue();
    this.multiBox.repaint(r.x, r.y, r.width, r.height);
  }

  /**
   * Measures a fresh renderer showing a single space, giving the height of one line of text.
   */
  protected Dimension getDefaultSize()
  {
    Dimension d = getSizeForComponent(createPrinter().getListCellRendererComponent(this.list, " ", -1, false, false));

    return new Dimension(d.width, d.height);
  }

  /**
   * Takes the widest and tallest rendered entry; with the model's select-all option on, this
   * includes the null entry at index 0. Example: entries of 60x16 and 90x14 give 90x16. An empty
   * or absent model gets the default height with a fixed width of 100.
   */
  protected Dimension getDisplaySize()
  {
    if (!this.isDisplaySizeDirty) {
      return new Dimension(this.cachedDisplaySize);
    }
    Dimension result = new Dimension();

    MultiBoxRenderer printer = this.multiBox.getPrinter();
    if (printer == null) {
      printer = new MultiBoxRenderer();
    }

    MultiListBoxModel model = this.multiBox.getModel();
    int modelSize = model == null ? 0 : model.getSize();
    if (modelSize > 0) {
      for (int i = 0; i < modelSize; i++) {
        Dimension d = getSizeForComponent(printer.getListCellRendererComponent(this.list, model.getElementAt(i), -1, false, false));

        result.width = Math.max(result.width, d.width);
        result.height = Math.max(result.height, d.height);
      }
    }
    else {
      result = getDefaultSize();
      result.width = 100;
    }

    this.cachedDisplaySize.setSize(result.width, result.height);
    this.isDisplaySizeDirty = false;
    return result;
  }

  /**
   * The component is briefly parented in the renderer pane and given the box font, so its
   * preferred size reflects that font; it is removed afterwards.
   */
  private Dimension getSizeForComponent(Component comp) {
    this.currentValuePane.add(comp);
    comp.setFont(this.multiBox.getFont());
    Dimension d = comp.getPreferredSize();
    this.currentValuePane.remove(comp);
    return d;
  }

  protected Insets getInsets()
  {
    return this.multiBox.getInsets();
  }

  /**
   * The value area is the box minus insets and button width; before the button exists the width is
   * assumed square, height minus vertical insets. Example: a 120x24 box, insets 2, button 20 gives
   * (2,2,96,20) left-to-right and (22,2,96,20) right-to-left, where the button sits on the left.
   */
  protected Rectangle rectangleForCurrentValue() {
    int width = this.multiBox.getWidth();
    int height = this.multiBox.getHeight();
    Insets insets = getInsets();
    int buttonSize = height - (insets.top + insets.bottom);
    if (this.popupButton != null) {
      buttonSize = this.popupButton.getWidth();
    }
    if (this.multiBox.getComponentOrientation().isLeftToRight()) {
      return new Rectangle(insets.left, insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
    }

    return new Rectangle(insets.left + buttonSize, insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
  }

  /**
   * Public layout manager that forwards every call to the shared Handler.
   */
  public class ComboBoxLayoutManager
    implements LayoutManager
  {
    public ComboBoxLayoutManager()
    {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
      return BasicMultiListBoxUI.this.getHandler().preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
      return BasicMultiListBoxUI.this.getHandler().minimumLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
      BasicMultiListBoxUI.this.getHandler().layoutContainer(parent);
    }
  }

  /**
   * Public property listener that forwards to the shared Handler.
   */
  public class PropertyChangeHandler
    implements PropertyChangeListener
  {
    public PropertyChangeHandler()
    {
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      BasicMultiListBoxUI.this.getHandler().propertyChange(e);
    }
  }

  private class Handler
    implements FocusListener, LayoutManager, PropertyChangeListener
  {
    private Handler()
    {
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      String propertyName = e.getPropertyName();
      JMultiListBox multiSelBox = (JMultiListBox)e.getSource();
      // A new model can change entry sizes, so both caches are invalidated before revalidate and
      // repaint.
      if (propertyName == "model") {
    	BasicMultiListBoxUI.this.isMinimumSizeDirty = true;
    	BasicMultiListBoxUI.this.isDisplaySizeDirty = true;
        multiSelBox.revalidate();
        multiSelBox.repaint();
      } else if (propertyName == "enabled") {
        // Keeps the arrow button's enabled state in step with the box.
        boolean enabled = ((Boolean)e.getNewValue()).booleanValue();
        if (BasicMultiListBoxUI.this.popupButton != null) {
          BasicMultiListBoxUI.this.popupButton.setEnabled(enabled);
        }

      }
      else if (propertyName == "maximumRowCount") {
        // Only a visible popup is hidden and shown again; a hidden one is left as it is.
        if (BasicMultiListBoxUI.this.isPopupVisible(multiSelBox)) {
          BasicMultiListBoxUI.this.setPopupVisible(multiSelBox, false);
          BasicMultiListBoxUI.this.setPopupVisible(multiSelBox, true);
        }

      }
      else if (propertyName == "font") {
        BasicMultiListBoxUI.this.list.setFont(multiSelBox.getFont());
        // Both cached sizes are recomputed so they follow the new font.
        BasicMultiListBoxUI.this.isMinimumSizeDirty = true;
        BasicMultiListBoxUI.this.isDisplaySizeDirty = true;
        multiSelBox.validate();
      } else if (propertyName == "ToolTipText") {
        BasicMultiListBoxUI.this.updateToolTipTextForChildren();

      }
      else if (propertyName == "prototypeDisplayValue") {
    	// Only the caches are reset; no prototype value is read anywhere in this delegate.
    	BasicMultiListBoxUI.this.isMinimumSizeDirty = true;
    	BasicMultiListBoxUI.this.isDisplaySizeDirty = true;
        multiSelBox.revalidate();
      }
      else if (propertyName == "renderer") {
    	BasicMultiListBoxUI.this.isMinimumSizeDirty = true;
    	BasicMultiListBoxUI.this.isDisplaySizeDirty = true;
        multiSelBox.revalidate();
      }
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * The box's own size methods reach this UI's getPreferredSize and getMinimumSize through
     * standard Swing delegation, so layout and UI sizing agree.
     */
    public Dimension preferredLayoutSize(Container parent) {
      return parent.getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent) {
      return parent.getMinimumSize();
    }

    /**
     * Only the arrow button is placed: a square with side height minus vertical insets, at the
     * right edge left-to-right, else at the left. Example: 120x24 with insets 2 gives side 20 at
     * x=98. The renderer pane is not laid out, since painting passes explicit bounds.
     */
    public void layoutContainer(Container parent) {
      JMultiListBox msb = (JMultiListBox)parent;
      int width = msb.getWidth();
      int height = msb.getHeight();

      Insets insets = BasicMultiListBoxUI.this.getInsets();
      int buttonSize = height - (insets.top + insets.bottom);
      if (BasicMultiListBoxUI.this.popupButton != null)
        if (msb.getComponentOrientation().isLeftToRight())
          BasicMultiListBoxUI.this.popupButton.setBounds(width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);
        else
          BasicMultiListBoxUI.this.popupButton.setBounds(insets.left, insets.top, buttonSize, buttonSize);
    }

    /**
     * Focus changes need no handling here because paint reads hasFocus from the box each time.
     */
    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
    }
  }
}
