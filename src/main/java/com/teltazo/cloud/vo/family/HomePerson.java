/*
 * Describes one person linked to a home account, with naming, contact, role and flag fields. When
 * flattened, it adds the audit fields inherited from Action. toMap is the one method with logic:
 * it copies fields into a fresh map under fixed keys, and everything else is a plain getter or
 * setter.
 */
package com.teltazo.cloud.vo.family;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HomePerson extends Action implements Serializable {

    private static final long serialVersionUID = -6800674060087848868L;
    /**
     * Fields without an initializer still start as null because they are object types, so every
     * field here begins null.
     */
    private Long homeAcctNo;
    private Integer personNo;
    private String roleName = null;
    private Long userId;
    private Integer locNo;
    private Integer contactNo;
    private String nickName = null;
    private String restricted = null;
    private String discontinued = null;
    private String lastName = null;
    private String firstName = null;
    private String phoneNo = null;
    private Integer isAdmin;
    private Long headerImg;

    /**
     * Writes 21 entries on each call, null values included, since HashMap accepts them, so every
     * key is present even when unset. hVersion and the six entry, delete and update values come
     * from the fields inherited from Action.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("homeAcctNo", homeAcctNo);
        map.put("personNo", personNo);
        // The key is spelled hVersion with a capital V, the same as in FamilyDetail and
        // FamilyHeader.
        map.put("hVersion", hVersion);
        map.put("roleName", roleName);
        map.put("userId", userId);
        map.put("locNo", locNo);
        map.put("contactNo", contactNo);
        map.put("nickName", nickName);
        map.put("restricted", restricted);
        map.put("discontinued", discontinued);
        map.put("lastName", lastName);
        map.put("firstName", firstName);
        map.put("phoneNo", phoneNo);
        map.put("isAdmin", isAdmin);
        map.put("headerImg", headerImg);
        map.put("entryId", entryId);
        map.put("entryDate", entryDate);
        map.put("deleteId", deleteId);
        map.put("deleteDate", deleteDate);
        map.put("updateId", updateId);
        map.put("updateDate", updateDate);
        return map;
    }

    public Long getHomeAcctNo() {
        return homeAcctNo;
    }

    public void setHomeAcctNo(Long homeAcctNo) {
        this.homeAcctNo = homeAcctNo;
    }

    public Integer getPersonNo() {
        return personNo;
    }

    public void setPersonNo(Integer personNo) {
        this.personNo = personNo;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Stores the id as given; nothing here checks it against homeAcctNo or any other field.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getLocNo() {
        return locNo;
    }

    public void setLocNo(Integer locNo) {
        this.locNo = locNo;
    }

    public Integer getContactNo() {
        return contactNo;
    }

    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRestricted() {
        return restricted;
    }

    public void setRestricted(String restricted) {
        this.restricted = restricted;
    }

    public String getDiscontinued() {
        return discontinued;
    }

    public void setDiscontinued(String discontinued) {
        this.discontinued = discontinued;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * Returns an Integer rather than a boolean and may be null, so unboxing it to int without a
     * check throws NullPointerException.
     */
    public Integer getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Integer isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Long getHeaderImg() {
        return headerImg;
    }

    /**
     * Replaces the stored value and accepts null; toMap then writes a null headerImg entry.
     */
    public void setHeaderImg(Long headerImg) {
        this.headerImg = headerImg;
    }
}
