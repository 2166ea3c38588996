/*
 * Draws a menu screen as a centered frame image with a blur bitmap that travels along a fixed
 * route across it, and turns taps on two bands of the frame into launches of other screens. The
 * constructor scales every bitmap to the display height and derives all route waypoints and tap
 * bounds in screen pixels. A self-reposting RedrawTask invalidates the view about every 15 ms.
 * Each onDraw paints the blur at its current position and then runs the move method chosen by
 * state. Each move method either steps the blur or, once past its waypoint, sets state to the next
 * leg, cycling through twenty legs. Nothing animates until startRedraw is called, and stopRedraw
 * halts the loop.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class AnimatedMenuScreenView extends View {

	/**
	 * Waypoints and tap bounds in screen pixels, derived once in the constructor from the scaled
	 * frame size; the ratio fields are fractions of the frame width or height.
	 */
	private double ratioX, ratioY, scale, targetX, anchorX, centerY, leftEdge, rightEdge, navigationTop, navigationBottom, 
	toolsTop, toolsBottom, ratioSpacing;
	private Paint paint;
	/**
	 * posX and posY are the blur's current top-left corner; startX and startY are the route origin
	 * it returns to each cycle.
	 */
	private int screenWidth, screenHeight, blurSize, frameWidth, frameHeight, posX, posY, startX, startY, blurBaseSize;
	/**
	 * Changed in lockstep with posX and posY by every move method, so startX + offsetX always
	 * equals posX; onDraw positions the blur with these offsets.
	 */
	private int offsetX = 0, offsetY = 0;
	/**
	 * Current leg of the route, 1 to 20; onDraw dispatches on it, and each move method writes the
	 * next value when its leg ends.
	 */
	private int state = 1;
	private long frameCount = 0;
	private Bitmap blurBitmap, currentFrame, normalFrame, toolsPressedFrame, navigationPressedFrame;
	private MenuScreen activity;
	private RedrawTask redrawTask;
	private boolean toolsPressed = false, navigationPressed = false;
	/**
	 * Pixel step sizes: the fast step covers most of a leg and the slow step eases the blur onto
	 * each waypoint.
	 */
	private float fastStepPx, slowStepPx;
	private int fastStep, slowStep;
	
	
	/**
	 * Holds the view only weakly, so a pending post does not keep a detached view alive; once the
	 * view is collected, run returns without reposting and the loop ends.
	 */
	private static class RedrawTask implements Runnable {

		private WeakReference<AnimatedMenuScreenView> viewRef;
		public Handler handler;

		private RedrawTask(AnimatedMenuScreenView view) {
			viewRef = new WeakReference<AnimatedMenuScreenView>(view);
			// A Handler built with no arguments binds to the looper of the constructing thread, so
			// invalidate runs on the thread that created the view.
			handler = new Handler();
		}

		@Override
		public void run() {
			AnimatedMenuScreenView view = viewRef.get();
			if (view == null) return;
			view.invalidate(); 
			// Reposting itself gives roughly 66 invalidations per second; the animation speed is
			// tied to this rate because each onDraw moves the blur one step.
			handler.postDelayed(this, 15);
		}
	}
	
	

	public AnimatedMenuScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be a MenuScreen; any other context throws
		// ClassCastException here.
		activity = (MenuScreen) context;
		redrawTask= new RedrawTask(this);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
			
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ratioX = 260.0/288.0;
		ratioY = 0.8052083333333333;
		ratioSpacing = 17.0/180.0;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// Everything is sized for a 1920-pixel-tall design; for example, a 1280-pixel-tall screen
		// gives a scale of 0.667 and shrinks each bitmap by that factor.
		scale = (double)screenHeight/1920.0;
		this.setKeepScreenOn(true);
				
		blurBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.blue_moving_blur);
		blurBaseSize = (int) (blurBitmap.getHeight() * scale);
		blurSize = blurBaseSize; 
		blurBitmap = Bitmap.createScaledBitmap(blurBitmap, blurSize, blurSize, false);
		currentFrame = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_screen_frame);
		navigationPressedFrame = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_screen_frame_navigation_pressed);
		toolsPressedFrame = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_screen_frame_tools_pressed);

		frameHeight = (int) (currentFrame.getHeight() * scale);
		// Forces a 9:16 frame from its scaled height: a 1600-pixel-tall frame gets a width of
		// 1600*1080/1920 = 900.
		frameWidth = (int) ((frameHeight * 1080)/1920);
		currentFrame = Bitmap.createScaledBitmap(currentFrame, frameWidth, frameHeight, false);
		normalFrame = currentFrame;
		navigationPressedFrame = Bitmap.createScaledBitmap(navigationPressedFrame, frameWidth, frameHeight, false);
		toolsPressedFrame = Bitmap.createScaledBitmap(toolsPressedFrame, frameWidth, frameHeight, false);
		
		
		// Example with a 1080x1920 screen and a 900x1600 frame: the margin is (1080-900)/2 = 90 in
		// integer division, targetX = 812.5 + 90 = 902.5 and anchorX = 85 + 90 = 175.
		targetX = frameWidth * ratioX + (screenWidth - frameWidth)/2;
		anchorX = frameWidth * ratioSpacing + (screenWidth - frameWidth)/2;
		
		centerY = frameHeight * ratioY + (screenHeight - frameHeight)/2;
		// rightEdge and leftEdge bound both tap bands horizontally; with the numbers above they
		// are 817.5 and 281.25.
		rightEdge = targetX - frameWidth * (ratioSpacing);
		leftEdge = anchorX + ratioSpacing * 1.25 * frameWidth;
				
		// The navigation band sits a fixed fraction of the screen height above centerY; with a
		// 1920 screen, centerY = 1288.3 + 160 = 1448.3, so the band spans 968.3 to 1214.2.
		navigationBottom = centerY - screenHeight/8.2;
		navigationTop = centerY - screenHeight/4;
		// startY is still 0 here; it is assigned below
		toolsTop = startY + screenHeight/3.63;
		toolsBottom = startY + screenHeight/2.44;
			 
		// Centers the blur horizontally, then shifts it a further 3% of its size to the left.
		startX = (int) (screenWidth/2 - blurSize/2 - (blurSize * .03));
		startY = (int) (screenHeight/7.25);
		posX = startX;
		posY = startY;
			
		// Steps are truncated to whole pixels because posX and posY are ints.
		fastStepPx = UnitUtils.dpToPxFloat(7f, activity); 
		fastStep = (int) fastStepPx;
		slowStepPx = UnitUtils.dpToPxFloat(1.5f, activity);
		slowStep = (int) slowStepPx;
	}
	
	
	
	/**
	 * Every move method follows the same pattern: while short of its waypoint it moves by
	 * fastStep, switches to slowStep within 2*fastStep of the waypoint so the blur eases in, and
	 * once past it sets the next leg without moving that frame. Here the waypoint is targetX minus
	 * 0.8 of the blur size, and the next leg is 2.
	 */
	public void moveRightToTarget() {
		if (posX < targetX - blurSize/1.25) {
			if (posX < targetX - blurSize/1.25 - 2*fastStep) {
				posX = posX + fastStep;
				offsetX = offsetX + fastStep;
			} else {
				posX = posX + slowStep;
				offsetX = offsetX + slowStep;
			}
		} else {
			state = 2;
		}
	}
	
	
	/**
	 * Descends past centerY, then hands over to leg 11, which returns left toward anchorX.
	 */
	public void moveDownToCenter() {
		if (posY <= centerY) {
			if (posY < centerY - 2*fastStep) {
				posY = posY + fastStep;
				offsetY = offsetY + fastStep;
			} else {
				posY = posY + slowStep;
				offsetY = offsetY + slowStep;
			}
		} else {
			state = 11;
		}
	}
	
	
	/**
	 * blurSize/6 is integer division; the blur passes anchorX by about a sixth of its size before
	 * leg 12 starts.
	 */
	public void moveLeftToAnchor() {
		if (posX >= anchorX - blurSize/6) {
			if (posX > anchorX - blurSize/6 + 2*fastStep) {
				posX = posX - fastStep;
				offsetX = offsetX - fastStep;
			} else {
				posX = posX - slowStep;
				offsetX = offsetX - slowStep;
			}
		} else {
			state = 12;
		}
	}
	
	
	public void moveUpToStart() {
		if (posY >= startY) {
			if (posY > startY + 2*fastStep) {
				posY = posY - fastStep;
				offsetY = offsetY - fastStep;
			} else {
				posY = posY - slowStep;
				offsetY = offsetY - slowStep;
			}
		} else {
			state = 13;
		}
	}
	
	public void moveRightToStart() {
		if (posX <= startX) {
			if (posX < startX - 2*fastStep) {
				posX = posX + fastStep;
				offsetX = offsetX + fastStep;
			} else {
				posX = posX + slowStep;
				offsetX = offsetX + slowStep;
			}
		} else {
			state = 14;
		}
	}
	
	public void moveDownToTools() {
		if (posY <= toolsTop - blurBaseSize/3.5) {
			if (posY < toolsTop - blurBaseSize/3.5 - 2*fastStep) {
				posY = posY + fastStep;
				offsetY = offsetY + fastStep;
			} else {
				posY = posY + slowStep;
				offsetY = offsetY + slowStep;
			}
		} else {
			state = 15;
		}
	}
	
	public void moveLeftToLeftEdge() {
		if (posX >= leftEdge - blurSize/3.5) {
			if (posX > leftEdge - blurSize/3.5 + 2*fastStep) {
				posX = posX - fastStep;
				offsetX = offsetX - fastStep;
			} else {
				posX = posX - slowStep;
				offsetX = offsetX - slowStep;
			}
		} else {
			state = 16;
		}
	}
	
	public void moveDownToNavigation() {
		if (posY <= toolsBottom - blurBaseSize/2) {
			if (posY < toolsBottom - blurBaseSize/2 - 2*fastStep) {
				posY = posY + fastStep;
				offsetY = offsetY + fastStep;
			} else {
				posY = posY + slowStep;
				offsetY = offsetY + slowStep;
			}
		} else {
			state = 17;
		}
	}
	
	public void moveRightToRightEdge() {
		// posX is the blur's left side, so subtracting blurSize keeps its right side at or before
		// rightEdge.
		if (posX < rightEdge - blurSize) {
			if (posX < rightEdge - blurSize - 2*fastStep) {
				posX = posX + fastStep;
				offsetX = offsetX + fastStep;
			} else {
				posX = posX + slowStep;
				offsetX = offsetX + slowStep;
			}
		} else {
			state = 18;
		}
	}
	
	
	public void moveUpToToolsTop() {
		if (posY >= toolsTop - blurBaseSize/3.5) {
			if (posY > toolsTop - blurBaseSize/3.5 + 2*fastStep) {
				posY = posY - fastStep;
				offsetY = offsetY - fastStep;
			} else {
				posY = posY - slowStep;
				offsetY = offsetY - slowStep;
			}
		} else {
			state = 19;
		}
	}
	
	public void moveLeftToStart() {
		if (posX >= startX) {
			if (posX > startX + 2*fastStep) {
				posX = posX - fastStep;
				offsetX = offsetX - fastStep;
			} else {
				posX = posX - slowStep;
				offsetX = offsetX - slowStep;
			}
		} else {
			state = 20;
		}
	}
	
	public void moveUpToStartY() {
		if (posY >= startY) {
			if (posY > startY + 2*fastStep) {
				posY = posY - fastStep;
				offsetY = offsetY - fastStep;
			} else {
				posY = posY - slowStep;
				offsetY = offsetY - slowStep;
			}
		} else {
			// Closes the cycle by returning to leg 1, so the route repeats for as long as redraws
			// continue.
			state = 1;
		}
	}
	
	
	
		/**
		 * Leg 9: returns right to startX, then starts leg 10.
		 */
		public void moveRightToStartEnd() {
			if (posX <= startX) {
				if (posX < startX - 2*fastStep) {
					offsetX = offsetX + fastStep;
					posX = posX + fastStep;
				} else {
					offsetX = offsetX + slowStep;
					posX = posX + slowStep;
				}
			} else {
				state = 10;
			}
		}
		
		
		public void moveLeftToStartEnd() {
			if (posX >= startX) {
				if (posX > startX + 2*fastStep) {
					offsetX = offsetX - fastStep;
					posX = posX - fastStep;
				} else {
					offsetX = offsetX - slowStep;
					posX = posX - slowStep;
				}
			} else {
				state = 4;
			}
		}
		
		/**
		 * Leg 4: climbs to the bottom of the navigation band.
		 */
		public void moveUpToNavigation() {
			if (posY >= navigationBottom) {
				if (posY > navigationBottom + 2*fastStep) {
					offsetY = offsetY - fastStep;
					posY = posY - fastStep;
				} else {
					offsetY = offsetY - slowStep;
					posY = posY - slowStep;
				}
			} else {
				state = 5;
			}
		}
		
		public void moveRightUntilEdge() {
			if (posX < rightEdge - blurSize) {
				if (posX < rightEdge - blurSize - 2*fastStep) {
					offsetX = offsetX + fastStep;
					posX = posX + fastStep;
				} else {
					offsetX = offsetX + slowStep;
					posX = posX + slowStep;
				}
			} else {
				state = 6;
			}
		}
		
		public void moveUpToNavigationTop() {
			if (posY >= navigationTop) {
				if (posY > navigationTop + 2*fastStep) {
					offsetY = offsetY - fastStep;
					posY = posY - fastStep;
				} else {
					offsetY = offsetY - slowStep;
					posY = posY - slowStep;
				}
			} else {
				state = 7;
			}
		}
		
		public void moveLeftToToolsEdge() {
			if (posX >= leftEdge - blurSize/3.5) {
				if (posX > leftEdge - blurSize/3.5 + 2*fastStep) {
					offsetX = offsetX - fastStep;
					posX = posX - fastStep;
				} else {
					offsetX = offsetX - slowStep;
					posX = posX - slowStep;
				}
			} else {
				state = 8;
			}
		}
		
		public void moveDownToNavigationBottom() {
			if (posY <= navigationBottom) {
				if (posY < navigationBottom - 2*fastStep) {
					offsetY = offsetY + fastStep;
					posY = posY + fastStep;
				} else {
					offsetY = offsetY + slowStep;
					posY = posY + slowStep;
				}
			} else {
				state = 9;
			}
		}
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for every event keeps this view receiving the rest of each gesture,
			// so ACTION_UP arrives after the ACTION_DOWN it follows.
			if (event != null) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Raw screen coordinates are used because the tap bounds were computed from
					// the full display size.
					float realX = event.getRawX();
					float realY = event.getRawY();
					if (realX > leftEdge && realX < rightEdge) {
						if (realY > toolsTop && realY < toolsBottom) {
							// Pressing swaps in the highlighted frame; the flag records that the
							// press began inside this band.
							currentFrame = toolsPressedFrame;
							toolsPressed = true;
						}
						if (realY > navigationTop && realY < navigationBottom) {
							currentFrame = navigationPressedFrame;
							navigationPressed = true;
						}
					}
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// Release always restores the normal frame; a screen opens only when both
					// press and release fall in the same band, so releasing outside it cancels the
					// tap.
					currentFrame = normalFrame;
					float realX = event.getRawX();
					float realY = event.getRawY();
					if (realX > leftEdge && realX < rightEdge) {
						if (realY > toolsTop && realY < toolsBottom) {
							if (toolsPressed) {
								Intent intent = new Intent(activity, Main.class);
								// Passes the host's current coordinates on; request code 0 here
								// and 5 for navigation identify which screen returns a result.
								intent.putExtra("rawLat", activity.latitude);
								intent.putExtra("rawLon", activity.longitude);
								activity.startActivityForResult(intent, 0);
								activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						}
						if (realY > navigationTop && realY < navigationBottom) {
							if (navigationPressed) {
								Intent intent = new Intent(activity, NavigationHome.class);
								intent.putExtra("rawLat", activity.latitude);
								intent.putExtra("rawLon", activity.longitude);
								activity.startActivityForResult(intent, 5);
								activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							}
						}
					}
					// Both flags are cleared on every release, wherever it lands, so a later tap
					// must press again.
					navigationPressed = false;
					toolsPressed = false;
				}
		    }
			return true;
		}
		
		
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Paints from the current position first and then advances it, so each frame shows the
			// step computed during the previous draw.
			canvas.drawARGB(255, 0, 0, 0);
			canvas.drawBitmap(currentFrame,  (screenWidth - frameWidth)/2, (screenHeight - frameHeight)/2, null);
			canvas.drawBitmap(blurBitmap, startX + offsetX, startY + offsetY, null);
		
			// Counts draws and resets to 0 after passing 100000, so the counter stays small.
			frameCount = frameCount  + 1;
			if (frameCount > 100000) {
				frameCount = 0;
			}
			
			// each state moves the blur one step along its path around the frame
			switch (state) {
			case 1:
				moveRightToTarget();	
				break;
			case 2:
				moveDownFromTop();
				break;
			case 3:
				moveLeftToStartEnd();
				break;
			case 4:
				moveUpToNavigation();
				break;
			case 5:
				moveRightUntilEdge();
				break;
			case 6:
				moveUpToNavigationTop();
				break;
			case 7:
				moveLeftToToolsEdge();
				break;
			case 8:
				moveDownToNavigationBottom();
				break;
			case 9:
				moveRightToStartEnd();
				break;
			case 10:
				moveDownToCenter();
				break;
			case 11:
				moveLeftToAnchor();
				break;
			case 12:
				moveUpToStart();
				break;
			case 13:
				moveRightToStart();
				break;
			case 14:
				moveDownToTools();
				break;
			case 15:
				moveLeftToLeftEdge();
				break;
			case 16:
				moveDownToNavigation();
				break;
			case 17:
				moveRightToRightEdge();
				break;
			case 18:
				moveUpToToolsTop();
				break;
			case 19:
				moveLeftToStart();
				break;	
			case 20:
				moveUpToStartY();
				break;	
			
			}
		}
		
		
		/**
		 * Leg 2: descends to an eighth of the blur size (integer division) below centerY, then
		 * starts leg 3.
		 */
		public void moveDownFromTop() {
			if (posY < centerY + blurBaseSize/8) {
				if (posY < centerY + blurBaseSize/8 - 2*fastStep) {
					posY = posY + fastStep;
					offsetY = offsetY + fastStep;
				} else {
					posY = posY + slowStep;
					offsetY = offsetY +slowStep;
				}
			} else {
				state = 3;
			}
		}
		
		
		
	
		public void stopRedraw() {
			if (redrawTask != null) {
				// Removes every pending post of the task, ending the loop until startRedraw is
				// called again.
				redrawTask.handler.removeCallbacks(redrawTask, null);
			}
		}
		
		
		public void startRedraw() {
			if (redrawTask != null) {
				// Each call starts another self-reposting chain, so calling it twice without
				// stopRedraw in between doubles the redraw rate and the animation speed.
				redrawTask.handler.post(redrawTask);
			}
		}
}
