/*
 * One row of recharge history, holding device, mobile number, operator, amount and date, all as
 * strings. The static items list is shared across the app, and setItems swaps it in as a whole.
 */
package global.mytalktimerecharge;

import java.util.ArrayList;

public class RechargePlan {
    String deviceId;
    String mobileNo;
    String operator;
    String rechargeAmount;
    String rechargeDate;
    /**
     * setItems stores the list it is given, not a copy, so later changes to that list show here
     * too.
     */
    public static ArrayList<RechargePlan> items;

    public static void setItems(ArrayList<RechargePlan> itemList) {
        items = itemList;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(String rechargeDate) {
        this.rechargeDate = rechargeDate;
    }
}
