package com.raldetor.brandcommunity.peopleconnect;

/**
 * One stored user row of DatabaseHandler: its row id, mobile number and the service's user id.
 */
public class ModelUserDonor {
    private int id;
    private String mobile;
    /**
     * Only U_ID is read back. The section lists post it with every request.
     */
    private String U_ID;

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setU_ID(String U_ID) {
        this.U_ID = U_ID;
    }

    public String getU_ID() {
        return U_ID;
    }
}
