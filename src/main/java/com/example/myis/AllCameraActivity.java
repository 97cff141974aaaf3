/*
 * Runs a full-screen camera screen that takes one photo, crops it to the on-screen frame and hands
 * the saved image back through the static upload callback held in ISFirstWebviewActivity.
 * SurfaceCallback owns the camera's lifetime: it opens and configures the camera when the surface
 * appears and releases it when the surface goes, and the button, key and touch handlers check the
 * camera field before using it. A shot arrives in MyPictureCallback, which either shows the
 * cropped, rotated picture at once in a popup or stores the JPEG bytes in bundle for the confirm
 * button to crop and save. IS_TOOK and isTaking carry the state between these steps. The paths
 * that finish the screen also answer the callback with null if it is still pending, then clear it.
 */
package com.example.myis;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.xinfengis.MonitorFinishAll;
import com.example.xinfengis.R;

import java.io.IOException;
import java.util.List;

public class AllCameraActivity extends MonitorFinishAll implements OnClickListener {
	private SurfaceView surfaceView; //拍摄页面
	/**
	 * Filled in surfaceCreated. While it is null the flash button does nothing, because onClick
	 * reads the supported flash modes from it.
	 */
	private Camera.Parameters parameters = null;
	private Camera camera;
	private String savePath = "/finger/";
	private ImageButton ib_flash, ib_getpic, ib_back, ib_determine;
	/**
	 * Largest supported picture size by pixel area, chosen in surfaceCreated.
	 */
	private Camera.Size cameraSize;
	/**
	 * Largest supported preview size by pixel area, chosen in surfaceCreated.
	 */
	private Camera.Size cameraSize2;
	/**
	 * Holds the last shot's JPEG under the key "bytes". It is set only on the non-Samsung path of
	 * MyPictureCallback and read by the confirm button.
	 */
	private Bundle bundle = null;
	/**
	 * 0 while the preview is live and no shot is held, 1 after a picture arrives. The back button
	 * and the back key use it to choose between leaving and retaking.
	 */
	private int IS_TOOK = 0;
	private ImageView kuang_tv;
	private int cameraPosition = 1;
	private PopupWindow imagepop;//截取部分签名的对话框
	private View imageView;//弹出图片的自定义布局
	private ImageView sanimageshow;
	private Button bt_no, bt_yes;
	private Bitmap popBitmap;
	/**
	 * Cleared in onPictureTaken and surfaceDestroyed; both takePicture calls check it, so a second
	 * shot is not requested before a result or a release.
	 */
	private boolean isTaking = false;//拍照中，照片未返回
	/** 聚焦 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		// After focus succeeds, cancelAutoFocus resets the focus state so the next tap on the
		// preview can start a fresh focus pass.
		public void onAutoFocus(boolean success, Camera arg1) {
			if (success) {
				Log.e("TAG", "聚焦成功");
				camera.cancelAutoFocus();
			} else {
				Log.e("TAG", "聚焦失败");
			}
		}
	};

	//Activity创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.caijian_camera);
		// The orientation is fixed so device turns do not recreate the activity; the turns are
		// tracked by the orientation listener instead.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		initdata();
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		// The camera is opened only once the surface exists, in SurfaceCallback.surfaceCreated,
		// not here.
		surfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
		surfaceView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (camera != null && !camera.equals("")) {
					camera.autoFocus(autoFocusCallback);
				}
				// Returning false leaves the touch unconsumed. Each touch event, including moves
				// and lifts, starts another autofocus request.
				return false;
			}
		});
	}

	private void initdata() {
		ib_flash = (ImageButton) findViewById(R.id.ib_flash);//闪光灯
		ib_getpic = (ImageButton) findViewById(R.id.ib_getpic);//拍照
		ib_back = (ImageButton) findViewById(R.id.ib_back);//取消
		ib_determine = (ImageButton) findViewById(R.id.ib_determine);//确定
		surfaceView = (SurfaceView) findViewById(R.id.all_camera);//截取的视频流
		ib_determine.setVisibility(View.INVISIBLE);
		ib_getpic.setVisibility(View.VISIBLE);
		ib_flash.setVisibility(View.VISIBLE);
		ib_flash.setOnClickListener(this);
		ib_getpic.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_determine.setOnClickListener(this);
		kuang_tv = (ImageView) findViewById(R.id.kuang_tv);//截取图片的范围
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_flash:
			// parameters is null until surfaceCreated runs, so a tap before the camera opens
			// leaves the flash untouched. The supported list comes from that first snapshot.
			List<String> flashModes = parameters == null ? null : parameters.getSupportedFlashModes();
			if (flashModes != null && camera != null && !camera.equals("")) {

				// Fresh parameters are read so the toggle starts from the camera's current flash
				// mode. Torch switches to off and any other mode switches to torch, each only if
				// the device lists the target mode.
				parameters = camera.getParameters();
				String flashMode = parameters.getFlashMode();
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
					if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
						// Turn off the flash
						parameters = camera.getParameters();
						if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(parameters);
							ib_flash.setBackgroundResource(R.drawable.flash);

						}
					}
				} else {
					// Turn on the flash
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameters);
						ib_flash.setBackgroundResource(R.drawable.openflash);
					}
				}
			}
			break;
		case R.id.ib_getpic:
			if (camera != null && !camera.equals("") && !isTaking) {
				isTaking = true;
				// The preview stops while the picture is taken. IS_TOOK and the buttons change
				// only when MyPictureCallback receives the data.
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		case R.id.ib_back:
			// With no shot held the screen closes, and the callback held by ISFirstWebviewActivity
			// is answered with null and cleared.
			if (IS_TOOK == 0) {
				finish();
				if (ISFirstWebviewActivity.mUploadMessage != null
						&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
					ISFirstWebviewActivity.mUploadMessage.onReceiveValue(null);
					ISFirstWebviewActivity.mUploadMessage = null;
				}
			} else {
				// Retake: takePicture leaves the preview stopped, so it is restarted here. IS_TOOK
				// returns to 0 only while the camera is still open.
				if (camera != null) {
					IS_TOOK = 0;
					camera.startPreview();
				}
				ib_determine.setVisibility(View.INVISIBLE);
				ib_getpic.setVisibility(View.VISIBLE);
				ib_flash.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ib_determine:
			// bundle stays null until a non-Samsung shot arrives, so before then the confirm
			// button only shows a toast.
			if (bundle == null) {
				Toast.makeText(getApplicationContext(), "bundle null", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				byte[] mydata = bundle.getByteArray("bytes");

				if (mydata != null && mydata.length > 0) {
					// Both branches crop and insert the image the same way; the storage check only
					// picks which method runs.
					if (isHaveSDCard()) {
						saveToSDCard(mydata);
					} else {
						saveToRoot(bundle.getByteArray("bytes"));
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// If saving delivered a URI, the callback has already been cleared. This null reply
			// therefore runs only when no image was passed back, for example after an empty byte
			// array, a failed MediaStore insert or an IOException.
			finish();
			if (ISFirstWebviewActivity.mUploadMessage != null
					&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
				ISFirstWebviewActivity.mUploadMessage.onReceiveValue(null);
				ISFirstWebviewActivity.mUploadMessage = null;
			}
			break;
		}
	}

	//判断SDCard是否存在 [当没有外接的SD卡时,内置ROM也被识别为存在sd卡]  
	public static boolean isHaveSDCard() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	//将拍摄到的照片存放到SD卡中 
	public void saveToSDCard(byte[] data) throws IOException {
		// 将照片数据解码为Bitmap
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		//得到屏幕的宽度和高度 
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size is read in pixels so the frame view's on-screen size can be scaled to
		// the photo's pixel size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//根据屏幕宽度和拍摄图片实际宽度的比值，kuang_tv宽度和截取图片长度的比值相等，截取的图片理论上应该是框框里的图片
		//拍摄的图片宽度
		int imageWdith = b.getWidth();
		int imageHeigth = b.getHeight();
		//屏幕宽度和高度
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		//截取框的宽度和长度
		int w = kuang_tv.getWidth();
		int h = kuang_tv.getHeight();
		//按比例将实际图片和手机屏幕的宽高对应起来
		int cutImageWidth = (int) ((float) w / (float) screenWidth * imageWdith) + 1;
		int cutImageHeigth = (int) ((float) h / (float) screenHeigh * imageHeigth) + 1;
		// 照片宽度1/2截取  
		Bitmap bitmap2 = Bitmap.createBitmap(b, (b.getWidth() - cutImageWidth) / 2,
				(b.getHeight() - cutImageHeigth) / 2, cutImageWidth, cutImageHeigth);
		// insertImage returns the new image's content URI as a string, or null if the insert
		// fails. A null result leaves the callback untouched, so the caller answers it.
		String insertImage = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap2, null, null);
		Uri uri = insertImage == null ? null : Uri.parse(insertImage);
		if (uri != null && !uri.equals("")) {
			if (ISFirstWebviewActivity.mUploadMessage != null
					&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
				ISFirstWebviewActivity.mUploadMessage.onReceiveValue(uri);
				ISFirstWebviewActivity.mUploadMessage = null;
				// bitmap2 is recycled only after a successful hand-off; the full decoded bitmap b
				// is not recycled here.
				if (bitmap2 != null && !bitmap2.isRecycled()) {
					bitmap2.recycle();
				}
			}
		}
	}

	//如果sd卡不存在，则将其转换成Bitmap格式存放进手机ROM
	public void saveToRoot(byte[] data) throws IOException {
		// Same decode, centred crop and MediaStore insert as saveToSDCard, so the result and the
		// callback handling are identical.
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		//得到屏幕的宽度和高度 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//拍摄的图片宽度
		int imageWdith = b.getWidth();
		int imageHeigth = b.getHeight();
		//屏幕宽度和高度
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		//截取框的宽度和长度
		int w = kuang_tv.getWidth();
		int h = kuang_tv.getHeight();
		//按比例将实际图片和手机屏幕的宽高对应起来
		int cutImageWidth = (int) ((float) w / (float) screenWidth * imageWdith) + 1;
		int cutImageHeigth = (int) ((float) h / (float) screenHeigh * imageHeigth) + 1;
		// 照片宽度1/2截取  
		Bitmap bitmap2 = Bitmap.createBitmap(b, (b.getWidth() - cutImageWidth) / 2,
				(b.getHeight() - cutImageHeigth) / 2, cutImageWidth, cutImageHeigth);
		String insertImage = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap2, null, null);
		Uri uri = insertImage == null ? null : Uri.parse(insertImage);
		if (uri != null && !uri.equals("")) {
			if (ISFirstWebviewActivity.mUploadMessage != null
					&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
				ISFirstWebviewActivity.mUploadMessage.onReceiveValue(uri);
				ISFirstWebviewActivity.mUploadMessage = null;
				if (bitmap2 != null && !bitmap2.isRecycled()) {
					bitmap2.recycle();
				}
			}
		}
	}

	/**
	 * Last bucketed device orientation in degrees (0, 90, 180 or 270). The listener writes it and
	 * updateCameraOrientation reads it.
	 */
	private int mOrientation = 0;
	private OrientationEventListener mOrEventListener;

	private void startOrientationChangeListener() {
		// Started from surfaceCreated and disabled in surfaceDestroyed, so a new listener is made
		// each time the surface is created.
		mOrEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {

				// Buckets the raw angle to the nearest quarter turn: 30 and 340 map to 0, 100 maps
				// to 90, 200 to 180 and 300 to 270. A value outside 0..359, such as the
				// unknown-orientation value -1, falls to the final else and maps to 0.
				if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
					rotation = 0;
				} else if ((rotation > 45) && (rotation <= 135)) {
					rotation = 90;
				} else if ((rotation > 135) && (rotation <= 225)) {
					rotation = 180;
				} else if ((rotation > 225) && (rotation <= 315)) {
					rotation = 270;
				} else {
					rotation = 0;
				}
				// Camera parameters are rewritten only when the bucket changes, not on every
				// sensor reading.
				if (rotation == mOrientation) {
					return;
				}
				mOrientation = rotation;
				updateCameraOrientation();
			}
		};
		mOrEventListener.enable();
	}

	private void updateCameraOrientation() {
		// Does nothing while the camera is closed, so sensor events that arrive after release are
		// ignored.
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			// The JPEG rotation is the bucket plus 90, wrapped at 360: 0 gives 90, 90 gives 180,
			// 180 gives 270 and 270 gives 0.
			params.setRotation((mOrientation + 90) == 360 ? 0 : (mOrientation + 90));
			//设置系统相机，不然只有录像可以横屏，拍照还是竖屏
			camera.setDisplayOrientation(90);
			camera.setParameters(params);
		}
	}

	/**
	 * 调整摄像头图片角度
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}
		int result;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// Facing and mounting angle come from camera id 0. Front camera: add the angles, then take
		// the mirror complement. Example: a sensor at 270 with ROTATION_90 gives (270+90)%360=0,
		// then (360-0)%360=0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degree) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Back camera: subtract the display rotation. Example: a sensor at 90 gives 90 at
			// ROTATION_0 and (90-90+360)%360=0 at ROTATION_90.
			result = (info.orientation - degree + 360) % 360;
		}
		return result;

	}

	//监听返回Back键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for the camera key and for the retake back-press, which do not call super.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// Repeat events from a held key are ignored, and isTaking blocks a second shot while
			// one is in flight.
			if (camera != null && event.getRepeatCount() == 0 && !isTaking) {
				//开启拍照
				isTaking = true;
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// A shot is held: the buttons are reset and the back button's retake path restarts the
			// preview instead of leaving.
			if (IS_TOOK != 0) {
				ib_determine.setVisibility(View.INVISIBLE);
				ib_getpic.setVisibility(View.VISIBLE);
				ib_flash.setVisibility(View.VISIBLE);
				ib_back.performClick();
				break;
			}
			// The screen closes and any pending callback is answered with null before control
			// falls through to default.
			finish();
			if (ISFirstWebviewActivity.mUploadMessage != null
					&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
				ISFirstWebviewActivity.mUploadMessage.onReceiveValue(null);
				ISFirstWebviewActivity.mUploadMessage = null;
			}
			// 未拍照时继续交给系统处理返回键
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	// 拍照界面
	private final class MyPictureCallback implements PictureCallback {
		public void onPictureTaken(byte[] data, final Camera camera) {
			// Cleared first so a new shot can be taken even if the work below fails.
			isTaking = false;
			// On Samsung devices the picture goes straight to the popup for confirmation. The
			// buttons stay in take-picture mode and bundle is not filled.
			if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				imagePop(data);
				IS_TOOK = 1;
			} else {
				try {
					// A new Bundle per shot replaces the previous one, so the confirm button reads
					// the latest non-Samsung shot.
					bundle = new Bundle();
					bundle.putByteArray("bytes", data);
					ib_determine.setVisibility(View.VISIBLE);
					ib_getpic.setVisibility(View.INVISIBLE);
					ib_flash.setVisibility(View.INVISIBLE);
					IS_TOOK = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 启动摄像和预览照片
	private final class SurfaceCallback implements Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Reapplies the rotation and the fixed 90-degree display orientation after each size
			// or format change. A null camera here means surfaceCreated did not open it.
			if (camera != null && !camera.equals("")) {
				updateCameraOrientation();
				Log.e("TAG", "自动聚焦1");
			} else {
				Toast.makeText(AllCameraActivity.this, "摄像头打开失败", Toast.LENGTH_SHORT).show();
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Camera.open() opens the first back-facing camera and returns null when there is
				// none. Any failure in this setup is only printed by the catch below, which leaves
				// the screen without a preview.
				camera = Camera.open();// 打开摄像头 
				// The initial preview rotation comes from the display rotation and camera 0's
				// mounting angle; updateCameraOrientation later forces it to 90.
				camera.setDisplayOrientation(getPreviewDegree(AllCameraActivity.this));
				parameters = camera.getParameters();// 获得相机参数

				// Keeps the largest size by pixel area, starting from the first entry. On a tie
				// the earlier entry stays because the comparison is strict. Example: 640x480
				// (307200) loses to 1280x720 (921600).
				List<Size> sizeList = parameters.getSupportedPreviewSizes();
				int sizeListSize = sizeList.size();
				if (sizeListSize > 0) {
					cameraSize2 = sizeList.get(0);
					for (int i = 0; i < sizeListSize; i++) {
						Size tmpSize = sizeList.get(i);

						if (cameraSize2.width * cameraSize2.height < tmpSize.width * tmpSize.height) {
							cameraSize2 = tmpSize;
						}
					}
					parameters.setPreviewSize(cameraSize2.width, cameraSize2.height);
				}

				List<Size> listSize = parameters.getSupportedPictureSizes();

				int listSizeSize = listSize.size();
				if (listSizeSize > 0) {
					// Same largest-area search, here for the size of the saved photo.
					cameraSize = listSize.get(0);
					for (int i = 0; i < listSizeSize; i++) {
						Size tmpSize = listSize.get(i);

						if (cameraSize.width * cameraSize.height < tmpSize.width * tmpSize.height) {
							cameraSize = tmpSize;
						}
					}
					parameters.setPictureSize(cameraSize.width, cameraSize.height);// 设置拍照后保存图片的大小为支持的最大尺寸
				}

				parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片的输出格式：jpg
				parameters.setJpegQuality(100);
				parameters.setJpegThumbnailQuality(100);
				// Continuous-picture is set after auto, so it wins when both are supported. Auto
				// stays only when continuous is missing, and neither is set when both are missing.
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				}
				if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				// Zoom index 0 means no zoom.
				parameters.setZoom(0);

				camera.setParameters(parameters);

				camera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面

				camera.startPreview();// 开始预览
				camera.cancelAutoFocus();// 如果要实现连续的自动对焦，这一句必须加上
				// Orientation tracking starts after the preview is running.
				startOrientationChangeListener();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mOrEventListener != null) {
				// Disabled so the listener stops reading the sensor while the surface is gone; the
				// next surfaceCreated makes a new one.
				mOrEventListener.disable();
			}
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				// With camera null, the handlers' null checks skip camera calls until the surface
				// is created again. isTaking is reset because a pending picture callback may never
				// arrive after release.
				camera = null;
				isTaking = false;
				Log.e("Camera释放", "释放完成");
			}
		}
	}

	//弹出对话框显示图片
	private void imagePop(byte[] data) {
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageView = mLayoutInflater.inflate(R.layout.sanimageview_layout, null);
		sanimageshow = (ImageView) imageView.findViewById(R.id.sanimageshow);
		bt_no = (Button) imageView.findViewById(R.id.bt_no);
		bt_yes = (Button) imageView.findViewById(R.id.bt_yes);
		// Same centred crop as saveToSDCard, after which the crop is turned 90 degrees. Example: a
		// 2001x1501 crop becomes 1501x2001.
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		//得到屏幕的宽度和高度 
		DisplayMetrics dms = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dms);
		//拍摄的图片宽度
		int imageWdith = b.getWidth();
		int imageHeigth = b.getHeight();
		//屏幕宽度和高度
		int screenWidths = dms.widthPixels;
		int screenHeighs = dms.heightPixels;

		//截取框的宽度和长度
		int w = kuang_tv.getWidth();
		int h = kuang_tv.getHeight();
		//按比例将实际图片和手机屏幕的宽高对应起来
		int cutImageWidth = (int) ((float) w / (float) screenWidths * imageWdith) + 1;
		int cutImageHeigth = (int) ((float) h / (float) screenHeighs * imageHeigth) + 1;
		// 照片宽度1/2截取  
		Bitmap bitmap2 = Bitmap.createBitmap(b, (b.getWidth() - cutImageWidth) / 2,
				(b.getHeight() - cutImageHeigth) / 2, cutImageWidth, cutImageHeigth);
		//将拍摄的图片旋转90°  
		Matrix matrix = new Matrix();
		matrix.postRotate(90.0f);
		// Kept in a field so bt_yes can save it after the user confirms.
		popBitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);

		sanimageshow.setImageBitmap(popBitmap);

		imagepop = new PopupWindow(this);

		// FILL_PARENT width and height make the popup cover the whole window.
		imagepop.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		imagepop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		imagepop.setBackgroundDrawable(new BitmapDrawable());

		imagepop.setContentView(imageView);
		LayoutInflater mInflater2 = LayoutInflater.from(this);
		View layout = mInflater2.inflate(R.layout.all_camera, null);
		LinearLayout title_layout = (LinearLayout) layout.findViewById(R.id.imagelin);
		imagepop.showAtLocation(title_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		bt_no.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Dismisses only. IS_TOOK stays 1 from onPictureTaken, so the next back press
				// takes the retake branch and restarts the preview.
				if (imagepop != null && imagepop.isShowing()) {
					imagepop.dismiss();
				}
			}
		});
		bt_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (imagepop != null && imagepop.isShowing()) {
					// Finishes first, then saves popBitmap, hands its URI to the shared callback
					// and recycles the bitmap.
					imagepop.dismiss();
					finish();
					if (popBitmap != null && !popBitmap.equals("")) {
						String insertImage = MediaStore.Images.Media.insertImage(getContentResolver(),
								popBitmap, null, null);
						Uri uri = insertImage == null ? null : Uri.parse(insertImage);
						if (uri != null && !uri.equals("")) {
							if (ISFirstWebviewActivity.mUploadMessage != null
									&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
								ISFirstWebviewActivity.mUploadMessage.onReceiveValue(uri);
								ISFirstWebviewActivity.mUploadMessage = null;
							}
						}
						if (popBitmap != null && !popBitmap.isRecycled()) {
							popBitmap.recycle();
						}
					}
					// Runs only if no URI was delivered above, for example when the MediaStore
					// insert returned null, so the callback still gets an answer.
					if (ISFirstWebviewActivity.mUploadMessage != null
							&& !ISFirstWebviewActivity.mUploadMessage.equals("")) {
						ISFirstWebviewActivity.mUploadMessage.onReceiveValue(null);
						ISFirstWebviewActivity.mUploadMessage = null;
					}
				}
			}
		});
	}
}
