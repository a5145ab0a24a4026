package com.teltazo.cloud.vo.family;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Family 
 *
 */
public class FamilyHeader implements Serializable {

    private static final long serialVersionUID = -2811293828849242035L;
    /**
     * Links two home accounts, the "From" side and the "To" side, as the accessors below describe.
     */
    private Long homeAcctFrom=null;
    private Long homeAcctTo=null;
    /**
     * The accessors are getHversion and setHversion, but the map key is "hVersion".
     */
    private Integer hVersion=null;
    /**
     * homeRoleFrom belongs to the From side. homeRoleApprove and familyTypeApprove describe the To
     * side, per their accessors.
     */
    private String homeRoleFrom=null;
    private Integer familyTypeTo=null;
    private String  homeRoleApprove=null;
    private Integer familyTypeApprove=null;
    private String type=null;
    /**
     * status is a free string. Nothing here checks it against the request, approve or deny fields.
     */
    private String status=null;
    /**
     * Request, approve and deny each keep the same trio: a reference text, a date and a user id.
     * Nothing here keeps them consistent, so any combination may be set.
     */
    private String requestRef=null;
    private Date requestDate=null;
    private Long requestId=null;
    private String approveRef=null;
    private Date approveDate=null;
    private Long approveId=null;
    private String denyRef=null;
    private Date denyDate=null;
    private Long denyId=null;

    /**
     * Convert class contents to Map object
     * @return  Map object with values
     */
    public Map<String, Object> toMap() {
        // All 18 fields are always written, null ones included. The Date fields go in as Date
        // objects, not formatted text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("homeAcctFrom", homeAcctFrom);
        map.put("homeAcctTo", homeAcctTo);
        map.put("hVersion", hVersion);
        map.put("homeRoleFrom", homeRoleFrom);
        map.put("familyTypeTo", familyTypeTo);
        map.put("homeRoleApprove", homeRoleApprove);
        map.put("familyTypeApprove", familyTypeApprove);
        map.put("type", type);
        map.put("status", status);
        map.put("requestRef", requestRef);
        map.put("requestDate", requestDate);
        map.put("requestId", requestId);
        map.put("approveRef", approveRef);
        map.put("approveDate", approveDate);
        map.put("approveId", approveId);
        map.put("denyRef", denyRef);
        map.put("denyDate", denyDate);
        map.put("denyId", denyId);
        return map;
    } 

    /**
     * Get family "From" home account number
     * @return From Home Account number
     */
    public Long getHomeAcctFrom() {
        return homeAcctFrom;
    }

    /**
     * Set family "From" home account number
     * @param homeAcctFrom From Home Account number
     */
    public void setHomeAcctFrom(Long homeAcctFrom) {
        this.homeAcctFrom = homeAcctFrom;
    }

    /**
     * Get family "To" home account number
     * @return To Home Account number
     */
    public Long getHomeAcctTo() {
        return homeAcctTo;
    }

    /**
     * Set family "To" home account number
     * @param homeAcctTo To Home Account number
     */
    public void setHomeAcctTo(Long homeAcctTo) {
        this.homeAcctTo = homeAcctTo;
    }

    /**
     * Get Table version
     * @return table version number
     */
    public Integer getHversion() {
        return hVersion;
    }

    /**
     * Set table version
     * @param hversion version number
     */
    public void setHversion(Integer hversion) {
        this.hVersion = hversion;
    }

    /**
     * Get Request type
     * @return request type
     */
    public String getType() {
        return type;
    }

    /**
     * Set Request type
     * @param type Request type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get status of request
     * @return request status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set status of request
     * @param status request status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Get request details
     * @return  request details
     */
    public String getRequestRef() {
        return requestRef;
    }

    /**
     * Set request details
     * @param requestRef request details
     */
    public void setRequestRef(String requestRef) {
        this.requestRef = requestRef;
    }


    /**
     * Get request date
     * @return request date
     */
    public Date getRequestDate() {
        return requestDate;
    }

    /**
     * Set request date
     * @param requestDate request date
     */
    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * Get request user id
     * @return request user id
     */
    public Long getRequestId() {
        return requestId;
    }

    /**
     * Set request user id
     * @param requestId request user id
     */
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    /**
     * Get approve details
     * @return approve details
     */
    public String getApproveRef() {
        return approveRef;
    }

    /**
     * Set approve details
     * @param approveRef approve details
     */
    public void setApproveRef(String approveRef) {
        this.approveRef = approveRef;
    }

    /**
     * Get approve date
     * @return approve date
     */
    public Date getApproveDate() {
        return approveDate;
    }

    /**
     * Set approve date
     * @param approveDate approve date
     */
    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    /**
     * Get approve user Id
     * @return approve user id
     */
    public Long getApproveId() {
        return approveId;
    }

    /**
     * Set approve user Id
     * @param approveId approve user id
     */
    public void setApproveId(Long approveId) {
        this.approveId = approveId;
    }

    /**
     * Get deny reason
     * @return deny reason 
     */
    public String getDenyRef() {
        return denyRef;
    }

    /**
     * Set deny reason
     * @param denyRef deny reason
     */
    public void setDenyRef(String denyRef) {
        this.denyRef = denyRef;
    }

    /**
     * Get deny date
     * @return deny date
     */
    public Date getDenyDate() {
        return denyDate;
    }

    /**
     * Set deny date
     * @param denyDate deny date
     */
    public void setDenyDate(Date denyDate) {
        this.denyDate = denyDate;
    }

    /**
     * Get deny user id
     * @return deny user id
     */
    public Long getDenyId() {
        return denyId;
    }

    /**
     * Set deny user id
     * @param denyId deny user id
     */
    public void setDenyId(Long denyId) {
        this.denyId = denyId;
    }

    /**
     * Get role of "From" user 
     * @return "From" user role
     */
    public String getHomeRoleFrom() {
        return homeRoleFrom;
    }

    /**
     * Set role of "From" user 
     * @param homeRoleFrom  role of "From" user
     */
    public void setHomeRoleFrom(String homeRoleFrom) {
        this.homeRoleFrom = homeRoleFrom;
    }

    /**
     * Get family "To" type
     * @return family "To" type
     */
    public Integer getFamilyTypeTo() {
        return familyTypeTo;
    }

    /** 
     * Set family "To" type
     * @param familyTypeTo family "To" type
     */
    public void setFamilyTypeTo(Integer familyTypeTo) {
        this.familyTypeTo = familyTypeTo;
    }

    /**
     * Get role of "To" user
     * @return role of "To" user
     */
    public String getHomeRoleApprove() {
        return homeRoleApprove;
    }

    /**
     * Set role of "To" user
     * @param homeRoleTo role of "To" user
     */
    public void setHomeRoleApprove(String homeRoleTo) {
        this.homeRoleApprove = homeRoleTo;
    }

    /**
     * Get type of "To" user
     * @return type of "To" user
     */
    public Integer getFamilyTypeApprove() {
        return familyTypeApprove;
    }

    /**
     * Set type of "To" user
     * 
     * @param familyTypeApprove type of "To" user
     */
    public void setFamilyTypeApprove(Integer familyTypeApprove) {
        this.familyTypeApprove = familyTypeApprove;
    }
}
