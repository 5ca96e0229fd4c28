/*
 * Part of the stand-in server (see StubServer): payments (collections) from distributors,
 * customers and dealers, with the payment methods, purposes and categories the forms offer.
 * A payment sent without an id is stored under a new id; one sent with the id of a stored payment
 * replaces that payment's fields. Seed data: stubs/data/payment.json.
 */
package stub;

import static stub.DistributorRoutes.bool;
import static stub.DistributorRoutes.content;
import static stub.DistributorRoutes.isTrue;
import static stub.DistributorRoutes.nestedId;
import static stub.DistributorRoutes.number;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class PaymentRoutes {

    static void register(StubServer s) {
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
            return StubServer.ok(Map.of("id", s.store.add(collection, payment)));
        }
        JsonObject stored = s.store.find(collection, id);
        if (stored == null) throw new StubServer.Failure(404, "No such payment: " + id);
        for (Map.Entry<String, JsonElement> field : payment.entrySet()) {
            stored.add(field.getKey(), field.getValue());
        }
        return StubServer.ok(Map.of("id", id));
    }

    /** A record without the member is for everyone; one with it only for that value. */
    private static boolean matchesOrOpen(JsonObject record, JsonObject criteria, String member) {
        Long value = number(record, member);
        return value == null || value.equals(number(criteria, member));
    }
}
