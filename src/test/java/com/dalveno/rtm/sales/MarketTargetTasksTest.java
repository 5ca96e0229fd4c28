/*
 * Loads market target achievement at three levels, each task narrowing to the markets under the
 * one set in its filter, and compares achievement against target per market for one month. filter
 * builds the month and optional market; rows takes the next result, checks its request key and
 * formats each entry as "name achievement/target". A task with no filter gets an ApiError.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.MarketTargetAchievementDTO;
import com.dalveno.rtm.support.PresenterTestBase;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import api.ApiError;
import api.ApiResult;
import app.target.MarketTargetAchievementSecondTask;
import app.target.MarketTargetAchievementTask;
import app.target.MarketTargetAchievementThirdTask;
import onReceiveClicked.MarketTargetFilter;

public class MarketTargetTasksTest extends PresenterTestBase {

    @Test
    public void eachLevelGivesTheMonthsTargetsWithAchievementFromTheOrders() {
        MarketTargetAchievementTask first = new MarketTargetAchievementTask(host, listener);
        first.setFilter(filter(null));
        first.load();
        // With no market in the filter, the first level lists its markets with that month's
        // figures.
        assertEquals(List.of("Dhaka Region 4000.0/5000.0", "Chattogram Region 0.0/2000.0"), rows(MarketTargetAchievementTask.requestCode));

        MarketTargetAchievementSecondTask second = new MarketTargetAchievementSecondTask(host, listener);
        second.setFilter(filter(1L));
        second.load();
        // The two achievements, 2500 + 1500, add up to 4000, and the targets, 3000 + 2000, to
        // 5000, the same pair as the first row above.
        assertEquals(List.of("Dhaka North Area 2500.0/3000.0", "Dhaka South Area 1500.0/2000.0"), rows(MarketTargetAchievementSecondTask.requestCode));

        MarketTargetAchievementThirdTask third = new MarketTargetAchievementThirdTask(host, listener);
        third.setFilter(filter(3L));
        third.load();
        // Achievement may exceed target: 2000 against 1500 in the first row.
        assertEquals(List.of("Mirpur Territory 2000.0/1500.0", "Uttara Territory 500.0/1000.0"), rows(MarketTargetAchievementThirdTask.requestCode));
    }

    @Test
    public void withoutAMonthTheServerRefusesAndTheListenerGetsApiError() {
        // No filter is set here, so no month is sent.
        new MarketTargetAchievementTask(host, listener).load();
        assertTrue(next().getData() instanceof ApiError);
    }

    private static MarketTargetFilter filter(Long marketId) {
        MarketTargetFilter filter = new MarketTargetFilter();
        // GregorianCalendar months are zero-based, so 11 is the twelfth month; the day is the
        // first.
        filter.setCalendar(new GregorianCalendar(2026, 11, 1));
        if (marketId != null) {
            MarketDTO market = new MarketDTO();
            market.setId(marketId);
            filter.setMarket(market);
        }
        return filter;
    }

    private List<String> rows(Integer requestCode) {
        ApiResult result = next();
        assertEquals(requestCode, result.getKey());
        // The amounts are doubles and print with a decimal part, hence "4000.0" in the expected
        // rows.
        return ((List<MarketTargetAchievementDTO>) result.getData()).stream()
                .map(t -> t.getMarketName() + " " + t.getAchievementAmount() + "/" + t.getTargetAmount()).collect(Collectors.toList());
    }
}
