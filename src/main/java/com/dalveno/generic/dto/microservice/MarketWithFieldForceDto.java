/*
 * Groups a market, its level and the assigned member into nested read-only types, each with
 * getters only. A boxed lastLevel flag sits beside them. A caller reads the market first, then its
 * level for the level's name, and the member for who covers it.
 */
package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A market of the hierarchy with the field-force member assigned to it. */
public class MarketWithFieldForceDto implements Serializable {

    private Market market;
    private Member member;
    /**
     * This is boxed, so it can be null as well as true or false, and callers that unbox it need a
     * null check first.
     */
    private Boolean lastLevel;

    public Market getMarket() {
        return market;
    }

    public Member getMember() {
        return member;
    }

    public Boolean getLastLevel() {
        return lastLevel;
    }

    public static class Market implements Serializable {
        private Long id;
        private String name;
        private String code;
        private MarketLevel marketLevel;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public MarketLevel getMarketLevel() {
            return marketLevel;
        }
    }

    /**
     * The level holds nothing but its name.
     */
    public static class MarketLevel implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The field-force member assigned to the market. Its id, name, code and designation are all
     * object types and may be null.
     */
    public static class Member implements Serializable {
        private Long id;
        private String name;
        private String code;
        private String designation;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getDesignation() {
            return designation;
        }
    }
}
