package adapters;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import adapter.SearchableListAdapter;
import utils.DateUtils;

/**
 * Rows of product returns: the product, then the party (the customer on the customer side, else
 * the distributor), the quantity or the serials, the status and the day. It lists the returns
 * when there are any, else the returned units that a serial search found.
 */
public class ReturnListAdapter extends SearchableListAdapter<Serializable> {

    private final boolean isPrimary;

    public ReturnListAdapter(Context context, boolean isPrimary, List<? extends ReturnDTO> returnList,
                             List<ReturnedProductDTO> returnedProducts) {
        super(context, returnList != null ? returnList : returnedProducts);
        this.isPrimary = isPrimary;
    }

    @Override
    protected String getTitle(Serializable item) {
        ProductDTO product = item instanceof ReturnDTO ? ((ReturnDTO) item).getProduct() : ((ReturnedProductDTO) item).getProduct();
        return product == null ? "" : product.getName();
    }

    @Override
    protected String getSubtitle(Serializable item) {
        if (item instanceof ReturnDTO) {
            ReturnDTO r = (ReturnDTO) item;
            CustomerDTO customer = r instanceof CustomerReturnDTO ? ((CustomerReturnDTO) r).getCustomer() : null;
            return join(party(customer, r.getDistributor()),
                    r.getQuantity() == null ? null : String.format(Locale.US, "%.0f", r.getQuantity()),
                    r.getStatus(), DateUtils.formatDate(r.getCreatedDate()));
        }
        ReturnedProductDTO p = (ReturnedProductDTO) item;
        return join(party(p.getCustomer(), p.getDistributor()), join(p.getSerialOne(), p.getSerialTwo()),
                p.getStatus(), DateUtils.formatDate(p.getCreatedDate()));
    }

    private String party(CustomerDTO customer, DistributorDTO distributor) {
        if (!isPrimary && customer != null) return customer.getCustomerName();
        return distributor == null ? null : distributor.getName();
    }
}
