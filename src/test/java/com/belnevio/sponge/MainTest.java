/*
 * Robolectric tests that drive the Main activity through its menu, run loop, scoring, lives, game
 * over, leaderboard, settings and navigation. launch builds a laid-out activity and pauses the
 * choreographer, and start also clicks start and drops the pending jump. After that, frame runs
 * one step of the MOVE loop and idle moves the main looper clock so delayed callbacks fire. The
 * other helpers read view text, visibility, the player's volume and the leaderboard's kept score.
 * The leaderboard scores live in a static map, so tests compare against the current kept score
 * rather than assume an empty board.
 */
package com.belnevio.sponge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	//LAID OUT, THEN ANIMATIONS RUN ONLY AS FAR AS THE TEST MOVES THE CLOCK
	Main launch() {
		// setup() runs the lifecycle up to resume, so views have their sizes and positions before
		// any test reads getX, getY or getHeight.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowChoreographer.setPaused(true);
		return main;
	}

	//START A RUN, WITHOUT THE JUMP: THE TEST PLAYS THE FRAMES
	Main start() {
		Main main = launch();
		main.findViewById(R.id.btn_start).performClick();
		// The click schedules the first jump one second later, as start_run shows. Removing it
		// keeps that delayed callback from firing during a later idle and starting a MOVE loop
		// beside the test's own frames.
		main.h.removeCallbacks(main.JUMP);
		return main;
	}

	void frame(Main main) {
		main.MOVE.run();
		// Each MOVE step reposts itself on h; removing the repost makes each frame call exactly
		// one step, whatever the clock does afterwards.
		main.h.removeCallbacks(main.MOVE);
	}

	void idle(long ms) {
		// idleFor runs every task on the main looper that falls due within the window, including
		// delayed ones such as the jump, the blink end and the result screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	boolean shows(Main main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	float volume(Main main) {
		// Reads the volume through ShadowMediaPlayer; the tests expect 0.2 when sound is on and 0
		// when muted.
		return ((ShadowMediaPlayer) shadowOf(main.mp)).getLeftVolume();
	}

	long kept_score(Main main) {
		// The intent carries the best score kept for the leaderboard id. getLongExtra gives 0 when
		// nothing has been submitted for that id yet.
		return Games.Leaderboards.getLeaderboardIntent(main.getApiClient(), main.getString(R.string.leaderboard_id)).getLongExtra("score", 0);
	}

	@Test
	public void launch_lays_out_menu_game_sounds_and_banner() {
		// The controller is kept so a window focus change can be sent after setup.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertTrue(shows(main, R.id.main) && shows(main, R.id.game) && !shows(main, R.id.result) && !shows(main, R.id.config));
		assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(0.2f, volume(main), 0);
		assertTrue(main.anim_hero.isRunning() && main.anim_score.isRunning());
		assertEquals(5, main.mushrooms.size());
		assertEquals(5, main.coins.size());
		assertTrue(((ViewGroup) main.findViewById(R.id.admob)).getChildAt(0) instanceof AdView);

		// Immersive sticky mode is only checked after focus arrives, so it is set in the focus
		// callback rather than at creation.
		controller.windowFocusChanged(true);
		assertNotEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Test
	public void without_network_no_banner_and_no_interstitial() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, launch adds no banner to the admob container, and STOP, which
		// ends a run, creates no interstitial.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Main main = launch();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.admob)).getChildCount());

		main.STOP.run();
		assertNull(main.adMob_interstitial);
	}

	@Test
	public void start_run() {
		Main main = launch();
		main.findViewById(R.id.btn_start).performClick();
		assertTrue(shows(main, R.id.game) && !shows(main, R.id.main));
		assertEquals("Score: 0", text(main, R.id.txt_score));
		assertEquals(5, main.num_lifes);
		assertTrue(shows(main, R.id.life1) && shows(main, R.id.life5));

		View hero = main.hero, ground = main.findViewById(R.id.ground);
		float hero_y = hero.getY();
		// The hero rests 3 dp into the ground. For example, with ground at 400 px, a hero 50 px
		// high and a density of 1, hero_y is 400 - 50 + 3 = 353.
		assertEquals(ground.getY() - hero.getHeight() + main.DpToPx(3), hero_y, 0.01);
		assertTrue(hero.getX() >= 0 && hero.getX() + hero.getWidth() <= main.screen_width);
		assertTrue(hero_y >= 0 && hero_y + hero.getHeight() <= main.screen_height);
		for (View mushroom : main.mushrooms)
			assertTrue(mushroom.getX() >= main.screen_width * 0.5);
		assertEquals(main.screen_width, main.findViewById(R.id.cloud).getX(), 0);
		assertTrue(main.findViewById(R.id.bird).getX() >= main.screen_width);

		//AFTER ONE SECOND THE HERO JUMPS, THEN MOVES EVERY 10 MS
		idle(990);
		assertEquals(hero_y, hero.getY(), 0);
		idle(10);
		float jumped_y = hero.getY();
		assertTrue(jumped_y < hero_y);
		idle(10);
		assertTrue(hero.getY() < jumped_y);
	}

	@Test
	public void steer_speeds_up_slows_down_and_scrolls() {
		Main main = start();
		View right = main.findViewById(R.id.btn_right), left = main.findViewById(R.id.btn_left);
		float max = main.DpToPx(main.max_speed);
		main.hero.setY(0);

		right.setPressed(true);
		frame(main);
		// One step with right held adds 0.5 dp to speed_x.
		assertEquals(main.DpToPx(0.5f), main.speed_x, 0.001);
		// Fifteen steps of 0.5 dp would give 7.5 dp, and the speed is expected to sit at max_speed
		// by then.
		for (int i = 0; i < 14; i++)
			frame(main);
		assertEquals(max, main.speed_x, 0.001);

		//THE SCENE SCROLLS BY THE SPEED
		View ground = main.findViewById(R.id.ground), cloud = main.findViewById(R.id.cloud), bird = main.findViewById(R.id.bird);
		float ground_x = ground.getX(), cloud_x = cloud.getX(), bird_x = bird.getX(), mushroom_x = main.mushrooms.get(0).getX();
		frame(main);
		// Ground and mushrooms scroll by the speed, the cloud by half of it plus 0.3 dp, and the
		// bird by the speed plus 2 dp. With max at 7 px and a density of 1, the cloud moves 3.5 +
		// 0.3 = 3.8 px.
		assertEquals(ground_x - max, ground.getX(), 0.001);
		assertEquals(cloud_x - max * 0.5 - main.DpToPx(0.3f), cloud.getX(), 0.001);
		assertEquals(bird_x - max - main.DpToPx(2), bird.getX(), 0.001);
		assertEquals(mushroom_x - max, main.mushrooms.get(0).getX(), 0.001);

		right.setPressed(false);
		left.setPressed(true);
		// Holding left from full speed ends at minus half of max. With max at 7 px that is -3.5,
		// after at most 45 steps.
		for (int i = 0; i < 45; i++)
			frame(main);
		assertEquals(-max / 2, main.speed_x, 0.001);

		left.setPressed(false);
		frame(main);
		// With no button held, the speed decays by a factor of 0.93 each step: -3.5 becomes
		// -3.255.
		assertEquals(-max / 2 * 0.93, main.speed_x, 0.001);
		// 0.105 would decay to 0.09765, but the step sets such a small speed to exactly 0.
		main.speed_x = 0.105f;
		frame(main);
		assertEquals(0, main.speed_x, 0);
	}

	@Test
	public void mushroom_bounces_coin_counts_once_and_what_leaves_comes_back() {
		Main main = start();
		View hero = main.hero, mushroom = main.mushrooms.get(0), coin = main.coins.get(1);
		hero.setX(100);
		hero.setY(100);

		main.speed_y = 0;
		mushroom.setX(100);
		mushroom.setY(140);
		frame(main);
		// A mushroom under the hero sets speed_y to jump_power, converted from dp to pixels.
		assertEquals(main.DpToPx(main.jump_power), main.speed_y, 0);

		main.speed_y = 0;
		mushroom.setX(300);
		coin.setX(110);
		coin.setY(hero.getY() + 40);
		frame(main);
		// Taking a coin hides it with GONE, adds 10 points and updates the score text.
		assertEquals(View.GONE, coin.getVisibility());
		assertEquals(10, main.score);
		assertEquals("Score: 10", text(main, R.id.txt_score));
		assertTrue(main.findViewById(R.id.score).getX() > 0);
		// The coin is set back on the hero, but since it is GONE it no longer counts, and the
		// score stays at 10.
		coin.setY(hero.getY() + 40);
		frame(main);
		assertEquals(10, main.score);

		//WHAT LEAVES THE SCREEN COMES BACK FURTHER ON
		float x_pos = main.x_pos;
		mushroom.setX(-mushroom.getWidth() - 1);
		coin = main.coins.get(0);
		coin.setVisibility(View.GONE);
		main.findViewById(R.id.cloud).setX(-main.findViewById(R.id.cloud).getWidth() - 1);
		main.findViewById(R.id.bird).setX(-main.findViewById(R.id.bird).getWidth() - 1);
		frame(main);
		assertEquals(x_pos, mushroom.getX(), 0);
		assertEquals(View.VISIBLE, coin.getVisibility());
		assertEquals(main.screen_width, main.findViewById(R.id.cloud).getX(), 0);
		assertTrue(main.findViewById(R.id.bird).getX() >= main.screen_width);
	}

	@Test
	public void bird_dies_from_above_else_costs_a_life_until_the_blink_ends() {
		Main main = start();
		View hero = main.hero, bird = main.findViewById(R.id.bird);
		hero.setX(100);
		hero.setY(100);

		main.speed_y = 0;
		// over_bird marks the hero as coming from above. Contact then disables the bird, adds 10
		// points and bounces the hero at half the jump power, with no life lost.
		main.over_bird = true;
		bird.setX(100);
		bird.setY(140);
		frame(main);
		assertFalse(bird.isEnabled());
		assertEquals(10, main.score);
		assertEquals(main.DpToPx(0.5f * main.jump_power), main.speed_y, 0);
		assertEquals(5, main.num_lifes);

		// random_bird sets up the bird again so the next contact counts.
		main.random_bird();
		main.speed_y = 0;
		main.over_bird = false;
		bird.setX(100);
		// A contact that is not from above costs one life and hides the last life icon.
		bird.setY(hero.getY() + 20);
		frame(main);
		assertEquals(4, main.num_lifes);
		assertEquals(10, main.score);
		assertFalse(shows(main, R.id.life5));
		assertTrue(shows(main, R.id.life4));

		main.speed_y = 0;
		// Right after a hit a second contact costs nothing. The hero is enabled again once 1500 ms
		// have passed.
		frame(main);
		assertEquals(4, main.num_lifes);
		idle(1500);
		assertTrue(hero.isEnabled());
	}

	@Test
	public void pause_freezes_the_scene_and_play_resumes_it() {
		Main main = start();
		View ground = main.findViewById(R.id.ground), play = main.findViewById(R.id.btn_play);
		// A nonzero speed makes sure a running step would move the ground, so an unchanged x
		// proves the pause.
		main.speed_x = 5;
		float hero_y = main.hero.getY(), ground_x = ground.getX();

		// The play button toggles the pause. A paused step moves neither the hero nor the ground,
		// and scores nothing.
		play.performClick();
		frame(main);
		assertEquals(hero_y, main.hero.getY(), 0);
		assertEquals(ground_x, ground.getX(), 0);
		assertEquals(0, main.score);

		play.performClick();
		frame(main);
		assertNotEquals(hero_y, main.hero.getY(), 0);
		assertNotEquals(ground_x, ground.getX(), 0);

		//SENT TO THE BACKGROUND THE LOOP STOPS, BACK AGAIN IT GOES ON
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		main.findViewById(R.id.btn_start).performClick();
		controller.pause();
		idle(1100);
		assertFalse(main.h.hasCallbacks(main.MOVE));
		controller.resume();
		idle(10);
		assertTrue(main.h.hasCallbacks(main.MOVE));
		controller.pause();
		assertFalse(main.h.hasCallbacks(main.MOVE));
	}

	//THE HERO FALLS BELOW THE SCREEN WITH THE SCORE GIVEN
	void fall(Main main, long score) {
		main.score = (int) score;
		main.speed_y = 0;
		main.hero.setY(main.screen_height);
		frame(main);
	}

	@Test
	public void game_over_then_result_keeps_the_high_score_only_when_beaten() {
		Main main = start();
		// Signing in first lets submitScore record the score. best is set above whatever is
		// already kept, so it must replace it.
		main.beginUserInitiatedSignIn();
		long best = kept_score(main) + 20;

		fall(main, best);
		assertTrue(shows(main, R.id.game_over));
		assertFalse(shows(main, R.id.btn_play) || shows(main, R.id.life1));
		assertEquals(0, main.num_lifes);
		// The result screen appears 3000 ms after game over, not before.
		idle(2900);
		assertFalse(shows(main, R.id.result));
		idle(100);
		assertTrue(shows(main, R.id.result));
		assertEquals("Score: " + best, text(main, R.id.txt_result));
		assertEquals("High score: " + best, text(main, R.id.txt_high_result));
		assertEquals(best, PreferenceManager.getDefaultSharedPreferences(main).getInt("score", 0));
		assertEquals(best, kept_score(main));
		assertNotNull(main.adMob_interstitial);

		// Restarting from the result screen schedules a jump too, which is removed as in start.
		main.findViewById(R.id.btn_start2).performClick();
		main.h.removeCallbacks(main.JUMP);
		// A lower score is shown as the result, but the high score in the preferences stays at
		// best.
		fall(main, best - 10);
		idle(3000);
		assertEquals("Score: " + (best - 10), text(main, R.id.txt_result));
		assertEquals("High score: " + best, text(main, R.id.txt_high_result));
		assertEquals(best, PreferenceManager.getDefaultSharedPreferences(main).getInt("score", 0));
	}

	@Test
	public void leaderboard_signs_in_first_then_submits_the_high_score_and_opens() {
		Main main = launch();
		long high = kept_score(main) + 10;
		// A high score saved in preferences above the kept one shows that the leaderboard click
		// submits the saved value.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("score", (int) high).commit();
		assertFalse(main.getApiClient().isConnected());

		// While signed out, the click signs in first, then submits the high score and opens the
		// leaderboard with request code 9999.
		main.findViewById(R.id.btn_leaderboard).performClick();
		assertTrue(main.getApiClient().isConnected());
		assertEquals("Sign out", text(main, R.id.btn_sign));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9999, started.requestCode);
		assertEquals(main.getString(R.string.leaderboard_id), started.intent.getStringExtra("leaderboard_id"));
		assertEquals(high, started.intent.getLongExtra("score", 0));

		// Once signed in, the click opens the leaderboard straight away with the same request
		// code.
		main.findViewById(R.id.btn_leaderboard).performClick();
		assertEquals(9999, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void settings_mute_is_kept_and_sign_in_out_follows() {
		Main main = launch();
		main.findViewById(R.id.btn_config).performClick();
		assertTrue(shows(main, R.id.config) && !shows(main, R.id.main));

		Switch mute = main.findViewById(R.id.config_mute);
		// Each click toggles the volume between 0 and 0.2. The third click leaves sound muted, and
		// a new launch reads the saved setting back.
		mute.performClick();
		assertEquals(0f, volume(main), 0);
		mute.performClick();
		assertEquals(0.2f, volume(main), 0);
		mute.performClick();
		Main again = launch();
		assertTrue(((Switch) again.findViewById(R.id.config_mute)).isChecked());
		assertEquals(0f, volume(again), 0);

		// The same button signs in and out, and its label follows the state of the client.
		main.findViewById(R.id.btn_sign).performClick();
		assertTrue(main.getApiClient().isConnected());
		assertEquals("Sign out", text(main, R.id.btn_sign));
		main.findViewById(R.id.btn_sign).performClick();
		assertFalse(main.getApiClient().isConnected());
		assertEquals("Sign in", text(main, R.id.btn_sign));
	}

	@Test
	public void navigation_goes_home_stops_the_run_and_closes() {
		Main main = launch();
		// Both the home button and back leave the config screen for the menu.
		main.findViewById(R.id.btn_config).performClick();
		main.findViewById(R.id.btn_home).performClick();
		assertTrue(shows(main, R.id.main) && !shows(main, R.id.config));
		main.findViewById(R.id.btn_config).performClick();
		main.onBackPressed();
		assertTrue(shows(main, R.id.main) && !shows(main, R.id.config));

		// STOP shows the result screen. home2 and back both return from it to the menu.
		main.STOP.run();
		main.findViewById(R.id.btn_home2).performClick();
		assertTrue(shows(main, R.id.main) && !shows(main, R.id.result));
		main.STOP.run();
		main.onBackPressed();
		assertTrue(shows(main, R.id.main) && !shows(main, R.id.result));

		//BACK FROM A RUN STOPS IT
		main.findViewById(R.id.btn_start).performClick();
		idle(1100);
		assertTrue(main.h.hasCallbacks(main.MOVE));
		main.onBackPressed();
		assertTrue(shows(main, R.id.main) && !shows(main, R.id.game));
		float hero_y = main.hero.getY(), ground_x = main.findViewById(R.id.ground).getX();
		idle(1000);
		assertEquals(hero_y, main.hero.getY(), 0);
		assertEquals(ground_x, main.findViewById(R.id.ground).getX(), 0);
		// Back on the menu finishes the activity.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		controller.get().findViewById(R.id.btn_exit).performClick();
		assertTrue(controller.get().isFinishing());
		// Destroying the activity releases the media player, which leaves it in the END state.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) shadowOf(controller.get().mp)).getState());
	}
}
