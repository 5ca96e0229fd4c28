package k8;

import androidx.lifecycle.ViewModel;

/** The view model of the notification tabs' holder (it keeps no state of its own). */
public class NotificationHolderViewModel extends ViewModel {
}
