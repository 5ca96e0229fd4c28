package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.dalveno.generic.dto.DailyShiftDTO;
import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.generic.dto.UserDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ConfigKey;
import helper.ApproveDailyHelper;
import helper.UserUtils;

/**
 * The attendance screen's state: the signed-in user's profile (as HomeActivity stored it) and
 * shifts, today's attendance records, the device's position, the chosen shift, type and note, and
 * the attendance request being given. Whether a selfie is needed for IN and for OUT comes from the
 * profile's configuration.
 */
public class AttendanceViewModel extends AndroidViewModel {

    private UserDTO profile;
    private List<DailyShiftDTO> shiftList;
    private List<UserAttendanceDTO> attendanceList;
    private boolean attendanceLoaded;
    private boolean locationResolved;
    private Calendar currentDate = Calendar.getInstance();
    private Double latitude;
    private Double longitude;
    private DailyShiftDTO shift;
    private String attendanceType;
    private String note;
    private UserAttendanceDTO attendanceRequest = new UserAttendanceDTO();

    public AttendanceViewModel(@NonNull Application application) {
        super(application);
        profile = UserUtils.getUser(application);
        if (profile != null && profile.getShiftList() != null) shiftList = new ArrayList<>(profile.getShiftList());
    }

    /** Reads the stored profile again and moves the current date to now. */
    public void refresh() {
        profile = UserUtils.getUser(getApplication());
        currentDate = Calendar.getInstance();
    }

    public UserDTO getProfile() {
        return profile;
    }

    public boolean isProfileLoaded() {
        return profile != null;
    }

    public List<DailyShiftDTO> getShiftList() {
        return shiftList;
    }

    public void setShiftList(List<DailyShiftDTO> shiftList) {
        this.shiftList = shiftList;
    }

    public List<UserAttendanceDTO> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(List<UserAttendanceDTO> attendanceList) {
        this.attendanceList = attendanceList;
    }

    public boolean isAttendanceLoaded() {
        return attendanceLoaded;
    }

    public void setAttendanceLoaded(boolean attendanceLoaded) {
        this.attendanceLoaded = attendanceLoaded;
    }

    public void setLocationResolved(boolean locationResolved) {
        this.locationResolved = locationResolved;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public DailyShiftDTO getShift() {
        return shift;
    }

    public void setShift(DailyShiftDTO shift) {
        this.shift = shift;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public UserAttendanceDTO getAttendanceRequest() {
        return attendanceRequest;
    }

    /** The attendance saved before (on the device) becomes the request being given. */
    public void setSavedAttendance(UserAttendanceDTO savedAttendance) {
        this.attendanceRequest = savedAttendance;
    }

    /** A selfie is needed for IN. */
    public boolean isInAllowed() {
        return ApproveDailyHelper.isEnabled(getApplication(), ConfigKey.ATTENDANCE_IN_SELFIE_REQUIRED);
    }

    /** A selfie is needed for OUT. */
    public boolean isOutAllowed() {
        return ApproveDailyHelper.isEnabled(getApplication(), ConfigKey.ATTENDANCE_OUT_SELFIE_REQUIRED);
    }
}
