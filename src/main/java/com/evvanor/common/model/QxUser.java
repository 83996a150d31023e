/*
 * One shared player record for the whole process; login writes it, logout empties it, and
 * onLoginSuccess hands out this same object.
 */
package com.evvanor.common.model;

/**
 * The logged-in player. Filled from the login reply and cleared on logout.
 */
public class QxUser {
    private static QxUser instance;
    /**
     * The fields start as "" rather than null, so the empty-id check in pay treats "never logged
     * in" and "logged out" the same way.
     */
    public String userId = "";
    public String guid = "";
    public String timestamp = "";

    public synchronized static QxUser getInstance() {
        if (instance == null) {
            instance = new QxUser();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to reach the record.
     */
    private QxUser() {
    }

    @Override
    public String toString() {
        return "QxUser{userId='" + userId + "', guid='" + guid + "', timestamp='" + timestamp + "'}";
    }
}
