package w1;

import com.dalveno.generic.dto.ProjectDTO;

import showDetailProducts.ProjectEntry;

/** A picked site as a sample requisition carries it. */
public class ProjectDtoConverter {

    private ProjectDtoConverter() {
    }

    public static ProjectDTO convert(ProjectEntry site) {
        if (site == null) return null;
        ProjectDTO project = new ProjectDTO();
        project.setId(site.getId());
        project.setName(site.getName());
        project.setCode(site.getCode());
        project.setAddress(site.getAddress());
        return project;
    }
}
