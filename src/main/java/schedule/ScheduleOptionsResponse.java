/*
 * Holds the server's answer to the options request: the base response plus one Options object
 * whose lists are what a day's schedule entries are picked from. It only gives read access, with
 * no setters, and nothing here fills or copies the lists.
 */
package schedule;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.response.BaseResponse;

import java.util.List;

import data.RouteEntry;
import model.NamedEntry;

/** What a day's work schedule entries are chosen from: routes, markets, station types, distributors and tour purposes. */
public class ScheduleOptionsResponse extends BaseResponse {

    /**
     * Stays null until the response body supplies it, so callers must check it before calling any
     * list getter.
     */
    private Options data;

    public Options getData() {
        return data;
    }

    public static class Options {
        private List<RouteEntry> routes;
        private List<NamedEntry> markets;
        private List<NamedEntry> stationTypes;
        private List<DistributorDTO> distributors;
        private List<NamedEntry> purposes;

        public List<RouteEntry> getRoutes() {
            return routes;
        }

        public List<NamedEntry> getMarkets() {
            return markets;
        }

        public List<NamedEntry> getStationTypes() {
            return stationTypes;
        }

        public List<DistributorDTO> getDistributors() {
            return distributors;
        }

        public List<NamedEntry> getPurposes() {
            return purposes;
        }
    }
}
