/*
 * Pairs one vehicle with its list of GNSS position records; both are plain settable fields, and
 * the list is held by reference, so changes made through the getter are visible here.
 */
package org.jxmapviewer.viewer;

import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Vehicule;

import java.util.List;

public class DayTrack {
	
	private Vehicule vehicle;
	private List<GNSSPlace> track;
	
	public DayTrack(Vehicule vehicle, List<GNSSPlace> track) {
		this.vehicle = vehicle;
		this.track = track;
	}

	public Vehicule getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicule vehicle) {
		this.vehicle = vehicle;
	}

	public List<GNSSPlace> getTrack() {
		return track;
	}

	public void setTrack(List<GNSSPlace> track) {
		this.track = track;
	}
}
