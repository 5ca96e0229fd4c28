package w1;

import com.dalveno.generic.dto.ProjectDTO;

import showDetailProducts.ProjectEntry;

/** A picked site as a sample requisition carries it: the site is that project. */
public class ProjectDtoConverter {

    private ProjectDtoConverter() {
    }

    public static ProjectDTO convert(ProjectEntry site) {
        return site;
    }
}
