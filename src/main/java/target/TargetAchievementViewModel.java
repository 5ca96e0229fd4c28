package target;

import androidx.lifecycle.ViewModel;

/** The target and achievement menu screen's model; the menu itself holds no state. */
public class TargetAchievementViewModel extends ViewModel {
}
