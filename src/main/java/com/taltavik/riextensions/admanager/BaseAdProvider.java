/*
 * Abstract AdProvider subclass that adds no members, so subclasses still implement loadAd and
 * isAdAvailable.
 */
package com.taltavik.riextensions.admanager;

public abstract class BaseAdProvider extends AdProvider {
}
