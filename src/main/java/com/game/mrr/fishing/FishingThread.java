/*
 * Runs the game loop and drawing for a fishing scene on a SurfaceHolder. The constructor loads a
 * depth grid and bitmaps. Each frame, run() turns pending touch input into one action
 * (updateAction), applies it and advances the current state (update), then draws into a fixed
 * 480x640 logical buffer that the matrix scales onto the surface below the sky. Touch and
 * lifecycle callbacks from other threads share the thread's monitor with update and render through
 * synchronized methods. A round moves from DEFOULT to WAIT on a cast, to POKL when onBite is
 * called, and then to PREDVYVOD or VYVOD before returning to DEFOULT or NOTHING. Outcomes leave as
 * session broadcasts and through the notifier and toast callbacks.
 */
package com.game.mrr.fishing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.game.mrr.BaseGameActivity;
import com.game.mrr.GameApplication;
import com.game.mrr.GamePrefs;
import com.game.mrr.PlayerState;
import com.game.mrr.R;
import com.game.mrr.callbacks.PairCallback;
import com.game.mrr.callbacks.Task;
import com.game.mrr.items.Bait;
import com.game.mrr.sound.SoundManager;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.AssetLoader;
import com.game.mrr.util.FishLossScheduler;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;
import com.game.mrr.util.MathUtil;
import com.game.mrr.util.MathUtils;
import com.game.mrr.util.Pair;
import com.game.mrr.util.Prefs;
import com.game.mrr.util.ScaledRect;
import com.game.mrr.util.TextureAtlas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FishingThread extends Thread {
	private int fishX;
	/**
	 * For POPL, the countdown of ticks between float twitches; it also picks the frame from
	 * poplFrames. In PREDVYVOD it climbs toward fishRange.second.
	 */
	private int biteTimer = 0;
	/**
	 * For DONKA, the cooldown of ticks between hits. It is also added to the drawn fish oval's y,
	 * so a hit makes the oval jump down a few pixels.
	 */
	private int hitTimer = 0;
	/**
	 * Latch that lets the 85% vibration fire once per crossing. updateReeling clears it when
	 * progress falls back below 85.
	 */
	private boolean nearFull = false;
	/**
	 * Cast target in logical buffer coordinates. The touch handlers clamp it to x 10..470 and y
	 * waterTop+10..480.
	 */
	private int cursorX;
	private int cursorY;
	private int fishY;
	private Paint crosshairPaint;
	private Paint fillPaint;
	private int touchX;
	private int touchY;
	private int tick;
	private Rect bottomRect;
	Paint rodPaint = new Paint();
	private Paint labelPaint;
	/**
	 * Current phase of the round; updateAction reads it to turn a tap or a held button into an
	 * action.
	 */
	private AnimState state = AnimState.DEFOULT;
	/**
	 * False after setBestDepth until castLine or onPause writes bestDepth to the "lastdeep" pref.
	 */
	private boolean deepSaved = true;
	private Vibrator vibrator;
	/**
	 * Rig kind copied from PlayerState at cast and reset. It selects the DONKA or POPL branch in
	 * the update and draw methods.
	 */
	private RigKind mode;
	/**
	 * Per-tick step of the fish in logical pixels, re-rolled at random or when a step is blocked.
	 */
	private Pair<Integer, Integer> drift;
	/**
	 * Set at cast to reel power times rod weight; it scales the break and loss values together
	 * with reelSpeed.
	 */
	private int power;
	/**
	 * Remaining hits in POKL, then remaining ticks in PREDVYVOD.
	 */
	private int waitTicks = 0;
	private ActionType action = ActionType.DEFOULT;
	/**
	 * Line strength times 1000, set at cast; the break check in updateReeling compares against it.
	 */
	private int threshold;
	private ScaledRect[] rodFrames;
	Rect rodSrcRect;
	RectF rodDstRect;
	/**
	 * Read and flipped by updateDayNight to choose which sky and background branch runs next.
	 */
	private Boolean isNight;
	/**
	 * Progress added per reeling tick. onBite sets it, and it also scales the drain in drainReel
	 * and the break check.
	 */
	private float reelSpeed;
	/**
	 * Tension gauge from 0 to 100. It feeds the progress bar and the rod frame, and above 99 it
	 * breaks the tackle.
	 */
	float reelProgress;
	private int maxDepth;
	private int[][] depths; // depth map [x cell][y cell]
	private int[] depthColumn; // current column snapshot
	private Bitmap buttonDown; // drawn while the reel button is pressed
	private Bitmap progressBar; // reeling progress bar
	private Bitmap panel; // bottom UI panel
	private Bitmap background; // location background
	private Paint skyPaint;
	private LinearGradient dayGradient;
	private LinearGradient nightGradient;
	private Bitmap groundMap;
	private BitmapShader groundShader;
	private BitmapShader progressShader;
	Paint bitmapPaint = new Paint();
	Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap skyBitmap;
	Canvas skyCanvas;
	private Bitmap buffer;
	Canvas bufferCanvas;
	private int rows; // number of vertical depth cells
	private int width;
	private int height;
	private Sprite menuButton;
	private Pair<Integer, Integer> fishRange;
	private WeatherPanel weatherIcon;
	private boolean paused;
	protected SoundManager soundBank;
	private int bestDepth;
	private Rect fishRect;
	/**
	 * Computed as 490 - rows * 20, so the 20-pixel depth grid ends at logical y 490, where the
	 * panel starts.
	 */
	private int waterTop; // terrain origin
	/**
	 * 320 / rows is integer division before the value becomes a float; for example, rows 15 gives
	 * 21.0, not 21.33.
	 */
	float xStep;
	private Rect reelRect;
	private Bitmap rodBitmap;
	private boolean running;
	private Matrix matrix;
	Rect srcRect;
	Rect dstRect;
	/**
	 * 24 float frames; drawFish indexes them with biteTimer clamped to 0..23.
	 */
	private Bitmap[] poplFrames;
	/**
	 * Multiplier from screen pixels to logical buffer pixels (480 / width).
	 */
	private float scale;
	private Random random;
	private Timer timer;
	/**
	 * Screen y where the scaled buffer starts; the sky bitmap fills the area above it.
	 */
	private int horizonY;
	/**
	 * Screen-space water area; a short tap inside it while not idle counts as a water tap.
	 */
	private Rect waterRect;
	/**
	 * True when the last short tap hit the water and not the reel button. In VYVOD this makes the
	 * tap give up instead of reel.
	 */
	private boolean pendingTap;

	int textColor = Color.parseColor("#ff222f27");
	public PairCallback notifier;
	public PairCallback toast;
	/**
	 * 1 while the reel button is held, otherwise 0. A held button repeats strike or reel each
	 * frame.
	 */
	private byte touchState;
	/**
	 * Set by onTouchUp for one short tap; updateAction consumes it on the next frame.
	 */
	private Boolean pendingAction;
	private Context context;
	/**
	 * Milliseconds to sleep after a frame, recomputed each frame in run.
	 */
	private int frameDelay = 40;
	/**
	 * Each caller has its own scratch pair that toCell fills in place, so no Pair is allocated per
	 * call.
	 */
	Pair<Integer, Integer> hoverCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> moveCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> fishCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> swimCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> castCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> baitCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> fishTargetCell = new Pair<Integer, Integer>();
	Pair<Integer, Integer> biteCell = new Pair<Integer, Integer>();
	String themePath;
	Path graphPath = new Path();

	private final SurfaceHolder surface;

	public FishingThread(Context context, SurfaceHolder surfaceHolder) throws Exception {
		surface = surfaceHolder;
		this.context = context;
		matrix = new Matrix();
		// initialize must run first: it sets themePath for loadLocation and creates skyPaint and
		// skyCanvas, which loadBitmaps draws with.
		initialize();
		loadLocation();
		loadBitmaps();
		// Needs loadLocation to have set rows; an empty grid with rows 0 would throw
		// ArithmeticException here.
		xStep = 320 / rows;
		// The context must be a BaseGameActivity whose application is a GameApplication, or the
		// casts throw.
		soundBank = ((GameApplication) ((BaseGameActivity) this.context).getApplication()).getSoundManager();
	}

	// lets the line tension ease off while reeling
	private void drainReel() {
		// The tension eases only while the fish is being played.
		if (state != AnimState.VYVOD) {
			return;
		}
		// The amount scales with reel power / 20, and the int cast drops the fraction. For
		// example, 50.7 - 2 * (10 / 20) = 49.7 becomes 49.
		reelProgress = (int) (reelProgress - reelSpeed * (PlayerState.getCollectSpin().reel.power / 20.0F));
		if (reelProgress < 0.0F) {
			reelProgress = 0.0F;
		}
	}

	private void strike() {
		// A strike in any phase but PREDVYVOD ends the round: back to DEFOULT, the bite timer
		// cancelled and the counters cleared.
		if (state != AnimState.PREDVYVOD) {
			state = AnimState.DEFOULT;
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception ex) {
				}
			}
			resetRound();
			return;
		} else {
			// Hooks the fish. The loss scheduler gets the hook name and (reelSpeed * power) / 11,
			// the same value the break check uses, then play starts with tick reset.
			FishLossScheduler.schedule(PlayerState.getCollectSpin().hook.name, (int) ((reelSpeed * power) / 11.0F), random);
			state = AnimState.VYVOD;
			tick = 0;
			return;
		}
	}

	private void updateBites() {
		// Runs once per frame in POKL and counts random hits down through waitTicks.
		switch (mode) {
		case DONKA:
			if (hitTimer != 0) {
				hitTimer--;
				if (hitTimer < 0) {
					hitTimer = 0;
				}
				return;
			}
			// nextInt(100) < 80 covers 80 of 100 values, so a hit happens on about one frame in
			// five.
			if (random.nextInt(100) < 80) {
				return;
			}
			hitTimer = 2;
			// Values 41..99, so 59 of 100 hits also spawn ripples.
			if (random.nextInt(100) > 40) {
				ParticleSystem.spawn(fishX, fishY, 0);
			}
			--waitTicks;
			// A DONKA rig needs no strike: when the hits run out it goes straight to VYVOD with
			// loss scheduled, sound and vibration.
			if (waitTicks < 1) {
				state = AnimState.VYVOD;
				FishLossScheduler.schedule(PlayerState.getCollectSpin().hook.name, (int) ((reelSpeed* power) / 11.0F), random);
				if (GamePrefs.effectsEnabled) {
					soundBank.dinSound.play(GamePrefs.effectsVolume);
				}
				if (GamePrefs.vibroEnabled) {
					vibrator.vibrate(new long[] { 0L, 150L, 150L, 150L }, -1);
				}
				tick = 0;
			}
			break;

		case POPL:
			if (biteTimer != 0) {
				biteTimer--;
				if (biteTimer < 0) {
					biteTimer = 0;
				}
				return;
			}
			// 80% skip
			if (random.nextInt(100) < 80) {
				return;
			}
			// Pause of 1..6 frames before the next twitch; the value also serves as the float
			// frame.
			biteTimer = random.nextInt(6) + 1;
			waitTicks--;
			if (random.nextInt(100) > 40) {
				ParticleSystem.spawn(fishX, fishY, 0);
			}
			if (waitTicks < 1) {
				state = AnimState.PREDVYVOD;
				// PREDVYVOD lasts 35..69 frames unless case 3 below changes that.
				waitTicks = random.nextInt(35) + 35;
				switch (random.nextInt(4)) {
				case 1:
					// The range sets which float frames biteTimer climbs through; for example, (8,
					// 15) moves from frame 8 to 15 in 7 frames.
					fishRange = new Pair<Integer, Integer>(8, 15);
					break;
				case 2:
					fishRange = new Pair<Integer, Integer>(16, 23);
					break;
				case 3:
					// second == 6 occurs only here. It sends updateFishMove into its wandering
					// branch, which gets a longer 150..229-frame window.
					fishRange = new Pair<Integer, Integer>(0, 6);
					waitTicks = random.nextInt(80) + 150;
					break;
				case 0:
					fishRange = new Pair<Integer, Integer>(0, 7);
					break;
				}
				biteTimer = fishRange.first;
			}
			break;
		}
	}

	private void updateFishMove() {
		// In the wandering case the fish drifts around until waitTicks runs out, then the state
		// becomes NOTHING and "jupdate" is broadcast.
		if (fishRange.second == 6) {
			if (waitTicks < 1) {
				state = AnimState.NOTHING;
				biteTimer = 0;
				BroadcastSender.sendSessionBroadcast(context, "jupdate");
				return;
			}
			// 10% для новой стороны
			if (random.nextInt(100) > 90) {
				drift = new Pair<Integer, Integer>(random.nextInt(3) - 1, random.nextInt(3) - 1);
			}
			toCell(fishX + drift.first, fishY + drift.second, moveCell);
			// движение
			if (fishRect.contains(fishX + drift.first, fishY + drift.second)
					&& depths[moveCell.first][moveCell.second] > 0) {
				fishX += drift.first;
				fishY += drift.second;
			} else {
				drift = new Pair<Integer, Integer>(random.nextInt(3) - 1, random.nextInt(3) - 1);
			}
			--waitTicks;
			// When biteTimer is below 5, values 71..99 (29 of 100) restart it at 2..6; otherwise
			// it counts down, which animates the float bobbing.
			if (biteTimer < 5 && random.nextInt(100) > 70) {
				biteTimer = random.nextInt(5) + 2;
				if (random.nextInt(100) > 40) {
					ParticleSystem.spawn(fishX, fishY, 0);
				}
			} else {
				biteTimer--;
			}
		} else {
			// In the other ranges the float rises one frame per tick toward fishRange.second until
			// the window closes.
			if (waitTicks < 1) {
				state = AnimState.NOTHING;
				resetRound();
				BroadcastSender.sendSessionBroadcast(context, "jupdate");
			}
			if (biteTimer < fishRange.second) {
				biteTimer++;
			}
			--waitTicks;
		}
	}

	/**
	 * Runs once for each VYVAGIVANIE action: one per frame while the reel button is held, or once
	 * per reel-button tap.
	 */
	private void updateReeling() {
		if (GamePrefs.effectsEnabled)
			soundBank.katushkaMusic.play();
		reelProgress += reelSpeed;
		// Resetting tick keeps updateFishSwim's 150-frame timeout from firing while the player
		// keeps reeling.
		tick = 0;
		if (reelProgress > 100.0F) {
			reelProgress = 100.0F;
		}
		// At full tension the tackle fails. getResult gives 2 (line message and sound) or 4 (rod
		// message and sound), and the code is broadcast as "dropfish/<code>".
		if (reelProgress > 99.0F) {
			state = AnimState.DEFOULT;
			resetRound();
			byte result = getResult();
			if (result == 2) {
				notifier.accept("Порвалась леска!", null);
				if (GamePrefs.effectsEnabled)
					soundBank.leskaBreakSound.play(GamePrefs.effectsVolume);
			} else {
				notifier.accept("Сломалась удочка!", null);
				if (GamePrefs.effectsEnabled)
					soundBank.breakSpinSound.play(GamePrefs.effectsVolume);
			}
			BroadcastSender.sendSessionBroadcast(context, "dropfish/" + String.valueOf(result));
			return;
		}
		// обрыв
		if (threshold < (int) ((reelSpeed * power) / 11.0F)) {
			state = AnimState.DEFOULT;
			resetRound();
			notifier.accept("Порвалась леска!", null);
			if (GamePrefs.effectsEnabled)
				soundBank.leskaBreakSound.play(GamePrefs.effectsVolume);

			BroadcastSender.sendSessionBroadcast(context, "dropfish/" + String.valueOf(2));
			return;
		}
		if (reelProgress >= 85.0F && !nearFull) {
			if (GamePrefs.vibroEnabled) {
				vibrator.vibrate(25L);
			}
			nearFull = true;
		}

		if (reelProgress < 85.0F) {
			nearFull = false;
		}
		// Двигаем рыбу
		Pair<Integer, Integer> direction = new Pair<Integer, Integer>(0, 0);
		// Reeling pulls the fish 3 px per frame toward x 440 and downward toward the panel.
		if (fishX < 440) {
			direction.first = 3;
		}
		if (fishY < 486) {
			direction.second = 3;
		}
		if (fishX > 440) {
			direction.first = -3;
		}
		// Past y 483 the fish counts as landed: the round resets and "savefish" is broadcast.
		if (fishY > 483) {
			state = AnimState.DEFOULT;
			resetRound();
			notifier.accept("Обновление", null);
			BroadcastSender.sendSessionBroadcast(context, "savefish");
			if (GamePrefs.effectsEnabled)
				soundBank.fishSound.play(GamePrefs.effectsVolume);
		}
		toCell(fishX + direction.first, fishY + direction.second, fishCell);
		// движение
		if (depths[fishCell.first][fishCell.second] > 0) {
			fishX += direction.first;
			fishY += direction.second;
		}
	}

	private void updateFishSwim() {
		// tick counts frames in VYVOD since the last reel. After 150 of them the fish is lost
		// through resetToIdle.
		if (++tick > 150) {
			resetToIdle();
			tick = 0;
		}
		if (random.nextInt(100) > 70) {
			ParticleSystem.spawn(fishX, fishY, 0);
		}
		// 10% chance to change direction
		if (random.nextInt(100) > 90) {
			// x step is one of -2, 0 or 2. y is (random -1..1 minus random 0..1) * 2, so one of
			// -4, -2, 0 or 2, which biases the fish toward smaller y.
			drift = new Pair<Integer, Integer>((random.nextInt(3) - 1) * 2,
					(random.nextInt(3) - 1 - random.nextInt(2)) * 2);
		}
		// Values 81..99 (19 of 100) force a 1 px step toward smaller y.
		if (random.nextInt(100) > 80) {
			drift.second = -1;
		}
		toCell(fishX, fishY, swimCell);
		// Within the bottom four rows the fish is always pushed upward; for example, with rows 15,
		// row 11 and below.
		if (swimCell.second > rows - 5) {
			drift.second = -1;
		}
		toCell(fishX + drift.first, fishY + drift.second, swimCell);
		// новое place
		if (fishRect.contains(fishX + drift.first, fishY + drift.second)
				&& depths[swimCell.first][swimCell.second] > 0) {
			fishX += drift.first;
			fishY += drift.second;
		} else {
			drift = new Pair<Integer, Integer>((random.nextInt(3) - 1) * 2,
					(random.nextInt(3) - 1 - random.nextInt(2)) * 2);
		}
	}

	/**
	 * Clears the per-round counters and any scheduled loss. It leaves state and the bite timer to
	 * the caller.
	 */
	private void resetRound() {
		FishLossScheduler.cancelTimer();
		biteTimer = 0;
		hitTimer = 0;
		reelProgress = 0.0F;
		reelSpeed = 0.0F;
	}

	private void stopFishing() {
		state = AnimState.DEFOULT;
		resetRound();
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawBitmap(background, 0.0F, 0.0F, null);
		canvas.drawBitmap(panel, 0.0F, 490.0F, null);
		// 2.17 px per percent of tension, capped at the 217-px bar; for example, 50% shows 108 px.
		float barWidth = reelProgress * 2.17F;
		if (barWidth > 217.0F) {
			barWidth = 217.0F;
		}
		if (barWidth < 0.0F) {
			barWidth = 0.0F;
		}
		Rect src = new Rect(0, 0, (int) barWidth, 56);
		Rect dst = new Rect(8, 500, (int) barWidth + 8, 556);
		canvas.drawBitmap(progressBar, src, dst, null);
		EnergyBar.drawEnergyBar(canvas, 0, 0);
		// Draws the pressed reel button while it is held.
		if (touchState == 1) {
			canvas.drawBitmap(buttonDown, reelRect.left, reelRect.top, null);
		}
	}

	private void drawCrosshair(Canvas canvas) {
		// The crosshair shows only while idle, when the cursor can be aimed.
		if (state != AnimState.DEFOULT) {
			return;
		}

		crosshairPaint.setColor(Color.WHITE);

		canvas.drawLine(cursorX - 15.0F, cursorY, cursorX + 15.0F, cursorY, crosshairPaint);
		canvas.drawLine(cursorX, cursorY - 15.0F, cursorX, cursorY + 15.0F, crosshairPaint);
	}

	/**
	 * Draws the echo sounder profile of one grid column in the 65-px strip at logical y 570. The
	 * horizontal axis runs over rows, spaced xStep apart.
	 */
	private void drawDepthGraph(Canvas canvas) {
		int topY = 570;
		int left = 5;
		// логическая ячейка
		toCell(cursorX, cursorY, baitCell);
		toCell(fishX, fishY, fishTargetCell);
		// Follows the fish's column when ehoAnimate is set, otherwise the cursor's column.
		copyDepthColumn( GamePrefs.ehoAnimate ? fishTargetCell.first: baitCell.first);
		// Scales the deepest value in the column to 65 px; for example, a maximum of 200 gives
		// 0.325 px per unit.
		float yScale = 65.0F / maxOf(depthColumn);
		float prevY = depthColumn[0];
		rodPaint.setColor(0xff806f4c);
		if (state != AnimState.DEFOULT) {
			if (PlayerState.isEchoLot()) {
				graphPath.reset();
				rodPaint.setStrokeWidth(2.0F);
				graphPath.moveTo(left, topY + (depthColumn[0] * yScale));
				float x = 0.0F;
				// Each pass adds a profile point and draws a short tick at the previous point,
				// which is why x lags i by one.
				for (int i = 0; i < depthColumn.length; i++) {
					graphPath.lineTo(left + (xStep * i), topY + (depthColumn[i] * yScale));
					canvas.drawLine(left + (xStep * x), topY + (prevY * yScale) + 1.0F, left + (xStep * x) + 2.0F,
							topY + (prevY * yScale) + 2.0F, rodPaint);
					prevY = depthColumn[i];
					x = i;
				}
				// Closes the outline down to the strip bottom at x 325 and back, so the ground
				// texture fills below the profile.
				graphPath.lineTo(325, topY + (prevY * yScale));
				graphPath.lineTo(325, topY + 65);
				graphPath.lineTo(left, topY + 65);
				graphPath.lineTo(left, topY + (depthColumn[0] * yScale));

				// fill path
				rodPaint.setStyle(Paint.Style.FILL);
				rodPaint.setColor(Color.WHITE);
				rodPaint.setShader(groundShader);
				canvas.drawPath(graphPath, rodPaint);
				rodPaint.setStyle(Paint.Style.STROKE);
				rodPaint.setShader(null);
				rodPaint.setAlpha(255);
				rodPaint.setColor(Color.BLACK);
				if (mode == RigKind.DONKA) {
					rodPaint.setColor(Color.RED);
					rodPaint.setStyle(Paint.Style.FILL);
					rodPaint.setTextAlign(Paint.Align.RIGHT);
					rodPaint.setTextSize(25.0F);
					if (GamePrefs.ehoAnimate) {
						canvas.drawCircle(left + xStep * fishTargetCell.second, topY
								+ (depths[fishTargetCell.first][fishTargetCell.second] * yScale) - 3.0F, 3.0F, rodPaint);
						rodPaint.setColor(Color.BLACK);
						canvas.drawText(String.valueOf(depths[fishTargetCell.first][fishTargetCell.second]) + " см.",
								320, 630, rodPaint);
					} else {
						canvas.drawCircle(left + xStep * baitCell.second, topY
								+ (depths[baitCell.first][baitCell.second] * yScale) - 3.0F, 3.0F, rodPaint);
						rodPaint.setColor(Color.BLACK);
						canvas.drawText(String.valueOf(depths[baitCell.first][baitCell.second]) + " см.", 320, 630,
								rodPaint);
					}
				}
				if (mode == RigKind.POPL) {
					rodPaint.setColor(Color.RED);
					rodPaint.setStyle(Paint.Style.FILL);
					rodPaint.setTextAlign(Paint.Align.RIGHT);
					rodPaint.setTextSize(25.0F);
					// The float hangs at bestDepth unless the bottom there is shallower, so its
					// dot uses the smaller value. The label still shows the bottom depth.
					int fishDepth = bestDepth > depths[fishTargetCell.first][fishTargetCell.second]
							? depths[fishTargetCell.first][fishTargetCell.second] : bestDepth;
					if (GamePrefs.ehoAnimate) {
						canvas.drawCircle(left + xStep * fishTargetCell.second, topY + (yScale * fishDepth) - 3,
								3.0F, rodPaint);
						rodPaint.setColor(Color.BLACK);
						canvas.drawText(String.valueOf(depths[fishTargetCell.first][fishTargetCell.second]) + " см.",
								320, 630, rodPaint);
					} else {
						canvas.drawCircle(left + xStep * baitCell.second, topY + (yScale * fishDepth) - 3, 3.0F,
								rodPaint);
						rodPaint.setColor(Color.BLACK);
						canvas.drawText(String.valueOf(depths[baitCell.first][baitCell.second]) + " см.", 320, 630,
								rodPaint);
					}
				}
			} else {
				// Without an echo sounder, only a text line shows in the strip.
				rodPaint.setColor(0xff806f4c);
				rodPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("У ВАС НЕТ ЭХОЛОТА", 170, 605, rodPaint);
				return;
			}
		}

	}

	private void drawFish(Canvas canvas) {
		RectF rectF;
		// Nothing is drawn while idle. In VYVOD a small oval is drawn for either rig, offset by
		// hitTimer.
		if (state == AnimState.DEFOULT || state == AnimState.VYVOD) {
			if (state == AnimState.VYVOD) {
				fillPaint.setColor(Color.WHITE);
				fillPaint.setStyle(Paint.Style.FILL);
				rectF = new RectF(fishX - 3, fishY - 1 + hitTimer, fishX + 3, fishY + 1 + hitTimer);
				canvas.drawOval(rectF, fillPaint);
				return;
			}
			return;
		}
		switch (mode) {
		case DONKA:
			fillPaint.setColor(Color.WHITE);
			fillPaint.setStyle(Paint.Style.FILL);
			rectF = new RectF(fishX - 5, fishY - 2 + hitTimer, fishX + 5, fishY + 2 + hitTimer);
			canvas.drawOval(rectF, fillPaint);
			break;
		case POPL:
			fillPaint.setStyle(Paint.Style.FILL);
			// Clamping keeps the float frame index inside the 24-frame array whatever biteTimer
			// holds.
			int frameIndex = MathUtil.clamp(biteTimer, 0, poplFrames.length - 1);
			canvas.drawBitmap(poplFrames[frameIndex], fishX - 20, fishY - 24, null);
			break;
		}
	}

	private void drawRod(Canvas canvas) {
		if (state == AnimState.DEFOULT) {
			return;
		}
		// Maps tension to the 57 rod frames. Dividing by 1.403 reaches the last frame, 56, at
		// about 78.6%, and the frame stays there above that.
		int frame = (int) (reelProgress / 1.403F);
		if (frame > 56) {
			frame = 56;
		}
		if (frame < 0) {
			frame = 0;
		}
		rodSrcRect.left = (int) rodFrames[frame].atlasX;
		rodSrcRect.top = (int) rodFrames[frame].atlasY;
		rodSrcRect.right = (int) rodFrames[frame].atlasX + (int) rodFrames[frame].atlasWidth;
		rodSrcRect.bottom = (int) rodFrames[frame].atlasY + (int) rodFrames[frame].atlasHeight;
		// Right-aligns the frame so its right edge is at logical x 500 and its top at y 180.
		rodDstRect.left = (480.0F - rodFrames[frame].refWidth) + 20.0F;
		rodDstRect.top = 180.0F;
		rodDstRect.right = (480.0F - rodFrames[frame].refWidth) + 20.0F + rodFrames[frame].refWidth;
		rodDstRect.bottom = 180.0F + rodFrames[frame].refHeight;
		rodFrames[frame].layout(rodDstRect);
		canvas.drawBitmap(rodBitmap, rodSrcRect, rodDstRect, null);
	}

	private void drawStatus(Canvas canvas) {
		labelPaint.setTextSize(28.0F);
		labelPaint.setColor(textColor);
		int y = 528;
		// Shows the second string from GameTime.getDisplay() with the short day name below it.
		canvas.drawText(GameTime.getDisplay()[1], 280, y, labelPaint);

		labelPaint.setTextSize(18.0F);
		labelPaint.setColor(textColor);

		canvas.drawText(GameTime.getShortDayName(), 280, y + 20, labelPaint);

	}

	private void loadBaitIcon() {
		// With no bait, the bait_null drawable is shown. Icons are 24 px on surfaces narrower than
		// 360 px and 50 px otherwise.
		if (PlayerState.getCollectSpin().bait == null) {
			if (width < 360) {
				PreviewFrame.setBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.bait_null), 24, 24, true));
			} else {
				PreviewFrame.setBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.bait_null), 50, 50, true));
			}
			return;
		}
		if (width < 360) {
			PreviewFrame.setBitmap(Bitmap.createScaledBitmap(
					AssetLoader.loadBitmap(this.context, PlayerState.getCollectSpin().bait.info), 24, 24, true));
		} else {
			PreviewFrame.setBitmap(Bitmap.createScaledBitmap(
					AssetLoader.loadBitmap(this.context, PlayerState.getCollectSpin().bait.info), 50, 50, true));
		}
	}

	/**
	 * Called once from run after the loop ends, so the bitmaps are recycled on this thread after
	 * the last render.
	 */
	private void releaseResources() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		EnergyBar.recycleBitmaps();
		PreviewFrame.clear();
		if (depths != null) {
			depths = null;
		}
		if (background != null) {
			background.recycle();
		}
		if (groundMap != null) {
			groundMap.recycle();
		}
		if (buffer != null) {
			buffer.recycle();
		}
		if (panel != null) {
			panel.recycle();
		}
		if (rodBitmap != null) {
			rodBitmap.recycle();
		}
		weatherIcon.recycle();
		groundMap.recycle();
		background = null;
		buffer = null;
		panel = null;
		buttonDown.recycle();
		buttonDown = null;
		recycleBitmaps(poplFrames);
		poplFrames = null;
		progressBar.recycle();
		progressBar = null;
		menuButton.recycle();
		FishLossScheduler.clearCallback();
	}

	/**
	 * Any exception, such as a null array or element, stops the loop and is swallowed.
	 */
	private void recycleBitmaps(Bitmap[] bitmaps) {
		try {
			for (Bitmap bitmap : bitmaps) {
				bitmap.recycle();
			}
		} catch (Exception ex) {
		}
	}

	private void updateMatrix() {

		// Scales the 480x640 buffer to dstRect and shifts it below the sky. For example, a 480x800
		// surface gives horizonY 142, scale 1 by 658/640.
		matrix.reset();
		float scaleX = (float) dstRect.width() / (float) srcRect.width();
		float scaleY = (float) dstRect.height() / (float) srcRect.height();
		matrix.setScale(scaleX, scaleY);
		matrix.postTranslate(0, horizonY);

	}

	private void castLine() {
		// Persists a bestDepth changed through setBestDepth before the cast uses it.
		if (!deepSaved) {
			Prefs.setPref("lastdeep", bestDepth, context);
			deepSaved = true;
		}

		toCell(cursorX, cursorY, castCell);
		// A cast needs an assembled spin and water (depth > 0) under the cursor. With an assembled
		// spin over dry ground nothing happens.
		if (PlayerState.isCollectSpinReady() && depths[castCell.first][castCell.second] > 0) {
			if (EnergyBar.getEnergy() < 1.0F) {
				toast.accept("Есть хочу, ловить не буду", null);
				return;
			}
			if (GamePrefs.effectsEnabled) {
				soundBank.plushSound.play(GamePrefs.effectsVolume);
			}
			state = AnimState.WAIT;
			fishX = cursorX;
			fishY = cursorY;
			// A daemon timer runs SpawnTask after 3.5 s to ask for a fish at the cast spot.
			timer = new Timer(true);
			timer.schedule(new SpawnTask(), 3500L);
			// Power is reel power times rod weight. The threshold is 1000 per point of line
			// strength.
			power = PlayerState.getCollectSpin().reel.power * PlayerState.getCollectSpin().rod.weight;
			threshold = PlayerState.getCollectSpin().line.weight * 1000;
			mode = PlayerState.getRigKind();
			resetRound();
			// biteTimer starts at 15 when bestDepth is deeper than the bottom at the cast cell,
			// otherwise at 0.
			biteTimer = bestDepth <= depths[castCell.first][castCell.second] ? 0 : 15;
			ParticleSystem.spawn(fishX, fishY, 0);
		} else if (!PlayerState.isCollectSpinReady()) {
			toast.accept("Удочка-то не собрана",null);
		}
	}

	private byte getResult() {
		// Returns 4 while the tackle power is within the line threshold and 2 otherwise;
		// updateReeling shows 2 as the line message.
		if (power <= threshold) {
			return 4;
		}
		return 2;
	}

	private void loadLocation() {
		// The asset text loses its first 3 characters and splits on "/". Field 0 is the cell count
		// and field 1 is a comma list of 24 * rows depths, read row by row. Fewer values
		// or non-numeric text throw.
		String[] lines = AssetLoader.loadAssetText(context, themePath + "loc.arf").substring(3).split("\\/");
		rows = Integer.parseInt(lines[0]);
		depths = new int[24][rows];
		String[] values = lines[1].split("\\,");
		int cnt = 0;
		maxDepth = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < 24; col++) {
				depths[col][row] = Integer.parseInt(values[cnt]);
				cnt++;
				if (depths[col][row] > maxDepth) {
					maxDepth = depths[col][row];
				}
			}
		}
		// For example, rows 15 puts the grid top at logical y 190.
		waterTop = 490 - (rows * 20);
		// Sized rows so copyDepthColumn can copy one grid column into it.
		depthColumn = new int[rows];
	}

	private void loadBitmaps() {
		// Logical canvas that all scene drawing targets, at a fixed 480x640 whatever the screen
		// size.
		buffer = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
		bufferCanvas = new Canvas(buffer);

		panel = AssetLoader.loadBitmap(context, "/image/fon/location_panel.jpg");

		background = AssetLoader.loadBitmap(context, themePath + "image.jpg");
		// skyCanvas and skyPaint come from the resize(240, 240) call in initialize, so the sky
		// starts with the day gradient.
		skyCanvas.drawRect(0.0F, 0.0F, width, skyBitmap.getHeight(), skyPaint);

		poplFrames = new Bitmap[24];
		for (int i = 0; i < poplFrames.length; i++) {
			poplFrames[i] = AssetLoader.loadBitmap(context, "/image/popl/" + String.valueOf(i + 1) + ".png");
		}

		rodBitmap = AssetLoader.loadBitmap(context, "/image/ud/rod.png");
		buttonDown = AssetLoader.loadBitmap(context, "/image/button/loc_button_down.png");
		progressBar = AssetLoader.loadBitmap(context, "/image/other/progress_c.png");
		EnergyBar.setBitmaps(AssetLoader.loadBitmap(context, "/image/other/sandwich_color.png"),
				AssetLoader.loadBitmap(context, "/image/other/sandwich_bg.png"));
		groundMap = AssetLoader.loadBitmap(context, "/image/other/ground_map.png");
		groundShader = new BitmapShader(groundMap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		progressShader = new BitmapShader(progressBar, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setShader(progressShader);
	}

	private void resize(int w, int h) {
		width = w;
		height = h;
		// For example, width 480 gives scale 1.0 and width 720 gives 0.667 logical px per screen
		// px.
		scale = 480.0F / width;
		// The scaled buffer is width * 4/3 tall; the space above it, minus 18 px, is sky.
		horizonY = height - (int) (1.333333D * (double) width) - 18;
		// The water is a width-by-width square below the horizon, and bottomRect is the screen
		// area below that square.
		waterRect = new Rect(0, horizonY, width, horizonY + width);
		bottomRect = new Rect(0, horizonY + width, width, height);
		// fishRect is in logical coordinates and covers the grid rows, minus 2 px at the bottom.
		fishRect = new Rect(0, waterTop, 480, waterTop + (rows * 20) - 2);
		dayGradient = new LinearGradient(0.0F, 0.0F, 0.0F, horizonY - 10, 0xff2183fb, 0xff9ccaff, Shader.TileMode.CLAMP);
		nightGradient = new LinearGradient(0.0F, 0.0F, 0.0F, horizonY - 10, 0xff062471, 0xff103494, Shader.TileMode.CLAMP);
		skyPaint.setShader(dayGradient);
		loadBaitIcon();
		if (weatherIcon != null) {
			weatherIcon.recycle();
		}
		if (width < 360) {
			weatherIcon = new WeatherPanel(10, 70,
					Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(context.getResources(), R.drawable.weather, null), 32, 32,
							true));
		} else {
			weatherIcon = new WeatherPanel(10, 70,
					Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(context.getResources(), R.drawable.weather, null), 64, 64,
							true));
		}
		menuButton = new Sprite(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu), width - 8, 8);
		srcRect = new Rect(0, 0, 480, 640);
		dstRect = new Rect(0, horizonY, width, height);
		updateMatrix();
		if (skyBitmap != null) {
			skyBitmap.recycle();
		}
		// A height of at least 1 is kept because Bitmap.createBitmap rejects a zero height.
		skyBitmap = Bitmap.createBitmap(width, horizonY > 0 ? horizonY : 1, Bitmap.Config.RGB_565);
		skyCanvas = new Canvas(skyBitmap);
	}

	private void initialize() throws Exception {
		running = false;
		fillPaint = new Paint();
		isNight = (GameTime.getHour() >= 22 | GameTime.getHour() < 5);
		themePath = GamePrefs.locationPath;
		paused = false;
		reelProgress = 0.0F;

		skyPaint = new Paint();
		skyPaint.setDither(true);
		skyPaint.setStyle(Paint.Style.FILL);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setFakeBoldText(false);
		random = new Random(System.currentTimeMillis());
		// The cursor and the fish start together at a random point, x 200..279 and y 400..439.
		this.cursorX = this.fishX = 200 + random.nextInt(80);
		this.cursorY = this.fishY = 400 + random.nextInt(40);

		crosshairPaint = new Paint();
		crosshairPaint.setStrokeWidth(1.0F);
		crosshairPaint.setStyle(Paint.Style.STROKE);
		crosshairPaint.setShadowLayer(2.0F, 2.0F, 1.0F, 0xc8000000);

		touchState = 0;
		pendingAction = Boolean.valueOf(false);
		action = ActionType.DEFOULT;
		reelRect = new Rect(343, 493, 480, 640);
		reelSpeed = 0.0F;
		drift = new Pair<Integer, Integer>(random.nextInt(3) - 1, random.nextInt(3) - 1);
		power = 0;
		mode = PlayerState.getRigKind();
		fishRange = new Pair<Integer, Integer>(0, 0);
		bestDepth = MathUtils.clamp(Prefs.getPref("lastdeep", context), 1000, 10);
		pendingTap = false;
		// Builds the size-dependent rects, gradients and skyBitmap for a 240x240 surface, so they
		// exist before setSize gives the real size.
		resize(240, 240);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// When the scheduled loss fires, the player is told the fish slipped off and the round
		// returns to idle.
		FishLossScheduler.setCallback(new Task() {

			@Override
			public void run() {
				toast.accept("Эх, сорвалась." ,null);
				resetToIdle();
			}
		});
		tick = 0;

		// 57 rod regions, matching drawRod's frame range 0..56.
		rodFrames = TextureAtlas.load("image/ud/rod.mf", context.getAssets()).getRegions("ud_", 57);
		rodSrcRect = new Rect();
		rodDstRect = new RectF();
	}

	private synchronized void updateAction() {
		// A single tap maps the current phase to an action. In VYVOD a water tap gives up
		// (DOSTAT), while a reel-button tap reels.
		if (pendingAction.booleanValue()) {
			if (state == AnimState.DEFOULT) {
				action = ActionType.ZABROS;
			}
			if (state == AnimState.WAIT) {
				action = ActionType.DOSTAT;
			}
			if (state == AnimState.NOTHING) {
				action = ActionType.DOSTAT;
			}
			if (state == AnimState.POKL) {
				action = ActionType.PODSECHKA;
			}
			if (state == AnimState.VYVOD && !pendingTap) {
				action = ActionType.VYVAGIVANIE;
			}
			if (!(state != AnimState.VYVOD || !pendingTap)) {
				action = ActionType.DOSTAT;
			}
			if (state == AnimState.PREDVYVOD) {
				action = ActionType.PODSECHKA;
			}
			pendingAction = Boolean.valueOf(false);
			return;
		}
		// A held reel button repeats the strike or the reel each frame without needing a tap.
		if (touchState == 1) {
			if (state == AnimState.PREDVYVOD) {
				action = ActionType.PODSECHKA;
			}
			if (state == AnimState.VYVOD) {
				action = ActionType.VYVAGIVANIE;
			}
		}
	}

	private synchronized void update(float elapsed) {
		SpinBadge.updateSpin();
		CounterBadge.updateBounce(elapsed);
		weatherIcon.update(elapsed);
		// Each action runs at most once per frame; when no action is pending, tension drains.
		switch (action) {
		case ZABROS:
			castLine();
			action = ActionType.DEFOULT;
			break;
		case DOSTAT:
			stopFishing();
			action = ActionType.DEFOULT;
			break;
		case PODSECHKA:
			strike();
			action = ActionType.DEFOULT;
			break;
		case VYVAGIVANIE:
			updateReeling();
			action = ActionType.DEFOULT;
			break;
		default:
			action = ActionType.DEFOULT;
			drainReel();
			break;
		}
		action = ActionType.DEFOULT;
		// Then the per-phase animation advances: hits in POKL, float moves in PREDVYVOD, and the
		// swimming fish in VYVOD.
		switch (state) {
		case POKL:
			updateBites();
			break;
		case PREDVYVOD:
			updateFishMove();
			break;
		case VYVOD:
			updateFishSwim();
			break;
		}
		// A water tap stays valid for one frame only.
		pendingTap = false;
	}

	private int maxOf(int[] arr) {
		// Starts from 0, so an empty or all-non-positive array gives 0.
		int m = 0;
		for (int v : arr) {
			if (v > m) {
				m = v;
			}
		}
		return m;
	}

	private void copyDepthColumn(int idx) {
		// 1 + (rows - 1) copies all rows values of one x cell.
		System.arraycopy(depths[idx], 0, this.depthColumn, 0, 1 + (rows - 1));
	}

	private synchronized void render(Canvas canvas) {
		drawBackground(bufferCanvas);
		drawStatus(bufferCanvas);
		drawCrosshair(bufferCanvas);
		ParticleSystem.drawAll(bufferCanvas);
		drawFish(bufferCanvas);
		drawRod(bufferCanvas);
		drawDepthGraph(bufferCanvas);
		canvas.drawBitmap(skyBitmap, 0.0F, 0.0F, null);
		canvas.drawBitmap(buffer, matrix, GamePrefs.smoothEnabled ? filterPaint : null);

		if (GamePrefs.runStringEnabled) {
			ScrollingBanner.draw(canvas);
		}

		menuButton.draw(canvas);
		SpinBadge.draw(canvas, canvas.getWidth() - 50, 50);
		CounterBadge.draw(canvas, 50, 50);
		PreviewFrame.draw(canvas);
		weatherIcon.draw(canvas);
	}

	// Замапить логическую точку на ячейку глубины
	private void toCell(int x, int y, Pair<Integer, Integer> cell) {
		// Cells are 20 logical px. For example, (205, 250) with waterTop 190 gives cell (10, 3).
		// Integer division truncates, so y values slightly above waterTop still give row 0.
		cell.first = x / 20;
		cell.second = (y - waterTop) / 20;
	}

	/**
	 * Clearing running ends the loop after the current frame, and run then releases the resources.
	 */
	public synchronized void onPause() {
		if (!deepSaved) {
			Prefs.setPref("lastdeep", bestDepth, context);
			deepSaved = true;
		}
		running = false;
	}

	/**
	 * Called from the fish-loss callback and from the VYVOD timeout. It also reloads the rig kind
	 * and the bait icon for the next cast.
	 */
	public synchronized void resetToIdle() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		state = AnimState.DEFOULT;
		mode = PlayerState.getRigKind();
		resetRound();
		loadBaitIcon();
	}

	public void setWeatherData(String data) {
		// The weather data is a pipe-separated list of values.
		weatherIcon.setValues(data.split("\\|"));
	}

	public synchronized void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		resetRound();
	}

	/**
	 * Restarts the 3.5 s spawn countdown only while waiting on a cast with an assembled spin over
	 * water.
	 */
	public synchronized void startBiteTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		toCell(cursorX, cursorY, hoverCell);
		if (running && state == AnimState.WAIT && PlayerState.isCollectSpinReady()
				&& depths[hoverCell.first][hoverCell.second] > 0) {
			timer = new Timer(true);
			timer.schedule(new SpawnTask(), 3500L);
		}
	}

	public synchronized void updateDayNight() {
		int hour = GameTime.getHour();
		// The | and & operators evaluate every operand. The night branch swaps in the night sky,
		// background and music, then clears isNight so the next call does not repeat it.
		if ((hour >= 22 | hour < 5) & isNight) {
			skyPaint.setShader(nightGradient);
			skyCanvas.drawRect(0.0F, 0.0F, width, skyBitmap.getHeight(), skyPaint);
			background.recycle();
			background = AssetLoader.loadBitmap(context, GamePrefs.locationPath + "image_night.jpg");
			isNight = Boolean.valueOf(false);
			if (GamePrefs.musicEnabled && !paused) {
				soundBank.dayMusic.stop();
				soundBank.nightMusic.play();
			}
		}
		// The day branch mirrors the night one and sets isNight back to true.
		if ((hour >= 5 & hour < 22) & !isNight ) {
			skyPaint.setShader(dayGradient);
			skyCanvas.drawRect(0.0F, 0.0F, width, skyBitmap.getHeight(), skyPaint);
			background.recycle();
			background = AssetLoader.loadBitmap(context, GamePrefs.locationPath + "image.jpg");
			isNight = Boolean.valueOf(true);
			if (GamePrefs.musicEnabled && !paused) {
				soundBank.nightMusic.stop();
				soundBank.dayMusic.play();
			}
		}
	}

	public synchronized void resetAndReload() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		// A round in NOTHING keeps its state; any other phase returns to idle.
		if (state != AnimState.NOTHING) {
			state = AnimState.DEFOULT;
			resetRound();
		}
		loadBaitIcon();
	}

	public synchronized String getBaitName() {
		Bait bait = PlayerState.getCollectSpin().bait;
		if (bait != null && bait.name != null) {
			return PlayerState.getCollectSpin().bait.name;
		}
		// Fallback text when no bait or bait name is set.
		return "нет данных";
	}

	@Override
	protected void finalize() throws Throwable {
		AppLog.logInfo(FishingThread.class.getSimpleName(), "FINALIZE");
		super.finalize();

	}

	public synchronized int getBestDepth() {
		return bestDepth;
	}

	/**
	 * Runs on the Timer's thread 3.5 s after a cast and broadcasts "genfish/<depth>/<col>/<row>"
	 * for the cursor cell.
	 */
	private class SpawnTask extends TimerTask {
		@Override
		public void run() {
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception ex) {
				}
			}
			toCell(cursorX, cursorY, biteCell);
			StringBuilder builder = new StringBuilder();
			builder.append("genfish/");
			if (mode == RigKind.DONKA) {
				builder.append(String.valueOf(depths[biteCell.first][biteCell.second]));
			}
			if (mode == RigKind.POPL) {
				// For POPL the depth sent is the smaller of bestDepth and the bottom depth, the
				// same rule drawDepthGraph uses.
				builder.append(String.valueOf(bestDepth > depths[biteCell.first][biteCell.second]
						? depths[biteCell.first][biteCell.second] : bestDepth));
			}
			builder.append("/").append(String.valueOf(biteCell.first)).append("/")
					.append(String.valueOf(biteCell.second));
			BroadcastSender.sendSessionBroadcast(context, builder.toString());
		}
	}

	public synchronized void onTouchDown(float x, float y) {
		try {
			touchX = (int) x;
			touchY = (int) y;
			// Screen to logical mapping; for example, with width 480 and horizonY 142, a touch at
			// (240, 400) maps to (240, 258).
			int logicalX = (int) (x * scale);
			int logicalY = (int) ((y - horizonY) * scale);
			// With dragCursor off, a tap places the cursor directly. With it on, onTouchMove
			// drags it instead.
			if (!GamePrefs.dragCursor && waterRect.contains(touchX, touchY)) {
				cursorX = logicalX;
				cursorY = logicalY;
				if (cursorX > 470) {
					cursorX = 470;
				}
				if (cursorX < 10) {
					cursorX = 10;
				}
				if (cursorY > 480) {
					cursorY = 480;
				}
				if (cursorY < 10 + waterTop) {
					cursorY = 10 + waterTop;
				}
			}
			// A press counts only if it is in the screen area below the water and also inside the
			// logical reel button.
			if (bottomRect.contains(touchX, touchY) && reelRect.contains(logicalX, logicalY)) {
				touchState = 1;
			}
		} catch (Exception ex) {
		}
	}


	public synchronized void onTouchMove(float x, float y) {
		int logicalY = (int) ((y - horizonY) * scale);
		int logicalX = (int) (x * scale);
		// Sliding off the reel button releases it.
		if (!reelRect.contains(logicalX, logicalY)) {
			touchState = 0;
		}
		try {
			if (!GamePrefs.dragCursor) {
				return;
			}
			if (waterRect.contains((int) x, (int) y) && state == AnimState.DEFOULT) {
				// Drag mode moves the cursor by the scaled finger delta, only while idle, and
				// re-bases the touch point for the next move.
				cursorX -= (int) ((touchX - x) * scale);
				cursorY -= (int) ((touchY - y) * scale);
				if (cursorX > 470) {
					cursorX = 470;
				}
				if (cursorX < 10) {
					cursorX = 10;
				}
				if (cursorY > 480) {
					cursorY = 480;
				}
				if (cursorY < 10 + waterTop) {
					cursorY = 10 + waterTop;
				}
				touchX = (int) x;
				touchY = (int) y;
				pendingTap = false;
				return;
			} else {
				return;
			}
		} catch (Exception ex) {
		}
	}


	public synchronized void onTouchUp(float x, float y, long duration) {
		touchState = 0;
		try {
			int logicalX = (int) (x * scale);
			int logicalY = (int) ((y - horizonY) * scale);
			// A short tap on the weather icon toggles it and broadcasts "w", and the tap goes no
			// further.
			if (duration < GamePrefs.tapTimeout && weatherIcon.contains((int) x, (int) y)) {
				weatherIcon.toggle();
				BroadcastSender.sendSessionBroadcast(context, "w");
				return;
			}
			// Only presses shorter than tapTimeout count as taps. The reel-button check comes after
			// the water check, so it wins and clears pendingTap.
			if (duration < GamePrefs.tapTimeout && waterRect.contains((int) x, (int) y) && state != AnimState.DEFOULT) {
				pendingAction = Boolean.valueOf(true);
				pendingTap = true;
			}
			if (duration < GamePrefs.tapTimeout && reelRect.contains(logicalX, logicalY)) {
				pendingAction = Boolean.valueOf(true);
				pendingTap = false;
			}
		} catch (Exception ex) {
		}
	}

	public Sprite getMenuButton() {
		return menuButton;
	}

	@Override
	public void run() {
		running = true;
		long frameStart = 0;
		frameStart = System.nanoTime();
		float elapsed = 0;
		while (running) {
			Canvas canvas = null;
			try {
				try {
					frameStart = System.nanoTime();
					updateAction();
					update(elapsed);

					if (!paused && !this.surface.isCreating()) {
						canvas = this.surface.lockCanvas();
						synchronized (this.surface) {
							if (canvas != null) {
								render(canvas);
							}
						}
					}
					// Targets about 66.7 ms per frame (about 15 fps) minus the time the frame
					// took, with at least 1 ms of sleep.
					frameDelay = (int) (66.6666F - ((System.nanoTime() - frameStart) / 1e9F * 1000));
					if (frameDelay <= 0) {
						frameDelay = 1;
					}
					Thread.sleep(frameDelay);

				} catch (InterruptedException exception) {
					exception.printStackTrace();
					break;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} finally {
				if (frameDelay <= 0) {
					frameDelay = 1;
				}
				if (canvas != null && this.surface != null) {
					// Unlocking in finally posts the canvas even when rendering threw.
					this.surface.unlockCanvasAndPost(canvas);
				}
				// elapsed frame time in seconds
				elapsed = (System.nanoTime() - frameStart) / 1e9F;
			}
		}
		// Releases the resources once, after the loop stops.
		releaseResources();
	}

	public synchronized void onTimeChanged() {
		// Recomputes isNight from the hour before updateDayNight reads it.
		isNight = GameTime.getHour() >= 22 | GameTime.getHour() < 5;
		updateDayNight();
	}

	@Override
	public synchronized void start() {
		super.start();
	}

	public synchronized void setBestDepth(int dBestDepth) {
		bestDepth = dBestDepth;
		// Marks the depth as unsaved so the next cast or pause writes it.
		deepSaved = false;
	}

	public synchronized void setPaused(Boolean isPaused) {
		paused = isPaused;
	}

	public synchronized void setSize(int w, int h) {
		resize(w, h);
	}

	/**
	 * Called when a bite arrives. It stops the spawn timer and enters POKL with 12..26 hits to
	 * count, reelSpeed taken from the caller and tension reset.
	 */
	public synchronized void onBite(float speed) {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}
		if (mode == RigKind.POPL) {
			if (GamePrefs.effectsEnabled) {
				soundBank.poklpoplSound.play(GamePrefs.effectsVolume);
			}
			if (GamePrefs.vibroEnabled) {
				vibrator.vibrate(new long[] { 0L, 110L, 110L, 110L }, -1);
			}
		}
		state = AnimState.POKL;
		drift = new Pair<Integer, Integer>(random.nextInt(3) - 1, random.nextInt(3) - 1);
		waitTicks = random.nextInt(15) + 12;
		biteTimer = 0;
		hitTimer = 0;
		reelSpeed = speed;
		reelProgress = 0;
	}

}
