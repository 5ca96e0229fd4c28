package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.UserProfileResponse;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import model.MiddlewareMenuItem;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import utils.PreferenceUtils;

/** The signed-in user's profile: fetched from the server, kept in the settings, read from there. */
public class UserUtils {

    private static final String KEY_USER = "user_profile";

    public interface UserService {
        @GET("user/profile")
        Call<UserProfileResponse> getProfile();

        /** Sets the profile's picture to an uploaded attachment ({"pictureId": id}). */
        @POST("user/profile/picture")
        Call<BaseAddResponse> updatePicture(@Body Map<String, Long> picture);
    }

    public static void saveUser(Context context, UserDTO user) {
        PreferenceUtils.putString(context, KEY_USER, new Gson().toJson(user));
    }

    public static UserDTO getUser(Context context) {
        String json = PreferenceUtils.getString(context, KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserDTO.class);
    }

    public static Long getUserId(Context context) {
        UserDTO user = getUser(context);
        return user == null ? null : user.getId();
    }

    public static String getName(Context context) {
        UserDTO user = getUser(context);
        return user == null ? null : user.getName();
    }

    public static String getDesignation(Context context) {
        UserDTO user = getUser(context);
        return user == null ? null : user.getDesignation();
    }

    public static String getCode(Context context) {
        UserDTO user = getUser(context);
        return user == null ? null : user.getUserCode();
    }

    /** The dashboard entries of the user's menus; none when the profile is not loaded or belongs to another user. */
    public static List<MiddlewareMenuItem> getMenus(Context context, Long userId) {
        UserDTO user = getUser(context);
        if (user == null || (userId != null && !userId.equals(user.getId()))) {
            return MenuItemUtils.toMenuItems(null);
        }
        return MenuItemUtils.toDashboardItems(user.getMenus());
    }

    /** Whether the signed-in user sees only their own figures (the profile's restricted flag). */
    public static boolean isRestrictedUser(Context context) {
        UserDTO user = getUser(context);
        return user != null && Boolean.TRUE.equals(user.getRestricted());
    }

    /** The user's name, or the user name when no name is given; null for no user. */
    public static String getUserName(Context context, UserDTO user) {
        if (user == null) return null;
        return user.getName() != null ? user.getName() : user.getUserName();
    }

    /** Whether the profile may see its field force's records (the FIELD_FORCE menu). */
    public static boolean isFieldForceAllowed(Context context) {
        UserDTO user = getUser(context);
        return user != null && user.getMenus() != null && user.getMenus().contains("FIELD_FORCE");
    }
}
