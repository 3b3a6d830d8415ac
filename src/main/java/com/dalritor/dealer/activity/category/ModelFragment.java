/*
 * Lists the models of one brand and turns a tap into either a callback to the host activity or a
 * result that closes that activity. The host sets the public fields (mCategoryData, mBrandSlug,
 * mBrandName, brand_logo_url and isNotNeedDetail) before the fragment is created. onCreateView
 * then loads the rows from mCategoryData into mModelUnderBrand. The inner adapter reads that
 * shared list directly, so any change to it must be followed by notifyDataSetChanged, as
 * updateData does. A row named "不限车型" uses its own layout and is shown or hidden according to
 * isNeedUnlimitedModel.
 */
package com.dalritor.dealer.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.data.CategoryData;

import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.util.ViewUtil;

/**
 * Shows the models of one brand and reports the selected model to the hosting activity.
 */
public class ModelFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set by the host before onCreateView runs; brand_logo_url is stored without the resize query,
     * which is added when the view is bound.
     */
    public String mBrandSlug, mBrandName, brand_logo_url;

    /**
     * Each row is a map read by the keys "slug", "name" and "logo_img"; the adapter's count and
     * views come straight from this list.
     */
    public List<Map<String, String>> mModelUnderBrand;

    public CategoryData mCategoryData;

    /**
     * Only read in onCreate, where it is copied into isNeedUnlimitedModel, so setting it after
     * onCreate has no effect on the list.
     */
    public boolean isNotNeedDetail = false;

    public boolean isNeedUnlimitedModel = false;

    /**
     * When true, a tap goes to the listener; when false, the tap sets the activity result and
     * finishes the activity.
     */
    public boolean needModelDetailFragment = true;

    /**
     * Non-null only between onAttach and onDetach, so taps are ignored while the fragment is
     * detached.
     */
    private OnFragmentModelSelectionListener mListener;

    private ListView mListView;

    ImageView mImgBrand;
    private TextView mTxtBrand;

    private ModelListAdapter mAdapter;

    GestureDetector gd;

    private String model_logo_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        // For example, a host that sets isNotNeedDetail = true before adding the fragment gets a
        // visible "不限车型" row; otherwise that row is collapsed to GONE.
        isNeedUnlimitedModel = isNotNeedDetail;

        // 保存Fragment数据
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreateView");
        View view = inflater.inflate(R.layout.fragment_model, container, false);

        // mCategoryData and mBrandSlug must be set before the view is created, because the model
        // list is loaded from them below. A fragment the system restored without them (after the
        // process died) shows its empty layout until a brand is picked again.
        if (mCategoryData == null && mBrandSlug == null) {
            System.out.println("onDestroy");
            onDestroy();
            return view;
        }

        mTxtBrand = (TextView) view.findViewById(R.id.txt_logo);
        mImgBrand = (ImageView) view.findViewById(R.id.img_logo);

        // The resize query goes on the end of a copy of the stored URL, e.g. "x.png" becomes
        // "x.png?imageView2/0/w/100/h/100", so a view created again adds it only once.
        String logo_url = brand_logo_url + "?" + "imageView2/0/w/100/h/100";

        // Binds the brand logo from the network with the 100x100 resize query added on the line
        // above.
        ViewUtil.bindView(mImgBrand, logo_url);

        mTxtBrand.setText(mBrandName);

        // Find ListView to populate
        mModelUnderBrand = mCategoryData.getModelsByBrand(mBrandSlug);
        mAdapter = new ModelListAdapter(inflater);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        mListView.setOnItemClickListener(this);

        // The empty view gets its message only when the brand has no models at the time the view
        // is created; updateData does not set it again.
        if (mAdapter.getCount() == 0) {
            // Set empty view with message when no item available.
            TextView txtEmpty = (TextView) view.findViewById(android.R.id.empty);

            txtEmpty.setText("没有相应车型");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Installed on the fragment's root view, so touches on empty areas end here and do not
        // fall through.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件,不再传递给下层视图.
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentModelSelectionListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement OnFragmentModelSelectionListener fails here when it
            // attaches the fragment, not later when a row is tapped.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        System.out.println("onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("销毁");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns null until onCreateView has built the list.
     */
    public ModelListAdapter getAdapter() {

        return mAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null != mListener) {
            if (needModelDetailFragment) {
                // All three values come from the row map and may be null if the row lacks that
                // key.
                mListener.onFragmentModelSelection(mModelUnderBrand.get(position).get("slug"), mModelUnderBrand.get(position)
                        .get("name"), mModelUnderBrand.get(position).get("logo_img"));
            } else {
                // 关闭activity
                Intent intent = new Intent();
                intent.putExtra("brandSlug", mBrandSlug);
                intent.putExtra("brandName", mBrandName);
                // A tap on position 0 returns only the brand extras, so the caller gets the brand
                // with no model chosen.
                if(position != 0){
                    intent.putExtra("modelSlug", mModelUnderBrand.get(position).get("slug"));
                    intent.putExtra("modelName", mModelUnderBrand.get(position).get("name"));
                    intent.putExtra("modelThumbnail", mModelUnderBrand.get(position).get("logo_img"));
                }
                // getActivity() is non-null here because mListener is set only while the fragment
                // is attached.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction in this
     * fragment to be communicated to the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentModelSelectionListener {

        void onFragmentModelSelection(String slug, String name, String logoImg);
    }

    /**
     * This is a simple Model list adapter stands for all Model items.
     */
    public class ModelListAdapter extends BaseAdapter {

        public LayoutInflater mInflater;

        int selectPosition = -1;

        public ModelListAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
        }

        public int getCount() {
            return mModelUnderBrand.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * There are two row layouts; together with getItemViewType, this makes the list recycle a
         * view only for rows of the same kind, so the holder casts in getView match the tag.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public void setCurrentSelectPosition(int position) {
            selectPosition = position;
            notifyDataSetChanged();
        }

        public int getItemViewType(int position) {
            // Type 0 is the "不限车型" row and type 1 is any other row; a row map without "name" would
            // throw here.
            return mModelUnderBrand.get(position).get("name").equals("不限车型") ? 0 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ModelViewHolder modelHolder = null;
            StaticViewHolder staticHolder = null;
            boolean isStaticItrm = mModelUnderBrand.get(position).get("name").equals("不限车型");
            if (convertView == null) {
                if (isStaticItrm) {
                    convertView = mInflater.inflate(R.layout.list_model_static_item, null);
                    staticHolder = new StaticViewHolder();
                    staticHolder.modelStaticImage = (ImageView) convertView.findViewById(R.id.modelStaticLogo);
                    staticHolder.modelText = (TextView) convertView.findViewById(R.id.modelText);
                    convertView.setTag(staticHolder);
                } else {
                    convertView = mInflater.inflate(R.layout.list_model_item, null);
                    modelHolder = new ModelViewHolder();
                    modelHolder.modelImage = (ImageView) convertView.findViewById(R.id.modelLogo);
                    modelHolder.modelText = (TextView) convertView.findViewById(R.id.modelText);
                    convertView.setTag(modelHolder);
                }
            } else {
                if (isStaticItrm) {
                    staticHolder = (StaticViewHolder) convertView.getTag();
                } else {
                    modelHolder = (ModelViewHolder) convertView.getTag();
                }
            }

            if (isStaticItrm) {
                // The static row stays in the list and keeps its position; only its image and text
                // are hidden.
                if (isNeedUnlimitedModel) {
                    staticHolder.modelText.setText(mModelUnderBrand.get(position).get("name"));

                    staticHolder.modelStaticImage.setVisibility(View.VISIBLE);
                    staticHolder.modelText.setVisibility(View.VISIBLE);
                } else {
                    staticHolder.modelStaticImage.setVisibility(View.GONE);
                    staticHolder.modelText.setVisibility(View.GONE);
                }
            } else {
                modelHolder.modelText.setText(mModelUnderBrand.get(position).get("name"));

                String filename = mModelUnderBrand.get(position).get("logo_img");

                // A missing or empty logo name falls back to the bundled carnull drawable instead
                // of making a network request.
                if (filename == null || filename.isEmpty() || filename.equals("")) {
                    modelHolder.modelImage.setImageResource(R.drawable.carnull);
                } else {
                    // 汽车列表车型图
                    model_logo_url = "http://images.example/"
                            + DealerApplication.getInstance().getApiUrlFromMeta("brand_model_logo_img") + filename
                            + "?imageView2/0/w/200/h/100";

                    ViewUtil.bindNetImage(modelHolder.modelImage, model_logo_url, "brandpic");
                }

            }
            return convertView;
        }

        public final class ModelViewHolder {
            public TextView modelText;

            public ImageView modelImage, delI;

            public View delV;
        }

        public final class StaticViewHolder {

            public TextView modelText;

            public ImageView modelStaticImage;
        }
    }

    public void setEmptyText(CharSequence emptyText) {
        // This needs onCreateView to have run, which attaches the empty view, and it does
        // nothing unless the empty view is a TextView.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Needs onCreateView to have run so that mTxtBrand and mAdapter exist; the host calls it after
     * changing mBrandSlug or mBrandName on a view that is already shown.
     */
    public void updateData() {
        mTxtBrand.setText(mBrandName);

        mModelUnderBrand = mCategoryData.getModelsByBrand(mBrandSlug);
        mAdapter.notifyDataSetChanged();
    }

}
