// Replacement for part of the dhroid library: a list adapter that pages JSON rows from a url and binds them through FieldMaps.
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetJSONAdapter extends BaseAdapter implements INetAdapter {
	public DhNet dhnet;
	public List<JSONObject> mVaules = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private String fromWhat = Const.response_data;
	private List<FieldMap> fields = new ArrayList<FieldMap>();
	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	/** The last page shown; 0 before the first answer. */
	private int pageNo = 0;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean started = false;
	/** Counts the loads, so only the answer to the latest one is shown. */
	private int loadId = 0;

	private LoadSuccessCallBack onLoadSuccess;
	private LoadSuccessCallBack onTempLoadSuccess;
	private LoadSuccessCallBack onLoadEnd;

	public NetJSONAdapter(String url, Context context, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.dhnet = new DhNet(url);
	}

	/** The member of the answer that holds the rows. */
	public void fromWhat(String key) {
		this.fromWhat = key;
	}

	public void addField(String key, int refId) {
		fields.add(new FieldMap(key, refId));
	}

	public void addField(String key, int refId, String type) {
		fields.add(new FieldMap(key, refId, type));
	}

	public void addField(FieldMap field) {
		fields.add(field);
	}

	public void addparam(String key, Object value) {
		params.put(key, value);
	}

	public void addparams(Map<String, ?> map) {
		params.putAll(map);
	}

	public void useCache(CachePolicy policy) {
		// Every policy but POLICY_NOCACHE becomes useCache(true), which this stub's DhNet ignores,
		// so each load goes to the server. In dhroid, the chosen policy decides when an answer is
		// read from its cache.
		dhnet.useCache(policy != CachePolicy.POLICY_NOCACHE);
	}

	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack callBack) {
		this.onLoadSuccess = callBack;
	}

	@Override
	public void setOnTempLoadSuccess(LoadSuccessCallBack callBack) {
		this.onTempLoadSuccess = callBack;
	}

	@Override
	public void setOnLoadEnd(LoadSuccessCallBack callBack) {
		this.onLoadEnd = callBack;
	}

	@Override
	public void refresh() {
		load(1, false);
	}

	@Override
	public void refreshDialog() {
		load(1, true);
	}

	@Override
	public void showNext() {
		load(pageNo + 1, false);
	}

	@Override
	public void showNextInDialog() {
		load(pageNo + 1, true);
	}

	@Override
	public boolean hasMore() {
		return hasMore;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	private void load(final int page, boolean inDialog) {
		started = true;
		loading = true;
		final int id = ++loadId;
		final int step = Const.netadapter_step_default;
		for (Map.Entry<String, Object> e : params.entrySet()) {
			dhnet.addParam(e.getKey(), e.getValue());
		}
		dhnet.addParam(Const.netadapter_page_no, page);
		dhnet.addParam(Const.netadapter_step, step);
		NetTask task = new NetTask(context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (id != loadId) {
					return;
				}
				loading = false;
				if (response.isSuccess()) {
					onPage(response, page, step);
				}
				if (onLoadEnd != null) {
					onLoadEnd.callBack(response);
				}
			}

			@Override
			public void onErray(Response response) {
				if (id == loadId) {
					loading = false;
					if (onLoadEnd != null) {
						onLoadEnd.callBack(response);
					}
				}
				super.onErray(response);
			}
		};
		if (inDialog) {
			dhnet.doGetInDialog(task);
		} else {
			dhnet.doGet(task);
		}
	}

	private void onPage(Response response, int page, int step) {
		JSONArray rows = response.jSONArrayFrom(fromWhat);
		if (page == 1) {
			mVaules.clear();
		}
		int count = rows == null ? 0 : rows.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null) {
				mVaules.add(row);
			}
		}
		pageNo = page;
		hasMore = count >= step;
		JSONObject body = response.jSON();
		if (body != null && body.has(Const.response_total)) {
			hasMore = hasMore && mVaules.size() < body.optInt(Const.response_total);
		}
		if (onLoadSuccess != null) {
			onLoadSuccess.callBack(response);
		}
		if (onTempLoadSuccess != null) {
			onTempLoadSuccess.callBack(response);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVaules.size();
	}

	@Override
	public Object getItem(int position) {
		return mVaules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		PSAdapter.bindFields(convertView, position, getItem(position), fields);
		return convertView;
	}
}
