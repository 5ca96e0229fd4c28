package serviceincome;

import androidx.lifecycle.ViewModelProvider;

import invoicelist.FilterDialog;

/**
 * The service-income list's date filter: Apply stores the picked range in
 * ServiceIncomeSharedViewModel and raises its refreshing flag, so the list loads again.
 */
public class ServiceIncomeFilterDialog extends FilterDialog {

    public static ServiceIncomeFilterDialog newInstance() {
        return new ServiceIncomeFilterDialog();
    }

    @Override
    protected RangeHolder shared() {
        return new ViewModelProvider(requireActivity()).get(ServiceIncomeSharedViewModel.class);
    }
}
