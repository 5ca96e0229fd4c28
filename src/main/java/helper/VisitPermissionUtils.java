package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

/** Who made a record, as the approval rules ask it. */
public class VisitPermissionUtils {

    /** Whether the signed-in user made the record (false when either is unknown). */
    public static boolean isCreatedByCurrentUser(Context context, UserDTO createdBy) {
        Long me = UserUtils.getUserId(context);
        return me != null && createdBy != null && me.equals(createdBy.getId());
    }

    /** Whether the signed-in user may decide on a record: one made by someone else. */
    public static boolean canApproveUser(Context context, UserDTO createdBy) {
        return createdBy != null && !isCreatedByCurrentUser(context, createdBy);
    }
}
