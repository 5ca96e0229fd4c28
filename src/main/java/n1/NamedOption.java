package n1;

import java.util.ArrayList;
import java.util.List;

/** A choice of a filter list: the name goes to the server, the display name to the screen. */
public interface NamedOption {

    String getName();

    String getDisplayName();

    static List<String> displayList(List<? extends NamedOption> options) {
        List<String> list = new ArrayList<>();
        for (NamedOption option : options) list.add(option.getDisplayName());
        return list;
    }

    static List<String> nameList(List<? extends NamedOption> options) {
        List<String> list = new ArrayList<>();
        for (NamedOption option : options) list.add(option.getName());
        return list;
    }
}
