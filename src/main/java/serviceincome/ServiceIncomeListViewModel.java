package serviceincome;

import androidx.lifecycle.ViewModel;

/** The service-income list's own state: whether it was opened from a distributor's details. */
public class ServiceIncomeListViewModel extends ViewModel {

    private boolean fromDistributorDetails;

    public boolean isFromDistributorDetails() {
        return fromDistributorDetails;
    }

    public void setFromDistributorDetails(boolean fromDistributorDetails) {
        this.fromDistributorDetails = fromDistributorDetails;
    }
}
