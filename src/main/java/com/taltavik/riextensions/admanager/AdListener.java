/*
 * A callback interface: ad data arrives as a key-value dictionary, errors carry a tag and requests
 * carry an id, while the other events take no arguments.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.KeyValueDictionary;

/**
 * Callbacks an ad source reports through across an ad's lifecycle.
 */
public interface AdListener {

    void onAdData(KeyValueDictionary data);

    void onAdError(String tag);

    void onAdRequested(String requestId);

    void onAdShown();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();

    void onAdFailed();
}
