// Replacement for part of the dhroid library: a ListView of a net adapter with one header row and a "more" footer that loads the next page.
package net.duohuo.dhroid.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.duohuo.dhroid.R;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.net.Response;

/**
 * The header row comes first, so item clicks give the adapter position + 1. When the footer
 * shows (the list's end) and the adapter has more, the next page loads; the footer can be tapped
 * too. After each load the OnEmptyDataListener hears whether the list is empty.
 */
public class NetRefreshAndMoreListView extends ListView {

	public interface OnEmptyDataListener {
		void onEmpty(boolean showeEptyView);
	}

	private INetAdapter netAdapter;
	private OnEmptyDataListener onEmptyDataListener;
	private View footerPb;
	private TextView footerText;
	private Handler handler = new Handler(Looper.getMainLooper());

	public NetRefreshAndMoreListView(Context context) {
		super(context);
		init(context);
	}

	public NetRefreshAndMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NetRefreshAndMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		addHeaderView(inflater.inflate(R.layout.layout_head, this, false), null, false);
		View footer = inflater.inflate(R.layout.layout_footer, this, false);
		footerPb = footer.findViewById(R.id.footer_pb_view);
		footerText = (TextView) footer.findViewById(R.id.footer_text_view);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		showFooter(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (visible > 0 && first + visible >= total) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadMore();
						}
					});
				}
			}
		});
	}

	public void setOnEmptyDataListener(OnEmptyDataListener listener) {
		this.onEmptyDataListener = listener;
	}

	/** A net adapter that the screen has not asked to load by the next main-loop turn loads its first page. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		netAdapter = adapter instanceof INetAdapter ? (INetAdapter) adapter : null;
		if (netAdapter == null) {
			return;
		}
		final INetAdapter a = netAdapter;
		a.setOnLoadEnd(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				if (a != netAdapter) {
					return;
				}
				updateFooter();
				if (onEmptyDataListener != null) {
					onEmptyDataListener.onEmpty(getAdapterCount() == 0);
				}
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (a == netAdapter && !a.isStarted()) {
					a.showNext();
				}
				updateFooter();
			}
		});
	}

	private void loadMore() {
		if (netAdapter != null && netAdapter.isStarted() && !netAdapter.isLoading()
				&& netAdapter.hasMore() && getAdapterCount() > 0) {
			netAdapter.showNext();
			updateFooter();
		}
	}

	private int getAdapterCount() {
		return ((ListAdapter) netAdapter).getCount();
	}

	private void updateFooter() {
		if (netAdapter.isLoading()) {
			footerText.setText(R.string.listview_loading);
			showFooter(true);
			footerPb.setVisibility(View.VISIBLE);
		} else if (getAdapterCount() == 0) {
			showFooter(false);
		} else {
			footerText.setText(netAdapter.hasMore() ? R.string.listview_to_loadmore
					: R.string.listview_nomore_data);
			showFooter(true);
			footerPb.setVisibility(View.GONE);
		}
	}

	private void showFooter(boolean show) {
		footerText.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			footerPb.setVisibility(View.GONE);
		}
	}
}
