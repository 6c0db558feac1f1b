/*
 * Holds the presenter's view in mView, set by the constructor, and offers empty lifecycle hooks
 * that subclasses may override.
 */
package com.ixvoro.fstorenew.view.manager.mvp;

import android.os.Bundle;

public class BasePresenter<V extends MvpView> {

    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
    }
}
