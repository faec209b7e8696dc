/*
 * Implements a button that the user can drag around its parent, which positions it through
 * AbsoluteLayout params. A touch first has to rest for REST milliseconds before it moves anything.
 * While the finger moves, the button follows it with the touch point at its center. On release
 * after a real drag, checkPoint snaps the button to the nearest screen edge. A short touch, or one
 * that never moved, is passed on as an ordinary click.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

/**
 * 可拖拽的浮动Button 
 *
 */
class DragButton extends Button {

	/**
	 * Milliseconds after ACTION_DOWN during which moves are ignored; a release inside this window
	 * also counts as a click.
	 */
	static final int REST = 100;
	long downTime;
	/**
	 * Display size is read once in the constructor, and all edge snapping and clamping is measured
	 * against it.
	 */
	int winWidth;
	int winHeight;
	/**
	 * Set only once a move gets past the rest window, so ACTION_UP can tell a drag from a tap.
	 */
	boolean isMove = false;
	
	public DragButton(Context context,Display display) {
		super(context);
		winWidth = display.getWidth();
		winHeight = display.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int evX = (int)event.getX();
		int evY = (int)event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE: {
			long nowTime = System.currentTimeMillis();
			if(nowTime - downTime < REST){    //if rest time < 100ms , no move
				return true;
			}
			isMove = true;
			// Event coordinates are relative to the button, so left plus evX is the touch point in
			// the parent; subtracting half the width centers the button on it, e.g. left 100, evX
			// 30, width 40 gives 110.
			int moveX = getLeft() + evX - getWidth() / 2;
			int moveY = getTop() + evY - getHeight() / 2;

			setPosition(moveX, moveY);
			break;
		}
		case MotionEvent.ACTION_UP: {
			long nowTime = System.currentTimeMillis();
			// Returning false after performClick lets the tap be handled as a click rather than as
			// the end of a drag.
			if (!isMove || nowTime - downTime < REST) {
				this.performClick();
				return false;
			}
			int moveX = getLeft() + evX - getWidth() / 2;
			int moveY = getTop() + evY - getHeight() / 2;
			// Negative positions are clamped to 0 before snapping, so checkPoint always gets
			// non-negative coordinates from here.
			if (moveX < 0){
				moveX = 0;
			}

			if (moveY < 0){
				moveY = 0;
			}
			setPosition(checkPoint(moveX, moveY));
			break;
		}
		}
		return true;
	}
	
	class Point{
		int x,y;
		public Point(int x,int y){
			this.x=x;
			this.y=y;
		}
	}
	
	
	/**
	 * Replaces the layout params with wrap-content AbsoluteLayout params at x/y; the parent
	 * applies them on its next layout pass.
	 */
	private void setPosition(Point p){
		setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,p.x,p.y));
	}
	
	private void setPosition(int x,int y){
		setPosition(new Point(x, y));
	}
	
	/**
	 * Keeps the left edge within [0, winWidth - width]; with winWidth 1000 and width 80, 950
	 * becomes 920.
	 */
	private int checkX(int moveX) {
		int checkedMoveX = moveX;
		if (moveX < 0) {
			checkedMoveX = 0;
		} else if (moveX > winWidth - getWidth()) {
			checkedMoveX = winWidth - getWidth();
		}
		return checkedMoveX;
	}

	private int checkY(int moveY) {
		int checkedMoveY = moveY;
		if (moveY < 0) {
			// A negative y is set to 5, not 0.
			checkedMoveY = 5;
		} else if (moveY > winHeight - getHeight()) {
			checkedMoveY = winHeight - getHeight();
		}
		return checkedMoveY;
	}
	
	/**
	 * Uses the current left rather than the drop point, e.g. with winWidth 1000 a left of 600 goes
	 * past 500 and snaps to 1000 minus the width.
	 */
	private int moveToYAxis(){
		// 判断移动的x坐标，过了一半就移动到另一侧，以适应方向感
		int moveX;
		int left = getLeft();
		int middle = winWidth / 2;
		if (left > middle) {
			moveX = winWidth - getWidth();
		} else {
			moveX = 0;
		}
		return moveX;
	}
	
	/**
	 * The four areas are triangles near the top and bottom edges, measured as fractions of the
	 * screen; e.g. on 1000x2000 a drop at (200,1800) gives 0.2/0.9, falls in areaC and snaps to
	 * the bottom, while (100,1000) gives 0.1/0.5, matches no area and snaps to the left side.
	 */
	private Point checkPoint(float moveX,float moveY){
		float move_rateW = moveX / winWidth;  // X/width
		float move_rateH = moveY / winHeight;  //Y/height
		
		boolean areaA = move_rateH <= move_rateW && move_rateW <= 0.5f;
		boolean areaB = move_rateH >= move_rateW && move_rateW >= 0.5f;
		boolean areaC = (1 - move_rateH ) <=  move_rateW  && move_rateH >= 0.5f && move_rateW <= 0.5f;
		boolean areaD = (1 - move_rateH) >= move_rateW  && move_rateW >= 0.5f && move_rateH <= 0.5f;
		
		//不在4个区域内时贴靠左右两侧，否则贴靠上下两侧
		if(!areaA && !areaB && !areaC && !areaD){
			return new Point(moveToYAxis(), checkY((int)moveY));
		}else{
			return  new Point(checkX((int)moveX), moveToXAxis());
		}
		
	}


	/**
	 * Uses the current top: above half the height snaps to 0, below it snaps to winHeight minus
	 * the height.
	 */
	private int moveToXAxis() {
		// 判断移动的y坐标，过了一半就移动到另一侧，以适应方向感
		int moveY;
		int top = getTop();
		int middle = winHeight / 2;
		if (top > middle) {
			moveY = winHeight - getHeight();
		} else {
			moveY = 0;
		}
		return moveY;
	}
	
}
