/*
 * Draws a single bitmap meteor behind this layout's children and animates it across the screen. A
 * Runnable posted on the view moves the current meteor by its per-step offsets every 16 ms and
 * redraws. Once the meteor passes a screen edge by more than threshold pixels, the Runnable swaps
 * in a fresh clone of a template meteor, shifts it randomly and waits interval ms before the next
 * pass. The templates, screen size and bitmap are set up once in init, and removePostRunnable
 * stops the loop.
 */
package com.valtaren.gk.widget.meteor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valtaren.gk.R;

import java.util.HashMap;
import java.util.Random;

public class MeteorRelativeLayout extends RelativeLayout {
    
    private int screenWidth, screenHeight;

    private PaintFlagsDrawFilter filter;
    private Bitmap meteorBitmap;

    private Meteor currMeteor;
    /**
     * Pixels the meteor may travel past a screen edge before a pass ends; also the range of the
     * random offset added to positive coordinates on respawn.
     */
    private int threshold = 250;
    /**
     * Pause in milliseconds between one pass ending and the next starting.
     */
    private int interval = 5000;
    /**
     * Template meteors. Picks use nextInt(size) as the key, so keys must run from 0 to size minus
     * 1 without gaps.
     */
    private HashMap<Integer, Meteor> meteors = new HashMap<Integer, Meteor>();

    private Matrix matrix;

    public MeteorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MeteorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeteorRelativeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {

        final WindowManager windowManger = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManger.getDefaultDisplay();

        // Screen size is read once here and used for every end-of-pass bounds check.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // 设置抗锯齿
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 流星效果图片加载
        Drawable drawable = getResources().getDrawable(R.drawable.rkgk_meteor_icon);
        meteorBitmap = ((BitmapDrawable) drawable).getBitmap();
        meteorBitmap = Bitmap.createBitmap(meteorBitmap, 0, 0, meteorBitmap.getWidth(), meteorBitmap.getHeight(), matrix, true);
        
        // 设置流星参数
        meteors.put(0, new Meteor(-100, -100 - new Random().nextInt(threshold), 0, 25, 15, 210, meteorBitmap));
        
        // 随机初始化，设置成默认值
        Meteor meteor = meteors.get(new Random().nextInt(meteors.size()));
        // With one template keyed 0, nextInt(1) is always 0, so the pick is fixed. If clone
        // throws, currMeteor stays null and dispatchDraw skips drawing.
        try {
            currMeteor = (Meteor) meteor.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        // The first pass starts 2 seconds after construction.
        postDelayed(mUpdater, 2000);
    }
    
    
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(filter);

        if( currMeteor != null ){
            // Drawn before super.dispatchDraw, so child views paint over the meteor.
            canvas.drawBitmap(currMeteor.getBitmap(), currMeteor.getX(),currMeteor.getY(), new Paint());
        }
        super.dispatchDraw(canvas);
    }
    
    /*
     * 根据方向的不同进行响应的坐标变换同时进行视图的刷新
     */
    private final Runnable mUpdater = new Runnable(){
        // Shared across runs of this Runnable: set when a pass leaves the screen and reset after
        // the next pass is scheduled.
        private volatile boolean end = false;
        @Override
        public void run() {
            // 流星水平和竖直位移矢量  流星落下运动
            currMeteor.setX(currMeteor.getX() + currMeteor.getDx());
            currMeteor.setY(currMeteor.getY() + currMeteor.getDy());

            // 流星滑过区域
            switch (currMeteor.getDirection()) {
                // For direction 0 on a screen 1080 pixels high, the pass ends once y exceeds 1330
                // or x exceeds screenWidth plus 250.
                case 0:
                    // 流星滑过结束
                    if( currMeteor.getY() > screenHeight+threshold || currMeteor.getX() > screenWidth + threshold ){
                        end = true;
                    }
                    break;
                case 1:
                    if( currMeteor.getY() > screenWidth+threshold || currMeteor.getX() < -threshold ){
                        end = true;
                    }
                    break;
                case 2:
                    if( currMeteor.getY() < -threshold || currMeteor.getX() > screenWidth + threshold ){
                        end = true;
                    }
                    break;
                case 3:
                    if( currMeteor.getY() < -threshold || currMeteor.getX() < -threshold ){
                        end = true;
                    }
                    break;
                default:;
            }

            if (end) {
                // 流星消失，替换成其中的一条流星
                Meteor meteor = meteors.get(new Random().nextInt(meteors.size()));
                try {
                    currMeteor = (Meteor) meteor.clone();

                    int y = currMeteor.getY();
                    int x = currMeteor.getX();

                    // Positive coordinates move further by 0 to 249; others move further negative
                    // by 0 to 99, so a template y of -200 becomes -200 to -299.
                    currMeteor.setY(y > 0 ? y + new Random().nextInt(threshold) : y - new Random().nextInt(100));
                    currMeteor.setX(x > 0 ? x + new Random().nextInt(threshold) : x - new Random().nextInt(100));

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // The next pass begins interval ms later.
                postDelayed(mUpdater, interval);
                end = false;
            } else {
                invalidate();
                // About 60 updates per second while a meteor is in flight.
                postDelayed(mUpdater, 16);
            }
            
        }
    };
    
    public void removePostRunnable(){
        // Removes pending updater posts; otherwise the loop keeps reposting itself.
        removeCallbacks(mUpdater);
    }
}
