/*
 * Holds the attached view for a presenter; getmMvpView returns null before attachMvpView and after
 * detachMvpView.
 */
package com.alrovan.icmp.demo.presenter;

import com.alrovan.icmp.demo.presenter.interfaces.IMvpBaseView;

public abstract class AbstractMvpPersenter<V extends IMvpBaseView>{
    private V mMvpView;
    public void attachMvpView(V mvpView){
        this.mMvpView = mvpView;
    }

    public void detachMvpView(){
        mMvpView = null;
    }

    public V getmMvpView(){
        return mMvpView;
    }
}
