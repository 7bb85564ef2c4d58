/*
 * Callbacks for receiving a finished read report and for a file about to be read.
 */
package transpo.system.util.reader;

import java.util.EventListener;

public interface FileReadListener extends EventListener
{
	public void readed(FileReadResult report);
	public void reading(FileReadManager.CompanyFile reading);
}
