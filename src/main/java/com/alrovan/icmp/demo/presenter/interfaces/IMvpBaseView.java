package com.alrovan.icmp.demo.presenter.interfaces;

/**
 * What every view of a presenter is.
 */
public interface IMvpBaseView {
}
