package showDetailProducts;

import com.dalveno.generic.dto.ProjectDTO;

/** A project (site): whose visits are listed, or for which a sample requisition is made; travels in Intents. */
public class ProjectEntry extends ProjectDTO {
}
