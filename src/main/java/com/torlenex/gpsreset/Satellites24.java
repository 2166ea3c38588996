/*
 * Centres a sky image in a square view and plots every satellite in the info panel's GnssStatus on
 * it, each as an icon with its svid on a small disc. The position is polar: radius grows as
 * elevation drops, and the angle comes from azimuth, with 0 up and 90 to the right. surfaceCreated
 * turns drawing on through setWillNotDraw(false), and the sky bitmap is supplied from outside and
 * fixes the measured size.
 */
package com.torlenex.gpsreset;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// This is a custom surface view that draws the sky image bitmap and the satellites
// reported by a GnssStatus (SDK 24 or greater).

@TargetApi(Build.VERSION_CODES.N)
public class Satellites24 extends SurfaceView implements SurfaceHolder.Callback {
	
	private Bitmap satelliteBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.white_satellite);
	private Paint borderPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint labelPaint = new Paint();
	/**
	 * Must be set before measuring, because onMeasure reads its width unguarded. onDraw draws
	 * nothing while it is null.
	 */
	public Bitmap skyBitmap;
	private SatellitePositionFragment infoPanel;
	int labelSize;
	
	public int viewWidth;
	public int skyWidth;
	public int skyHeight;	
	public int skyOffsetX;
	

	public float radius;

	public Satellites24(Context context) {
		super(context);
		infoPanel = (SatellitePositionFragment) ((Main) context).getSupportFragmentManager()
				.findFragmentById(R.id.info_panel);
		this.getHolder().addCallback(this);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// Without the panel or the sky bitmap, nothing is drawn at all.
		if (infoPanel == null || skyBitmap == null) return;
		
		canvas.drawColor(Color.TRANSPARENT);
		
		viewWidth = getWidth();
		skyWidth = skyBitmap.getWidth();
		skyHeight = skyBitmap.getHeight();
		// Horizontal offset that centres the sky, e.g. (660 − 600) / 2 = 30.
		skyOffsetX = (viewWidth - skyWidth)/2;

		// Draw skyBitmap
		int center = skyWidth/2;
		float centerY = skyHeight * .5f;
		// The sky sits 20 px down, matching the + 20 in the satellite y below.
		canvas.drawBitmap(skyBitmap, skyOffsetX, 20, null);
		GnssStatus gnssStatus = infoPanel.gnssStatus;

		// With no status yet, the sky is shown empty.
		if (gnssStatus == null) return;
		
		// Every reported satellite is drawn by index, whether used in a fix or not, and getSvid
		// supplies its label.
		int satelliteCount = gnssStatus.getSatelliteCount();
		
		// Draw satellites
		for (int x = 0; x < satelliteCount; x++) {
			
			// With a 600 px sky, elevation 90 lands on the centre and elevation 0 lands 270 px
			// out; elevation 45 gives 270 × 45 / 90 = 135.
			radius = (skyWidth * .5f -30) *
					(90 - infoPanel.gnssStatus.getElevationDegrees(x)) / 90;

			// The cosine term is negated so that azimuth 0 moves the point up. Azimuth 180 places
			// it radius px below centre.
			float currentY = centerY +
					(float) (radius * Math.cos(infoPanel.gnssStatus.getAzimuthDegrees(x) * Math.PI / 180)) * -1  + 20;

			float currentX = center
					+ (float) (radius * Math.sin(infoPanel.gnssStatus.getAzimuthDegrees(x) * Math.PI / 180)) + skyOffsetX;


			// Draw the satellite image
			float satWidth = satelliteBitmap.getWidth();
			float newX = currentX - satWidth/2;
			// The icon is centred on x and lifted by width/3.25, so the label point falls within
			// it.
			float newY = currentY - satWidth/3.25f;
			canvas.drawBitmap(satelliteBitmap, newX, newY, null);


			// Draw the circle that will serve as the background for the satellite number

			float centX = currentX;
			// The text is drawn on its baseline at currentY, so the disc is raised by
			// labelSize/2.5 to sit behind the digits.
			float centY2 = currentY - labelSize/2.5f;
			float circleRadius = satWidth/2 * .47f * 1.1f;


			// The larger fill circle goes first, leaving a rim around the border-coloured disc
			// under the white number.
			canvas.drawCircle(centX, centY2, circleRadius * 1.1f, fillPaint);
			canvas.drawCircle(centX, centY2 , circleRadius, borderPaint);


			// Draw satellite number
			canvas.drawText(infoPanel.gnssStatus.getSvid(x) + "", currentX, currentY, labelPaint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square view: the sky image plus a 20dp margin
		int size = skyBitmap.getWidth() + UnitUtils.dpToPx(20.0F, getContext());
		setMeasuredDimension(size, size);
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		
	}

	/**
	 * This constructor alone configures the paints and scales the icon; the one-argument version
	 * keeps default paints, a labelSize of 0 and the full-size icon. The context must be Main, and
	 * the panel is fetched once here.
	 */
	public Satellites24(Context context, AttributeSet attr) {
		super(context, attr);
		infoPanel = (SatellitePositionFragment) ((Main) context).getSupportFragmentManager()
				.findFragmentById(R.id.info_panel);
		
		// Set up the paints used to draw the filled background for the satellite label (the PRN).
		
		fillPaint.setColor(0xFFFFFFFF);
		fillPaint.setAntiAlias(true);
		
		borderPaint.setColor(0xFF66004B);
		borderPaint.setAntiAlias(true);
		
		// This gets the display metrics

				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				// Both values scale with screen width: 720 px wide gives a 90 px icon and text
				// size 30.
				int b = (int) (metrics.widthPixels * .125);  
		               
				
		        int bm = (int) (metrics.widthPixels * .042);  
		        labelSize = bm;        												
		        
				labelPaint.setColor(0xFFFFFFFF);
				labelPaint.setTextSize(bm);
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
				labelPaint.setTextAlign(Paint.Align.CENTER);
				

				satelliteBitmap = SatelliteFragment.scaleBitmap(satelliteBitmap, b, b);

				this.getHolder().addCallback(this);

			}
	

}
