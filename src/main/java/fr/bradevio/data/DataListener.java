/*
 * Callback that LBasedData.fireDBChanged calls with each DataEvent it broadcasts.
 */
package fr.bradevio.data;

import java.util.EventListener;

public interface DataListener extends EventListener {
    void changeUpdate(DataEvent event);
    
}
