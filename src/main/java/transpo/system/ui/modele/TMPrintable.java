/*
 * Declares a source of table rows exposed as maps keyed by string.
 */
package transpo.system.ui.modele;

import java.util.ArrayList;
import java.util.Map;

public interface TMPrintable {
	ArrayList<Map<String, ?>> getData();
}
