package adconfig;

import java.util.ArrayList;
import java.util.List;

public final class PermissionGroup {
    public final String title;
    public final List<PermissionItem> items;

    public static final class PermissionItem {
        public final String name;
        public final boolean granted;

        public PermissionItem(String name, boolean granted){
            this.name = name;
            this.granted = granted;
        }
    }

    /**
     * The given list is stored directly, so later changes to it show up in items.
     */
    public PermissionGroup(String title, ArrayList items) {
        this.title = title;
        this.items = items;
    }
}
