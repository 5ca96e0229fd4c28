package mapper;

import showDetailProducts.ProjectEntry;

/** Turns a project site as screens pass it into what a list filter holds: its id. */
public final class SiteUtils {

    private SiteUtils() {
    }

    public static Long convert(ProjectEntry site) {
        return site == null ? null : site.getId();
    }
}
