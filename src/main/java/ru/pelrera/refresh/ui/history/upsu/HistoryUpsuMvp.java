/*
 * Declares no members beyond those inherited from MvpView.
 */
package ru.pelrera.refresh.ui.history.upsu;

import ru.pelrera.refresh.base.MvpView;

public interface HistoryUpsuMvp extends MvpView {
}
