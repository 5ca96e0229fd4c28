/*
 * Runs EngagementListTask for project visits and adds the chosen project to its search criteria
 * through the setCounterpart hook.
 */
package projectvisit;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import onReceiveResponse.VisitFor;
import task.EngagementListTask;

/** Project engagements, of one project when set. */
public class ProjectVisitListTask extends EngagementListTask {

    public static final Integer TASK_NAME = ProjectVisitListTask.class.getName().hashCode();

    /**
     * Null until setProject is called; setProject must come before the task builds its criteria to
     * take effect.
     */
    private Long projectId;

    public ProjectVisitListTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME, VisitFor.VISIT_FOR_PROJECT);
    }

    public void setProject(Long projectId) {
        this.projectId = projectId;
    }

    @Override
    protected void setCounterpart(SearchCriteriaDTO criteria) {
        // The id is copied even when null, leaving the criteria's project unset.
        criteria.setProjectId(projectId);
    }
}
