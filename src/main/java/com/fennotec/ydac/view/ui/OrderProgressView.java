/*
 * Draws a horizontal progress row of circular markers joined by connecting lines, sized to fit the
 * view's padded area. setSignIn sets how many markers are shown and how many of them are done,
 * then requests a redraw. onDraw recomputes the radius and spacing from the current canvas size on
 * every pass. No layout is computed in onMeasure, so the size comes entirely from the parent.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws mShowDay circles in a row joined by lines. The first mSignInDay circles use the sign-in
 * paints. Each circle is an outer disc with a disc mRingWidth pixels smaller on top, which leaves a
 * ring.
 */
public class OrderProgressView extends View {
	
	private Paint mSignInPaint,mShowPaint,mSignInTextPaint,mShowTextPaint;
	/**
	 * Set in onDraw. It is the smaller of half the padded height and half of each marker's share
	 * of the width, less 10 in the second case.
	 */
	private int mRadius;	
	/**
	 * Kept no larger than mShowDay by setSignIn.
	 */
	private int mSignInDay = 0;
	private int mShowDay = 0;
	/**
	 * Thickness in pixels of the visible ring. The inner disc is drawn with this much smaller
	 * radius.
	 */
	private int mRingWidth = 10;
	private int mCanvasWidth;
	private int mCanvasHeight;
	
	public OrderProgressView(Context context) {
        super(context);
        createPaints();
    }
	
    public OrderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPaints();
    }
    
    public OrderProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPaints();
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas); 
		
    	mCanvasHeight =  canvas.getHeight() - getPaddingTop() - getPaddingBottom();
    	mCanvasWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
    	
    	// Nothing is drawn until setSignIn gives a positive marker count and the padded area has a
    	// size. This also keeps the width division below from dividing by zero.
    	if(mCanvasHeight <= 0 || mCanvasWidth <= 0 || mShowDay <= 0 )
    		return;
    	 
    	int yradius = mCanvasHeight/2;
    	int xradius = mCanvasWidth/mShowDay/2;
    	
    	// Example: with a padded size of 600x100 and 3 markers, yradius is 50 and xradius is 100,
    	// so mRadius is 50. With a padded size of 300x200, xradius is 50 and beats yradius 100, so
    	// mRadius is 40.
    	if(yradius > xradius)
    		mRadius = xradius - 10;
    	else
    		mRadius = yradius;
    	
    	mSignInTextPaint.setTextSize(mRadius);
    	mShowTextPaint.setTextSize(mRadius);
    	
    	int cx = 0;
    	int cy = 0;
    	
    	cy = getPaddingTop() + yradius;
    	int interval = 0;
    	// A single marker is centred and has no connecting line, which also avoids dividing by
    	// zero in the interval calculation.
    	if(mShowDay == 1) {
    		cx = getPaddingLeft() + mCanvasWidth/2;
    		
        	if(mSignInDay == 1) {
    	    	canvas.drawCircle(cx, cy, mRadius, mSignInPaint);
    	    	canvas.drawCircle(cx, cy, mRadius - mRingWidth, mSignInTextPaint);
    	    }else {
    	    	canvas.drawCircle(cx, cy, mRadius, mShowPaint);
    	    	canvas.drawCircle(cx, cy, mRadius - mRingWidth, mShowTextPaint);
    	    }
    	}else {
    		int lineNum = mShowDay - 1;
    		// The width left after all the circles is split evenly into the gaps. Example: 600
    		// wide, 3 markers and radius 50 give (600-300)/2 = 150 per gap.
    		interval = (mCanvasWidth - 2*mRadius*mShowDay)/(lineNum);
    		
    		cx = getPaddingLeft() + mRadius;
    		// Centres step by 2*mRadius+interval. In the example they fall at 50, 300 and 550 past
    		// the left padding. Each line runs from a circle's right edge to the next circle's
    		// left edge.
    		for(int idx=0; idx<mShowDay; idx++) {
    		    if(idx < mSignInDay) {
    		    	canvas.drawCircle(cx, cy, mRadius, mSignInPaint);
    		    	canvas.drawCircle(cx, cy, mRadius - mRingWidth, mSignInTextPaint);
    		    	
    		    	if(idx+1 != mShowDay) {
    		    		// The stroke width sets the thickness of the connecting line. It is set
    		    		// here on the outer paint just before the line is drawn.
    		    		mSignInPaint.setStrokeWidth(10);
    		    		canvas.drawLine(cx + mRadius, cy, cx + mRadius + interval, cy, mSignInPaint);
    		    	}
    		    }else {
    		    	canvas.drawCircle(cx, cy, mRadius, mShowPaint);
    		    	canvas.drawCircle(cx, cy, mRadius - mRingWidth, mShowTextPaint);
    		    	
    		    	if(idx+1 != mShowDay) {
    		    		mShowPaint.setStrokeWidth(10);
    		    		canvas.drawLine(cx + mRadius, cy, cx + mRadius + interval, cy, mShowPaint);
    		    	}
    		    }
    		    
    		    cx += 2*mRadius + interval;
    		}
    	}
    }
    
    public void setSignIn(int signday,int showday) {
    	mSignInDay = signday;
    	mShowDay = showday;
    	
    	// Clamps the done count so it never exceeds the shown count. For example, setSignIn(5, 3)
    	// marks all 3 markers done.
    	if(mShowDay < mSignInDay)
    		mSignInDay = mShowDay;
    		
    	invalidate();
    }
    
    private void createPaints() {
        mSignInPaint = new Paint();
        mSignInPaint.setAntiAlias(true);
        mSignInPaint.setStyle(Paint.Style.FILL); 
        // Both outer paints use the same colour value, so done and pending markers differ only in
        // their inner disc colour.
        mSignInPaint.setColor(0xffe2e2e2);
        
        mShowPaint = new Paint();
        mShowPaint.setAntiAlias(true);
        mShowPaint.setStyle(Paint.Style.FILL); 
        mShowPaint.setColor(0xffe2e2e2);
        
        mSignInTextPaint = new Paint();
        mSignInTextPaint.setAntiAlias(true);
        mSignInTextPaint.setStyle(Paint.Style.FILL); 
        mSignInTextPaint.setColor(0xff46bc62);
        mSignInTextPaint.setTextAlign(Paint.Align.CENTER);
        
        mShowTextPaint = new Paint();
        mShowTextPaint.setAntiAlias(true);
        mShowTextPaint.setStyle(Paint.Style.FILL); 
        mShowTextPaint.setColor(0xffc4c3c3);
        mShowTextPaint.setTextAlign(Paint.Align.CENTER);
        
    }

}
