/*
 * Renders one or more lines of points as a chart view, drawing a fixed value scale chosen by
 * status underneath a cached bitmap of the plotted data. addLine, removeAllLines and setLineToFill
 * set shouldUpdate and post an invalidate, so the next onDraw rebuilds fullImage. Setters such as
 * setRangeY or setMaxItem change the cached chart only on a later rebuild. Each rebuild maps
 * points to pixels through toPercent against the data range, draws segments and point markers, and
 * stores a hit path and region on each shown point. onTouchEvent reads those stored regions to
 * track the pressed point and report taps to the OnPointClickedListener.
 */
package ixtetro.qiwo.com.babycare.holograph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;

/**
 * 线状图（包括折线图）
 */
@SuppressLint("DrawAllocation")
public class LineGraph extends View {


	/**
	 * Status codes passed to setStatus; each selects the fixed scale that drawB draws, and any
	 * other value draws no scale.
	 */
	public static final int HEARTBEAT = 1;//心率

	public static final int BODYTEMPERATURE = 2;//体温

	public static final int HEIGHT = 3;//身高

	public static final int WEIGHT = 4;//体重

	public static final int AIR = 5;//空气

	public static final int ROOMTEMPERATURE = 6;//室温

	public static final int HUMIDITY = 7;//湿度

	/**
	 * Lines are plotted in list order. A line's index here is the lineIndex reported to the
	 * listener and the index compared with lineToFill.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();

	/**
	 * These are the bottom axis labels, spread evenly across the width in every onDraw;
	 * consecutive repeats are shown once.
	 */
	private ArrayList<String> strings = new ArrayList<String>(); // 需要显示的文字

	/**
	 * Shared by onDraw and drawB and carried from step to step, so each drawing step resets or
	 * sets the attributes it relies on.
	 */
	Paint paint = new Paint();
	private float minY = 0;
	private float minX = 0;
	private float maxY = 0;
	private float maxX = 0;
	/**
	 * Set by setRangeY. Once true, getMaxY and getMinY return the stored range instead of scanning
	 * the points, and nothing here clears it.
	 */
	private boolean isMaxYUserSet = false;
	/**
	 * Index into lines of the line whose area above it is cleared in the bitmap; -1 matches no
	 * line.
	 */
	private int lineToFill = -1;
	/**
	 * Flat index of the pressed point across all lines. It is set on ACTION_DOWN and reset to -1
	 * on ACTION_UP, and -1 draws no highlight.
	 */
	private int indexSelected = -1;
	private OnPointClickedListener listener;
	/**
	 * When true, the next onDraw rebuilds fullImage; onDraw sets it back to false after the
	 * rebuild.
	 */
	private boolean shouldUpdate = false;
	private Context context;
	/**
	 * These are the bounds for point markers: a point whose y is above maxItem or below minItem
	 * gets the warning icon. Both default to 0, so until they are set any nonzero y draws the
	 * icon.
	 */
	int maxItem = 0;
	int minItem = 0;
	/**
	 * Cached rendering of lines and markers, sized to the view at the last rebuild and drawn over
	 * the scale on each onDraw.
	 */
	private Bitmap fullImage;
	int bg_color;
	public LineGraph(Context context) {
		super(context);
		this.context = context;
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setMinY(float minY) {

	}

	/**
	 * Empties lines and schedules a rebuild; postInvalidate allows this to be called from a non-UI
	 * thread.
	 */
	public void removeAllLines() {
		while (lines.size() > 0)
			lines.remove(0);
		this.shouldUpdate = true;
		this.postInvalidate();
	}

	public void addLine(Line line) {
		lines.add(line);
		this.shouldUpdate = true;
		this.postInvalidate();
	}

	/**
	 * Unlike addLine, this schedules no redraw; the label appears on the next onDraw.
	 */
	public void addString(String line) {
		strings.add(line);
	}

	public ArrayList<String> getStrings() {
		return strings;
	}

	public void setStrings(ArrayList<String> strings) {
		this.strings = strings;
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setLineToFill(int indexOfLine) {
		lineToFill = indexOfLine;
		this.shouldUpdate = true;
		this.postInvalidate();
	}

	public int getLineToFill() {
		return lineToFill;
	}

	/**
	 * Replaces the list without setting shouldUpdate, so the cached bitmap keeps the old lines
	 * until something requests a rebuild.
	 */
	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	public Line getLine(int index) {
		return lines.get(index);
	}

	public int getSize() {
		return lines.size();
	}

	/**
	 * Fixes the y range used by toPercent for both ends. Values outside it map beyond the padding,
	 * and the change takes effect on the next rebuild.
	 */
	public void setRangeY(float min, float max) {
		minY = min;
		maxY = max;
		isMaxYUserSet = true;
	}

	/**
	 * Returns the user range if one was set, else the largest y over all points of all lines. It
	 * needs at least one line, because lines.get(0) throws on an empty list.
	 */
	public float getMaxY() {
		if (!isMaxYUserSet) {
			maxY = lines.get(0).getPoint(0).getY();
			for (Line line : lines) {
				for (LinePoint point : line.getPoints()) {
					if (point.getY() > maxY)
						maxY = point.getY();
				}
			}
			return maxY;
		} else {
			return maxY;
		}
	}

	/**
	 * Same scan as getMaxY but for the smallest y; it also stores the result in minY.
	 */
	public float getMinY() {
		if (!isMaxYUserSet) {
			float min = lines.get(0).getPoint(0).getY();
			for (Line line : lines) {
				for (LinePoint point : line.getPoints()) {
					if (point.getY() < min)
						min = point.getY();
				}
			}
			minY = min;
			return minY;
		} else {
			return minY;
		}
	}

	/**
	 * Largest x over every point of every line, used as the right end of the plotted width.
	 */
	public float getMaxX() {
		float max = lines.get(0).getPoint(0).getX();
		for (Line line : lines) {
			for (LinePoint point : line.getPoints()) {
				if (point.getX() > max)
					max = point.getX();
			}
		}
		maxX = max;
		return maxX;
	}

	/**
	 * Smallest x over every point of every line, used as the left end of the plotted width.
	 */
	public float getMinX() {
		float max = lines.get(0).getPoint(0).getX();
		for (Line line : lines) {
			for (LinePoint point : line.getPoints()) {
				if (point.getX() < max)
					max = point.getX();
			}
		}
		maxX = max;
		return maxX;
	}
	
	
	public int getMaxItem() {
		return maxItem;
	}

	public void setMaxItem(int maxItem) {
		this.maxItem = maxItem;
	}

	public int getMinItem() {
		return minItem;
	}

	public void setMinItem(int minItem) {
		this.minItem = minItem;
	}

	/**
	 * Maps value to 0..1 within min..max; for example, 5 in 0..10 gives 0.5. When max equals min
	 * it returns 0.5, so a flat series sits at mid-height instead of dividing by zero.
	 */
	private static float toPercent(float value, float min, float max) {
		return max == min ? 0.5f : (value - min) / (max - min);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The bitmap is rebuilt on the first draw and after any change that set shouldUpdate.
		// Otherwise only the scale, the labels and the cached bitmap are drawn.
		if (fullImage == null || shouldUpdate) {
			paint.setColor(context.getResources().getColor(R.color.bg_gray));
			paint.setStrokeWidth(2);
			paint.setStyle(Style.FILL);
			// The gray background goes straight onto the view canvas, under the scale and the
			// bitmap.
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
			paint.reset();
			fullImage = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas fullCanvas = new Canvas(fullImage);
			paint.reset();
			Path path = new Path();
			
			// getHeight()/10 and getWidth()/8 are integer divisions. Example: an 800x1000 view
			// gives both paddings 100, usableHeight 800 and usableWidth 600.
			float bottomPadding = this.getHeight() / 10;
			float topPadding = this.getHeight() / 10;
			float sidePadding = this.getWidth() / 8;
			float usableHeight = this.getHeight() - bottomPadding - topPadding;
			float usableWidth = this.getWidth() - 2 * sidePadding;
			
			int lineCount = 0;
			for (Line line : lines) {
				int count = 0;
				float lastXPixels = 0;
				float lastYPixels = 0;
				// The ranges span all lines together, so every line shares one scale.
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();
				// For the chosen line, the area of each segment from the line up to y=0 is drawn
				// with CLEAR, which erases those pixels in the bitmap.
				if (lineCount == lineToFill) {
					paint.reset();
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					for (int i = 0; i < line.getPoints().size(); i++) {
						float yPercent = toPercent(line.getPoints().get(i).getY(),
								minY, maxY);
						float xPercent = toPercent(line.getPoints().get(i).getX(),
								minX, maxX);
						if (count == 0) {
							lastXPixels = sidePadding + xPercent * usableWidth;
							// Pixel y grows downward, so a higher percent moves up from the bottom
							// padding. In the example view, yPercent 0.5 gives 1000 - 100 - 400 =
							// 500.
							lastYPixels = this.getHeight() - bottomPadding
									- usableHeight * yPercent;
							path.moveTo(lastXPixels, lastYPixels);
						} else {
							float newXPixels = sidePadding + xPercent
									* usableWidth;
							float newYPixels = this.getHeight() - bottomPadding
									- usableHeight * yPercent;
							path.lineTo(newXPixels, newYPixels);
							Path fillPath = new Path();
							fillPath.moveTo(lastXPixels, lastYPixels);
							fillPath.lineTo(newXPixels, newYPixels);
							fillPath.lineTo(newXPixels, 0);
							fillPath.lineTo(lastXPixels, 0);
							fillPath.close();
							fullCanvas.drawPath(fillPath, paint);
							lastXPixels = newXPixels;
							lastYPixels = newYPixels;
						}
						count++;
					}

					// Also clear the left and right side-padding strips above the bottom padding.
					path.reset();
					path.moveTo(0, this.getHeight() - bottomPadding);
					path.lineTo(sidePadding, this.getHeight() - bottomPadding);
					path.lineTo(sidePadding, 0);
					path.lineTo(0, 0);
					path.close();
					fullCanvas.drawPath(path, paint);

					path.reset();
					path.moveTo(this.getWidth(), this.getHeight()
							- bottomPadding);
					path.lineTo(this.getWidth() - sidePadding, this.getHeight()
							- bottomPadding);
					path.lineTo(this.getWidth() - sidePadding, 0);
					path.lineTo(this.getWidth(), 0);
					path.close();
					fullCanvas.drawPath(path, paint);
				}
				lineCount++;
			}

			paint.reset();
			// Second pass: stroke each line as straight segments between consecutive points in
			// list order; a line with a single point draws nothing here.
			for (Line line : lines) {
				int count = 0;
				float lastXPixels = 0;
				float lastYPixels = 0;
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();

				paint.setColor(line.getColor());
				paint.setStrokeWidth(6);

				for (LinePoint p : line.getPoints()) {
					float yPercent = toPercent(p.getY(), minY, maxY);
					float xPercent = toPercent(p.getX(), minX, maxX);
					
					if (count == 0) {
						lastXPixels = sidePadding + xPercent * usableWidth;
						lastYPixels = this.getHeight() - bottomPadding
								- usableHeight * yPercent;
					} else {
						float newXPixels = sidePadding + xPercent * usableWidth;
						float newYPixels = this.getHeight() - bottomPadding
								- usableHeight * yPercent;
						fullCanvas.drawLine(lastXPixels, lastYPixels,
								newXPixels, newYPixels, paint);
						lastXPixels = newXPixels;
						lastYPixels = newYPixels;
					}
					count++;
				}
			}

			
			
			// Flat index over the shown points of all lines, compared with indexSelected to pick
			// the point to highlight.
			int pointCount = 0;
			for (Line line : lines) {
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();

				
				paint.setColor(line.getColor());
				paint.setStrokeWidth(6);
				paint.setStrokeCap(Paint.Cap.ROUND);
				// Markers and hit regions are made only for lines that show points, so points of
				// other lines cannot be tapped.
				if (line.isShowingPoints()) {
					System.out.println("maxItem:**"+maxItem);
					System.out.println("minItem:**"+minItem);
					for (LinePoint p : line.getPoints()) {
						float yPercent = toPercent(p.getY(), minY, maxY);
						float xPercent = toPercent(p.getX(), minX, maxX);
						float xPixels = sidePadding + xPercent * usableWidth;
						float yPixels = this.getHeight() - bottomPadding
								- usableHeight * yPercent;
						
							// Out-of-bound points get the warning icon scaled to 20% and offset 15
							// px up and left. Other points get a gray ring with a white center.
							if(p.getY()>maxItem || p.getY() < minItem){//超出范围 改变图片
		
								Bitmap bitmap=BitmapFactory.decodeResource( getResources(), R.drawable.icon_warn);
								Matrix matrix=new Matrix();
								matrix.postScale(0.2f,0.2f);
								Bitmap dstbmp=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
								fullCanvas.drawBitmap(dstbmp,xPixels-15,yPixels-15,paint);
								
							}else{
								paint.setColor(Color.GRAY);
								fullCanvas.drawCircle(xPixels, yPixels, 10, paint);
								paint.setColor(Color.WHITE);
								fullCanvas.drawCircle(xPixels, yPixels, 5, paint);
								
							}
						
						// Store a 30 px circle and its bounding square on the point; onTouchEvent
						// combines them into the tappable region.
						Path pointPath = new Path();
						pointPath.addCircle(xPixels, yPixels, 30, Direction.CW);
						p.setPath(pointPath);
						p.setRegion(new Region((int) (xPixels - 30),
								(int) (yPixels - 30), (int) (xPixels + 30),
								(int) (yPixels + 30)));
						// The pressed point gets a translucent circle, and only when a listener is
						// set.
						if (indexSelected == pointCount && listener != null) {
							paint.setColor(Color.parseColor("#33B5E5"));
							paint.setAlpha(100);
							fullCanvas.drawPath(p.getPath(), paint);
							paint.setAlpha(255);
						}
						pointCount++;
					}
				}
			}

			this.shouldUpdate = false;
		}
		float bottomPadding = 10;
		float topPadding = 10;
		float usableHeight = this.getHeight() - bottomPadding - topPadding;
		float sidePadding = this.getWidth() / 8;
		// Spacing between label centers. With width 800 and 5 labels, sidePadding is 100 and
		// spacing is 150, so labels sit at 100, 250, 400, 550 and 700.
		float usableWidth = (this.getWidth() - 2 * sidePadding)/(strings.size()-1);
		float leftPadding = this.getHeight() / 9;

		// The scale is drawn every frame on the view canvas before the labels and the cached
		// bitmap, so the plotted data lies on top.
		drawB(paint, canvas);

		if (strings != null & strings.size() > 0) {
			String string="";
			for (int i = 0; i < strings.size(); i++) {
				paint.setColor(context.getResources().getColor(R.color.bg_back));
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				// A label equal to the last drawn one is skipped except at the final position, so
				// a run of equal labels shows once, plus at the end.
				if(strings.get(i).equals(string)){
					if(i==strings.size()-1)
					canvas.drawText(strings.get(i), i*usableWidth + sidePadding,
							this.getHeight() - this.getHeight() / 20, paint);
				}else{
					string = strings.get(i);
					canvas.drawText(strings.get(i), i*usableWidth + sidePadding,
							this.getHeight() - this.getHeight() / 20, paint);
				}
				
				
			}
		}

		paint.reset();
		// Drawn last with no paint, so the bitmap covers the scale wherever it has opaque pixels.
		canvas.drawBitmap(fullImage, 0, 0, null);

	}
	
	public void setBGColor(int color) {
		this.bg_color = color;
	}

	/**
	 * Draws the scale for status directly on the given canvas: gridlines from x=30 to width-30,
	 * value labels centered at x=70, and a unit label at half of topHeight. Most scales have 8
	 * lines spaced bleHeight apart, spanning from h/10 to 9h/10 for a view of height h.
	 */
	public void drawB(Paint paint, Canvas canvas) {
		float sixthWidth = this.getWidth() / 6;

		float topHeight = this.getHeight() / 10;
		float bleHeight = (this.getHeight() - 2 * topHeight) / 7;
		float bleHeight2 = (this.getHeight() - 2 * topHeight) / 14;
		switch (status) {
		case HEARTBEAT:
			// Labels run from 160 down to 90 in steps of 10, top to bottom.
			int startValue = 160;
			for (int i = 0; i < 8; i++) {
				int nowNo = startValue - i * 10;
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				canvas.drawText(String.valueOf(nowNo), 70f, i * bleHeight
						+ topHeight - 5, paint);
				canvas.drawLine(30, topHeight + i * bleHeight, this.getWidth()
						- 30, topHeight + i * bleHeight, paint);
				if (i == 7) {
					canvas.drawText(context.getResources().getString(R.string.heart_text_item), 70, topHeight/2, paint);
 				}
			}
			break;
		case BODYTEMPERATURE:
			// Fourteen lines at half spacing for 42.0 down to 35.5. Only even rows get a label,
			// giving 42.0, 41.0 and so on down to 36.0.
			float d = 42;
			for (int i = 0; i < 14; i++) {
				double nowNo = d - i * 0.5;
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				if (i % 2 == 0) {
					canvas.drawText(String.valueOf(nowNo), 70f, i
							* bleHeight2 + topHeight - 5, paint);
				} else {
					canvas.drawText("", 70f, i * bleHeight2 + topHeight - 5,
							paint);
				}
				canvas.drawLine(30, topHeight + i * bleHeight2,
						this.getWidth() - 30, topHeight + i * bleHeight2, paint);
				if (i == 13) {
					canvas.drawText(context.getResources().getString(R.string.symbol_temo), 70, topHeight/2, paint);
				}
			}
			break;
		case HEIGHT:
			// Labels run from 100 down to 30 in steps of 10.
			float d1 = 100;
			for (int i = 0; i < 8; i++) {
				int nowNo = (int) (d1 - i * 10);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				canvas.drawText(String.valueOf(nowNo), 70f, i * bleHeight
						+ topHeight - 5, paint);
				canvas.drawLine(30, topHeight + i * bleHeight, this.getWidth()
						- 30, topHeight + i * bleHeight, paint);
				if (i == 7) {
					canvas.drawText(context.getResources().getString(R.string.symbol_cm), 70, topHeight/2, paint);
 				}
			}
			break;
		case WEIGHT:
			// Labels run from 18 down to 4 in steps of 2.
			float d2_w = 18;
			for (int i = 0; i < 8; i++) {
				int nowNo = (int) (d2_w - i * 2);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				canvas.drawText(String.valueOf(nowNo), 70f, i * bleHeight
						+ topHeight - 5, paint);
				canvas.drawLine(30, topHeight + i * bleHeight, this.getWidth()
						- 30, topHeight + i * bleHeight, paint);
				if (i == 7) {
					canvas.drawText(context.getResources().getString(R.string.symbol_kg), 70, topHeight/2, paint);
 				}
			}
			break;
			
		case ROOMTEMPERATURE://室温
			// Labels run from 34 down to 6 in steps of 4.
			float d3 = 34;
			for (int i = 0; i < 8; i++) {
				int nowNo = (int) (d3 - i * 4);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				canvas.drawText(String.valueOf(nowNo), 70f, i * bleHeight
						+ topHeight - 5, paint);
				canvas.drawLine(30, topHeight + i * bleHeight, this.getWidth()
						- 30, topHeight + i * bleHeight, paint);
				if (i == 7) {
					canvas.drawText(context.getResources().getString(R.string.symbol_temo), 70, topHeight/2, paint);
				}
			}
			break;
		case HUMIDITY://湿度
			// Labels run from 100 down to 30 in steps of 10.
			int start_v = 100;
			for (int i = 0; i < 8; i++) {
				int nowNo = start_v - i * 10;
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(30);
				paint.setStrokeWidth(1);
				canvas.drawText(String.valueOf(nowNo), 70f, i * bleHeight
						+ topHeight - 5, paint);
				canvas.drawLine(30, topHeight + i * bleHeight, this.getWidth()
						- 30, topHeight + i * bleHeight, paint);
				if (i == 7) {
					canvas.drawText(context.getResources().getString(R.string.symbol_1), 70, topHeight/2, paint);
				}
			}
			break;
			
		case AIR://粉尘
			// four colored bands, each labelled with its air-quality level
			float top_air_Height = topHeight*2;
			// Bands are (h - topHeight)/4 tall, and the last one reaches the bottom. Labels step
			// by (h - 2*topHeight)/4 starting at 2*topHeight, and colors lighten from top to
			// bottom.
			float bleAirHeight = (this.getHeight() - 2 * topHeight) / 4;
			float bleAirRecHeight = (this.getHeight() - topHeight) / 4;
			for(int i = 0; i < 4 ;i++){
				if(i==0){
					paint.setColor(Color.rgb(37, 126, 196));
					paint.setStrokeWidth(2);
					paint.setStyle(Style.FILL);
					canvas.drawRect(0, bleAirRecHeight*0, this.getWidth(), bleAirRecHeight*1, paint);
					
					paint.reset();
					paint.setColor(Color.WHITE);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Align.CENTER);
					paint.setTextSize(30);
					paint.setStrokeWidth(1);
					
					canvas.drawText(context.getResources().getString(R.string.symbol_air_4), 70f, i * bleAirHeight
							+ top_air_Height - 5, paint);
					
				}else if(i==1){
					paint.setColor(Color.rgb(79, 168, 238));
					paint.setStrokeWidth(2);
					paint.setStyle(Style.FILL);
					canvas.drawRect(0, bleAirRecHeight*1, this.getWidth(), bleAirRecHeight*2, paint);
					
					paint.reset();
					paint.setColor(Color.WHITE);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Align.CENTER);
					paint.setTextSize(30);
					paint.setStrokeWidth(1);
					canvas.drawText(context.getResources().getString(R.string.symbol_air_3), 70f, i * bleAirHeight
							+ top_air_Height - 5, paint);
					
				}else if(i==2){
					paint.setColor(Color.rgb(128, 199, 255));
					paint.setStrokeWidth(2);
					paint.setStyle(Style.FILL);
					canvas.drawRect(0, bleAirRecHeight*2, this.getWidth(), bleAirRecHeight*3, paint);
					paint.reset();
					paint.setColor(Color.WHITE);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Align.CENTER);
					paint.setTextSize(30);
					paint.setStrokeWidth(2);
					canvas.drawText(context.getResources().getString(R.string.symbol_air_2), 70f, i * bleAirHeight
							+ top_air_Height - 5, paint);
					
				}else if(i==3){
					paint.setColor(Color.rgb(187, 225, 255));
					paint.setStrokeWidth(2);
					paint.setStyle(Style.FILL);
					canvas.drawRect(0, bleAirRecHeight*3, this.getWidth(), this.getHeight(), paint);
					paint.reset();
					paint.setColor(Color.WHITE);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Align.CENTER);
					paint.setTextSize(30);
					paint.setStrokeWidth(2);
					canvas.drawText(context.getResources().getString(R.string.symbol_air_1), 70f, i * bleAirHeight
							+ top_air_Height - 5, paint);
					
				}
				paint.reset();
				
			}
			// A title is drawn centered near the top, and only on the air scale.
			if(title!=null){
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(30);
			paint.setStrokeWidth(1);
			canvas.drawText(title, this.getWidth()/2, 50, paint);
			paint.reset();
			}
			break;
			

		default:
			break;
		}

	}

	String title = null;
	/**
	 * Selects the scale in drawB; 0 or any unlisted value draws none.
	 */
	private int status = 0;// 0其他,1心率,2体温,3身高,4体重,5空气,6温度,7湿度

	public void setTitle(String s) {
		this.title = s;
	}

	public void setStatus(int x) {
		this.status = x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tests each stored point region against the touch. ACTION_DOWN inside a point selects its
		// flat index; ACTION_UP reports the line index and the index within the line for a point
		// containing the touch, then clears the selection. Points without a stored path are
		// skipped.
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();
		int count = 0;
		int lineCount = 0;
		Region region = new Region();
		for (Line line : lines) {
			int pointCount = 0;
			for (LinePoint p : line.getPoints()) {
				if (p.getPath() != null && p.getRegion() != null) {
					// The region becomes the circle path clipped to its bounding square.
					region.setPath(p.getPath(), p.getRegion());
					if (region.contains(point.x, point.y)
							&& event.getAction() == MotionEvent.ACTION_DOWN) {
						indexSelected = count;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (region.contains(point.x, point.y)
								&& listener != null)
							listener.onClick(lineCount, pointCount);
						indexSelected = -1;
					}
				}
				pointCount++;
				count++;
			}
			lineCount++;
		}
		// Rebuilding on press and release makes the highlight appear and disappear; moves cause no
		// redraw.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			this.shouldUpdate = true;
			this.postInvalidate();
		}
		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}


	public void setOnPointClickedListener(OnPointClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives taps on point markers as the line's index in lines and the point's index within
	 * that line.
	 */
	public static interface OnPointClickedListener {

		public abstract void onClick(int lineIndex, int pointIndex);
	}
}
