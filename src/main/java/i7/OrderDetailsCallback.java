package i7;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;

import java.util.List;

/** Told the whole list of order lines each time one changes. */
public interface OrderDetailsCallback {

    void onOrderDetailsChanged(List<OrderDetailsBaseDTO> orderDetails);
}
