package x6;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.List;

import enums.PermissionKey;
import helper.PermissionChecker;
import u1.ReturnItem;

/** What the user's set-up allows on the order edit screen: returns with an order (by the return-reason permission). */
public class AppConfigViewModel extends AndroidViewModel {

    public AppConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isReturnEnabled() {
        return PermissionChecker.hasPermission(getApplication(), PermissionKey.VIEW_CUSTOMER_RETURN_REASON);
    }

    /** Whether a picked return has no quantity yet (returns are only taken with one). */
    public boolean hasReturnWithoutQuantity(List<ReturnItem> returns) {
        for (ReturnItem item : returns) {
            if (item.getQuantity() == null || item.getQuantity() <= 0) return true;
        }
        return false;
    }
}
