package invoicerequest;

import invoice.InvoiceTask;

/** The key of an invoice request's results: the same requests as InvoiceTask, so the same key. */
public final class InvoiceRequestKey {

    public static final Integer TASK_ID = InvoiceTask.TASK_ID;

    private InvoiceRequestKey() {
    }
}
