/*
 * A mutable role record that the game fills and passes to the create, login and level-up reports.
 * All fields are strings except power.
 */
package com.evvanor.common.model;

/**
 * A game role, as the game reports it on create, login and level-up.
 */
public class QxRoleData {
    private String roleId;
    private String roleName;
    /**
     * Kept as text, e.g. "1" and then "2" in the demo, and never parsed here.
     */
    private String roleLevel;
    private String vipLevel;
    private String userMoney;
    /**
     * The name is spelled this way throughout; SDKManager.submitGameData copies it into
     * HeartbeatApi.serverId.
     */
    private String servceId;
    private String servceName;
    /**
     * Party name and id are optional; unset, they stay null.
     */
    private String partyname;
    private String partyid;
    /**
     * A primitive long, so an unset power is 0.
     */
    private long power;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getServceId() {
        return servceId;
    }

    public void setServceId(String servceId) {
        this.servceId = servceId;
    }

    public String getServceName() {
        return servceName;
    }

    public void setServceName(String servceName) {
        this.servceName = servceName;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    /**
     * Unset string fields print as "null".
     */
    @Override
    public String toString() {
        return "QxRoleData{" + "roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel + ", userMoney=" + userMoney + ", servceId=" + servceId
                + ", servceName=" + servceName + ", partyname=" + partyname + ", partyid=" + partyid
                + ", power=" + power + "}";
    }
}
