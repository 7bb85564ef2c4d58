/*
 * Carries totals for one driver over a period: begin and end dates, a distance, a night time
 * amount and a map of totals per activity. It only stores and returns values through its
 * constructor and accessors, with no validation or computation, so null dates or a null map pass
 * through unchanged.
 */
package fr.bradevio.data.bdd;

import java.util.Date;
import java.util.HashMap;

public class DynamicService {
    
    int driverId = 0;
    Date begin = null;
    Date end = null;
    
    int distance = 0;
    int nightTime = 0;
    
    /**
     * Keyed by activity type; the constructor and setter keep the caller's map itself, so later
     * changes the caller makes to it show here.
     */
    HashMap<TypeActivite, Integer> activitiesTotal = null;

    public DynamicService(int driverId, Date begin, Date end, 
            int distance, int nightTime,
            HashMap<TypeActivite, Integer> activitiesTotal) {
        
        this.driverId =  driverId;
        this.begin = begin;
        this.end = end;
        this.distance = distance;
        this.nightTime = nightTime;
        this.activitiesTotal = activitiesTotal;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNightTime() {
        return nightTime;
    }

    public void setNightTime(int nightTime) {
        this.nightTime = nightTime;
    }

    public HashMap<TypeActivite, Integer> getActivitiesTotal() {
        return activitiesTotal;
    }

    public void setActivitiesTotal(HashMap<TypeActivite, Integer> activitiesTotal) {
        this.activitiesTotal = activitiesTotal;
    }
    
    
    
}
