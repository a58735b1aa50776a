/*
 * View contract: the presenter toggles the loading state and reports errors by string resource.
 */
package ru.pelrera.refresh.ui.history;

import ru.pelrera.refresh.base.MvpView;

public interface HistoryMvp extends MvpView {
    void refreshTrigger(boolean mode);
    void showError(int res);
}
