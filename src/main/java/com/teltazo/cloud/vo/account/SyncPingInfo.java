/*
 * Holds six change flags, each false until set, and exports them as a map keyed by the field
 * names.
 */
package com.teltazo.cloud.vo.account;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SyncPingInfo implements Serializable {

    private static final long serialVersionUID = -1814844942760794127L;
    
    /**
     * A key string whose value equals its name; toMap does not write it.
     */
    public final static String  PING_TIME_ODOMETER = "PING_TIME_ODOMETER";

    private boolean securityUpdated = false;
    private boolean contactUpdated = false;
    private boolean picUpdated = false;
    private boolean imUpdated = false;
    private boolean transUpdated = false;
    private boolean connectionAdded = false;

    /**
     * Builds a fresh HashMap on each call, boxing each flag to Boolean, so it always holds exactly
     * six entries. A new instance yields six false values, and changes to the returned map do not
     * reach this object.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("securityUpdated", securityUpdated);
        map.put("contactUpdated", contactUpdated);
        map.put("picUpdated", picUpdated);
        map.put("imUpdated", imUpdated);
        map.put("transUpdated", transUpdated);
        map.put("connectionAdded", connectionAdded);
        return map;
    }

    public boolean isSecurityUpdated() {
        return securityUpdated;
    }

    public void setSecurityUpdated(boolean securityUpdated) {
        this.securityUpdated = securityUpdated;
    }

    public boolean isContactUpdated() {
        return contactUpdated;
    }

    public void setContactUpdated(boolean contactUpdated) {
        this.contactUpdated = contactUpdated;
    }

    public boolean isPicUpdated() {
        return picUpdated;
    }

    public void setPicUpdated(boolean picUpdated) {
        this.picUpdated = picUpdated;
    }

    public boolean isImUpdated() {
        return imUpdated;
    }

    public void setImUpdated(boolean imUpdated) {
        this.imUpdated = imUpdated;
    }

    public boolean isTransUpdated() {
        return transUpdated;
    }

    public void setTransUpdated(boolean transUpdated) {
        this.transUpdated = transUpdated;
    }

    public boolean isConnectionAdded() {
        return connectionAdded;
    }

    /**
     * Like the other setters, this only sets the flag. Nothing here resets it, so it stays true
     * until set to false.
     */
    public void setConnectionAdded(boolean connectionAdded) {
        this.connectionAdded = connectionAdded;
    }
    
}
