/*
 * Fetch state of the app list: LOADING shows a spinner, RETRY a retry button, and LOADED the apps.
 */
package com.calbevan.app;

enum LoadState {
	LOADING,RETRY,LOADED
}
