package com.teltazo.cloud.vo.family;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Family member details. hVersion and the entry, delete and update fields are inherited from
 * Action and are read directly in toMap.
 */
public class FamilyDetail extends Action implements Serializable {
    private static final long serialVersionUID = 7237328729398671078L;
    /**
     * Every field defaults to null, and nothing here checks values or ranges.
     */
    private Long homeAcctNo = null;
    private Integer familyMember = null;
    /**
     * Holds the same kind of value as familyTypeTo in FamilyHeader.
     */
    private Integer familyTypeTo = null;
    private String  type = null;
    private String roleName = null;
    private String familyName = null;
    private Long userId = null;
    private Integer locNo = null;
    private Integer contactNo = null;
    private String nickName = null;
    /**
     * restricted and discontinued are free strings, not booleans. No allowed values are enforced
     * here.
     */
    private String restricted = null;
    private String discontinued = null;

    /**
     * Convert the contents to a Map
     * @return Map containing the values
     */
    public Map<String, Object> toMap() {
        // Every key is always written, so unset fields appear with null values, which HashMap
        // accepts. The version key is "hVersion", taken from the inherited field.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("homeAcctNo", homeAcctNo);
        map.put("familyMember", familyMember);
        map.put("hVersion", hVersion);
        map.put("familyTypeTo", familyTypeTo);
        map.put("type", type);
        map.put("familyName", familyName);
        map.put("roleName", roleName);
        map.put("userId", userId);
        map.put("locNo", locNo);
        map.put("contactNo", contactNo);
        map.put("nickName", nickName);
        map.put("restricted", restricted);
        map.put("discontinued", discontinued);
        map.put("entryId", entryId);
        map.put("entryDate", entryDate);
        map.put("deleteId", deleteId);
        map.put("deleteDate", deleteDate);
        map.put("updateId", updateId);
        map.put("updateDate", updateDate);
        return map;
    }

    /**
     * Get Home Account Number
     * @return Home Account Number
     */
    public Long getHomeAcctNo() {
        return homeAcctNo;
    }

    /**
     * Set Home Account Number
     * @param homeAcctNo Home Account Number
     */
    public void setHomeAcctNo(Long homeAcctNo) {
        this.homeAcctNo = homeAcctNo;
    }

    /**
     * Get family member id
     * @return family member id
     */
    public Integer getFamilyMember() {
        return familyMember;
    }

    /**
     * Set family member id
     * @param familyMember family member id
     */
    public void setFamilyMember(Integer familyMember) {
        this.familyMember = familyMember;
    }

    /**
     * Get role
     * @return role
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * Set role
     * @param roleName role
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Get user family name
     * @return  family name
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * Set user family name
     * @param familyName family name
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Get User id
     * @return user id
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * Set user id
     * @param userId user id
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Get user location id
     * @return user location id
     */
    public Integer getLocNo() {
        return locNo;
    }

    /**
     * Set user Location id
     * @param locNo user location id
     */
    public void setLocNo(Integer locNo) {
        this.locNo = locNo;
    }

    /**
     * Get contact id
     * @return contact id
     */
    public Integer getContactNo() {
        return contactNo;
    }
    /**
     * Set user Contact id
     * @param contactNo user contact id
     */
    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    /** 
     * Get nick name
     * @return nick name
     */
    public String getNickName() {
        return nickName;
    }

    /** 
     * Set  nick name
     * @param nickName nick name
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Get restricted value
     * @return restricted value
     */
    public String getRestricted() {
        return restricted;
    }

    /**
     * set restricted value
     * @param restricted restricted value
     */
    public void setRestricted(String restricted) {
        this.restricted = restricted;
    }

    /**
     * Get discontinued
     * @return discontinued value
     */
    public String getDiscontinued() {
        return discontinued;
    }

    /**
     * Set discontinued value
     * @param discontinued discontinued value
     */
    public void setDiscontinued(String discontinued) {
        this.discontinued = discontinued;
    }

    /** Get type
     * 
     * @return type
     */
    public String getType() {
        return type;
    }

    /** set Type
     * 
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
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
    
}
