/*
 * Recreates the activity held in AppState.activity when run, after casting it to Activity.
 */
package com.taltavik.riextensions.consent;

import android.app.Activity;

import com.taltavik.riextensions.AppState;

class RestartRunnable implements Runnable {

	final ConsentJsBridge bridge;

	RestartRunnable(ConsentJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		((Activity) AppState.activity).recreate();
	}
}
