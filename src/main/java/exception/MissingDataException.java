package exception;

import android.content.Context;

import com.dalveno.rtm.R;

/** Thrown when a response lacks a part that the caller needs; the message names that part. */
public class MissingDataException extends Exception {

    public MissingDataException(String what) {
        super(what + " is missing");
    }

    public MissingDataException(Context context, String what) {
        super(context.getString(R.string.error_missing_data, what));
    }
}
