/*
 * Draws a radar made of six concentric outline circles and a filled sweep-gradient disc that
 * rotates. startScan posts a runnable that raises the angle by 3 degrees, rotates the shared
 * matrix and redraws, reposting itself every millisecond until setFinished(true). onMeasure must
 * run before drawing, because it sets the centre and radii that onDraw reads. onDraw applies the
 * matrix to the sweep disc only and then resets it.
 */
package com.prinotix.turn.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renrevex.jingshi.R;

@SuppressLint("DrawAllocation") 
public class RadarView extends View {

	/**扇形是否已经结束*/
	private boolean finished = false;
	
	/**
	 * Created with the view, so its runnables run on the thread that constructed the view.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Rotation for the sweep disc; onDraw resets it after every frame, so each frame starts from
	 * zero plus whatever was posted since.
	 */
	private Matrix matrix;
	/** view 的宽度*/
	private int viewWidth;
	/** view 的高度*/
	private int viewHeight;
	/** 角度*/
	private int degrees;

	/** 线画笔*/
	private Paint mPaintLine;
	/** 实心图画笔*/
	private Paint mPaintSolid;

	/** 存放同心圆半径*/
	private int[] mRadius = new int[6];
	/** 圆心*/
	private Point mCenter = null;
	
	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 开始动画
	 * @param delay	延迟动画时间
	 */
	public void startScan(int delay) {
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, delay);
	}

	/**
	 * 获取圆心位置
	 */
	public Point getCenterPoint() {
		return mCenter;
	}
	/**
	 * 按指定角度旋转扫描区
	 * @param angle	旋转角度
	 */
	public void rotateBy(int angle) {
		// The extra rotation affects only the next frame, since onDraw resets the matrix after
		// drawing.
		matrix.postRotate(angle,  viewWidth/2,  viewHeight/2);
		invalidate();
	}

	/**
	 * 获取指定半径
	 */
	public int getRadius(int index) {
		return mRadius[index];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		
		mCenter = new Point(viewWidth / 2, viewHeight / 2);
		
		// Radii are fractions of the width only; for a 1300 px width they are 216, 400, 557, 742,
		// 910 and 1063, so the outer three exceed the half-width of 650.
		mRadius[0] = viewWidth / 6;
		mRadius[1] = viewWidth * 4 / 13;
		mRadius[2] = viewWidth * 6 / 14;
		mRadius[3] = viewWidth * 8 / 14;
		mRadius[4] = viewWidth * 14 / 20;
		mRadius[5] = viewWidth * 9 / 11;
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		// 画笔
		mPaintLine = new Paint();
		mPaintLine.setColor(getResources().getColor(R.color.blue_bg));
		mPaintLine.setStrokeWidth(1);
		mPaintLine.setAntiAlias(true);
		mPaintLine.setStyle(Paint.Style.STROKE);
		// 画笔
		mPaintSolid = new Paint();
		// 抗锯齿
		mPaintSolid.setAntiAlias(true);
		// 填充
		mPaintSolid.setStyle(Paint.Style.FILL);
		// 矩阵
		matrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		mPaintLine.setColor(getResources().getColor(R.color.blue_bg));
		// 绘制同心圆
		for (int i = 0; i < mRadius.length; i++) {
			canvas.drawCircle(mCenter.x, mCenter.y, mRadius[i], mPaintLine);
		}
		
		// 渐变
		SweepGradient gradient = new SweepGradient(mCenter.x, mCenter.y, 0, Color.parseColor("#3341b3fc"));
		mPaintSolid.setShader(gradient);
		// The matrix is set after the circles are drawn, so only the sweep disc turns.
		canvas.setMatrix(matrix);
		// 绘制扫描区
		canvas.drawCircle(mCenter.x, mCenter.y, mRadius[5], mPaintSolid);
		matrix.reset();
		
		
		super.onDraw(canvas);
	}
	
	public int getCurrentDegrees() {
		return degrees;
	}

	// 扫描区旋转任务
	 private Runnable mRunnable = new Runnable() {
		@Override
        public void run() {
			if(!finished){
				// degrees keeps growing, and since the matrix is reset each frame, the sweep is
				// drawn at the running total, e.g. 30 degrees after ten ticks that were each
				// drawn.
				degrees += 3;
		        matrix.postRotate(degrees,  viewWidth/2,  viewHeight/2);
		        invalidate();
		        mHandler.postDelayed(mRunnable, 1 );
			}
        }
	 };

	/**
	 * Posts the runnable once after setting the flag: with true it does nothing and the loop stays
	 * stopped, with false it restarts the sweep at once.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 关闭时停止扫描
		mHandler.removeCallbacks(mRunnable);
		super.onDetachedFromWindow();
	}
}
