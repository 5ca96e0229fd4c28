package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

import enums.ConfigKey;

/** Reads the configuration flags that come with the signed-in user's profile. */
public class ApproveDailyHelper {

    /** The flag's value in the profile; none for no flag (a screen that has no flag for a case asks with null). */
    private static String getValue(Context context, ConfigKey key) {
        UserDTO user = UserUtils.getUser(context);
        return key == null || user == null || user.getConfigs() == null ? null : user.getConfigs().get(key.name());
    }

    public static boolean isEnabled(Context context, ConfigKey key) {
        return Boolean.parseBoolean(getValue(context, key));
    }

    public static int getInt(Context context, ConfigKey key) {
        try {
            return Integer.parseInt(getValue(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
