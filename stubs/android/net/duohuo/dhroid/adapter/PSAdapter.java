// Replacement for part of the dhroid library: a plain list adapter over in-memory rows bound through FieldMaps.
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

public class PSAdapter extends BaseAdapter {
	public List<Object> mVaules = new ArrayList<Object>();
	private LayoutInflater inflater;
	private int layoutId;
	private List<FieldMap> fields = new ArrayList<FieldMap>();

	public PSAdapter(Context context, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	public void addField(FieldMap field) {
		fields.add(field);
	}

	public void addAll(Collection<?> items) {
		mVaules.addAll(items);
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
		bindFields(convertView, position, getItem(position), fields);
		return convertView;
	}

	/** Shows each field's value (after its fix) in its view of the row. */
	static void bindFields(View itemV, int position, Object item, List<FieldMap> fields) {
		for (FieldMap field : fields) {
			Object value;
			if (item instanceof JSONObject) {
				value = ((JSONObject) item).opt(field.getKey());
				if (value == JSONObject.NULL) {
					value = null;
				}
			} else if (item instanceof Map) {
				value = ((Map<?, ?>) item).get(field.getKey());
			} else {
				value = item;
			}
			value = field.fix(itemV, position, value, item);
			ViewUtil.bindView(itemV.findViewById(field.getRefId()), value, field.getType());
		}
	}
}
