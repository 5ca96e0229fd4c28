package d2;

import android.content.Context;

import com.dalveno.generic.dto.UserAttendanceDTO;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.PreferenceUtils;

/**
 * Keeps on the device what the attendance screen needs again: the time and type of the last
 * attendance given ("yyyy-MM-dd HH:mm:ss,TYPE"), the attendance being given (as JSON, until it is
 * sent) and today's records last loaded.
 */
public class AttendanceStore {

    private static final String KEY_LAST = "attendance_last";
    private static final String KEY_SAVED = "attendance_saved";
    private static final String KEY_LIST = "attendance_list";

    public static void saveAttendanceTime(Context context, long timeMillis, String attendanceType) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
        PreferenceUtils.putString(context, KEY_LAST, time + "," + attendanceType);
    }

    public static String getLastAttendance(Context context) {
        return PreferenceUtils.getString(context, KEY_LAST, null);
    }

    public static void saveSavedAttendance(Context context, String json) {
        PreferenceUtils.putString(context, KEY_SAVED, json);
    }

    public static String getSavedAttendance(Context context) {
        return PreferenceUtils.getString(context, KEY_SAVED, null);
    }

    public static void saveAttendanceList(Context context, List<UserAttendanceDTO> attendanceList) {
        PreferenceUtils.putString(context, KEY_LIST, new Gson().toJson(attendanceList));
    }
}
