package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

import java.util.Map;

import onReceiveResponse.EntityType;

/**
 * Answers whether the signed-in user works with a kind of entity. The profile's configs may
 * switch a kind off ("<TYPE>_ACCESS": "false"); a kind that is not named there is allowed.
 */
public class AccessChecker {

    public static boolean isAllowed(Context context, EntityType type) {
        UserDTO user = UserUtils.getUser(context);
        if (user == null) return false;
        Map<String, String> configs = user.getConfigs();
        return configs == null || !"false".equalsIgnoreCase(configs.get(type.name() + "_ACCESS"));
    }
}
