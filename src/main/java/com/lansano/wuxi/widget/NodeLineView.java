/*
 * Draws one node of a vertical timeline: a circle near the top and a vertical line down the
 * horizontal center, shaped by nodeType. initView fixes the sizes (in dp, converted to pixels) and
 * the two colors once, at construction. setupView changes the type and requests a redraw. END
 * draws a ring with a filled dot and a line from below the ring to the bottom, START draws a short
 * line from the top into a filled dot, and NORMAL draws a dot with a line over the full height.
 */
package com.lansano.wuxi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lansano.library.capture.ViewUtil;

public class NodeLineView extends View {

	/**
	 * One Paint is reused for every shape, so color, style and stroke width carry over from one
	 * draw call to the next unless a branch sets them again.
	 */
	private Paint mPaint;

	private int topNodeOutSideRadius;

	private int topNodeInSideRadius;

	private int topNodeColor;

	private int otherNodeColor;

	/**
	 * Stays NORMAL until setupView is called.
	 */
	private NodeType nodeType = NodeType.NORMAL;

	/**
	 * Gap from the view's top edge to the top of the node; every circle is centered at y =
	 * itemPaddingTop + topNodeOutSideRadius.
	 */
	private float itemPaddingTop;

	public enum NodeType{
		NORMAL,START,END
	}

	public NodeLineView(Context context) {
		super(context);
		initView(context);
	}



	public NodeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}



	public NodeLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// dp values become whole pixels. At a density of 2, the outer radius is 18px and the inner
		// radius is 14px, which leaves a gap between the 1px ring and the filled dot.
		topNodeOutSideRadius = (int) ViewUtil.dip2px(context, 9);
		topNodeInSideRadius = (int) ViewUtil.dip2px(context, 7);
		topNodeColor = Color.parseColor("#ea5404");
		otherNodeColor = Color.parseColor("#D8D8D8");
		itemPaddingTop = (int) ViewUtil.dip2px(context,10);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if(nodeType == NodeType.END){
			mPaint.setColor(topNodeColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			canvas.drawCircle(width / 2, itemPaddingTop + topNodeOutSideRadius, topNodeOutSideRadius, mPaint);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(width / 2, itemPaddingTop + topNodeOutSideRadius, topNodeInSideRadius, mPaint);

			mPaint.setColor(otherNodeColor);
			mPaint.setStrokeWidth(5);
			// Starts one pixel below the ring's bottom edge so the line does not cross the ring.
			// With a 20px padding and an 18px radius, it starts at y = 57.
			canvas.drawLine(width / 2, (itemPaddingTop + (topNodeOutSideRadius*2)+1), width / 2, height, mPaint);
		}else if(nodeType == NodeType.START) {
			mPaint.setColor(otherNodeColor);
			mPaint.setStrokeWidth(5);
			// Ends at padding + outer/2, which lies inside the inner dot: 9dp/2 is past the 2dp
			// gap between the outer and inner radii. The dot drawn next covers the line's end.
			canvas.drawLine(width / 2, 0, width / 2, itemPaddingTop+topNodeOutSideRadius/2, mPaint);

			mPaint.setColor(topNodeColor);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(width / 2, itemPaddingTop + topNodeOutSideRadius, topNodeInSideRadius, mPaint);
		}else {
			mPaint.setColor(otherNodeColor);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(width / 2, itemPaddingTop + topNodeOutSideRadius, topNodeInSideRadius, mPaint);

			mPaint.setStrokeWidth(5);
			canvas.drawLine(width / 2, 0, width / 2, height, mPaint);
		}
		
	}

	public void setupView(NodeType type){
		nodeType = type;
		// invalidate schedules a new onDraw, so the new type shows on the next frame.
		invalidate();
	}

}
