package printing;

import com.dalveno.generic.dto.DistributorDTO;

import java.io.Serializable;

/** What a label print job is about: here a distributor, whose label the printer screen prints. */
public class PrintData implements Serializable, Printable {

    private DistributorDTO distributor;
    private boolean forDistributor;

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public boolean isForDistributor() {
        return forDistributor;
    }

    public void setForDistributor(boolean forDistributor) {
        this.forDistributor = forDistributor;
    }

    /** The distributor's name, code, mobile and visit link, as its label shows them. */
    @Override
    public String getLabelText() {
        if (distributor == null) return "";
        return distributor.getName() + "\nID: " + distributor.getCode() + "\n" + distributor.getMobile()
                + "\n/visitForDistributor/" + distributor.getCode();
    }
}
