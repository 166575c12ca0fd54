package basepresenter;

import baseview.BaseView;

/**
 * Asks the backend for a screen and hands the answers to that screen's view.
 */
public abstract class BasePresenter {

    public abstract BaseView getView();
}
