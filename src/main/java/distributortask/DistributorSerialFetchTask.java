package distributortask;

import android.content.Context;

import java.util.List;

import api.ClaimResponseListener;
import customertask.CustomerSerialFetchTask;

/**
 * Looks the serials up in the distributor's serial stock (units not returned yet); the listener
 * gets a List of ProductAndSerialDTO, one per serial found, under EVENT.
 */
public class DistributorSerialFetchTask extends CustomerSerialFetchTask {

    public static final String EVENT = "DISTRIBUTOR_RETURN_SERIAL_FETCH";

    public DistributorSerialFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(List<String> serials, Long distributorId) {
        send(distributorSerials(serials, distributorId), EVENT, true, body -> required(required(body.getData()).getContent()));
    }
}
