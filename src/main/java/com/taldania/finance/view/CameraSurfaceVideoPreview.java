/*
 * Records a short video from the camera onto this surface and can play the recorded file back on
 * the same surface. Surface creation opens and configures the camera for preview. toggleRecording
 * alternates between starting a MediaRecorder on a freshly opened camera and stopping it; the
 * recorder also stops itself at 15 seconds and reports through
 * PreviewCallback.onRecordingFinished. videoPath, set when recording starts, is the file
 * startPlayback reads, so playback needs a recording first. Camera, recorder and player are nulled
 * after release so later calls can test them for null.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.utils.CameraUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class CameraSurfaceVideoPreview extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	private Context context;
	private Camera camera;
	private SurfaceHolder holder;
	private PreviewCallback createCallback;
	private MediaCompletionListener completionListener;
	
	/**
	 * Chosen in init, front when one exists and back otherwise; it also picks the recorder's
	 * orientation hint.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private boolean recording = false;
	private boolean previewReady = false;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private String videoPath;
	
	public CameraSurfaceVideoPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CameraSurfaceVideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraSurfaceVideoPreview(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		if (CameraUtils.hasFrontCamera()) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}
	
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Cleanup after a failed toggle: the recorder is reset and released, the camera relocked so
	 * this process owns it again, then stopped and released.
	 */
	private void releaseRecording() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (Exception e) {
				Logger.debug("CameraSurfacePreview", "Error locking camera: " + e.getMessage());
			}
		}
		releaseCamera();
	}
	
	private void configureCamera() {
		Camera.Parameters params = camera.getParameters();
		
		// auto focus
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		// 预览尺寸 (preview size, optimal size)，优先使用640*480
		Camera.Size size = CameraUtils.findClosestPreviewSize(params.getSupportedPreviewSizes(), 1);
		// The optimal size is used only if 640x480 is not supported.
		if (params.getSupportedPreviewSizes().contains(camera.new Size(640, 480))) {
			params.setPreviewSize(640, 480);
		} else {
			params.setPreviewSize(size.width, size.height);
		}
		
		// 拍摄尺寸 (picture size, optimal size)
		size = CameraUtils.findClosestPreviewSize(params.getSupportedPictureSizes(), 1);
		params.setPictureSize(size.width, size.height);
		
		// Tags still pictures with a 90-degree rotation, matching the portrait display
		// orientation.
		params.setRotation(90);
		
		// 设置摄像头参数
		camera.setParameters(params);
	}
	
	private List<Camera.Size> getSupportedVideoSizes() {
        if (camera.getParameters() != null && camera.getParameters().getSupportedVideoSizes() != null) {
            return camera.getParameters().getSupportedVideoSizes();
        } else {
            /* 
             * Video sizes may be null, which indicates that all the supported preview sizes are supported
             * for video recording.
             */
            return camera.getParameters().getSupportedPreviewSizes();
        }
    }
	
	/**
	 * 开始或停止录制
	 * @return true - 操作成功；false - 出现异常
	 */
	public boolean toggleRecording() {
		try {
			if (recording) {
				// stop recording
				recording = false;
				if (recorder != null) {
					recorder.setOnErrorListener(null);
					recorder.setOnInfoListener(null);
					recorder.setPreviewDisplay(null);
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				
				releaseCamera();
			} else {
				// start recording
				recording = true;
				
				// The preview camera is released and reopened so the recorder gets a camera it can
				// take over.
				releaseCamera();
				
				camera = Camera.open(cameraFacing);
				configureCamera();
				camera.setDisplayOrientation(90);	// 预览画面旋转90度
				// Unlock must come before setCamera so MediaRecorder can drive the camera;
				// releaseRecording locks it back.
				camera.unlock();

				recorder = new MediaRecorder();
				// 在摄像头录制之前，设置视频播放方向
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// Front and back sensors are mounted in opposite directions, so the hint is
					// 270 for front and 90 for back to play back upright in portrait.
					recorder.setOrientationHint(270);
				} else {
					recorder.setOrientationHint(90);
				}
				// MediaRecorder needs its sources, then the output format, then the encoders in
				// this order; other orders throw IllegalStateException, which the catch turns into
				// false.
				recorder.setCamera(camera);
				recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				
				recorder.setVideoSize(640, 480);
				// The 480p profile supplies bit rate and frame rate; for example, a profile rate
				// of 2,000,000 bps is capped at 1,048,576.
				CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
				
				recorder.setAudioEncodingBitRate(44100);
				// 视频码率最高1M
				if (profile.videoBitRate > 1024 * 1024) {
					recorder.setVideoEncodingBitRate(1024 * 1024);
				} else {
					recorder.setVideoEncodingBitRate(profile.videoBitRate);
				}
				recorder.setVideoFrameRate(profile.videoFrameRate);
				recorder.setPreviewDisplay(holder.getSurface());	// 预览
				// 设置视频文件输出的路径
				videoPath = CameraUtils.createVideoFile().getAbsolutePath();
				recorder.setOutputFile(videoPath);
				// 最大时长15秒
				recorder.setMaxDuration(15 * 1000);
				
				recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// 当为MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED时表示当前时间已达到指定设置时长
						if (what == 800) {
							Logger.debug("CameraSurfacePreview", "-->最大时间设置录制完毕");
							// By this point the recorder has stopped capturing on its own; this
							// finalizes the file, clears the field and notifies the callback
							// before the camera goes.
							if (mr != null) {
								mr.stop();  // stop the recording
								mr.release(); // release the MediaRecorder object
							}
							recorder = null;
							createCallback.onRecordingFinished();
							releaseCamera();
						}
					}
				});
				
				// Prepare must follow all configuration and come before start; a failure in either
				// falls into the catches below.
				recorder.prepare();
				recorder.start();
			}
		} catch (IllegalStateException ise) {
			releaseRecording();
			return false;
		} catch (Exception e) {
			releaseRecording();
			return false;
		}
		// Also true on the stop path once the recorder has stopped cleanly.
		return true;
	}
	
	public boolean restartPlayback() {
		stopPlayback();
		return startPlayback();
	}
	
	public boolean startPlayback() {
		boolean res = false;
		
		try {
			// Any previous player is torn down first, so only one player draws on the surface.
			stopPlayback();
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDisplay(holder);
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			
			// Before any recording videoPath is null, so this throws, the exception is caught and
			// false is returned.
			FileInputStream in = new FileInputStream(new File(videoPath));
			player.setDataSource(in.getFD());
			
			player.prepare();
			player.start();
			res = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A player that was created but failed to start is released so its native resources are
		// freed.
		if (!res && player != null) {
			player.release();
			player = null;
		}
		
		return res;
	}
	
	public void stopPlayback() {
		if (player != null) {
			player.pause();
			player.stop();
			player.release();
			player = null;
		}
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public String getVideoPath() {
		return videoPath;
	}
	
	public void setCreateCallback(CameraSurfaceVideoPreview.PreviewCallback createCallback) {
		if (createCallback != null) {
			this.createCallback = createCallback;
		}
	}
	
	public void setMediaCompletionsetListener(MediaCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.debug("CameraSurfacePreview", "surfaceChanged() is called");

		try {
			camera.startPreview();
		} catch (Exception e) {
			Logger.debug("CameraSurfacePreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug("CameraSurfacePreview", "surfaceCreated() is called");
		
		try {
			camera = Camera.open(cameraFacing);
			// The preview is rotated 90 degrees for portrait, the same as in toggleRecording.
			camera.setDisplayOrientation(90);
			configureCamera();
			camera.setPreviewDisplay(holder);
			previewReady = true;
		} catch (Exception e) {
			Logger.debug("CameraSurfacePreview", "Error setting camera preview: " + e.getMessage());
			previewReady = false;
		}

		if (createCallback != null) {
			createCallback.onCameraReady(previewReady);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases only the camera; the recorder and player fields are not touched here.
		releaseCamera();
		
		Logger.debug("CameraSurfacePreview", "surfaceDestroyed() is called");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called at the end of playback, so a listener must be set through
		// setMediaCompletionsetListener before playback starts.
		completionListener.onMediaCompleted();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}
	
	
	public interface PreviewCallback {
		public void onRecordingFinished();
		
		public void onCameraReady(boolean success);
	}
	
	
	public interface MediaCompletionListener {
		
		public void onMediaCompleted();
	}

}
