/*
 * Gates entry to the notes behind a password, and may show an interstitial ad while that screen is
 * open. At start it checks whether the note database file exists. If it does, the button logs in
 * with the typed password. If not, the button creates a password and rejects empty input. Both
 * paths run SecretLoginTask off the main thread, and on success MainActivity is opened. Unless the
 * launch extra "start" is 11, a progress dialog shows while an ad loads. The dialog is driven by
 * what codes 1 and 2 sent to m_DialogHandler. m_ExitFlag stops a late ad from being shown.
 */
package com.ellevik.secretnote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.MainActivity;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.util.TimeoutUtils;
import com.ellevik.secretnote.view.noteview.SecretNotePassword;

import java.io.File;

public class NotePasswordActivity extends Activity {


    /**
     * Built in the constructor with no looper given, so it handles messages on the looper of the
     * thread that creates the activity; it acts on what codes 1 and 2 only.
     */
    public Handler m_DialogHandler;
    private ProgressDialog m_Dialog = null;
    private SecretNotePassword m_SecretNotePassword;
    private InterstitialAd m_InterstitialAd;
    /**
     * Once true, showInterstitial returns at once; set by onPause, onDestroy and the 10-second
     * timeout, and reset to false only in onCreate.
     */
    private boolean m_ExitFlag;
    private final String AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private final String AD_STRING = "showing ads...";


    public NotePasswordActivity() {
        super();
        // what == 1 shows the progress dialog, what == 2 dismisses it
        m_DialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    m_Dialog.show();
                } else if (msg.what == 2) {
                    if ((m_Dialog != null) && (m_Dialog.isShowing()))
                        m_Dialog.dismiss();
                }
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_password);
        TimeoutUtils.instance().init();

        // Stays 0 when there is no intent or extras, and getInt also gives 0 for a missing key;
        // only 11 skips the ad.
        int _start = 0;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle _extras = intent.getExtras();
            if (_extras != null) {
                _start = _extras.getInt("start");
                Log.d("ElleVik", "start : " + _start);
            }
        }

        m_SecretNotePassword = (SecretNotePassword) findViewById(R.id.password_input);

        // An existing database file means a password was set before, so the login screen is used;
        // otherwise the first-run screen asks for a new password.
        if( checkExistingDatabase() ){
            createLoginScreen();
        }
        else {
            createWelcomeScreen();
        }


        m_ExitFlag = false;
        // callAD's show message is only queued by sendMessage, so m_Dialog exists by the time the
        // handler calls show.
        m_Dialog = new ProgressDialog(this);
        m_Dialog.setCancelable(false);
        m_Dialog.setMessage(AD_STRING);

        if (_start != 11) callAD();

    }


    @Override
    protected void onPause() {
        m_ExitFlag = true;

        // Dismissal goes through the handler, so it runs after any show message already queued.
        Message msg = Message.obtain();
        msg.what = 2;
        m_DialogHandler.sendMessage(msg);

        super.onPause();
    }


    @Override
    protected void onDestroy() {
        m_ExitFlag = true;

        super.onDestroy();
    }


    //################## AD service
    private void addFullBanner() {
        m_InterstitialAd = new InterstitialAd(this);
        m_InterstitialAd.setAdUnitId(AD_ID);
        loadInterstitial();

        m_InterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                showInterstitial();
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load only closes the progress dialog; no retry is made.
                Message msg = Message.obtain();
                msg.what = 2;
                m_DialogHandler.sendMessage(msg);
            }
        });


        // Give up on the ad after 10 seconds
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper, so the dialog can be dismissed directly. Setting m_ExitFlag
        // makes an ad that loads after 10000 ms be ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                m_ExitFlag = true;
                if ((m_Dialog != null) && (m_Dialog.isShowing()))
                    m_Dialog.dismiss();
            }
        }, 10000);
    }


    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        m_InterstitialAd.loadAd(adRequest);
    }


    public void showInterstitial() {
        if (m_ExitFlag) return;
        loadInterstitial();
        // The dialog is dismissed on both branches, but the ad is shown only when it reports
        // loaded.
        if (m_InterstitialAd.isLoaded()) {
            Message msg = Message.obtain();
            msg.what = 2;
            m_DialogHandler.sendMessage(msg);

            m_InterstitialAd.show();
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            m_DialogHandler.sendMessage(msg);
        }
    }


    private void callAD() {

        Message msg = Message.obtain();
        msg.what = 1;
        m_DialogHandler.sendMessage(msg);

        addFullBanner();

    }



    //---------------------------------------------------
    private boolean checkExistingDatabase(){

        File _file = getDatabasePath(SecretNoteDatabaseHandler._DB_DBNAME);
        if( _file.exists() )
            return true;
        return false;
    }


    private void createWelcomeScreen(){

        final Button _button = (Button) findViewById(R.id.password_action_button);

        m_SecretNotePassword.setHint( getResources().getString(R.string.str_create_password) );
        _button.setText(getResources().getString(R.string.str_get_started));
        _button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String _password = m_SecretNotePassword.getText().toString();
                Log.d("ElleVik", "_password11");

                // Only the first-run screen rejects an empty password; the login screen passes any
                // text through.
                if( !_password.equals("") ) {
                    new SecretLoginTask().execute(m_SecretNotePassword.getText().toString());

                    // Hiding the button blocks a second task while one runs; onPostExecute toggles
                    // it back on failure.
                    toggleProgress();
                    Log.d("ElleVik", "_password44");
                }
                else{

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotePasswordActivity.this);
                    alertDialog.setMessage( getResources().getString(R.string.str_add_password) );
                    alertDialog.setPositiveButton( getResources().getString(R.string.str_ok), null );
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                }
            }
        });

    }


	private void createLoginScreen(){

		final Button _button = (Button) findViewById(R.id.password_action_button);
		_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                Log.d("ElleVik", "_password22");
				toggleProgress();
				new SecretLoginTask().execute(m_SecretNotePassword.getText());
			}
		});


		m_SecretNotePassword
			.setEnabled(false);
		m_SecretNotePassword
			.setOnEditorActionListener(new TextView.OnEditorActionListener() {


				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// The keyboard's Go action reuses the button's click path.
					if( actionId == EditorInfo.IME_ACTION_GO ){

						_button.performClick();
						return true;
					}
					return false;
				}
			});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	/**
	 * Flips visibility, so calls must pair: one before a task starts and one after it fails.
	 * INVISIBLE keeps the button's layout space.
	 */
	private void toggleProgress(){

		Button _button = (Button) findViewById(R.id.password_action_button);
		if( _button.getVisibility() == View.VISIBLE )
			_button.setVisibility(View.INVISIBLE);
		else
			_button.setVisibility(View.VISIBLE);
	}

	private class SecretLoginTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String ...args) {
			SecretNoteDatabaseHandler _secretNoteDatabaseHandler = Apps.getDatabase();
			// The shared handler is recycled before the password is set and update is called.
			_secretNoteDatabaseHandler.recycle();

			try {
				Apps.getDatabase().setPassword(args[0]);
				_secretNoteDatabaseHandler.update();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if( result ){
				// On success the password timeout is cleared before MainActivity starts; finish
				// removes this screen from the back stack.
				TimeoutUtils.instance().passwordTimeoutClear();
				Intent _intent = new Intent(NotePasswordActivity.this, MainActivity.class);
				startActivity(_intent);
				NotePasswordActivity.this.finish();
			}
			else{
				Toast.makeText(NotePasswordActivity.this, getResources().getString(R.string.str_invalid_password), Toast.LENGTH_LONG).show();
				m_SecretNotePassword.setText("");
				toggleProgress();
			}
		}
	}
}
