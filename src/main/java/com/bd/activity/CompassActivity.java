package com.bd.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.R;

/**
 * 指南针：由加速度与磁场传感器算出方位角（与动态页的指南针算法相同），显示度数并转动指针
 */
public class CompassActivity extends Activity {

	private ImageView iv_pointer;
	private TextView tv_degree;
	private SensorManager sm = null;
	private Sensor aSensor = null;
	private Sensor mSensor = null;

	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	float[] values = new float[3];
	float[] RR = new float[9];
	float pingjun = 0;
	int cnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		iv_pointer = (ImageView) findViewById(R.id.compass_pointer);
		tv_degree = (TextView) findViewById(R.id.textView1);

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
		sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(myListener);
	}

	final SensorEventListener myListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;
			}

			SensorManager.getRotationMatrix(RR, null, accelerometerValues, magneticFieldValues);
			SensorManager.getOrientation(RR, values);
			// 弧度转换为角度
			values[0] = (float) Math.toDegrees(values[0]);

			// 累计超过30次后取平均值显示，负值换算到0~360
			if (cnt > 30) {
				pingjun = pingjun / cnt;
				if (pingjun > 0) {
					tv_degree.setText((int) (pingjun) + "°");
				} else {
					tv_degree.setText((int) (pingjun + 360) + "°");
				}
				// 指针反向转动，使其北端始终指向北方
				iv_pointer.setRotation(-pingjun);

				pingjun = 0;
				cnt = 0;
			}
			cnt++;
			pingjun += values[0];
		}
	};
}
