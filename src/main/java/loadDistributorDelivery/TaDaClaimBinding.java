/*
 * Links the TA/DA claim form to its view model in both directions. Each edit in the amount field
 * is pushed into the view model's taAmount as text. Observers on the date, claim information,
 * allowance and visit flag rewrite the date button, the four claim texts, the allowance text and
 * the requirement text whenever those values change. setViewModel needs a lifecycle owner on the
 * binding first, and every call adds another text watcher and another set of observers. The scroll
 * view, date button, amount field and submit button stay public for the fragment's own handlers.
 */
package loadDistributorDelivery;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.microservice.TaDaClaimInfoDto;
import com.dalveno.rtm.R;

import utils.DateUtils;
import utils.UiUtils;
import viewmodel.TaDaClaimViewModel;

/**
 * Binding of ta_da_claim_fragment (hand-written; see the build recipe): the date button shows the
 * day, the amount input writes the view model's amount, and the day's claim information (TA
 * claimed, mileage, visits against targets), the allowance and the visit flag are shown as they change.
 */
public class TaDaClaimBinding extends ViewDataBinding {

    public final ScrollView scrollView;
    public final Button dateButton;
    public final EditText taAmountInput;
    public final Button submitButton;
    private final TextView claimedTa;
    private final TextView mileage;
    private final TextView distributorVisits;
    private final TextView retailerVisits;
    private final TextView visitRequirement;
    private final TextView allowance;

    public TaDaClaimBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        scrollView = root.findViewById(R.id.scroll_view);
        dateButton = root.findViewById(R.id.btn_date);
        taAmountInput = root.findViewById(R.id.et_ta_amount);
        submitButton = root.findViewById(R.id.btn_submit);
        claimedTa = root.findViewById(R.id.tv_claimed_ta);
        mileage = root.findViewById(R.id.tv_mileage);
        distributorVisits = root.findViewById(R.id.tv_distributor_visits);
        retailerVisits = root.findViewById(R.id.tv_retailer_visits);
        visitRequirement = root.findViewById(R.id.tv_visit_requirement);
        allowance = root.findViewById(R.id.tv_allowance);
    }

    public void setViewModel(TaDaClaimViewModel viewModel) {
        // The watcher fires on every change to the field, typed or set in code. taAmount therefore
        // always holds the raw text, including an empty string; nothing here parses or checks it.
        taAmountInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // setValue works here because text callbacks run on the main thread, so observers
                // of taAmount see each edit at once.
                viewModel.getTaAmount().setValue(s.toString());
            }
        });
        // The date button's label follows the view model's date on each change.
        viewModel.getDate().observe(getLifecycleOwner(), date -> dateButton.setText(DateUtils.formatDate(date)));
        // Null claim info is skipped inside showClaimInfo, so the previous figures stay on screen.
        viewModel.getClaimInfo().observe(getLifecycleOwner(), this::showClaimInfo);
        viewModel.getAllowance().observe(getLifecycleOwner(), value -> allowance.setText(
                UiUtils.formatAmount(getRoot().getContext(), R.string.ta_da_allowance_tv, value)));
        viewModel.getVisitRequirementMet().observe(getLifecycleOwner(), met -> {
            // A null flag leaves the last message. true and false choose between the met and
            // not-met string resources, which setText looks up by id.
            if (met != null) visitRequirement.setText(met ? R.string.ta_da_visit_requirement_met : R.string.ta_da_visit_requirement_not_met);
        });
    }

    /**
     * Fills the claimed TA, mileage and visit texts from one TaDaClaimInfoDto. Each visit line
     * puts the visited count beside its target, for example 3 and 5 for three visits against a
     * target of five.
     */
    private void showClaimInfo(TaDaClaimInfoDto info) {
        if (info == null) return;
        android.content.Context c = getRoot().getContext();
        claimedTa.setText(UiUtils.formatAmount(c, R.string.ta_da_claimed_ta_tv, info.getTa()));
        mileage.setText(UiUtils.formatString(c, R.string.ta_da_mileage_tv, info.getMileage()));
        distributorVisits.setText(UiUtils.formatString(c, R.string.ta_da_distributor_visits_tv, info.getVisitedDistributor(), info.getDistributorVisitTarget()));
        retailerVisits.setText(UiUtils.formatString(c, R.string.ta_da_retailer_visits_tv, info.getVisitedRetailer(), info.getRetailerVisitTarget()));
    }

    /**
     * Inert data-binding hooks; all updates come from the watcher and observers in setViewModel.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
