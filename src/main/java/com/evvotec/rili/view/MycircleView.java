/*
 * Small view that draws a filled dot in the colour given to either setColor, plus an outlined ring
 * in the same colour while the view is selected. Both paints start transparent, so nothing shows
 * until a colour is set.
 */
package com.evvotec.rili.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evvotec.rili.util.DpUtil;

public class MycircleView extends View {

    private Paint mPaint;
    private Paint mStrokePaint;

    public MycircleView(Context context) {
        this(context,null);
    }

    public MycircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MycircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mStrokePaint = new Paint();
        mPaint.setAntiAlias(true);
        mStrokePaint.setAntiAlias(true);

        mPaint.setAlpha(255);
        mPaint.setAlpha(255);

        mPaint.setColor(getResources().getColor( android.R.color.transparent));
        mStrokePaint.setColor(getResources().getColor(android.R.color.transparent));

        mPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        // The ring is 1 dp thick.
        mStrokePaint.setStrokeWidth(DpUtil.dip2px(getContext(), 1));

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Both circles centre on (width/2, width/2) and size from the width alone: a 60 px wide
        // view gets a dot of radius 15 and a ring of radius 20, whatever its height.
        canvas.drawCircle(getWidth()/2,getWidth()/2,getWidth()/4,mPaint);
        if(isSelected()){
            canvas.drawCircle(getWidth()/2,getWidth()/2,getWidth()/3,mStrokePaint);
        }
    }
    /**
     * Non-empty strings go through Color.parseColor, which throws IllegalArgumentException for
     * text it can't parse.
     */
    public void setColor(String color){
        // An empty colour (an item without a category) draws no circle.
        int parsedColor = TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
        mPaint.setColor(parsedColor);
        mStrokePaint.setColor(parsedColor);
    }
    /**
     * Takes an ARGB int and uses it as is for both paints.
     */
    public void setColor(int color){
        mPaint.setColor(color);
        mStrokePaint.setColor(color);
    }
}
