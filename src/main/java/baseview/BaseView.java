package baseview;

/**
 * A screen that a presenter reports to.
 */
public interface BaseView {
}
