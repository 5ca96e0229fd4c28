package model;

import android.os.Bundle;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One menu entry: its title, its icon and the navigation destination it opens, with the
 * arguments that destination gets. Activities hand one to HomeActivity (AS_MIDDLEWARE) so that it
 * opens that destination.
 */
public class MiddlewareMenuItem implements Serializable {

    private final int titleRes;
    private final int iconRes;
    private final int destinationId;
    // a Bundle is not Serializable: it travels as its parcel bytes
    private transient Bundle bundle;

    public MiddlewareMenuItem(int titleRes, int iconRes, int destinationId) {
        this(titleRes, iconRes, destinationId, null);
    }

    public MiddlewareMenuItem(int titleRes, int iconRes, int destinationId, Bundle bundle) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.destinationId = destinationId;
        this.bundle = bundle;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        out.writeObject(parcel.marshall());
        parcel.recycle();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        bundle = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
    }
}
