/*
 * A mutable purchase record. The game sets the descriptive fields before pay. SDKManager.pay then
 * writes orderId and uid into this same object and later hands it to onPaySuccess, so the game's
 * own reference sees those two fields filled in.
 */
package com.evvanor.common.model;

/**
 * A purchase: what the game fills in, then the order id and uid the SDK adds.
 */
public class QxOrder {
    /**
     * Null until the server's create reply arrives; pay then sets it from the reply's order_id, or
     * to "" when that key is missing.
     */
    private String orderId;
    /**
     * Set by pay to the logged-in user's id just after the order is created; onResume sends it
     * back when it asks for the order's state.
     */
    private String uid;
    /**
     * The game's own order reference, kept separate from the server's orderId.
     */
    private String cpOrderId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * A primitive int, so an unset amount is 0, not null; the unit is not defined here.
     */
    private int amount;
    private String productName;
    /**
     * Free text from the game; the demo passes "demo".
     */
    private String callBackInfo;
    /**
     * The address that the demo sets to a loopback notify path.
     */
    private String callbackURL;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    /**
     * Null fields print as "null", and amount prints as a number, e.g. amount=6.
     */
    @Override
    public String toString() {
        return "QxOrder{" + "orderId=" + orderId + ", uid=" + uid + ", cpOrderId=" + cpOrderId
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", amount=" + amount
                + ", productName=" + productName + ", callBackInfo=" + callBackInfo + ", callbackURL=" + callbackURL + "}";
    }
}
