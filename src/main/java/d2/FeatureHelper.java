package d2;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;

import helper.UserUtils;

import n1.FeatureType;

/** Whether an optional part of the product is on: the profile's configs carry it by name as "true". */
public class FeatureHelper {

    public static boolean isEnabled(Context context, FeatureType feature) {
        UserDTO user = UserUtils.getUser(context);
        return user != null && user.getConfigs() != null && Boolean.parseBoolean(user.getConfigs().get(feature.name()));
    }
}
