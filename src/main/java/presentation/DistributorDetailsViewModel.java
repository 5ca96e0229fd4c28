package presentation;

import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.DistributorDTO;

/** Holds the distributor whose details and QR label a screen shows. */
public class DistributorDetailsViewModel extends ViewModel {

    private DistributorDTO distributor;

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }
}
