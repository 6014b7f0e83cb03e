/*
 * Runs a side-scrolling jump game in one activity: onCreate builds the views, sounds and five
 * mushroom/coin pairs, START resets a run, JUMP starts it, and MOVE re-posts itself on the Handler
 * every 10 ms to scroll the world, apply gravity and test collisions. The hero stays up only by
 * bouncing on mushrooms. Falling below the screen calls game_over, which posts STOP to show
 * results, store the best score and submit it to the leaderboard. show_section swaps between the
 * main, game, config and result panels, and current_section tells back presses and onResume which
 * one is showing. The "mute" preference gates each sound effect and sets the music volume.
 */
package com.belnevio.sponge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Main extends BaseGameActivity {

	/**
	 * Handler that JUMP, MOVE and STOP are posted to; the lifecycle methods and STOP remove them
	 * from it.
	 */
	Handler		h				= new Handler();
	ImageView	hero;
	MediaPlayer	mp;
	SoundPool	sndpool;
	/**
	 * Sample ids returned by SoundPool.load and passed back to play.
	 */
	int			snd_result, snd_go, snd_bird0, snd_bird1, snd_die, snd_mushroom, snd_coin, snd_life;
	AnimationDrawable	anim_hero, anim_score;
	AdView		adMob_smart;
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	/**
	 * screen_width and screen_height are set in START from the larger and smaller side of the root
	 * view, so the game assumes landscape whichever way the view was measured.
	 */
	int			score, screen_width, screen_height, num_lifes;
	/**
	 * x_pos is the spawn cursor for the next mushroom. speed_x is the scroll speed in pixels per
	 * tick, where positive moves the world left. speed_y is the hero's vertical speed, where
	 * positive means rising.
	 */
	float		x_pos, speed_x, speed_y;
	/**
	 * over_bird records whether the hero's feet were above the bird's top on the previous tick.
	 * The bird collision reads it before it is updated, so a hit counts as a stomp only when the
	 * hero came from above.
	 */
	boolean		game_paused, over_bird, show_leaderboard;

	/**
	 * Paired by index: coins.get(i) sits on mushrooms.get(i), so both lists must keep the same
	 * size.
	 */
	List<ImageView> mushrooms	= new ArrayList<ImageView>();
	List<ImageView> coins		= new ArrayList<ImageView>();

	/**
	 * Panel currently shown; only show_section changes it.
	 */
	int current_section = R.id.main;

	/**
	 * Physics constants in dp, converted with DpToPx and applied once per tick. With gravity 0.3,
	 * a jump of 12 loses all upward speed after 40 ticks, which takes at least 0.4 s.
	 */
	final float max_speed	= 7;
	final float jump_power	= 12;
	final float gravity		= (float) 0.3;

	final boolean show_admob_smart			= true;
	final boolean show_admob_interstitial	= true;

	InterstitialAd adMob_interstitial;

	/**
	 * Runs one second after START: it spins the hero, plays the start sound and posts the first
	 * MOVE tick.
	 */
	Runnable JUMP = new Runnable() {

		@Override
		public void run() {

			//SPEED / JUMP
			anim_hero.start();
			hero_rotate();

			if (!sp.getBoolean("mute", false))
				sndpool.play(snd_go, (float) 0.2, (float) 0.2, 0, 0, 1);

			h.post(MOVE);
		}
	};

	/**
	 * One game tick. It re-posts itself at the end even while paused, so the loop idles and moves
	 * again as soon as game_paused clears.
	 */
	Runnable MOVE = new Runnable() {

		@Override
		public void run() {

			if (!game_paused) {

				//CLOUD
				findViewById(R.id.cloud).setX(findViewById(R.id.cloud).getX() - (float) (speed_x * 0.5) - DpToPx((float) 0.3));

				// The cloud moves at half the world speed plus a fixed 0.3 dp drift, which gives
				// parallax; it respawns on the right once it is fully past the left edge.
				if (findViewById(R.id.cloud).getX() < -findViewById(R.id.cloud).getWidth())
					random_cloud();

				//BIRD
				if (findViewById(R.id.bird).isEnabled())
					findViewById(R.id.bird).setX(findViewById(R.id.bird).getX() - speed_x - DpToPx(2));
				else {
					// A stomped bird is disabled. It stops flying the extra 2 dp per tick, only
					// scrolls with the world, and drops 5 dp per tick until random_bird respawns
					// it.
					findViewById(R.id.bird).setX(findViewById(R.id.bird).getX() - speed_x);
					findViewById(R.id.bird).setY(findViewById(R.id.bird).getY() + DpToPx(5));
				}

				// Respawn once the bird is past the left edge or has fallen below the screen.
				if (findViewById(R.id.bird).getX() < -findViewById(R.id.bird).getWidth() || findViewById(R.id.bird).getY() > screen_height)
					random_bird();

				//GROUND MOVE
				findViewById(R.id.ground).setX(Math.min(0, findViewById(R.id.ground).getX() - speed_x));

				//SPEED
				if (num_lifes != 0 && findViewById(R.id.btn_right).isPressed())
					speed_x = Math.min(speed_x + DpToPx((float) 0.5), DpToPx(max_speed));
				else if (num_lifes != 0 && findViewById(R.id.btn_left).isPressed())
					speed_x = Math.max(speed_x - DpToPx((float) 0.25), -DpToPx(max_speed / 2));
				else if (speed_x != 0) {
					// With no button held, the speed decays 7% per tick and snaps to zero below
					// 0.1 px, e.g. 2 then 1.86 then 1.73. The buttons act only while lives remain:
					// forward adds 0.5 dp per tick up to max_speed, backward removes 0.25 dp per
					// tick down to minus half of max_speed.
					speed_x = (float) (speed_x * 0.93);
					if (Math.abs(speed_x) < 0.1)
						speed_x = 0;
				}

				//GRAVITY / FALL
				x_pos -= speed_x;
				// x_pos scrolls with the world so respawned mushrooms continue the current row.
				// Gravity lowers speed_y each tick and the hero moves up by speed_y, so nothing
				// but a mushroom or a stomp stops a fall.
				speed_y -= DpToPx(gravity);
				findViewById(R.id.hero).setY(findViewById(R.id.hero).getY() - speed_y);

				//MUSHROOM CONTROL
				for (int i = 0; i < mushrooms.size(); i++) {

					// A mushroom and its coin scroll together. Once the mushroom leaves the left
					// edge, random_mushroom moves the pair to x_pos, ahead of the row.
					mushrooms.get(i).setX(mushrooms.get(i).getX() - speed_x);
					coins.get(i).setX(coins.get(i).getX() - speed_x);

					//RANDOM MUSHROOMS
					if (mushrooms.get(i).getX() < -mushrooms.get(i).getWidth())
						random_mushroom(i);

					//MUSHROOM COLLISION
					if (num_lifes != 0) {

						// The hero box is a 20 dp strip from 40 dp down to the feet, and the
						// mushroom box is the cap strip from 6 to 15 dp. Rebuilding the hero box
						// for each check matters because RectF.intersect shrinks the rect it is
						// called on when they overlap.
						RectF hero_collision = new RectF(hero.getX() + DpToPx(10), hero.getY() + DpToPx(40), hero.getX() + DpToPx(30), hero.getY() + hero.getHeight());
						RectF mush_collision = new RectF(mushrooms.get(i).getX() + DpToPx(10), mushrooms.get(i).getY() + DpToPx(6), mushrooms.get(i).getX() + DpToPx(62), mushrooms.get(i).getY() + DpToPx(15));

						//HERO+MUSHROOM
						if (hero_collision.intersect(mush_collision)) {
							// A bounce sets the full jump speed, however fast the hero was
							// falling.
							speed_y = DpToPx(jump_power);
							// Stopping before starting makes the hero frame animation replay from
							// its first frame.
							anim_hero.stop();
							anim_hero.start();
							hero_rotate();

							if (!sp.getBoolean("mute", false))
								sndpool.play(snd_mushroom, (float) 0.8, (float) 0.8, 0, 0, 1);

							// The cap dips 5 dp and then returns to the ground line, 200 ms per
							// step.
							AnimatorSet anim = new AnimatorSet();
							anim.playSequentially(
									ObjectAnimator.ofFloat(mushrooms.get(i), "y", mushrooms.get(i).getY() + DpToPx(5)),
									ObjectAnimator.ofFloat(mushrooms.get(i), "y", screen_height - mushrooms.get(i).getHeight())
							);

							anim.setDuration(200);
							anim.start();
						}
					}

					//COIN COLLISION
					if (num_lifes != 0 && coins.get(i).getVisibility() == View.VISIBLE) {

						// A coin counts only while VISIBLE. Hiding it on pickup scores it once
						// until random_mushroom shows it again.
						RectF hero_collision = new RectF(hero.getX() + DpToPx(10), hero.getY() + DpToPx(40), hero.getX() + DpToPx(30), hero.getY() + hero.getHeight());
						RectF coin_collision = new RectF(coins.get(i).getX(), coins.get(i).getY(), coins.get(i).getX() + coins.get(i).getWidth(), coins.get(i).getY() + coins.get(i).getHeight());

						//HERO+COIN
						if (hero_collision.intersect(coin_collision)) {
							coins.get(i).setVisibility(View.GONE);
							score += 10;
							show_score();

							if (!sp.getBoolean("mute", false))
								sndpool.play(snd_coin, (float) 0.5, (float) 0.5, 0, 0, 1);
						}
					}
				}

				//BIRD COLLISION
				if (findViewById(R.id.hero).isEnabled() && findViewById(R.id.bird).isEnabled()) {

					// A disabled hero is blinking after a hit, so it cannot lose another life from
					// the same bird. A disabled bird has already been stomped and no longer
					// collides.
					RectF hero_collision = new RectF(hero.getX() + DpToPx(3), hero.getY() + DpToPx(3), hero.getX() + DpToPx(35), hero.getY() + hero.getHeight());
					RectF bird_collision = new RectF(findViewById(R.id.bird).getX() + DpToPx(6),
							findViewById(R.id.bird).getY() + DpToPx(8),
							findViewById(R.id.bird).getX() + DpToPx(46),
							findViewById(R.id.bird).getY() + DpToPx(24));

					//HERO+BIRD
					if (hero_collision.intersect(bird_collision)) {

						// Disabling the bird switches MOVE to its falling branch. The death
						// animation uses a 50 by 53 dp box, and random_bird restores 60 by 37 dp.
						if (over_bird) {
							findViewById(R.id.bird).setEnabled(false);

							if (!sp.getBoolean("mute", false)) {
								if (Math.random() > 0.5)
									sndpool.play(snd_bird0, 1, 1, 0, 0, 1);
								else
									sndpool.play(snd_bird1, 1, 1, 0, 0, 1);
							}

							AnimationDrawable anim_bird = (AnimationDrawable) getResources().getDrawable(R.drawable.bird_die);
							((ImageView) findViewById(R.id.bird)).setImageDrawable(anim_bird);
							anim_bird.start();

							findViewById(R.id.bird).getLayoutParams().width = (int) DpToPx(50);
							findViewById(R.id.bird).getLayoutParams().height = (int) DpToPx(53);

							score += 10;
							show_score();
							// A stomp gives half a jump, 6 dp per tick upward.
							speed_y = DpToPx((float) 0.5 * jump_power);
							hero_rotate();
						}
						else {
							// A hit disables the hero for six 200 ms alpha steps, about 1.2 s, and
							// onAnimationEnd re-enables it. At zero lives, mushroom bounces and
							// the speed buttons stop, so the hero falls below the screen and the
							// game-over test fires once it is enabled.
							num_lifes--;
							hero.setEnabled(false);
							show_lifes();

							if (!sp.getBoolean("mute", false))
								sndpool.play(snd_life, (float) 0.8, (float) 0.8, 0, 0, 1);

							AnimatorSet anim = new AnimatorSet();
							anim.playSequentially(
									ObjectAnimator.ofFloat(hero, "alpha", (float) 0.2),
									ObjectAnimator.ofFloat(hero, "alpha", (float) 1),
									ObjectAnimator.ofFloat(hero, "alpha", (float) 0.2),
									ObjectAnimator.ofFloat(hero, "alpha", (float) 1),
									ObjectAnimator.ofFloat(hero, "alpha", (float) 0.2),
									ObjectAnimator.ofFloat(hero, "alpha", (float) 1)
									);
							anim.setDuration(200);

							anim.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) { }

								@Override
								public void onAnimationRepeat(Animator animation) { }

								@Override
								public void onAnimationEnd(Animator animation) {
									hero.setEnabled(true);
								}

								@Override
								public void onAnimationCancel(Animator animation) { }
								});

							anim.start();
						}
					}

					//OVER BIRD
					if (findViewById(R.id.hero).getY() + findViewById(R.id.hero).getHeight() <= findViewById(R.id.bird).getY() + DpToPx(8))
						over_bird = true;
					else
						over_bird = false;
				}

				//GAME OVER
				if (findViewById(R.id.hero).isEnabled() && findViewById(R.id.hero).getY() > screen_height)
					game_over();
			}

				// STOP, onPause, onBackPressed and onDestroy remove this pending tick to end the
				// loop.
				h.postDelayed(MOVE, 10);
		}
	};

	/**
	 * Runs 3 s after game_over. It shows the result panel, ends the loop, keeps the best score
	 * under "score", and submits that stored best, not this run's score, when the games client is
	 * connected.
	 */
	Runnable STOP = new Runnable() {

		@Override
		public void run() {

			show_section(R.id.result);
			h.removeCallbacks(MOVE);

			// Only a higher score replaces the stored best; commit writes it synchronously.
			if (score > sp.getInt("score", 0)) {
				ed.putInt("score", score);
				ed.commit();
			}

			((TextView) findViewById(R.id.txt_result)).setText(getString(R.string.score) + " " + score);
			((TextView) findViewById(R.id.txt_high_result)).setText(getString(R.string.high_score) + " " + sp.getInt("score", 0));

			//SAVE SCORE ONLINE
			if (getApiClient().isConnected())
				Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_id), sp.getInt("score", 0));

			if (!sp.getBoolean("mute", false))
				sndpool.play(snd_result, (float) 0.6, (float) 0.6, 0, 0, 1);

			// A new interstitial is requested each time a run ends, and it shows as soon as it
			// loads.
			add_admob_interstitial();
		}
	};

	/**
	 * Builds everything once: preferences, banner ad, looping background music, sound effects, the
	 * frame animations, the five recycled mushroom/coin pairs, the z-order and fonts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//FULLSCREEN
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//SAVED SETTINGS
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ed = sp.edit();

		//ADMOB
		if (show_admob_smart)
			add_admob_smart();

		hero = findViewById(R.id.hero);

		//MEDIAPLAYER
		mp = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd("snd_bg.mp3");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setLooping(true);
			// Music starts silent, and the mute check below raises it to 0.2 only when sound is
			// on.
			mp.setVolume(0f, 0f);
			mp.prepare();
			mp.start();
		} catch (Exception e) { }

		if (sp.getBoolean("mute", false))
			((Switch) findViewById(R.id.config_mute)).setChecked(true);
		else
			mp.setVolume(0.2f, 0.2f);

		((Switch) findViewById(R.id.config_mute)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the switch at once and applies it to the music; sound effects read the
				// preference at each play.
				ed.putBoolean("mute", isChecked);
				ed.commit();

				if (isChecked)
					mp.setVolume(0f, 0f);
				else
					mp.setVolume(0.2f, 0.2f);
			}
		});

		//SOUNDPOOL
		sndpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

		try {
			// The pool plays at most three effects at once; the trailing 1 is the load priority.
			snd_result		= sndpool.load(getAssets().openFd("snd_result.mp3"), 1);
			snd_go			= sndpool.load(getAssets().openFd("snd_go.mp3"), 1);
			snd_bird0		= sndpool.load(getAssets().openFd("snd_bird0.mp3"), 1);
			snd_bird1		= sndpool.load(getAssets().openFd("snd_bird1.mp3"), 1);
			snd_die			= sndpool.load(getAssets().openFd("snd_die.mp3"), 1);
			snd_mushroom	= sndpool.load(getAssets().openFd("snd_mushroom.mp3"), 1);
			snd_coin		= sndpool.load(getAssets().openFd("snd_coin.mp3"), 1);
			snd_life		= sndpool.load(getAssets().openFd("snd_life.mp3"), 1);
		} catch (IOException e) { }

		//SCORE ANIMATION
		anim_score = (AnimationDrawable) getResources().getDrawable(R.drawable.score);
		((ImageView) findViewById(R.id.score)).setImageDrawable(anim_score);
		anim_score.start();

		//HERO ANIMATION
		anim_hero = (AnimationDrawable) getResources().getDrawable(R.drawable.hero);
		((ImageView) findViewById(R.id.hero)).setImageDrawable(anim_hero);
		anim_hero.start();

		//MUSHROOMS & COINS
		for (int i = 0; i < 5; i++) {
			//MUSHROOMS
			ImageView img = new ImageView(this);
			// Each view is added to the game panel before its layout params are read, because
			// getLayoutParams is set by addView.
			img.setImageResource(R.drawable.mushroom);
			((ViewGroup) findViewById(R.id.game)).addView(img);
			img.getLayoutParams().width		= (int) DpToPx(68);
			img.getLayoutParams().height	= (int) DpToPx(50);
			mushrooms.add(img);

			//COINS
			ImageView img2 = new ImageView(this);
			img2.setImageResource(R.drawable.coin);
			((ViewGroup) findViewById(R.id.game)).addView(img2);
			img2.getLayoutParams().width	= (int) DpToPx(20);
			img2.getLayoutParams().height	= (int) DpToPx(24);
			coins.add(img2);
		}

		// Each bringToFront lifts a view above its siblings, so this order leaves game_over
		// topmost and puts the HUD above the mushrooms added just before.
		findViewById(R.id.bird).bringToFront();
		findViewById(R.id.hero).bringToFront();
		findViewById(R.id.score).bringToFront();
		findViewById(R.id.life1).bringToFront();
		findViewById(R.id.life2).bringToFront();
		findViewById(R.id.life3).bringToFront();
		findViewById(R.id.life4).bringToFront();
		findViewById(R.id.life5).bringToFront();
		findViewById(R.id.txt_score).bringToFront();
		findViewById(R.id.controls).bringToFront();
		findViewById(R.id.btn_play).bringToFront();
		findViewById(R.id.game_over).bringToFront();

		Typeface custom_font = Typeface.createFromAsset(getAssets(), "CooperBlack.otf");
		((TextView) findViewById(R.id.txt_result)).setTypeface(custom_font);
		((TextView) findViewById(R.id.txt_high_result)).setTypeface(custom_font);
		((TextView) findViewById(R.id.txt_score)).setTypeface(custom_font);
		((TextView) findViewById(R.id.game_over)).setTypeface(custom_font);
	}

	/**
	 * Resets a run and positions everything; JUMP starts the motion one second later.
	 */
	void START() {

		show_section(R.id.game);

		//INIT VALUES
		score			= 0;
		speed_x			= 0;
		num_lifes		= 5;
		over_bird		= false;
		// The run opens with 0.8 of a jump, 9.6 dp per tick upward, so the hero leaves the ground
		// at once.
		speed_y			= DpToPx((float) 0.8 * jump_power);
		game_paused		= false;

		((TextView) findViewById(R.id.txt_score)).setText(getString(R.string.score) + " " + score);

		// Parks the score animation off screen until show_score places it over the hero.
		findViewById(R.id.score).setX(-1000);
		findViewById(R.id.score).setY(-1000);

		findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
		((ToggleButton) findViewById(R.id.btn_play)).setChecked(true);

		findViewById(R.id.controls).setAlpha(1);
		findViewById(R.id.hero).setEnabled(true);
		findViewById(R.id.game_over).setVisibility(View.GONE);

		// The ground starts shifted left by half its width, and MOVE never lets its x rise above
		// 0.
		findViewById(R.id.ground).setX(-findViewById(R.id.ground).getWidth() / 2);

		// The hero starts two hero widths in from the ground's right end, sunk 3 dp into its top.
		findViewById(R.id.hero).setX(findViewById(R.id.ground).getX() + findViewById(R.id.ground).getWidth() - findViewById(R.id.hero).getWidth() * 2);
		findViewById(R.id.hero).setY(findViewById(R.id.ground).getY() - findViewById(R.id.hero).getHeight() + DpToPx(3));
		findViewById(R.id.hero).setRotation(0);

		anim_hero.stop();
		anim_hero.selectDrawable(0);

		// Max and min make the sizes independent of which side the root view reports as width.
		screen_width	= Math.max(findViewById(R.id.all).getWidth(), findViewById(R.id.all).getHeight());
		screen_height	= Math.min(findViewById(R.id.all).getWidth(), findViewById(R.id.all).getHeight());

		random_cloud();
		random_bird();

		// The first mushroom spawns at mid-screen, and each random_mushroom call advances x_pos,
		// so this loop lays all five out in a row to the right.
		x_pos = (float) (screen_width * 0.5);
		for (int i = 0; i < mushrooms.size(); i++)
			random_mushroom(i);

		//ANIMATION CONTROLS
		ObjectAnimator anim_controls = ObjectAnimator.ofFloat(findViewById(R.id.controls), "alpha", (float) 0);
		// The controls fade out after 3 s over 1 s; only alpha changes, so they still take
		// presses.
		anim_controls.setStartDelay(3000);
		anim_controls.setDuration(1000);
		anim_controls.start();

		show_lifes();

		//START
		h.postDelayed(JUMP, 1000);
	}

	/**
	 * Places pair i at x_pos on the ground, with the coin centred on top and sunk 5 dp into the
	 * cap. x_pos then moves past the mushroom plus a random 100 to 400 dp gap; with a 68 dp
	 * mushroom and Math.random() of 0.5 it advances 68 + 250 = 318 dp.
	 */
	void random_mushroom(int i) {

		//MUSHROOM
		mushrooms.get(i).setX(x_pos);
		mushrooms.get(i).setY(screen_height - mushrooms.get(i).getHeight());

		//COIN
		coins.get(i).setX(x_pos + mushrooms.get(i).getWidth() / 2 - coins.get(i).getWidth() / 2);
		coins.get(i).setY(mushrooms.get(i).getY() - coins.get(i).getHeight() + DpToPx(5));
		coins.get(i).setVisibility(View.VISIBLE);

		x_pos += mushrooms.get(i).getWidth() + DpToPx(100 + (float) (Math.random() * 300));
	}

	void random_bird() {

		// Only a stomped bird needs its live animation and size restored.
		if (!findViewById(R.id.bird).isEnabled()) {
			//BIRD ANIMATION
			AnimationDrawable anim_bird = (AnimationDrawable) getResources().getDrawable(R.drawable.bird_live);
			((ImageView) findViewById(R.id.bird)).setImageDrawable(anim_bird);
			anim_bird.start();

			findViewById(R.id.bird).getLayoutParams().width		= (int) DpToPx(60);
			findViewById(R.id.bird).getLayoutParams().height	= (int) DpToPx(37);
		}

		findViewById(R.id.bird).setEnabled(true);
		// Spawns one to three screen widths to the right, at 25% to 65% of the height; a 720 px
		// height gives 180 to 468 px.
		findViewById(R.id.bird).setX((float) (screen_width + Math.random() * screen_width * 2));
		findViewById(R.id.bird).setY((float) (screen_height * 0.25 + Math.random() * (screen_height * 0.4)));
	}

	void random_cloud() {

		//CLOUD
		((ImageView) findViewById(R.id.cloud)).setImageResource(getResources().getIdentifier("cloud" + Math.round(Math.random() * 2), "drawable", getPackageName()));
		findViewById(R.id.cloud).setX(screen_width);
		findViewById(R.id.cloud).setY((float) (Math.random() * screen_height / 2));
	}

	void show_lifes() {

		// Shows life1 up to lifeN for N = num_lifes and hides the rest; with 3 lives, 4 and 5 are
		// hidden.
		for (int i = 1; i <= 5; i++)
			if (i <= num_lifes)
				findViewById(getResources().getIdentifier("life" + i, "id", getPackageName())).setVisibility(View.VISIBLE);
			else
				findViewById(getResources().getIdentifier("life" + i, "id", getPackageName())).setVisibility(View.GONE);
	}

	void show_score() {

		((TextView) findViewById(R.id.txt_score)).setText(getString(R.string.score) + " " + score);
		// Centres the score animation over the hero, one and a half of its own heights above, then
		// replays it.
		findViewById(R.id.score).setX(hero.getX() + hero.getWidth() / 2 - findViewById(R.id.score).getWidth() / 2);
		findViewById(R.id.score).setY(hero.getY() - findViewById(R.id.score).getHeight() * 1.5f);

		anim_score.stop();
		anim_score.start();
	}

	void hero_rotate() {

		// With one value the animation runs from the current rotation to 360. Resetting to 0 at
		// the end lets the next call spin a full turn again.
		ObjectAnimator anim = ObjectAnimator.ofFloat(hero, "rotation", 360);
		anim.setDuration(500);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				hero.setRotation(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
			});
		anim.start();
	}

	void game_over() {

		// Zero lives and a disabled hero turn off collisions and the speed buttons, and make sure
		// MOVE's game-over test fires only once. The play toggle is hidden so the run cannot be
		// paused before STOP.
		num_lifes = 0;
		findViewById(R.id.hero).setEnabled(false);
		findViewById(R.id.btn_play).setVisibility(View.GONE);

		show_lifes();

		findViewById(R.id.game_over).setVisibility(View.VISIBLE);

		if (!sp.getBoolean("mute", false))
			sndpool.play(snd_die, (float) 0.8, (float) 0.8, 0, 0, 1);

		h.postDelayed(STOP, 3000);
	}

	//ONCLICK
	public void onClick(View v) {

		// Handles the layout buttons by id.
		switch (v.getId()) {

			//MAIN - START
			case R.id.btn_start:
			case R.id.btn_start2:
				START();
			break;

			//GAME - PLAY/PAUSE
			case R.id.btn_play:
				// A checked toggle means playing.
				if (((ToggleButton) v).isChecked())
					game_paused = false;
				else
					game_paused = true;
			break;

			//MAIN - LEADERBOARD
			case R.id.btn_leaderboard:
				// The flag makes onSignInSucceeded open the leaderboard. It is called directly
				// when connected, or through the sign-in callback otherwise.
				show_leaderboard = true;

				if (getApiClient().isConnected())
					onSignInSucceeded();
				else
					beginUserInitiatedSignIn();
			break;

			//MAIN - CONFIG
			case R.id.btn_config:
				show_section(R.id.config);
			break;

			//MAIN - EXIT
			case R.id.btn_exit:
				finish();
			break;

			//CONFIG - SIGN IN/OUT
			case R.id.btn_sign:
				if (getApiClient().isConnected()) {
					signOut();
					// Called after signOut only to relabel the button and clear the flag.
					onSignInFailed();
				}
				else
					beginUserInitiatedSignIn();
			break;

			//CONFIG - HOME
			case R.id.btn_home:
			case R.id.btn_home2:
				show_section(R.id.main);
			break;
		}
	}

	@Override
	public void onBackPressed() {

		switch (current_section) {

			case R.id.result:
			case R.id.config:
				show_section(R.id.main);
			break;

			case R.id.main:
				super.onBackPressed();
			break;

			// Leaving a run cancels its pending tick, start and result. The run's score is not
			// saved.
			case R.id.game:
				show_section(R.id.main);

				h.removeCallbacks(MOVE);
				h.removeCallbacks(STOP);
				h.removeCallbacks(JUMP);
			break;
		}
	}

	void show_section(int id) {
		// Hides all four panels, then shows the requested one.
		current_section = id;

		findViewById(R.id.main).setVisibility(View.GONE);
		findViewById(R.id.game).setVisibility(View.GONE);
		findViewById(R.id.config).setVisibility(View.GONE);
		findViewById(R.id.result).setVisibility(View.GONE);
		findViewById(current_section).setVisibility(View.VISIBLE);
	}

	//BACKGROUND
	@Override
	protected void onPause() {
		super.onPause();

		// Pausing stops the loop and a pending JUMP, but a pending STOP stays queued.
		h.removeCallbacks(MOVE);
		h.removeCallbacks(JUMP);

		//MEDIAPLAYER
		mp.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the loop only when the game panel is showing.
		if (current_section == R.id.game)
			h.post(MOVE);

		//MEDIAPLAYER
		try {
			mp.start();
		} catch (Exception e) { }
	}

	protected void onDestroy() {
		super.onDestroy();

		// Pending callbacks are removed before the players are released, so no later tick plays
		// into a released SoundPool.
		h.removeCallbacks(MOVE);
		h.removeCallbacks(STOP);
		h.removeCallbacks(JUMP);

		//MEDIAPLAYER
		mp.release();

		//SOUNDPOOL
		sndpool.release();

		if (adMob_smart != null)
			adMob_smart.destroy();
	}

	//CONVERT SIZE
	float DpToPx(float dp) {
		// 160 dpi is the baseline density: at 480 dpi the factor is 3, so DpToPx(2) is 6 px.
		return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
	}

	float PxToDp(float px) {
		// Inverse of DpToPx: at 480 dpi, 6 px gives 2 dp.
		return px / (getResources().getDisplayMetrics().densityDpi / 160f);
	}

	//HIDE NAVBAR
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flags are distinct bits, so XOR combines them like OR. They are reapplied each time
		// focus returns, because the system bars can reappear while focus is away.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE ^ View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_FULLSCREEN ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onSignInSucceeded() {
		((Button) findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_out));

		if (show_leaderboard) {
			// Submits the stored best score before opening the leaderboard screen, with request
			// code 9999.
			Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_id), sp.getInt("score", 0));

			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_id)), 9999);
		}

		show_leaderboard = false;
	}

	@Override
	public void onSignInFailed() {
		((Button) findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_in));
		show_leaderboard = false;
	}

	void add_admob_smart() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The banner is created only when there is an active network at startup.
		if (conMgr.getActiveNetworkInfo() != null) {

			//ADMOB
			adMob_smart = new AdView(this);
			adMob_smart.setAdUnitId(getString(R.string.adMob_smart));
			adMob_smart.setAdSize(AdSize.SMART_BANNER);
			((ViewGroup) findViewById(R.id.admob)).addView(adMob_smart);
			AdRequest.Builder builder_banner = new AdRequest.Builder();
			adMob_smart.loadAd(builder_banner.build());
		}
	}

	void add_admob_interstitial() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null) {

			adMob_interstitial = new InterstitialAd(this);
			adMob_interstitial.setAdUnitId(getString(R.string.adMob_interstitial));
			AdRequest.Builder builder_interstitial = new AdRequest.Builder();
			adMob_interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					// The interstitial is shown from the load callback, so it appears as soon as
					// it is ready.
					adMob_interstitial.show();
				}
			});
			adMob_interstitial.loadAd(builder_interstitial.build());
		}
	}
}
