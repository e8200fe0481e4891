/*
 * Plays one of several bundled audio tracks picked from a spinner, with a play/pause button, a
 * seek bar and current/total time labels, and adds share and rate entries to the options menu plus
 * a banner ad. The spinner listener swaps the shared mediaPlayer field, and every other handler
 * acts on whatever player that field holds at the time. After play is pressed, a Handler reruns
 * progressUpdater every 100 ms to refresh the labels and bar. Touching the bar stops those
 * updates; releasing it seeks and restarts them. TimeFormatter converts between milliseconds, a
 * 0–100 percentage and display text.
 */
package solvero.audio.francais;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements OnSeekBarChangeListener {
	private ImageButton playButton;
	private SeekBar progressBar;
	private TextView currentDurationLabel;
	private TextView totalDurationLabel;
	private Spinner playlistSpinner;
	/**
	 * Replaced on each recognised spinner selection, so the click, seek and lifecycle handlers
	 * always read this field rather than keeping their own reference.
	 */
	private MediaPlayer mediaPlayer;
	private TimeFormatter timeFormatter;

	
	private Handler handler = new Handler();
	/**
	 * Each run reads duration and position from the current player, updates both labels and the
	 * bar, then reposts itself, so the loop keeps going until removeCallbacks is called in the
	 * touch handlers or onDestroy.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			long totalTimeInMillis = mediaPlayer.getDuration();
			long currentTimeInMillis = mediaPlayer.getCurrentPosition();

			totalDurationLabel.setText(timeFormatter.formatTime(totalTimeInMillis));
			currentDurationLabel.setText(timeFormatter.formatTime(currentTimeInMillis));

			int progress = timeFormatter.positionToProgress(currentTimeInMillis, totalTimeInMillis);
			progressBar.setProgress(progress);

			handler.postDelayed(this, 100);			
						
		}
	};
	
	/**
	 * Only schedules the first tick 100 ms out; later ticks come from the runnable reposting
	 * itself.
	 */
	public void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}
	
	public void setupPlaylistSpinner() {
		playlistSpinner = findViewById(R.id.spinner1);
		playlistSpinner.setOnItemSelectedListener(new PlaylistSelectionListener());
	}		
	/**
	 * Sends the share text as plain text through a chooser, so the user picks the receiving app.
	 */
	public void shareApp() {
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setAction(Intent.ACTION_SEND);
		iShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
		iShare.setType("text/plain");
		Intent chooser = Intent.createChooser(iShare, getString(R.string.share));
		startActivity(chooser);
	}
	public void rateApp() {
		
		// Opens this package's store listing in whichever app handles the view intent.
		Intent iRate = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=solvero.audio.francais"));	
		
		startActivity(iRate);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice("YOUR_DEVICE_HASH")
		    .build();
		mAdView.loadAd(adRequest);
		
		
		setupPlaylistSpinner();
		

		playButton = findViewById(R.id.btnPlay);
		progressBar = findViewById(R.id.songProgressBar);
		currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = findViewById(R.id.songTotalDurationLabel);
		playlistSpinner = findViewById(R.id.spinner1);

		
		
		// An empty player gives the button and lifecycle handlers a non-null instance until the
		// spinner listener swaps in one loaded with a track.
		mediaPlayer = new MediaPlayer();
		
		timeFormatter = new TimeFormatter();
		
		progressBar.setOnSeekBarChangeListener(this); 
		

		// Toggles on the player's live state: pausing shows the play icon, while starting shows
		// the pause icon and begins the progress loop.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()){
					if(mediaPlayer!=null){
						mediaPlayer.pause();
						playButton.setImageResource(R.drawable.btn_play);
					}
				}else{
					if(mediaPlayer!=null){
						mediaPlayer.start();
						playButton.setImageResource(R.drawable.btn_pause);						
						startProgressUpdates();
					}
				}

			}

		});

	}
	
	/**
	 * Matches the selected item's text exactly against fixed titles to pick a raw resource. Each
	 * match releases the old player before creating the new one and resets the icon, since the new
	 * player starts stopped. Text that matches no title leaves the current player in place.
	 */
	public class PlaylistSelectionListener implements OnItemSelectedListener {
	    @Override
	    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	        String currentPlaylistItem = playlistSpinner.getSelectedItem().toString();
	        
	        if ( currentPlaylistItem.equals( "Lun, Sam Mystères joyeux" ) ) {
	        	mediaPlayer.release();
				playButton.setImageResource(R.drawable.btn_play);
	        	mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.radostny);
	        } else if ( currentPlaylistItem.equals( "Mar, Ven Mystères douloureux" ) ) {
	        	mediaPlayer.release();
				playButton.setImageResource(R.drawable.btn_play);
	        	mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.bolestny);
	        } else if ( currentPlaylistItem.equals( "Mer, Dim Mystères glorieux" ) ) {
	        	mediaPlayer.release();
				playButton.setImageResource(R.drawable.btn_play);
	        	mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.slavnostny);
	        } else if ( currentPlaylistItem.equals( "Jeudi Mystères lumineux" ) ) {
	        	mediaPlayer.release();
				playButton.setImageResource(R.drawable.btn_play);
	        	mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.svetla);
	        } else if ( currentPlaylistItem.equals( "Chapelet de la Miséricorde Divine" ) ) {
	        	mediaPlayer.release();
				playButton.setImageResource(R.drawable.btn_play);
	        	mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.korunka);
	        }       
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> adapterView) {
	    }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.share:
	        	shareApp();
	            return true;
	        case R.id.rate:
	        	rateApp();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Pauses playback, if it is playing, when the activity leaves the foreground, and resets the
		// icon so it matches the paused state.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		playButton.setImageResource(R.drawable.btn_play);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Progress updates are removed before the release, so a pending tick cannot query the
		// released player.
		handler.removeCallbacks(progressUpdater);
		mediaPlayer.release();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops progress updates while the thumb is dragged, so ticks don't move it under the
		// user's finger.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		int totalTimeInMillis = mediaPlayer.getDuration();
		// The bar's value is treated as a percentage of the duration, converted to milliseconds
		// and passed to seekTo. Progress updates then resume even if playback is paused.
		int currentTimeInMillis = timeFormatter.progressToPosition(seekBar.getProgress(), totalTimeInMillis);
		mediaPlayer.seekTo(currentTimeInMillis);

		startProgressUpdates();
	}

	public class TimeFormatter {
		/**
		 * Works in whole seconds. Example: progress 50 with a 185500 ms duration gives 185 s, then
		 * 0.5 × 185 = 92.5, truncated to 92, returned as 92000 ms.
		 */
		public int progressToPosition(int progress, int totalDuration) {
			int currentDuration = 0;
			totalDuration = totalDuration / 1000;
			currentDuration = (int) ((((double)progress) / 100) * totalDuration);

			// return current duration in milliseconds
			return currentDuration * 1000;
		}

		/**
		 * Both values are truncated to whole seconds before dividing. Example: 92400 of 185500 ms
		 * gives 92 / 185 × 100 = 49.7, returned as 49.
		 */
		public int positionToProgress(long currentDuration, long totalDuration) {
			Double percentage = 0.0;
			currentDuration = currentDuration / 1000;
			totalDuration = totalDuration / 1000;

			percentage = (((double)currentDuration) / totalDuration) * 100;

			return percentage.intValue();
		}

		/**
		 * Shows hours only when nonzero and pads only the seconds. Examples: 65000 ms gives
		 * "1:05", and 3725000 ms (1 h 2 min 5 s) gives "1:2:05".
		 */
		public String formatTime(long milliseconds) {
			String finalTimerString = "";
			String secondsString = "";

			int hours = (int) (milliseconds / (1000 * 60 * 60));
			int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
			int seconds = (int) ((milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000));

			if (hours > 0) {
				finalTimerString += hours + ":";
			}

			if (seconds < 10) {
				secondsString = "0" + seconds;
			} else {
				secondsString = "" + seconds;
			}

			finalTimerString = finalTimerString + minutes + ":" + secondsString;

			return finalTimerString;
		}
	}
}
