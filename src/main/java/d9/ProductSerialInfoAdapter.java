package d9;

import android.content.Context;

import com.dalveno.generic.dto.ProductSerialInfoDTO;

import java.util.List;

import adapter.SearchableListAdapter;

/** Rows of serial-tracked units: the product's name, then the serial. Filters by name or serial. */
public class ProductSerialInfoAdapter extends SearchableListAdapter<ProductSerialInfoDTO> {

    public ProductSerialInfoAdapter(Context context, List<ProductSerialInfoDTO> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(ProductSerialInfoDTO item) {
        return item.getProduct() == null ? "" : item.getProduct().getName();
    }

    @Override
    protected String getSubtitle(ProductSerialInfoDTO item) {
        return item.getSerialNumber();
    }
}
