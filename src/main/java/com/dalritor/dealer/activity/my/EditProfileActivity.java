/*
 * Shows a profile with an avatar and four text fields, which the right-hand title button toggles
 * between locked and editable. In edit mode the avatar row starts a photo pick or capture into a
 * fresh temporary file. The picked or taken photo goes through a crop step, and the result is
 * shown rounded in the avatar view. Pressing the button again uploads that file, and only a
 * successful upload switches the screen back to locked mode. isEditable and tmpPath carry this
 * state between the click handler, onActivityResult and the upload callback.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

import java.io.File;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.PhotoUtil;

public class EditProfileActivity extends DealerBaseActivity {

	private static final int REQUEST_IMAGE_PICK = 0x01;
	private static final int REQUEST_IMAGE_TAKE = 0x02;
	private static final int REQUEST_IMAGE_CROP = 0x03;

	private ImageView mAvatarImgView;
	private View mAvatarLayout;
	private EditText mNameEditText;
	private EditText mNumberEditText;
	private EditText mCompanyEditText;
	private EditText mTypeEditText;
	private TextView mRightTextView;

	/**
	 * True while the fields are locked, meaning the next button tap enters edit mode; false while
	 * editing.
	 */
	private boolean isEditable = true;

	/**
	 * Empty means no photo is waiting to be uploaded. It is set on each avatar tap and cleared
	 * after a successful upload.
	 */
	private String tmpPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
	}

	@Override
	public void initView() {
		setTitle("个人中心");
		setRightText("编辑");

		mAvatarImgView = (ImageView) findViewById(R.id.imgView_avatar);
		mAvatarLayout = findViewById(R.id.avatar_rLayout);
		mNameEditText = (EditText) findViewById(R.id.et_name);
		mNumberEditText = (EditText) findViewById(R.id.et_number);
		mCompanyEditText = (EditText) findViewById(R.id.et_company);
		mTypeEditText = (EditText) findViewById(R.id.et_type);

		mRightTextView = (TextView) findViewById(R.id.right_text);
		mRightTextView.setOnClickListener(listener);
		mAvatarLayout.setOnClickListener(listener);

		// setOnClickListener makes a view clickable, so clickable is turned off after the
		// listeners are set; this keeps the avatar row inert until edit mode.
		mAvatarLayout.setClickable(false);
		mNameEditText.setEnabled(false);
		mTypeEditText.setEnabled(false);
		mNumberEditText.setEnabled(false);
		mCompanyEditText.setEnabled(false);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avatar_rLayout:
				try {
					File dir = new File(self.getExternalCacheDir(), "dealer");
					dir.mkdirs();
					// A timestamped name gives each attempt its own file. The same path is later
					// used by the crop step and by the upload.
					tmpPath = new File(dir, System.currentTimeMillis()
							+ ".jpg").getAbsolutePath();
					PhotoUtil.getPhoto(self, REQUEST_IMAGE_TAKE,
							REQUEST_IMAGE_PICK, new File(tmpPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.right_text:
				if (isEditable) {
					mRightTextView.setText("保存");
					mAvatarLayout.setClickable(true);
					mNameEditText.setEnabled(true);
					mTypeEditText.setEnabled(true);
					mNumberEditText.setEnabled(true);
					mCompanyEditText.setEnabled(true);
					mNameEditText.setBackgroundResource(R.drawable.edit_focus);
					mCompanyEditText
							.setBackgroundResource(R.drawable.edit_focus);
					mTypeEditText.setBackgroundResource(R.drawable.edit_focus);
					mNumberEditText.setBackgroundResource(R.drawable.edit_focus);
					isEditable = false;
				} else {
					DhNet dhNet = new DhNet(
							"http://api.carsvc.example/mobile/dealer/avatar/upload/");
					// Only the avatar file is uploaded; the text fields are not part of this
					// request. With no new photo (none taken, or already uploaded), the tap leaves
					// the screen in edit mode.
					if (!tmpPath.equals("") && new File(tmpPath).exists()) {
						dhNet.upload("avatar", new File(tmpPath),
								new NetTask(self) {
									@Override
									public void doInUI(Response response,
											Integer transfer) {
										if (response.isSuccess()) {
											// Success needs both isSuccess and a non-null
											// "proccess" entry. A success without that entry shows
											// no toast and leaves the screen in edit mode.
											if (response.bundle
													.get("proccess") != null) {
												showToast("上传成功");
												tmpPath = "";
												Log.e("tag",
														response.toString());
												mRightTextView.setText("编辑");
												mNameEditText
														.setBackgroundResource(R.drawable.edit_normal);
												mCompanyEditText
														.setBackgroundResource(R.drawable.edit_normal);
												mTypeEditText
														.setBackgroundResource(R.drawable.edit_normal);
												mNumberEditText
														.setBackgroundResource(R.drawable.edit_normal);
												isEditable = true;
												mAvatarLayout.setClickable(false);
												mNameEditText
														.setEnabled(false);
												mTypeEditText.setEnabled(false);
												mNumberEditText
														.setEnabled(false);
												mCompanyEditText
														.setEnabled(false);
											}
										} else {
											showToast("上传失败");
										}
									}
								});
					}
				}
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap img;
		// Cancelled results are ignored, so backing out of the camera, gallery or crop keeps the
		// previous avatar.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_PICK:
				// Pick and camera results both lead to a crop step that reports back with
				// REQUEST_IMAGE_CROP, using tmpPath for the image.
				PhotoUtil.onPhotoFromPick(self, REQUEST_IMAGE_CROP, tmpPath,
						data, 1, 1, 1000);
				break;
			case REQUEST_IMAGE_TAKE:
				PhotoUtil.onPhotoFromCamera(self, REQUEST_IMAGE_CROP, tmpPath,
						1, 1, 1000);
				break;
			case REQUEST_IMAGE_CROP:
				// Reads the cropped image back from tmpPath, so tmpPath must still hold the path
				// set when the avatar row was tapped.
				img = PhotoUtil.getLocalImage(new File(tmpPath));
				mAvatarImgView.setImageBitmap(ImageUtil.toRoundCorner(img,
						1000));
				break;
			}
		}

	}

}
