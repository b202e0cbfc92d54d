/*
 * Drives one device camera shown on a SurfaceView for preview, video recording and still capture.
 * setSurfaceView registers this object as the holder callback, so surfaceCreated opens the camera
 * and starts the preview, and surfaceDestroyed releases it. record toggles between
 * startRecordThread, which prepares and starts the MediaRecorder on the unlocked camera, and
 * stopping. stopRecordSave stops a recording but keeps the recorder for reuse. startCapture
 * focuses and takes a JPEG through pictureCallback, which reports the saved path to
 * OnCaptureCallback. mCamera, mMediaRecorder and isRecording are shared by all paths, every
 * release of the recorder also releases the camera, and camera or recorder errors release both and
 * call OnCamErrorListener.
 */
package com.zalvebex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recorder implements SurfaceHolder.Callback,
        MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
	public static final int MEDIA_AUDIO = 0;
	public static final int MEDIA_VIDEO = 1;
	private static final String TAG = "MediaUtils";
	
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File targetDir;
	private File targetFile;
	private String targetName;
	private int recorderType;
	/**
	 * Passed to setDisplayOrientation each time the preview starts; nothing in this class changes
	 * it from 0.
	 */
	private int orientation = 0;
	private int cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * True only between a successful MediaRecorder.start() and the next stop or release; record
	 * uses it to choose between stopping and starting.
	 */
	private boolean isRecording;
	private OnCamErrorListener mOnCamErrorListener;
	private OnCaptureCallback mOnCaptureCallback;
	/**
	 * Set by pictureCallback to the last saved photo; rotateBitmapByDegree builds its output path
	 * from it, so a photo must have been saved before a rotation.
	 */
	private File mCaptureFile;
	/**
	 * Base folder for photos, stored by startCapture and read later by the asynchronous
	 * pictureCallback.
	 */
	private String mCameraDir;

	 public void setCameraPosition(int cameraPosition){
		this.cameraPosition = cameraPosition;
	}	 
	
	public void setRecorderType(int type) {
		this.recorderType = type;
	}

	public void setTargetDir(File file) {
		this.targetDir = file;
	}

	public void setTargetName(String TargetName) {
		this.targetName = TargetName;
	}
	
	/**
	 * Registering this object as the holder callback is what opens the camera, because
	 * surfaceCreated calls startPreView once the surface exists.
	 */
	public void setSurfaceView(SurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
	}

	/**
	 * When recording, stops the recorder and releases it, which also releases the camera.
	 * Otherwise it prepares and starts a new recording under playdir. A stop() that fails, for
	 * example right after start(), is logged and the release still runs.
	 */
	public void record(String playdir) {
		if (isRecording) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				VSLog.writeLog("record Error:"+e.toString());
				Log.d(TAG,"RuntimeException: stop() is called immediately after start()");
			}
			releaseMediaRecorder();
			if (mCamera != null) {
				mCamera.lock();
			}
			isRecording = false;
		} else {
			startRecordThread(playdir);
		}
	}

	/**
	 * Configures the recorder for one recording. On any failure it releases the recorder and the
	 * camera and returns false. A recorder left alive by stopRecordSave is reused, and reset()
	 * returns it to the idle state so it can be configured again.
	 */
	private boolean prepareRecord(String playdir) {

		try {
			if (mMediaRecorder == null)
				mMediaRecorder = new MediaRecorder();
			mMediaRecorder.reset();
			if (mCamera != null){
				try {
					// The camera must be unlocked before setCamera so the recorder can take it
					// over; a failure here is only logged.
					mCamera.unlock();
				} catch (Exception e) {
					Log.e("angcyo", e.getMessage());
				}
				mMediaRecorder.setCamera(mCamera);
			}		
			CamcorderProfile camcorderProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_480P);
			// MediaRecorder needs the source set before the output format, and the format before
			// size, rate and encoder, so these calls keep that order.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// Uses the device's 480p profile when it has one; otherwise falls back to MPEG-4 at
			// 1280x800, 4 frames per second, H.264.
			if (camcorderProfile != null) {
				mMediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
				mMediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
				
				mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
				mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth,
						camcorderProfile.videoFrameHeight);

				mMediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
			}else {
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setVideoSize(1280, 800);
				mMediaRecorder.setVideoFrameRate(4);				
				mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			}
			
			// recordings are grouped into one folder per day
			SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
			String recordDir = playdir+ "/"	+ sdfd.format(new Date());
			File file = new File(recordDir);
			if (!file.exists()) {
				file.mkdirs();
			}			
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name comes from the current second, so playdir "/rec" gives
			// /rec/<yyyyMMdd>/<yyyyMMddHHmmss>.mp4. Two recordings started in the same second
			// resolve to the same path.
			targetName = sdf.format(new Date())+".mp4";
			targetDir = new File(recordDir);
			targetFile = new File(targetDir, targetName);
			mMediaRecorder.setOutputFile(targetFile.getPath());
			mMediaRecorder.setOnInfoListener(this);
			mMediaRecorder.setOnErrorListener(this);
		} catch (Exception e1) {
			VSLog.writeLog("prepareRecord Error1:"+e1.toString());
			e1.printStackTrace();
			releaseMediaRecorder();
			return false;
		}

		// prepare() has its own try so its failures are logged apart from configuration errors;
		// both paths release and return false.
		try {
			mMediaRecorder.prepare();
		} catch (Exception e2) {
			VSLog.writeLog("prepareRecord Error2:"+e2.toString());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * Stops the current recording, takes the camera back from the recorder and returns the saved
	 * file path. Returns null when nothing is recording or when stop() throws. The recorder is not
	 * released, so the next prepareRecord reuses it.
	 */
	public String stopRecordSave() {
		Log.d("Recorder", "stopRecordSave");
		if (isRecording) {
			// Cleared before stop(), so even a failing stop leaves the state as not recording.
			isRecording = false;
			try {
				mMediaRecorder.stop();
				mCamera.lock();
				Log.d("Recorder", targetFile.getPath());
				return targetFile.getPath();
			} catch (Exception e) {
				Log.d("Recorder","RuntimeException: stop() is called immediately after start()");
				VSLog.writeLog("stopRecordSave Error:"+e.toString());
			}
		}
		return null;
	}
	
	public void setOnCaptureCallback(OnCaptureCallback captureCallback){
		this.mOnCaptureCallback = captureCallback;
	}
	
	/**
	 * Does nothing when no camera is open. The picture is taken once autofocus finishes, whether
	 * or not focusing succeeded, and saving happens later in pictureCallback.
	 */
	public void startCapture(String CameraDir){	
		if(mCamera != null){
			mCameraDir = CameraDir;
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					camera.takePicture(null, null, pictureCallback);
				}
			});		
		}

	}

	/**
	 * Decodes the JPEG bytes and re-encodes them at quality 100 into
	 * mCameraDir/yyyyMMdd/yyyyMMddHHmmss.jpg, then stores the file in mCaptureFile and reports its
	 * path. Any failure is only printed, and then no callback is made.
	 */
	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
				try {
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					if(!dir.exists()){
						dir.mkdirs();
					}
					SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
					String CameraDir = mCameraDir+ "/"	+ sdfd.format(new Date());
					File file = new File(CameraDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					String CameraName = sdf.format(new Date())+".jpg";
					mCaptureFile = new File(new File(CameraDir), CameraName);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(mCaptureFile));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}
					if (mOnCaptureCallback != null) {
						mOnCaptureCallback.onFinish(mCaptureFile.getPath());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// takePicture stops the preview, so restart it
			camera.startPreview();
		}
	};

	public interface OnCaptureCallback {
		void onFinish(String path);
	}

	private boolean checkCameraFacing(final int facing) {
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Reads the file's EXIF rotation, decodes the file and writes an upright copy through
	 * rotateBitmapByDegree; a null or empty path is skipped.
	 */
	private void saveRotatePicture(String strfile) {
		if (!TextUtils.isEmpty(strfile)) {
			int degree = getBitmapDegree(strfile);
			Bitmap bitmap = BitmapFactory.decodeFile(strfile);
			rotateBitmapByDegree(bitmap, degree);
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the rotate values,
	 * and 0 for a missing tag, any other value or an unreadable file.
	 */
	private int getBitmapDegree(String strfile) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(strfile);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;

			default:
				break;

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "degree:" + degree);
		return degree;
	}

	/**
	 * Rotates bm and saves the result next to mCaptureFile with _rotate added, so a.jpg becomes
	 * a_rotate.jpg. In finally, bm is recycled only when createBitmap produced a different bitmap,
	 * since for 0 degrees it can return bm itself.
	 */
	private void rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap newBitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			File rotateFile = new File(mCaptureFile.getPath().replace(".jpg",
					"_rotate.jpg"));
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(rotateFile));
			try {
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null == newBitmap) {
				newBitmap = bm;
			}
			if (bm != newBitmap) {
				bm.recycle();
			}
		}
	}

	/**
	 * Opens camera 0 when none is open, then attaches the preview to holder and starts it. Errors
	 * are logged and leave the camera open without a preview. The error callback releases camera
	 * and recorder and calls mOnCamErrorListener without a null check, so the listener must be set
	 * before a camera error arrives.
	 */
	private void startPreView(SurfaceHolder holder) {
		if (mCamera == null) {
			mCamera = Camera.open(0);
		}
		if (mCamera != null) {			
			mCamera.setDisplayOrientation(orientation);
			try {
				mCamera.setPreviewDisplay(holder);
				Camera.Parameters parameters = mCamera.getParameters();
				mCamera.setParameters(parameters);
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
					
					@Override
					public void onError(int i, Camera camera) {
						VSLog.writeLog("camera Error:errorcode:"+i);
						if (mCamera != null) {							
							Log.d(TAG, "surfaceDestroyed: ");
							releaseCamera();
							releaseMediaRecorder();
						}
						mOnCamErrorListener.onCamError();

					}
				});
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				VSLog.writeLog("startPreView Error:"+e.toString());
			}
		}
	}

	/**
	 * Frees the recorder and, through releaseCamera, the camera too, so preview and recording need
	 * a new camera from startPreView afterwards.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			isRecording = false;
			releaseCamera();
			Log.d("Recorder", "release Recorder");
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			Log.d("Recorder", "release Camera");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;
		startPreView(surfaceHolder);
		VSLog.writeLog("surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
	}

	/**
	 * Releases the camera and then the recorder, so nothing holds the camera once the surface is
	 * gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (mCamera != null) {
			Log.d(TAG, "surfaceDestroyed: ");
			releaseCamera();
		}
		
		if (null != mMediaRecorder) {
			releaseMediaRecorder();
		}
		VSLog.writeLog("surfaceDestroyed");
	}

	/**
	 * Runs on the calling thread. isRecording is set only after start() succeeds, and a failing
	 * start releases both the recorder and the camera.
	 */
	private void startRecordThread(String playdir) {
		if (prepareRecord(playdir)) {
			try {
				mMediaRecorder.start();
				isRecording = true;
				Log.d("Recorder", "Start Record");
			} catch (Exception e) {
				VSLog.writeLog("startRecordThread Error:"+e.toString());
				releaseMediaRecorder();
				Log.d("Recorder", "RuntimeException: start() is called immediately after stop()");
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {

	}

	/**
	 * Recorder errors drop both recorder and camera and then call mOnCamErrorListener without a
	 * null check.
	 */
	@Override
	public void onError(MediaRecorder mediaRecorder, int i, int i1) {
		VSLog.writeLog("MediaRecorder onError code:"+i+"---i1:"+i1);
		releaseCamera();
		releaseMediaRecorder();
		mOnCamErrorListener.onCamError();
	}

	public interface OnCamErrorListener {
		void onCamError();
	}

	public void setOnCamErrorListener(OnCamErrorListener camErrorListener) {
		this.mOnCamErrorListener = camErrorListener;
	}

}
