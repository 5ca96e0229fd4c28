package target;

/** The target screen's filter dialog: a month, for the target screen's own filter. */
public class TargetFilterDialog extends ReportFilterDialog {

    public static TargetFilterDialog newInstance() {
        return new TargetFilterDialog();
    }

    @Override
    protected Class<? extends AchievementViewModel> filterSource() {
        return TargetFragmentViewModel.class;
    }
}
