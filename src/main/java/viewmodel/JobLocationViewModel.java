package viewmodel;

import androidx.lifecycle.ViewModel;

/** The job-location screen's view model; the screen keeps its coordinates in its own fields. */
public class JobLocationViewModel extends ViewModel {
}
