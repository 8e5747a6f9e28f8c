package global.mytalktimerecharge;

import java.util.ArrayList;

public class RechargePlan {
    String code;
    String name;
    String amount;
    String validity;
    String description;
    public static ArrayList<RechargePlan> items;

    public static void setItems(ArrayList<RechargePlan> itemList) {
        items = itemList;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
