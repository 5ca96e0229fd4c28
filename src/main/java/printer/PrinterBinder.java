package printer;

/** The label-printer service's binder, as the screens that print hold it once bound. */
public interface PrinterBinder {
}
