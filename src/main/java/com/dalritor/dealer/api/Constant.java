/*
 * Shared int constants for the photo-pick, camera and crop steps, plus a blur amount; the three
 * step codes are distinct so results can be told apart.
 */
package com.dalritor.dealer.api;

public class Constant {
	//打开图库
	public  static final int PICK_PHOTO = 1001;
	//相机拍照
	public  static final  int  TAKE_PHOTO = 1002;
	//裁剪图片
	public static final int ZOOM_PIC = 1003;
	//模糊程度
	public static final int BLUR_VALUE = 6;
}
