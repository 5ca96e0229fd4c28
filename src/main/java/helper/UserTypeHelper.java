package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

import enums.UserType;

/** Answers whether the signed-in user's profile lists a user type. */
public class UserTypeHelper {

    public static boolean hasUserType(Context context, UserType type) {
        UserDTO user = UserUtils.getUser(context);
        return user != null && user.getUserTypes() != null && user.getUserTypes().contains(type.name());
    }
}
