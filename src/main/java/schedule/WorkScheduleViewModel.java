package schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.RouteEntry;
import databinding.WorkScheduleEntryItemBinding;
import model.NamedEntry;
import model.PjpEntry;
import model.TourEntry;
import utils.DateUtils;

/**
 * A day's work schedule being built: its date, whose it is (the signed-in user's, or a viewed team
 * member's), how it was opened (from the attendance flow, with a skip button), the entries it had
 * already and the route, PJP and tour entries added, with the card of each PJP by its market.
 */
public class WorkScheduleViewModel extends ViewModel {

    private final MutableLiveData<Calendar> selectedDate = new MutableLiveData<>();
    private boolean fromAttendance;
    private boolean showSkipButton;
    private Long viewedUserId;
    private ArrayList<WorkScheduleDto> existingEntries;
    private final List<RouteEntry> routes = new ArrayList<>();
    private final List<PjpEntry> pjps = new ArrayList<>();
    private final List<TourEntry> tours = new ArrayList<>();
    private final Map<Long, WorkScheduleEntryItemBinding> pjpBindings = new HashMap<>();

    public LiveData<Calendar> getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Calendar date) {
        selectedDate.setValue(date);
    }

    /** The date starts the day: its time is cleared. */
    public void initDate(Calendar date) {
        selectedDate.setValue(DateUtils.getStartOfDay(date));
    }

    public String getDateText() {
        return DateUtils.formatDate(selectedDate.getValue());
    }

    public boolean isFromAttendance() {
        return fromAttendance;
    }

    public void setFromAttendance(boolean fromAttendance) {
        this.fromAttendance = fromAttendance;
    }

    public boolean isShowSkipButton() {
        return showSkipButton;
    }

    public void setShowSkipButton(boolean showSkipButton) {
        this.showSkipButton = showSkipButton;
    }

    public Long getViewedUserId() {
        return viewedUserId;
    }

    public void setViewedUserId(Long viewedUserId) {
        this.viewedUserId = viewedUserId;
    }

    public ArrayList<WorkScheduleDto> getExistingEntries() {
        return existingEntries;
    }

    public void setExistingEntries(ArrayList<WorkScheduleDto> existingEntries) {
        this.existingEntries = existingEntries;
    }

    /** A supervisor may take entries out of a member's schedule; one's own planned entries stay. */
    public boolean isExistingRemovable() {
        return viewedUserId != null;
    }

    public List<RouteEntry> getRoutes() {
        return routes;
    }

    public void addRoutes(List<RouteEntry> added) {
        routes.addAll(added);
    }

    public void removeRoutes(List<RouteEntry> removed) {
        routes.removeAll(removed);
    }

    public List<PjpEntry> getPjps() {
        return pjps;
    }

    public void addPjp(PjpEntry pjp) {
        pjps.add(pjp);
    }

    public void removePjp(PjpEntry pjp) {
        pjps.remove(pjp);
    }

    /** The PJP entry of the market, or null. */
    public PjpEntry findPjp(Long marketId) {
        for (PjpEntry pjp : pjps) {
            if (pjp.getMarket() != null && marketId.equals(pjp.getMarket().getId())) return pjp;
        }
        return null;
    }

    public void replacePjp(PjpEntry old, PjpEntry replacement) {
        pjps.set(pjps.indexOf(old), replacement);
    }

    public Map<Long, WorkScheduleEntryItemBinding> getPjpBindings() {
        return pjpBindings;
    }

    public List<TourEntry> getTours() {
        return tours;
    }

    public void addTour(TourEntry tour) {
        tours.add(tour);
    }

    public void removeTour(TourEntry tour) {
        tours.remove(tour);
    }

    public void clearEntries() {
        routes.clear();
        pjps.clear();
        tours.clear();
        pjpBindings.clear();
    }

    public RouteEntry toRouteEntry(WorkScheduleDto dto) {
        return dto.getRouteId() == null ? null : new RouteEntry(dto.getRouteId(), dto.getName());
    }

    public PjpEntry toPjpEntry(WorkScheduleDto dto) {
        return new PjpEntry(null, new NamedEntry(dto.getMarketId(), dto.getName()), null, new ArrayList<>(), new ArrayList<>());
    }

    public TourEntry toTourEntry(WorkScheduleDto dto) {
        return new TourEntry(dto.getName(), null);
    }
}
