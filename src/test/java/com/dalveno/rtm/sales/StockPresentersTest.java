/*
 * Loads three stock lists from the server's stored stock: the total per product, one distributor's
 * stock and a distributor's returned stock. Each result is matched by its request id and formatted
 * as "name=quantity". The second test covers the two refusal paths when no distributor is given:
 * an ApiError for the distributor stock, and a dialog with no result for the return stock.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.dto.DistributorStockDTO;
import com.dalveno.generic.dto.ProductStockDTO;
import com.dalveno.generic.dto.ReturnStockDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.rtm.support.PresenterTestBase;
import com.dalveno.rtm.support.Screens;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import api.ApiError;
import api.ApiResult;
import stock.CurrentStockListPresenter;
import stock.DistributorStockListPresenter;
import stock.ReturnStockListPresenter;

public class StockPresentersTest extends PresenterTestBase {

    @Test
    public void stockListsAreComputedFromTheStoredStock() {
        // each product's stock summed over the distributors
        new CurrentStockListPresenter(host, listener).loadCurrentStock(new SearchCriteriaDTO());
        ApiResult current = next();
        assertEquals(CurrentStockListPresenter.requestId, current.getKey());
        assertEquals(List.of("Mango Juice 250ml=150.0", "Potato Chips 50g=40.0", "Bath Soap 100g=75.0"),
                ((List<ProductStockDTO>) current.getData()).stream().map(s -> s.getProductName() + "=" + s.getQuantity()).collect(Collectors.toList()));

        // Distributor 2 holds only two of the three products; a product it lacks is left out, not
        // listed with zero.
        new DistributorStockListPresenter(host, listener).loadDistributorStock(2L);
        ApiResult distributor = next();
        assertEquals(DistributorStockListPresenter.requestId, distributor.getKey());
        assertEquals(List.of("Mango Juice 250ml=30.0", "Bath Soap 100g=75.0"),
                ((List<DistributorStockDTO>) distributor.getData()).stream().map(s -> s.getProductName() + "=" + s.getQuantity()).collect(Collectors.toList()));

        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        // Return stock is read for distributor 1 only.
        criteria.setDistributorId(1L);
        new ReturnStockListPresenter(host, listener).loadReturnStock(criteria);
        ApiResult returned = next();
        assertEquals(ReturnStockListPresenter.requestId, returned.getKey());
        assertEquals(List.of("Mango Juice 250ml=5.0", "Potato Chips 50g=2.0"),
                ((List<ReturnStockDTO>) returned.getData()).stream().map(s -> s.getProductName() + "=" + s.getQuantity()).collect(Collectors.toList()));
    }

    @Test
    public void withoutADistributorTheServerRefuses() {
        // A null id is sent as it is and the server refuses it, so the listener gets an ApiError.
        new DistributorStockListPresenter(host, listener).loadDistributorStock(null);
        assertTrue(next().getData() instanceof ApiError);

        // the return stock presenter reads the refusal from the error body and shows it
        new ReturnStockListPresenter(host, listener).loadReturnStock(new SearchCriteriaDTO());
        await(() -> Screens.dialogShown("Distributor is required"));
        // The only result is the earlier ApiError; the return stock presenter delivered nothing.
        assertEquals(1, results.size());
    }
}
