/*
 * Part of the stand-in server (see StubServer): payments (collections) from distributors,
 * customers and dealers, with the payment methods, purposes and categories the forms offer.
 * A payment sent without an id is stored under a new id; one sent with the id of a stored payment
 * replaces that payment's fields. A payment that names an invoice (and is not rejected) counts
 * towards that invoice's paid amount. Seed data: stubs/data/payment.json.
 */
package stub;

import static stub.DistributorRoutes.bool;
import static stub.DistributorRoutes.content;
import static stub.DistributorRoutes.ids;
import static stub.DistributorRoutes.isTrue;
import static stub.DistributorRoutes.nestedId;
import static stub.DistributorRoutes.number;
import static stub.DistributorRoutes.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PaymentRoutes {

    static void register(StubServer s) {
        // the seed's collection dates are days from today (dayOffset), so the seed stays current
        for (String collection : new String[]{"distributorPayments", "customerPayments", "dealerPayments"}) {
            for (JsonObject p : s.store.list(collection)) {
                if (!p.has("dayOffset")) continue;
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, p.get("dayOffset").getAsInt());
                p.addProperty("collectionTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
                p.remove("dayOffset");
            }
        }
        s.route("POST", "payment-method/list", req -> {
            Boolean active = bool(req.bodyObject(), "active");
            return content(s.store.filter("paymentMethods", r -> active == null || active == isTrue(r, "active")));
        });
        // purposes kept for everyone, plus those kept for the dealer, the distributor (and product line) or the customer asked for
        s.route("POST", "payment-purpose/list", req -> {
            JsonObject c = req.bodyObject();
            Boolean active = bool(c, "active");
            return content(s.store.filter("paymentPurposes", r -> (active == null || active == isTrue(r, "active"))
                    && matchesOrOpen(r, c, "dealerId") && matchesOrOpen(r, c, "distributorId")
                    && matchesOrOpen(r, c, "productLineId") && matchesOrOpen(r, c, "customerId")));
        });
        s.route("GET", "payment-category/list", req -> content(s.store.list("paymentCategories")));
        s.route("POST", "distributor-payment/save", req -> save(s, "distributorPayments", req.bodyObject(), "distributor"));
        s.route("POST", "customer-payment/save", req -> save(s, "customerPayments", req.bodyObject(), "customer"));
        s.route("POST", "dealer-payment/save", req -> save(s, "dealerPayments", req.bodyObject(), "dealer"));
        s.route("POST", "distributor-payment/list", req -> list(s, "distributorPayments", req.bodyObject()));
        s.route("POST", "customer-payment/list", req -> list(s, "customerPayments", req.bodyObject()));
        s.route("POST", "dealer-payment/list", req -> list(s, "dealerPayments", req.bodyObject()));
    }

    /**
     * The payments the criteria let through (approveFilter: ALL or a state; fromDate/toDate on the
     * collection date; marketIdList: the distributor's market; distributorId, customerId, dealerId),
     * newest first, with their count, total amount and how many are synced and not.
     */
    private static Object list(StubServer s, String collection, JsonObject c) {
        String state = text(c, "approveFilter");
        String from = day(text(c, "fromDate"));
        String to = day(text(c, "toDate"));
        List<Long> markets = ids(c, "marketIdList");
        List<JsonObject> found = s.store.filter(collection, p -> (state == null || state.equals("ALL") || state.equals(text(p, "approvalStatus")))
                && (from == null || text(p, "collectionTime") == null || from.compareTo(text(p, "collectionTime")) <= 0)
                && (to == null || text(p, "collectionTime") == null || to.compareTo(text(p, "collectionTime")) >= 0)
                && (markets == null || markets.contains(s.store.find("distributors", nestedId(p, "distributor")) == null ? null
                        : nestedId(s.store.find("distributors", nestedId(p, "distributor")), "market")))
                && matches(p, "distributor", number(c, "distributorId")) && matches(p, "customer", number(c, "customerId"))
                && matches(p, "dealer", number(c, "dealerId")));
        found.sort((a, b) -> String.valueOf(text(b, "collectionTime")).compareTo(String.valueOf(text(a, "collectionTime"))));
        double total = 0;
        int synced = 0;
        for (JsonObject p : found) {
            total += p.get("amount").getAsDouble();
            if (isTrue(p, "synced")) synced++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", Store.toArray(found));
        data.put("totalElements", found.size());
        data.put("totalAmount", total);
        data.put("syncedCount", synced);
        data.put("notSyncedCount", found.size() - synced);
        return StubServer.ok(data);
    }

    private static boolean matches(JsonObject payment, String party, Long wanted) {
        return wanted == null || wanted.equals(nestedId(payment, party));
    }

    /** The date as yyyy-MM-dd, from yyyy-MM-dd or the screens' dd MMM yyyy; null for none. */
    private static String day(String text) {
        if (text == null) return null;
        for (String format : new String[]{"yyyy-MM-dd", "dd MMM yyyy"}) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat(format, Locale.US).parse(text));
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Checks the payment, then stores it (new: status PENDING, not yet synced) or changes the stored one. */
    private static Object save(StubServer s, String collection, JsonObject payment, String party) throws StubServer.Failure {
        if (nestedId(payment, party) == null) throw new StubServer.Failure(400, "The payment's " + party + " is required");
        if (nestedId(payment, "method") == null) throw new StubServer.Failure(400, "A payment method is required");
        JsonElement amount = payment.get("amount");
        if (amount == null || amount.isJsonNull() || amount.getAsDouble() <= 0) throw new StubServer.Failure(400, "The amount must be more than zero");
        Long id = number(payment, "id");
        if (id == null) {
            payment.addProperty("approvalStatus", "PENDING");
            payment.addProperty("synced", false);
            long added = s.store.add(collection, payment);
            countOnInvoice(s, collection, payment, 1);
            return StubServer.ok(Map.of("id", added));
        }
        JsonObject stored = s.store.find(collection, id);
        if (stored == null) throw new StubServer.Failure(404, "No such payment: " + id);
        countOnInvoice(s, collection, stored, -1);
        for (Map.Entry<String, JsonElement> field : payment.entrySet()) {
            stored.add(field.getKey(), field.getValue());
        }
        countOnInvoice(s, collection, stored, 1);
        return StubServer.ok(Map.of("id", id));
    }

    /** Adds (sign 1) or takes back (sign -1) the amount of a payment that is not rejected on the paid amount of the invoice it names. */
    private static void countOnInvoice(StubServer s, String collection, JsonObject payment, int sign) {
        Long invoiceId = nestedId(payment, "invoice");
        JsonObject invoice = invoiceId == null ? null : s.store.find(collection.replace("Payments", "Invoices"), invoiceId);
        if (invoice == null || "REJECTED".equals(text(payment, "approvalStatus"))) return;
        invoice.addProperty("paidAmount", InvoiceRoutes.amount(invoice, "paidAmount") + sign * InvoiceRoutes.amount(payment, "amount"));
    }

    /** A record without the member is for everyone; one with it only for that value. */
    private static boolean matchesOrOpen(JsonObject record, JsonObject criteria, String member) {
        Long value = number(record, member);
        return value == null || value.equals(number(criteria, member));
    }
}
