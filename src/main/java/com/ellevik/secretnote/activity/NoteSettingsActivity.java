/*
 * Shows a settings screen built from the preferences XML resource. It colours the action bar, and
 * its home icon acts as the back button.
 */
package com.ellevik.secretnote.activity;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.ellevik.secretnote.R;

public class NoteSettingsActivity extends PreferenceActivity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

        ActionBar _actionBar = getActionBar();

        _actionBar.setHomeButtonEnabled(true);
        _actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable actionBarBg = getResources().getDrawable(R.color.color_color_main_actionbar);
        _actionBar.setBackgroundDrawable(actionBarBg);


	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean _res = true;
		switch( item.getItemId() ){
		// The home/up icon behaves exactly like pressing back; other items go to the default
		// handling.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			_res = super.onOptionsItemSelected(item);
			break;
		}

		return _res;
	}
}
