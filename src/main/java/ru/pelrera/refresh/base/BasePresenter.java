package ru.pelrera.refresh.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Holds the attached view. The view is an Activity or a Fragment, so getContext and getActivity
 * answer for either kind.
 */
public class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public Context getContext() {
        if (view instanceof Fragment) {
            return ((Fragment) view).getContext();
        }
        return (Context) view;
    }

    public Activity getActivity() {
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        return (Activity) view;
    }
}
