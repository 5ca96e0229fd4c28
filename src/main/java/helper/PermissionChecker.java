/*
 * Matches a PermissionKey's enum name against the permission strings of the profile that UserUtils
 * returns.
 */
package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

import enums.PermissionKey;

/** Answers whether the signed-in user's profile grants a permission. */
public class PermissionChecker {

    public static boolean hasPermission(Context context, PermissionKey key) {
        UserDTO user = UserUtils.getUser(context);
        // A missing user or a missing permission list denies every key.
        return user != null && user.getPermissions() != null && user.getPermissions().contains(key.name());
    }

    /**
     * Stops at the first granted key; called with no keys it returns false.
     */
    public static boolean hasAnyPermission(Context context, PermissionKey... keys) {
        for (PermissionKey key : keys) {
            if (hasPermission(context, key)) return true;
        }
        return false;
    }
}
