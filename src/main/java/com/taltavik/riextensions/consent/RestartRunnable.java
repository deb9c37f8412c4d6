package com.taltavik.riextensions.consent;

import com.taltavik.riextensions.AppState;

class RestartRunnable implements Runnable {

	final ConsentJsBridge bridge;

	RestartRunnable(ConsentJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		// Restarts with the state currently held in AppState; the bridge field is not used.
		AppState.restartApp(AppState.activity, AppState.apiClient);
	}
}
