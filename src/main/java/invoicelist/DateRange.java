package invoicelist;

import filter.DateRangeFilter;

/** The days a list covers (from and to date): the customer invoice and service income lists. */
public class DateRange extends DateRangeFilter {
}
