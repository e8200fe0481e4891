/*
 * Drives MainActivity under Robolectric from its launcher intent and checks the player screen
 * through its views: the playlist spinner, the play button image, the time labels, the seek bar,
 * the menu actions and the ad banner. Before each test, the shadow media player gets a fixed
 * duration for each track, and the shadow of each created player is kept so a test can change how
 * it behaves. Time passes only through advance, which runs the main looper and moves its clock.
 * The shadow player's position follows that clock, so every expected label is read after an
 * advance.
 */
package solvero.audio.francais;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Index i gets a duration of 185400 + i*60000 ms in launch, so this order decides each
	 * expected total: index 3 gets 365400 ms, shown as 6:05.
	 */
	private static final int[] TRACKS = {R.raw.radostny, R.raw.bolestny, R.raw.slavnostny, R.raw.svetla, R.raw.korunka};

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Set by the create listener to the shadow of the most recently created player.
	 */
	private ShadowMediaPlayer track;

	@Before
	public void launch() {
		// Robolectric's MediaPlayer plays no files: each track gets its own duration, from 3:05 up
		// by a minute a track.
		for (int i = 0; i < TRACKS.length; i++) {
			// Keyed by the android.resource URI of each raw resource, the source that a player
			// created from that resource reports.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://solvero.audio.francais/" + TRACKS[i]),
					new ShadowMediaPlayer.MediaInfo(185400 + i * 60000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> track = shadow);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("solvero.audio.francais");
		// Fails early if the manifest's launcher activity is not MainActivity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible in that order.
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
		// Runs the tasks posted without delay during launch, so each test starts from a settled
		// screen.
		advance(0);
	}

	private void advance(long millis) {
		// idleFor advances the looper clock by millis and runs every task due by then, so an
		// update that reposts itself with a delay runs as many times as fit.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ImageButton playButton() {
		return activity.findViewById(R.id.btnPlay);
	}

	private int playImage() {
		// The resource id that the button's drawable was created from, compared with the
		// R.drawable ids.
		return shadowOf(playButton().getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsThePlaylistAndLoadsTheFirstTrack() {
		Spinner playlist = activity.findViewById(R.id.spinner1);
		String[] items = activity.getResources().getStringArray(R.array.playlist);
		assertEquals(5, playlist.getCount());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], playlist.getItemAtPosition(i));
		}
		playButton().performClick();
		advance(100);
		// 185400 ms is 3 min 5.4 s, and the fraction of a second is dropped.
		assertEquals("3:05", label(R.id.songTotalDurationLabel));
	}

	@Test
	public void choosingAnotherItemLoadsItsTrackAndShowsPlay() {
		playButton().performClick();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(3);
		advance(100);
		assertEquals(R.drawable.btn_play, playImage());
		playButton().performClick();
		advance(100);
		assertEquals("6:05", label(R.id.songTotalDurationLabel));
	}

	@Test
	public void playButtonStartsAndPausesPlayback() {
		playButton().performClick();
		assertEquals(R.drawable.btn_pause, playImage());
		advance(2000);
		playButton().performClick();
		assertEquals(R.drawable.btn_play, playImage());
		// For the 3 s after the pause, the label stays at 0:02, the position when playback paused.
		advance(3000);
		assertEquals("0:02", label(R.id.songCurrentDurationLabel));
	}

	@Test
	public void whilePlayingTheLabelsAndBarFollowThePosition() {
		playButton().performClick();
		advance(92500);
		assertEquals("1:32", label(R.id.songCurrentDurationLabel));
		assertEquals("3:05", label(R.id.songTotalDurationLabel));
		// 92500 of 185400 ms is 49.9%, and the bar is expected at 49, so the percentage is
		// truncated, not rounded.
		assertEquals(49, ((SeekBar) activity.findViewById(R.id.songProgressBar)).getProgress());
	}

	@Test
	public void draggingTheBarStopsUpdatesThenSeeksAndResumes() {
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		playButton().performClick();
		advance(1500);
		activity.onStartTrackingTouch(bar);
		// While the bar is held, the label is not updated: it keeps 0:01, from 1.5 s, though 5 s
		// more pass.
		advance(5000);
		assertEquals("0:01", label(R.id.songCurrentDurationLabel));
		// 80% of 185400 ms is 148320 ms, or 2:28, which the label shows once the touch ends and
		// the player seeks.
		bar.setProgress(80);
		activity.onStopTrackingTouch(bar);
		advance(100);
		assertEquals("2:28", label(R.id.songCurrentDurationLabel));
	}

	@Test
	public void leavingTheActivityPausesPlaybackAndClosingItStopsTheUpdates() {
		// As on a device, a call that the player's state does not allow moves it to its error state.
		track.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Pausing and resuming before playback starts must leave the player usable, since the
		// click after it still has to play.
		controller.pause().resume();
		playButton().performClick();
		advance(1000);
		controller.pause();
		assertEquals(R.drawable.btn_play, playImage());
		advance(3000);
		assertEquals("0:01", label(R.id.songCurrentDurationLabel));
		controller.stop().destroy();
		((TextView) activity.findViewById(R.id.songCurrentDurationLabel)).setText("");
		advance(1000);
		assertEquals("", label(R.id.songCurrentDurationLabel));
	}

	@Test
	public void shareOffersTheShareTextInAChooser() {
		// Dispatches the menu item as if the user had chosen it from the options menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.share, 0);
		// The intent most recently passed to startActivity, read back without starting anything.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.sharetext), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStorePage() {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.rate, 0);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=solvero.audio.francais"), rate.getData());
	}

	@Test
	public void launchAsksTheBannerToLoadARequest() {
		// The launch must have passed a request to loadAd, which the stub banner only stores.
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());
	}

	@Test
	public void timeFormatterShowsHoursOnlyFromOneHourUp() {
		// Minutes, seconds and both conversions are seen through the labels and the bar above.
		assertEquals("1:2:05", activity.new TimeFormatter().formatTime(3725000));
	}
}
