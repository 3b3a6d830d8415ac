// Replacement for part of the dhroid library: a list adapter that loads its rows page by page over the net.
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {
	interface LoadSuccessCallBack {
		void callBack(Response response);
	}

	void setOnLoadSuccess(LoadSuccessCallBack callBack);

	void setOnTempLoadSuccess(LoadSuccessCallBack callBack);

	/** Told at the end of every load, whether answered or failed. */
	void setOnLoadEnd(LoadSuccessCallBack callBack);

	void refresh();

	void refreshDialog();

	void showNext();

	void showNextInDialog();

	boolean hasMore();

	boolean isLoading();

	/** Whether any load was asked for yet. */
	boolean isStarted();
}
