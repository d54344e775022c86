/*
 * Draws short-lived squares that travel along curved paths while fading and shrinking.
 * spawnParticles adds particles to a shared list, and each onDraw walks that list. Particle.draw
 * advances a particle with update before painting it, and update calls invalidate, so redraws
 * continue until the list is empty. The eight template paths and the single Paint are shared by
 * every particle.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.utils.UIUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class ParticleEffectView extends View{
	/**
	 * Sizes in dp; each particle picks one of the three at random.
	 */
	static final float[] particleSizes = new float[]{
		8.0f,
		6.0f,
		4.0f
	};
	
	final Paint paint = new Paint();
	
	final Path shapePath1 = new Path();
	final Path shapePath2 = new Path();
	final Path shapePath3 = new Path();
	final Path shapePath4 = new Path();
	final Path shapePath5 = new Path();
	final Path shapePath6 = new Path();
	final Path shapePath7 = new Path();
	final Path shapePath8 = new Path();
	
	final LinkedList<Particle> particles = new LinkedList<Particle>();
	
	public ParticleEffectView(Context context, AttributeSet attrs){
		super(context, attrs);
		initPaths();
	} 
	
	public ParticleEffectView(Context context) {
		super(context);
		initPaths();
	}
	
	/**
	 * Advances live particles without drawing; since update invalidates, calling this after
	 * spawnParticles also requests the first redraw.
	 */
	public void updateParticles() {
		for(Iterator<Particle> iterator = particles.iterator(); iterator.hasNext();){
			Particle particle = iterator.next();
			if(!particle.isFinished()){
				particle.update();
			} else {
				iterator.remove();
			}
		}
	}
	
	private void initPaths(){
		paint.setColor(0xff1898dc);
		paint.setStyle(Paint.Style.FILL);
		
		shapePath1.moveTo(0, 0);
		shapePath1.quadTo(2, 1, -10, 2);
		
		shapePath2.moveTo(0, 0);
		shapePath2.quadTo(1.9f, -0.85f, -9, -1.7f);
		
		shapePath3.moveTo(0, 0);
		shapePath3.quadTo(1.1f, 0.8f, -7.8f, 1.6f);
		
		shapePath4.moveTo(0, 0);
		shapePath4.quadTo(1.3f, -1.05f, -9.5f, -2.1f);
		
		shapePath5.moveTo(0, 0);
		shapePath5.quadTo(2, 0.6f, -5.8f, 1.2f);
		
		shapePath6.moveTo(0, 0);
		shapePath6.quadTo(1, -0.9f, -7.5f, -1.8f);
		
		shapePath7.moveTo(0, 0);
		shapePath7.quadTo(2.3f, -0.75f, -8.9f, -1.5f);
		
		shapePath8.moveTo(0, 0);
		shapePath8.quadTo(1.4f, 1.3f, -7.6f, 2.6f);
	}
	
	public void spawnParticles(float centerX, float range, float startY, float offsetY, int num) {
		for(int i = 0; i < num; i++){
			particles.add(new Particle(centerX, range, startY, offsetY));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// A particle that finishes inside its own draw is not painted and is removed on the next
		// pass.
		for(Iterator<Particle> iterator = particles.iterator(); iterator.hasNext();){
			Particle particle = iterator.next();
			if(!particle.isFinished()){
				particle.draw(canvas);
			} else {
				iterator.remove();
			}
		}
		
	}

	public class Particle{
		private int orientation;
		private int age = 0;
		private int alpha = 255;
		private float size;
		private float startX;
		private float startY;
		private int shape;
		private RectF bounds = new RectF();
		private Path path = new Path();
		private Matrix matrix = new Matrix();
		private PathMeasure pathMeasure = new PathMeasure();
		private RectF rect;
		private boolean finished = false;
		
		public Particle(float centerX, float range, float startY, float offsetY) {
			shape = (int)(Math.random() * 8);
			orientation = (int)(Math.random() * 2);
			// startX lies between 17% and 82% of range to the right of centerX; centerX 0 and
			// range 100 give 17 to 82.
			startX = (float) (Math.random() * range * 0.65 + range * 0.17 + centerX);
			this.startY = startY + offsetY;
			size = UIUtil.dpToPx(getContext(), particleSizes[(int)(Math.random() * 3)]);
			rect = new RectF(0, size, size, 0);
		}
		
		public void update(){
			// setScale replaces the whole matrix, dropping the position left by the previous
			// update's getMatrix.
			if(orientation == 0){
				matrix.preScale(1, -1);
				matrix.setScale(UIUtil.dpToPx(getContext(), 80), UIUtil.dpToPx(getContext(), 35));
			}else{
				matrix.setScale(UIUtil.dpToPx(getContext(), 90), UIUtil.dpToPx(getContext(), 15));
			}
			
			if(shape == 0){
				path.set(shapePath1);
			}else if(shape == 1){
				path.set(shapePath2);
			}else if(shape == 2){
				path.set(shapePath3);
			}else if(shape == 3){
				path.set(shapePath4);
			}else if(shape == 4){
				path.set(shapePath5);
			}else if(shape == 5){
				path.set(shapePath6);
			}else if(shape == 6){
				path.set(shapePath7);
			}else if(shape == 7){
				path.set(shapePath8);
			}
			// The template start (0, 0) stays at the origin through scaling and rotation, so the
			// translation puts it at (startX, startY).
			matrix.postRotate(-90f);
			matrix.postTranslate(startX, startY);
			path.transform(matrix);
			pathMeasure.setPath(path, false);
			// Duration shrinks with age, so the particle speeds up: age 20 gives 250 and a
			// position 20/250 = 8% along the path; from age 41 the ratio passes 1 and PathMeasure
			// pins the point at the path end.
			int duration = 450 - age * 10;
			duration = duration >= 20 ? duration : 20;
			float speed = pathMeasure.getLength() / duration;
			float currentDistance = speed * age;
			// POSITION_MATRIX_FLAG makes matrix a pure translation to that point, so mapRect only
			// moves rect there.
			pathMeasure.getMatrix(currentDistance, matrix, PathMeasure.POSITION_MATRIX_FLAG);
			bounds.setEmpty();
			rect = new RectF(0, size, size, 0);
			// The Paint is shared, so alpha is set right before the drawRect in draw, with no
			// other particle in between.
			paint.setAlpha(alpha);
			matrix.mapRect(bounds, rect);
			
			invalidate();
			age ++;
			// Alpha drops 5 per update and reaches 0 at age 51; size drops 0.3 px per update, so a
			// 16 px square would need 54 updates and alpha ends it first.
			alpha = 255 - age * 5 < 0 ? 0 : 255 - age * 5;
			size = rect.width() - 0.3f < 0 ? 0 : rect.width() - 0.3f;
			
			if(alpha == 0 || size == 0) {
				finished = true;
			}
		}
		
		public boolean isFinished(){
			return finished;
		}
		
		public void draw(Canvas canvas){
			update();
			if(!finished && bounds != null){
				canvas.drawRect(bounds, paint);
			}
		}
	}
}
