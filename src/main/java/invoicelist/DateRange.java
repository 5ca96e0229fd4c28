package invoicelist;

import filter.DateRangeFilter;

/** The days the customer invoice list covers (from and to date). */
public class DateRange extends DateRangeFilter {
}
