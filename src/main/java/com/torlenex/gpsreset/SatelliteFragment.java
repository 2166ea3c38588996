/*
 * Draws a live bar chart of GPS satellite signal-to-noise values on a SurfaceView that a
 * background thread repaints. onCreate converts the chart's dp measurements to pixels and builds
 * the SkyView, which reads those fields through a weak reference to the fragment. onResume starts
 * the draw thread, makes a fresh satellites list, and registers a GPS location listener that
 * ignores its callbacks plus a SatelliteStatusListener that copies satellites from GpsStatus into
 * that list. The list and the satellite fields are shared: the status listener writes them and the
 * draw thread reads them about twice a second. onPause unregisters both listeners and joins the
 * draw thread.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SatelliteFragment extends Fragment {

    private Context context;
    private LocationManager locationManager;
    private String keyString;
    private String satelliteString;
    private String snrString;
    private String waitingString;

    /**
     * Pixel sizes for the sky view, filled once in onCreate() from dp so drawing scales with screen
     * density.
     */
    private int innerInset;
    private int gridSpacing;
    private int cornerRadius;
    private int keyLabelOffset;
    private int legendStart;
    private int legend15Start;
    private int legend20Start;
    private int legend25Start;
    private int columnWidth;
    private int smallInset;
    private int labelTextSize;
    private int titleY;
    private int footerBottom;
    private int barBase;
    private int barHalfWidth;
    private int keyTextSize;
    private int firstColumnX;
    private int idLabelOffset;
    private int idTextSize;
    private int snrTextBase;
    private int barBottomOffset;
    private int thinStroke;
    private int baselineStroke;
    private int outerInset;
    private int innerBottomInset;
    private int shadowOffset;
    private int barUnitHeight;
    private int legendBottom;
    private int legendTop;


    /**
     * SurfaceView whose run loop repaints the whole chart on its own thread; startDrawing and
     * stopDrawing bracket that thread, and every size and the satellite list come from the
     * fragment, held weakly so the view does not keep it reachable.
     */
    public static class SkyView extends SurfaceView implements Runnable {
        private SurfaceHolder holder;
        private Thread thread = null;
        private WeakReference<SatelliteFragment> fragmentRef;
        /**
         * volatile so the draw thread sees the false written by stopDrawing from another thread
         * and leaves its loop.
         */
        private volatile boolean running = false;

        private Paint p;
        /**
         * Built on the first frame from waitingString and the view width at that moment, then
         * reused for every later frame.
         */
        private StaticLayout waiting;
        /**
         * Time of the last pass from SystemClock.elapsedRealtime, used to limit repaints to one
         * per 500 ms.
         */
        private long lastDrawTime = 0;
        private Bitmap satelliteBitmap;

        /**
         * Clears the flag, then join blocks the caller until run() returns, so no canvas stays
         * locked afterwards; an interrupt only prints the trace and the reference is dropped
         * anyway. Must follow startDrawing, since thread is null otherwise.
         */
        public void stopDrawing() {
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }

        /**
         * A new Thread is made on each call because a finished Thread cannot be started again;
         * calls must alternate with stopDrawing.
         */
        public void startDrawing() {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // The fragment is resolved once per thread run; if it has already been collected the
            // thread ends without drawing.
            SatelliteFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            while (running) {
                // An invalid surface or a pass within 500 ms of the last draw loops straight back
                // to the top.
                if (!holder.getSurface().isValid()) {
                    continue;
                }
                // redraw at most every 500 ms
                long now = SystemClock.elapsedRealtime();
                if (now - lastDrawTime < 500) {
                    continue;
                }

                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Alpha 0 clears the canvas to transparent before each frame is built up.
                    canvas.drawARGB(0, 0, 0, 0);
                    Paint paint = new Paint();
                    paint.setColor(Color.YELLOW);
                    paint.setTextSize(f.columnWidth);
                    TextPaint textPaint = new TextPaint();
                    textPaint.set(paint);
                    if (waiting == null) {
                        waiting = new StaticLayout(f.waitingString, textPaint, getWidth(),
                                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                    }

                    // The waiting text is drawn with its top half the view width down, then the
                    // translate is undone so later coordinates are absolute.
                    canvas.translate(0, getWidth() / 2);
                    waiting.draw(canvas);
                    canvas.translate(0, -getWidth() / 2);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(f.labelTextSize);
                    // The outer frame is cached on the fragment from the first frame's size; the
                    // inner panel below is rebuilt every frame.
                    if (f.outerRect == null) {
                        f.outerRect = new RectF(f.outerInset, f.outerInset, getWidth() - f.outerInset, getHeight() - f.smallInset);
                    }
                    // p keeps the dark green of the last frame, so the frame's blue is set again.
                    p.setColor(0xff01a2ff);
                    p.setStrokeWidth((float) f.thinStroke);
                    canvas.drawRoundRect(f.outerRect, f.cornerRadius, f.cornerRadius, p);
                    p.setStrokeWidth(0f);
                    p.setColor(0xffd0ffff);
                    f.innerRect = new RectF(f.innerInset, f.innerInset, getWidth() - f.innerInset, getHeight() - f.innerBottomInset);

                    canvas.drawRoundRect(f.innerRect, f.cornerRadius, f.cornerRadius, p);

                    paint.setColor(Color.BLACK);
                    paint.setAlpha(50);
                    // The loop value is used as the y coordinate: faint lines every gridSpacing
                    // from the bottom edge up to innerInset, inset by cornerRadius on both sides.
                    for (int x = getHeight(); x > f.innerInset; x -= f.gridSpacing) {
                        canvas.drawLine(f.cornerRadius, x, getWidth() - f.cornerRadius, x, paint);
                    }

                    Paint legendKey = new Paint();
                    legendKey.setColor(0xffebab00);
                    paint.setAlpha(0xff);

                    //signal level legend
                    paint.setTextSize(f.keyTextSize);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvas.drawText(f.keyString, getWidth() - f.keyLabelOffset, f.legendBottom, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    Rect r3 = new Rect();
                    r3.set(getWidth() - f.legendStart, f.legendTop, getWidth() - f.legend15Start, f.legendBottom);
                    canvas.drawRect(r3, legendKey);
                    canvas.drawText("0", getWidth() - f.legendStart, f.legend25Start, paint);

                    //level1
                    legendKey.setColor(0xffcb1d1d);
                    r3.set(getWidth() - f.legend15Start, f.legendTop, getWidth() - f.legend20Start, f.legendBottom);
                    canvas.drawRect(r3, legendKey);
                    canvas.drawText("15", getWidth() - f.legend15Start, f.legend25Start, paint);

                    //level2
                    legendKey.setColor(0xff800a66);
                    r3.set(getWidth() - f.legend20Start, f.legendTop, getWidth() - f.legend25Start, f.legendBottom);
                    canvas.drawRect(r3, legendKey);
                    canvas.drawText("20", getWidth() - f.legend20Start, f.legend25Start, paint);

                    //level3
                    legendKey.setColor(0xff105b8a);
                    r3.set(getWidth() - f.legend25Start, f.legendTop, getWidth() - f.gridSpacing, f.legendBottom);
                    canvas.drawRect(r3, legendKey);
                    canvas.drawText("25", getWidth() - f.legend25Start, f.legend25Start, paint);

                    //level4
                    legendKey.setColor(0xff000000);
                    r3.set(getWidth() - f.gridSpacing, f.legendTop, getWidth() - f.columnWidth, f.legendBottom);
                    canvas.drawRect(r3, legendKey);
                    canvas.drawText("30", getWidth() - f.gridSpacing, f.legend25Start, paint);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(f.labelTextSize);
                    // A thicker baseline goes one gridSpacing above the bottom, then the title is
                    // centred at titleY with a grey shadow that is cleared right after so later
                    // text has none.
                    paint.setStrokeWidth((float) f.baselineStroke);
                    canvas.drawLine(f.cornerRadius, getHeight() - f.gridSpacing, getWidth() - f.cornerRadius, getHeight() - f.gridSpacing, paint);
                    paint.setColor(0xff00009c);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setShadowLayer((float) f.smallInset, (float) f.shadowOffset, (float) f.shadowOffset, Color.GRAY);
                    canvas.drawText(f.snrString, getWidth() / 2, f.titleY, paint);
                    paint.setColor(Color.YELLOW);
                    paint.setShadowLayer(0f, 0f, 0f, 0);

                    RectF bars = new RectF();
                    // Two dark green bands near the bottom, the second rounded and overlapping the
                    // first, form the backdrop of the satellite ID row.
                    bars.set(f.cornerRadius, getHeight() - f.barBase, getWidth() - f.cornerRadius, getHeight() - f.footerBottom);
                    p.setColor(0xff004a00);

                    canvas.drawRect(bars, p);
                    bars.set(f.cornerRadius, getHeight() - f.titleY, getWidth() - f.cornerRadius, getHeight() - f.barHalfWidth);

                    canvas.drawRoundRect(bars, f.cornerRadius, f.cornerRadius, p);

                    paint.setTextSize(f.idTextSize);
                    // The footer caption sits keyTextSize above the bottom; the satellite bitmap
                    // is then drawn at 80/255 alpha near the top left.
                    canvas.drawText(f.satelliteString, getWidth() / 2, getHeight() - f.keyTextSize, paint);
                    Paint satelliteAlpha = new Paint();
                    satelliteAlpha.setAlpha(80);
                    canvas.drawBitmap(satelliteBitmap, f.idTextSize, f.gridSpacing, satelliteAlpha);

                    RectF satelliteBarRect = new RectF();
                    Paint SNR_Paint = new Paint();
                    SNR_Paint.setColor(Color.RED);
                    SNR_Paint.setTextSize(f.firstColumnX);
                    SNR_Paint.setTypeface(Typeface.DEFAULT_BOLD);
                    SNR_Paint.setShadowLayer((float) f.shadowOffset, (float) f.shadowOffset, (float) f.shadowOffset, Color.BLACK);

                    // Columns start at firstColumnX and advance one columnWidth per drawn
                    // satellite; IDs are drawn idLabelOffset above the bottom.
                    float x = f.firstColumnX;
                    float y = getHeight() - f.idLabelOffset;
                    Paint snrBackground = new Paint();

                    // number of satellite columns that fit on the view
                    int objectCount = (int) Math.round(((double) (getWidth() - f.columnWidth)) / f.columnWidth);

                    // Stops at the list's end or after objectCount columns, whichever comes first;
                    // when objectCount is 0 no bars are drawn.
                    for (int i2 = 0; i2 < f.satellites.size() && i2 != objectCount; i2++) {
                        try {
                            f.satellite = f.satellites.get(i2);
                            if (f.satellite != null) {
                                int satelliteID = f.satellite.getPrn();
                                // The SNR is rounded once; snr keeps that value for the label and
                                // color, while barHeight may be capped below.
                                float barHeight = Math.round(f.satellite.getSnr());
                                int snr = (int) barHeight;
                                // All operands are ints, so the division truncates before the
                                // float conversion: height 900, columnWidth 80, legend20Start 320,
                                // gridSpacing 160 and barUnitHeight 16 give 340 / 16 = 21 units,
                                // which keeps the tallest bar clear of the legend.
                                float maxBarHeight = (getHeight() - f.columnWidth - f.legend20Start - f.gridSpacing) / f.barUnitHeight;
                                if (barHeight >= maxBarHeight) {
                                    barHeight = maxBarHeight;
                                }
                                canvas.drawText("" + satelliteID, x, y, paint);
                                paint.setColor(Color.BLACK);
                                // The SNR number goes just above the bar top at barUnitHeight
                                // pixels per unit, and it shows the uncapped value even when the
                                // bar is capped.
                                canvas.drawText("" + snr, x, getHeight() - f.snrTextBase - f.barUnitHeight * barHeight - f.thinStroke, paint);
                                paint.setColor(Color.YELLOW);

                                // The bands match the legend: 0–14, 15–19, 20–24, 25–29, and 30
                                // and up, so an SNR of 22 picks the third swatch color. A negative
                                // value matches no branch and keeps whatever color snrBackground
                                // had last.
                                if (snr >= 0 && snr < 15) {
                                    snrBackground.setColor(0xffebab00);
                                } else if (snr >= 15 && snr < 20) {
                                    snrBackground.setColor(0xffcb1d1d);
                                } else if (snr >= 20 && snr < 25) {
                                    snrBackground.setColor(0xff800a66);
                                } else if (snr >= 25 && snr < 30) {
                                    snrBackground.setColor(0xff105b8a);
                                } else if (snr >= 30) {
                                    snrBackground.setColor(0xff000000);
                                }

                                // The bar is 2 × barHalfWidth wide around x, and its top rises
                                // barUnitHeight per unit from barBase above the bottom.
                                satelliteBarRect.set(x - f.barHalfWidth, getHeight() - f.barBase - barHeight * f.barUnitHeight,
                                        f.barHalfWidth + x, getHeight() - f.barBottomOffset);

                                canvas.drawRect(satelliteBarRect, snrBackground);
                                x += (float) f.columnWidth;
                                // The total satellite count is drawn beside the satellite bitmap
                                // on every iteration, so it appears only when at least one
                                // non-null satellite is drawn.
                                canvas.drawText(String.valueOf(f.satellites.size()), satelliteBitmap.getWidth() + f.outerInset,
                                        satelliteBitmap.getHeight() + f.legendTop - f.outerInset, SNR_Paint);
                            }
                        } catch (Exception et2) {
                            // Any failure while drawing one satellite is logged and the loop moves
                            // on to the next index.
                            Log.i("ArrayList Error", "index out of bounds");
                        }
                    }

                    holder.unlockCanvasAndPost(canvas);
                }
                // Updated even when lockCanvas returned null, so the next attempt also waits 500
                // ms.
                lastDrawTime = now;
            }
        }

        /**
         * Must run after the fragment's dp fields are set, since it reads thinStroke,
         * legend25Start, smallInset and legendBottom; the last setColor leaves p light blue.
         */
        private SkyView(Context context, SatelliteFragment f) {
            super(context);

            holder = getHolder();
            fragmentRef = new WeakReference<>(f);
            p = new Paint();
            p.setColor(0xff00009c);
            p.setStrokeWidth((float) f.thinStroke);
            p.setColor(0xff01a2ff);
            Paint alphaPaint = new Paint();
            alphaPaint.setAlpha(80);
            satelliteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite);
            int satelliteImageHeight = (f.legend25Start + f.smallInset) / 2;
            // Arguments are height then width: about (80 + 3.3) / 2 dp tall and 66.7 / 2 dp wide,
            // after pixel conversion.
            satelliteBitmap = SatelliteFragment.scaleBitmap(satelliteBitmap, satelliteImageHeight, f.legendBottom / 2);
        }
    }

    private RectF outerRect;
    private RectF innerRect;

    private SatelliteFragment.SkyView skyView;
    private SatelliteStatusListener statusListener;
    private LocationListener locationListener;


        /**
         * Copies the current satellites from GpsStatus into the fragment's list on the first
         * status event and on every third after that (counts 0, 3, 6, ...). It holds the fragment
         * weakly and returns once it is gone; a SecurityException from getGpsStatus is caught and
         * ignored.
         */
        public static class SatelliteStatusListener implements GpsStatus.Listener {
            private WeakReference<SatelliteFragment> fragmentRef;

            @Override
            public void onGpsStatusChanged(int event) {
                try {
                    SatelliteFragment f = fragmentRef.get();
                    if (f == null) {
                        return;
                    }

                    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        // only refresh the satellite list on every third status event
                        if (f.updateCount % 3 == 0) {
                            if (f.gpsStatus == null) {
                                // Passing the previous GpsStatus lets LocationManager refill that
                                // object instead of allocating a new one.
                                f.gpsStatus = f.locationManager.getGpsStatus(null);
                            } else {
                                f.gpsStatus = f.locationManager.getGpsStatus(f.gpsStatus);
                            }
                            f.satelliteIterator = f.gpsStatus.getSatellites().iterator();
                            // Cleared and refilled in place, so the draw thread keeps reading the
                            // same list object.
                            f.satellites.clear();
                            while (f.satelliteIterator.hasNext()) {
                                f.satellite = f.satelliteIterator.next();
                                f.satellites.add(f.satellite);
                            }
                        }
                        // Only satellite-status events are counted, and the every-third rule is
                        // based on this count.
                        f.updateCount++;
                    }
                }
                catch (SecurityException e) {
                }
            }

            private SatelliteStatusListener(Context context, SatelliteFragment f) {
                fragmentRef = new WeakReference<>(f);
            }
        }


        /**
         * Every callback returns without doing anything; onResume registers it for GPS location
         * updates.
         */
        public static class NoOpLocationListener implements LocationListener {

            @Override
            public void onLocationChanged(Location location) {
                return;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                return;
            }

            @Override
            public void onProviderEnabled(String provider) {
                return;
            }

            @Override
            public void onProviderDisabled(String provider) {
                return;
            }
        }

        // Begin fragment code
        //-------------------------------------------------------------

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }


        /**
         * Number of satellite-status events seen so far; it is never reset, so the every-third
         * cadence carries on across pause and resume.
         */
        public int updateCount = 0;
        private GpsStatus gpsStatus = null;
        /**
         * Shared between the status listener, which clears and refills it, and the draw thread,
         * which reads it; onResume replaces it with a new empty list.
         */
        public ArrayList<GpsSatellite> satellites;
        /**
         * Scratch slot written by both the listener's copy loop and the draw loop.
         */
        public GpsSatellite satellite;
        public Iterator<GpsSatellite> satelliteIterator;

        /**
         * Removes the same listener instances that onResume registered, then blocks until the draw
         * thread finishes.
         */
        @Override
        public void onPause() {
            super.onPause();

            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(statusListener);

            skyView.stopDrawing();
        }

        @Override
        public void onResume() {
            super.onResume();

            skyView.startDrawing();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A fresh empty list on each resume; the chart shows no bars until the status listener
            // fills it.
            satellites = new ArrayList<>();

            // Listener objects are created once and reused, so the removal calls in onPause match
            // the registered instances.
            if (locationListener == null) {
                locationListener = new NoOpLocationListener();
            }

            try {
                // Requests GPS updates at most every 500 ms with no minimum distance; any
                // exception, such as a SecurityException, is swallowed and the status listener is
                // still registered next.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListener);
            }
            catch (Exception e){}

            if (statusListener == null) {
                statusListener = new SatelliteStatusListener(context, this);
            }

            try {
                locationManager.addGpsStatusListener(statusListener);
            }
            catch (SecurityException e) {}
        }

        @Override
        public void onStop() {
            super.onStop();

            // locationManager is only assigned in onResume, so it may still be null here.
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The activity serves as the context for string lookup, dp conversion, the location
            // service and the SkyView.
            context = requireActivity();

            keyString = getString(R.string.key) + ":";
            satelliteString = getString(R.string.satellite_id);
            snrString = getString(R.string.satellite_signal_noise_ratio);
            waitingString = getString(R.string.waiting);

            // Each measurement is converted once to pixels with UnitUtils.dpToPx and then read by
            // the draw thread on every frame.
            innerInset = UnitUtils.dpToPx(10.5f, context);
            gridSpacing = UnitUtils.dpToPx(53.3f, context);
            cornerRadius = UnitUtils.dpToPx(13.3f, context);
            keyLabelOffset = UnitUtils.dpToPx(186.7f, context);
            legendStart = UnitUtils.dpToPx(160.0f, context);
            legend15Start = UnitUtils.dpToPx(133.3f, context);
            legend20Start = UnitUtils.dpToPx(106.7f, context);
            legend25Start = UnitUtils.dpToPx(80.0f, context);
            columnWidth = UnitUtils.dpToPx(26.7f, context);
            smallInset = UnitUtils.dpToPx(3.3f, context);
            labelTextSize = UnitUtils.dpToPx(18.7f, context);
            titleY = UnitUtils.dpToPx(33.3f, context);
            footerBottom = UnitUtils.dpToPx(20.0f, context);
            barBase = UnitUtils.dpToPx(52.0f, context);
            barHalfWidth = UnitUtils.dpToPx(10.0f, context);
            keyTextSize = UnitUtils.dpToPx(14.7f, context);
            firstColumnX = UnitUtils.dpToPx(23.3f, context);
            idLabelOffset = UnitUtils.dpToPx(36.7f, context);
            idTextSize = UnitUtils.dpToPx(17.3f, context);
            snrTextBase = UnitUtils.dpToPx(54.0f, context);
            barBottomOffset = UnitUtils.dpToPx(55.3f, context);
            thinStroke = UnitUtils.dpToPx(2.0f, context);
            baselineStroke = UnitUtils.dpToPx(2.7f, context);
            outerInset = UnitUtils.dpToPx(6.7f, context);
            innerBottomInset = UnitUtils.dpToPx(7.3f, context);
            UnitUtils.dpToPx(114.7f, context);
            shadowOffset = UnitUtils.dpToPx(1.3f, context);
            barUnitHeight = UnitUtils.dpToPx(5.3f, context);
            UnitUtils.dpToPx(60.0f, context);
            UnitUtils.dpToPx(50.7f, context);
            legendBottom = UnitUtils.dpToPx(66.7f, context);
            UnitUtils.dpToPx(120.0f, context);
            UnitUtils.dpToPx(86.7f, context);
            UnitUtils.dpToPx(110.0f, context);
            UnitUtils.dpToPx(126.7f, context);
            UnitUtils.dpToPx(130.7f, context);
            UnitUtils.dpToPx(183.3f, context);
            UnitUtils.dpToPx(166.7f, context);
            UnitUtils.dpToPx(152.0f, context);
            UnitUtils.dpToPx(196.7f, context);

            // About 36.7 + 13.3 = 50 dp: the top edge of the legend swatches.
            legendTop = idLabelOffset + cornerRadius;

            // Built once per fragment instance, so onCreateView returns the same SkyView each time
            // the view is recreated.
            skyView = new SatelliteFragment.SkyView(context, this);
            skyView.setKeepScreenOn(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Height 0 with weight 0.7 lets a vertical LinearLayout parent size the view by weight
            // at full width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f);
            skyView.setLayoutParams(params);
            return skyView;
        }



        /**
         * Scales by newWidth / width horizontally and newHeight / height vertically without
         * filtering: a 100 × 80 bitmap asked for height 40 and width 50 is scaled by 0.5 on both
         * axes. The parameter order is height before width.
         */
        public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {
            //get the original width and height
            int width = bitmapToScale.getWidth();
            int height = bitmapToScale.getHeight();

            Matrix matrix = new Matrix();
            // resize the bitmap
            matrix.postScale((float) newWidth / width, (float) newHeight / height);

            // recreate the new Bitmap and set it back
            return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

    }
