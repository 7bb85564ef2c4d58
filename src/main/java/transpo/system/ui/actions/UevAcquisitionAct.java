/*
 * Runs a UEV acquisition on a new background thread, so the event thread is not held during
 * processing.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.uev.comm.UEVAcquisition;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.ProgressBar;

public class UevAcquisitionAct extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		
		Thread uevReading = new Thread() {
            @Override
            public void run() {
                    UEVAcquisition tmp = new UEVAcquisition();
                    // The progress view is set before process runs, so the ProgressBar, owned by
                    // the frame singleton and labelled "Lecture UEV", is in place for the whole
                    // acquisition.
                    tmp.setProgressView(new ProgressBar(MainFrameTransport.getInstance(), "Lecture UEV"));
                    tmp.process();
            }
		};

		uevReading.start();
	}
	
}
