/*
 * Shows the app's version name on an about screen, with a back button that closes it.
 * setViewListener and setViewValue use the views found in initView. The version is read from the
 * package info for this app's own package.
 */
package com.valrabex.softwaredescription;

import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

/**
 * 软件说明：版本号和简介
 */
public class SoftwareDescriptionActivity extends BaseActivity {
	private Button back;
	private TextView version;

	@Override
	protected void initView() {
		setContentView(R.layout.user_about);
		back = (Button) findViewById(R.id.user_about_back);
		version = (TextView) findViewById(R.id.version);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setViewValue() {
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText("版本：" + name);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
