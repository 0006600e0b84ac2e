package com.alrovan.icmp.demo.activity;

import android.os.Bundle;

import com.alrovan.icmp.demo.presenter.AbstractMvpPersenter;
import com.alrovan.icmp.demo.presenter.interfaces.IMvpBaseView;

/**
 * A screen with a presenter: onCreate creates it and attaches this screen as its view before the
 * subclass's own onCreate body runs; onDestroy detaches it.
 */
public abstract class AbstractMvpActivity<V extends IMvpBaseView, P extends AbstractMvpPersenter<V>> extends BaseActivity {
    private P presenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachMvpView((V) this);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachMvpView();
    }
}
