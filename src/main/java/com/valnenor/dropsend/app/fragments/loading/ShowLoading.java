/*
 * Contract a host fragment offers its children for toggling a loading state and setting its
 * message.
 */
package com.valnenor.dropsend.app.fragments.loading;

public interface ShowLoading {

	void showProgress(final boolean show);

	void setStatusMessage(String message);

	void setStatusMessage(int resId);

}
