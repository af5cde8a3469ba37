package adconfig;

import java.util.ArrayList;
import java.util.List;

public final class LogGroup {
    public final String name;
    public final List<LogFile> files;

    public static final class LogFile {
        public final String name;
        public final boolean selected;

        public LogFile(String name, boolean selected){
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * The given list is stored directly, so later changes to it show up in files.
     */
    public LogGroup(String name, ArrayList files) {
        this.name = name;
        this.files = files;
    }
}
