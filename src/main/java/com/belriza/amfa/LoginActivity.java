/*
 * Shows four entrances that each open ListActivity with a "letter" extra. Before starting it, each
 * entrance stores its trial value in the static sy. The three main entrances pass 0 with letters
 * "1", "2" and "3", and the trial entrance passes 1 with letter "1".
 */
package com.belriza.amfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class LoginActivity extends Activity {
	public static int sy = 0;//0是完整版，1是试用版
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		entrance(R.id.entrance_learn_n, 0, "1");
		entrance(R.id.entrance_talk, 0, "2");
		entrance(R.id.entrance_subject, 0, "3");
		entrance(R.id.try_entrance, 1, "1");
	}
	private void entrance(int id, final int trial, final String letter) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before startActivity, and on every click, so the opened list sees the mode
				// of the entrance just tapped.
				sy = trial;
				Intent intent = new Intent(LoginActivity.this, ListActivity.class);
				intent.putExtra("letter", letter);
				startActivity(intent);
			}
		});
	}
}
