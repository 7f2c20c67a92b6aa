package com.talvovik.grafica;

import android.app.Activity;
import android.os.Bundle;

import com.talvovik.secretdiary.free.R;

/**
 * Privacy page: says what the app keeps and where.
 */
public class Privacy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
	}
}
