/*
 * Stand-in for the zxing scanner library module's com.an.zxing.CaptureActivity, which can't be had
 * here: a camera screen that decodes the preview frames with the zxing core library (any format
 * it reads, QR codes among them), one frame after another until one decodes. A decoded web link
 * (http/https) is opened with ACTION_VIEW and the screen closes; any other text is shown on the
 * screen. The extra KEY_MAIN_COLOR colours the title bar.
 */
package com.an.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private Camera camera;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		TextView titleView = (TextView) findViewById(R.id.zxing_title);
		if (getIntent().hasExtra("KEY_MAIN_COLOR")) {
			titleView.setBackgroundColor(getIntent().getIntExtra("KEY_MAIN_COLOR", 0));
		}
		resultView = (TextView) findViewById(R.id.zxing_result);
		surfaceHolder = ((SurfaceView) findViewById(R.id.zxing_preview)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			showText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			camera.setOneShotPreviewCallback(this);
		} else {
			onDecoded(text);
		}
	}

	/** Decodes one NV21 preview frame (its luminance plane); null when it holds no code. */
	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			reader.reset();
		}
	}

	private void onDecoded(String text) {
		closeCamera();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			finish();
		} else {
			showText(text);
		}
	}

	private void showText(String text) {
		resultView.setText(text);
		resultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
