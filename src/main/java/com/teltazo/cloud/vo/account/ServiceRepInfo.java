/*
 * Extends the base user record with login, rights and service-representative parts, each held as a
 * reference that starts out null and is set afterwards by the caller.
 */
package com.teltazo.cloud.vo.account;

import com.teltazo.cloud.vo.user.FcpServiceRep;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserRight;

import java.io.Serializable;

/**
 * Service representative detail information
 *
 */
public class ServiceRepInfo extends FcpUser implements Serializable {

    private static final long serialVersionUID = -3646809849348854831L;
    private FcpUserLogin userLogin = null;
    private FcpUserRight userRight = null;
    private FcpServiceRep serviceRep = null;

    public ServiceRepInfo() {
        // blank constructor
    }

    /**
     * Null input returns early with all fields left at their defaults. Otherwise it copies the
     * twelve inherited values from the given user and leaves the three extra parts null, so
     * callers attach them through the setters.
     */
    public ServiceRepInfo(FcpUser user) {
        if (user == null) {
            return;
        }
        setUserId(user.getUserId());
        setHversion(user.getHversion());
        setFromType(user.getFromType());
        setLoginId(user.getLoginId());
        setLastName(user.getLastName());
        setFirstName(user.getFirstName());
        setEntryId(user.getEntryId());
        setEntryDate(user.getEntryDate());
        setDeleteId(user.getDeleteId());
        setDeleteDate(user.getDeleteDate());
        setUpdateId(user.getUpdateId());
        setUpdateDate(user.getUpdateDate());
    }
    /**
     * Returns the stored reference itself, or null if setServiceRep has not been called.
     */
    public FcpServiceRep getServiceRep() {
        return serviceRep;
    }

    public void setServiceRep(FcpServiceRep serviceRep) {
        this.serviceRep = serviceRep;
    }

    public FcpUserLogin getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(FcpUserLogin userLogin) {
        this.userLogin = userLogin;
    }

    public FcpUserRight getUserRight() {
        return userRight;
    }

    public void setUserRight(FcpUserRight userRight) {
        this.userRight = userRight;
    }
}
