/*
 * Holds the label of a drawer row and the drawable resource id shown at its start.
 */
package global.mytalktimerecharge;

public class DrawerItem {
    String title;
    int icon;

    public DrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
