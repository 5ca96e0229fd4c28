/*
 * Exercises the secondary-order tasks: the day's total and retailer count, adding an order and
 * reading it back, a filtered and sorted list, and refusals. day runs the total task and then the
 * retailer count task with the same filter, taking one result from each in that order, and joins
 * them into one string so totals before and after an add can be compared. A refusal shows up
 * either as a dialog with the server's message or as an ApiError result, depending on the task.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.microservice.OrderAmountAndCountDto;
import com.dalveno.generic.response.SecondaryOrderDetailsResponse;
import com.dalveno.rtm.support.PresenterTestBase;
import com.dalveno.rtm.support.Screens;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import api.ApiError;
import api.ApiResult;
import app.order2.OrderTotalOfDayTask;
import app.order2.OrderedRetailerCountTask;
import app.order2.SecondaryOrderAddTask;
import app.order2.SecondaryOrderDetailsTask;
import app.order2.SecondaryOrderListTask;
import onReceiveClicked.DailyOrderFilter;
import onReceiveClicked.OrderFilter;

public class SecondaryOrderTasksTest extends PresenterTestBase {

    @Test
    public void dayTotalAndRetailerCountAreComputedFromTheStoredOrders() {
        // With no market the total covers all of today's orders.
        assertEquals("2500.0 in 3 orders, 2 retailers", day(null));
        // Market 6 leaves out one of today's orders, worth 500.
        assertEquals("2000.0 in 2 orders, 2 retailers", day(6L));
    }

    @Test
    public void anAddedOrderIsStoredAndReadBackByTheDetailsTask() {
        SecondaryOrderDTO order = new SecondaryOrderDTO();
        // Today's date as ISO text, so the new order counts in the day's total checked at the end.
        order.setOrderDate(java.time.LocalDate.now().toString());
        order.setMarketId(7L);
        order.setCustomerId(105L);
        order.setCustomerName("Rupa Store");
        order.setDistributorId(1L);
        order.setTotalAmount(650.0);
        new SecondaryOrderAddTask(host, listener).submit(order);
        // A successful submit shows a dialog; no result reaches the listener.
        await(() -> Screens.dialogShown("Submitted successfully."));
        assertTrue(results.isEmpty());

        SecondaryOrderDTO asked = new SecondaryOrderDTO();
        // The store holds six orders before the add, so the new order is read back as id 7.
        asked.setId(7L);
        new SecondaryOrderDetailsTask(host, listener).fetchDetails(asked, false);
        ApiResult details = next();
        assertEquals(SecondaryOrderDetailsTask.requestCode, details.getKey());
        SecondaryOrderDTO stored = (SecondaryOrderDTO) details.getData();
        // The stored order comes back with status PENDING.
        assertEquals("Rupa Store PENDING 650.0", stored.getCustomerName() + " " + stored.getApproveStatus() + " " + stored.getTotalAmount());
        // the return-details mode hands over the whole response
        new SecondaryOrderDetailsTask(host, listener).fetchDetails(asked, true);
        // In return-details mode the data is the SecondaryOrderDetailsResponse itself, with the
        // order nested inside its data.
        assertEquals(Long.valueOf(105), ((SecondaryOrderDetailsResponse) next().getData()).getData().getSecondaryOrder().getCustomerId());
        // 2500 + 650 gives 3150 over 4 orders, and the new customer raises the retailer count from
        // 2 to 3.
        assertEquals("3150.0 in 4 orders, 3 retailers", day(null));
    }

    @Test
    public void theListIsFilteredAndSortedByTheCriteria() {
        OrderFilter filter = new OrderFilter();
        filter.setApproveFilter("PENDING");
        DistributorDTO distributor = new DistributorDTO();
        distributor.setId(1L);
        filter.setDistributor(distributor);
        // The range runs from seven days ago to today.
        filter.setFromDate(daysAgo(7));
        filter.setToDate(daysAgo(0));
        filter.setPaymentType("All");
        SecondaryOrderListTask task = new SecondaryOrderListTask(host, listener);
        task.setFilter(filter);
        // Sorting ascending by totalAmount puts 500 before 800.
        task.setSortBy("totalAmount");
        task.setSortOrder("ASC");
        task.load();
        ApiResult list = next();
        assertEquals(SecondaryOrderListTask.requestCode, list.getKey());
        // Only pending orders of distributor 1 within the range are listed.
        assertEquals(List.of("Karim Store 500.0", "Nabil Traders 800.0"), ((List<SecondaryOrderDTO>) list.getData()).stream()
                .map(o -> o.getCustomerName() + " " + o.getTotalAmount()).collect(Collectors.toList()));
    }

    @Test
    public void refusalsShowTheServersMessageOrSendApiError() {
        new SecondaryOrderAddTask(host, listener).submit(new SecondaryOrderDTO());
        await(() -> Screens.dialogShown("Retailer is required"));
        // Still six stored orders: the refused add stored nothing.
        assertEquals(6, server.store.list("secondaryOrders").size());

        SecondaryOrderDTO unknown = new SecondaryOrderDTO();
        unknown.setId(99L);
        new SecondaryOrderDetailsTask(host, listener).fetchDetails(unknown, false);
        // For an unknown id the message names that id.
        await(() -> Screens.dialogShown("No secondary order 99"));

        // without a day the total is refused
        new OrderTotalOfDayTask(host, listener).load();
        assertTrue(next().getData() instanceof ApiError);
    }

    private String day(Long marketId) {
        DailyOrderFilter filter = new DailyOrderFilter();
        filter.setDate(new GregorianCalendar());   // today: the seeded orders 1 to 3
        if (marketId != null) {
            MarketDTO market = new MarketDTO();
            market.setId(marketId);
            filter.setMarket(market);
        }
        // The two tasks run one after the other, so each next() pairs with the task just loaded.
        OrderTotalOfDayTask total = new OrderTotalOfDayTask(host, listener);
        total.setFilter(filter);
        total.load();
        ApiResult totalResult = next();
        assertEquals(OrderTotalOfDayTask.requestCode, totalResult.getKey());
        OrderAmountAndCountDto dto = (OrderAmountAndCountDto) totalResult.getData();
        OrderedRetailerCountTask count = new OrderedRetailerCountTask(host, listener);
        count.setFilter(filter);
        count.load();
        ApiResult countResult = next();
        assertEquals(OrderedRetailerCountTask.requestCode, countResult.getKey());
        // An amount of 2500.0, 3 orders and 2 retailers give "2500.0 in 3 orders, 2 retailers".
        return dto.getAmount() + " in " + dto.getCount() + " orders, " + countResult.getData() + " retailers";
    }
}
