/*
 * Holds the login path, tenant, user, password and connection string for reaching a host; only the
 * user and password can change after construction.
 */
package com.selnero.java.client;

public class HostAccessDefinition {

    private String fConnectionString;
    private String fLoginPath;
    private String fTenant;
    private String fUser;
    private String fPassword;

    public HostAccessDefinition(String pLoginPath, String pTenant, String pUser, String pPassword, String pConnectionString) {
        fLoginPath = pLoginPath;
        fTenant = pTenant;
        fUser = pUser;
        fPassword = pPassword;
        fConnectionString = pConnectionString;
    }

    /**
     * Empty strings rather than nulls, so couldBeValid returns false instead of throwing.
     */
    public static HostAccessDefinition newEmpty() {
        return new HostAccessDefinition("", "", "", "", "");
    }

    /**
     * Sets only the login path and tenant; the user, password and connection string start empty.
     */
    public static HostAccessDefinition newWith(String pHostUrl, String pTenantId) {
        return new HostAccessDefinition(pHostUrl, pTenantId, "", "", "");
    }

    /**
     * Basic check to see if the definition contains enough basic data
     * Not a check for validity.
     *
     * @return true if fields seem prepared
     */
    public boolean couldBeValid() {
        // Needs a non-empty login path and tenant. A null login path throws NullPointerException
        // here, as does a null tenant when the path is non-empty.
        return !fLoginPath.equals("") && !fTenant.equals("");
    }

    public String getConnectionSring() {
        return fConnectionString;
    }

    public String getLoginPath() {
        return fLoginPath;
    }

    public String getTenant() {
        return fTenant;
    }

    public String getUser() {
        return fUser;
    }

    public void setUser(String pUser) {
        this.fUser = pUser;
    }

    public String getPassword() {
        return fPassword;
    }

    public void setPassword(String pPassword) {
        this.fPassword = pPassword;
    }
}
