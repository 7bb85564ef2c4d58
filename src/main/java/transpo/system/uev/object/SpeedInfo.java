/*
 * Collects the detailed speed blocks of a download plus its signature; blocks are appended one by
 * one and print either logs each block or notes that none were added.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

import transpo.system.TimsLogger;

public class SpeedInfo implements VuDataFile {
	
	/**
	 * Stays null until the first block is added, so the getter can return null and print treats
	 * null as no speed data.
	 */
	private ArrayList<VuDetailedBlockSpeed> vuDetailedBlockSpeed = null;
	private String signature = null;
	
	public ArrayList<VuDetailedBlockSpeed> getVuDetailedBlockSpeed() {
		return vuDetailedBlockSpeed;
	}
	public void setVuDetailedBlockSpeed(
			ArrayList<VuDetailedBlockSpeed> vuDetailedBlockSpeed) {
		this.vuDetailedBlockSpeed = vuDetailedBlockSpeed;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Creates the list on the first call, then appends blocks in call order.
	 */
	public void addVuDetailedSpeedBlock(VuDetailedBlockSpeed toAdd) {
		if (this.vuDetailedBlockSpeed==null) this.vuDetailedBlockSpeed = new ArrayList<VuDetailedBlockSpeed>();
		this.vuDetailedBlockSpeed.add(toAdd);
	}
	
	@Override
	public void print() {
		if (this.vuDetailedBlockSpeed != null) {
			for (VuDetailedBlockSpeed dpbs: vuDetailedBlockSpeed) {
				dpbs.print();
			}
		}
		else TimsLogger.debug("#SpeedInfo# no speed data");
	}

}
