/*
 * Maps each retailer from the list service onto a new CustomerDTO, copying id, name, code, mobile,
 * address, market, approval status and coordinates.
 */
package converter;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.MyRetailerListDto;

import java.util.ArrayList;
import java.util.List;

/** Turns the list service's retailers into the app's CustomerDTO. */
public class CustomerConverter {

    public static List<CustomerDTO> convert(List<MyRetailerListDto> retailers) {
        List<CustomerDTO> customers = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (retailers == null) return customers;
        // One customer per retailer, in the same order; fields not copied keep whatever a new
        // CustomerDTO holds.
        for (MyRetailerListDto retailer : retailers) {
            CustomerDTO customer = new CustomerDTO();
            customer.setId(retailer.getId());
            customer.setCustomerName(retailer.getName());
            customer.setCustomerCode(retailer.getCode());
            customer.setMobile(retailer.getMobile());
            customer.setAddress(retailer.getAddress());
            customer.setMarketName(retailer.getMarketName());
            customer.setApprovalStatus(retailer.getApprovalStatus());
            customer.setLatitude(retailer.getLatitude());
            customer.setLongitude(retailer.getLongitude());
            customers.add(customer);
        }
        return customers;
    }
}
