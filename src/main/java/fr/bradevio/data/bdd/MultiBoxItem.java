package fr.bradevio.data.bdd;

/**
 * This interface is implemented by elements of panels containing multiple
 * check boxes.
 */
public interface MultiBoxItem
{
  
  /**
   * Returns the internal id of the item
   */
  public int getId();
  
}
