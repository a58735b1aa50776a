package ru.pelrera.refresh.base;

/**
 * Marker for the views a BasePresenter attaches to: an Activity or a Fragment.
 */
public interface MvpView {
}
