package com.teltazo.cloud.vo.family;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection request message
 *
 */
public class ConnectionRequest implements Serializable {

    private static final long serialVersionUID = -3862611479030592021L;
    
    /**
     * Both parts are optional, and either may be null.
     */
    private FamilyHeader familyHeader = null;
    private HomeAccount homeAccount = null;

    /**
     * Get family header
     * @return family header
     */
    public FamilyHeader getFamilyHeader() {
        return familyHeader;
    }

    /**
     * Set family header
     * @param familyHeader family header
     */
    public void setFamilyHeader(FamilyHeader familyHeader) {
        this.familyHeader = familyHeader;
    }

    /**
     * Get home account details
     * @return home account details
     */
    public HomeAccount getHomeAccount() {
        return homeAccount;
    }

    /**
     * Set home account details
     * @param homeAccount home account details
     */
    public void setHomeAccount(HomeAccount homeAccount) {
        this.homeAccount = homeAccount;
    }

    /**
     * Convert the object details to Map
     * @return Map containing the values
     */
    public Map<String, Object> toMap() {
        // A null part is left out of the map, not mapped to null. Each present part is nested as
        // its own map, e.g. {"familyHeader": {...}}.
        Map<String, Object> map = new HashMap<String, Object>();
        if (familyHeader != null) {
            map.put("familyHeader", familyHeader.toMap());
        }
        if (homeAccount != null) {
            map.put("homeAccount", homeAccount.toMap());
        }
        return map;
    }
}
