/*
 * Holds one offer entry's fields as the offer loader fills them, plus a static list that keeps the
 * last loaded offers so a recreated screen can show them again without a new fetch. Every field is
 * a String taken straight from JSON, amounts included, and nothing here checks or converts it.
 */
package global.mytalktimerecharge;

import java.util.ArrayList;

public class AppItem {
    String name;
    String icon;
    String packageName;
    String link;
    String dispAmount;
    String amount;
    String description;
    String partyName;
    String extraA;
    /**
     * Shared by reference: setApps stores the caller's own list, so later removals made through
     * that list also change what getApps returns. It is null until the first setApps call.
     */
    public static ArrayList<AppItem> apps;

    public static void setApps(ArrayList<AppItem> appList){
        apps = appList;
    }

    public static ArrayList<AppItem> getApps(){
        return apps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDispAmount() {
        return dispAmount;
    }

    public void setDispAmount(String dispAmount) {
        this.dispAmount = dispAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    public String getPartyName() { return partyName; }

    public void setPartyName(String partyName) { this.partyName = partyName; }
    
    String downloadCount;
    String extraB;

    public String getExtraA() {
        return extraA;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getExtraB() {
        return extraB;
    }
}
