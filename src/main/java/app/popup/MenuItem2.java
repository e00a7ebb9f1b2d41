/*
 * A plain menu item holder with a reusable builder: build copies the builder's fields into a new
 * item and hands over the custom view and the sub item list.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public final class MenuItem2 {

    public int type;

    public int id;
    public int checkedId;

    public int gravity;

    public String title;

    public Drawable icon;

    public boolean selected;

    public boolean checkable;

    public ArrayList<MenuItem2> subItems;

    /**
     * False for both a null and an empty list.
     */
    public final boolean hasSubItems(){
        return subItems != null && !subItems.isEmpty();
    }

    public View customView;

    public MenuItem2() {
        this.type = 0;
        this.id = -1;
        this.gravity = 0;
        this.style = 7;
        this.checkedId = -1;
    }

    public int style;

    public final static class MenuItemBuilder {

        public String title;
        public Drawable icon;
        public boolean selected;
        public boolean checkable;

        public int style;
        public int type;
        public int id;
        public int gravity;

        public View customView;

        public ArrayList<MenuItem2> subItems;

        public MenuItemBuilder() {
            this.type = 0;
            this.style = -1;
            this.id = -1;
            this.gravity = 7;
            this.title = null;
            this.checkable = false;
            this.selected = true;
            this.icon = null;
            this.subItems = null;
            this.customView = null;
        }

        /**
         * Restores the constructor defaults so one builder can produce several items in turn.
         */
        public final void reset() {
            this.icon = null;
            this.selected = true;
            this.title = null;
            this.checkable = false;

            this.style = -1;
            this.id = -1;
            this.type = 0;
            this.gravity = 7;
            this.customView = null;
            this.subItems = null;
        }

        public final MenuItem2 build() {
            MenuItem2 item = new MenuItem2();
            item.icon = this.icon;
            item.selected = this.selected;
            item.title = this.title;
            item.checkable = this.checkable;
            // Fields cross over here: builder style fills item id, builder id fills checkedId,
            // builder gravity fills item style, and item gravity stays 0, so builder defaults of
            // -1 and 7 match the item's own defaults.
            item.id = this.style;
            item.checkedId = this.id;
            item.style = this.gravity;
            // The custom view moves only when builder style is 1 and the builder then drops it;
            // with any other style the item's customView stays null and the builder keeps its
            // view.
            if (this.style == 1) {
                item.customView = this.customView;
                this.customView = null;
            }
            item.type = this.type;
            // The list is handed over rather than copied, and the builder forgets it so a later
            // build does not share it.
            if (this.subItems != null) {
                item.subItems = this.subItems;
                this.subItems = null;
            }

            return item;
        }
    }
}
