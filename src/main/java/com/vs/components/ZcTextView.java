/*
 * Draws a string as character-wrapped lines whose text size is derived from the view width. It
 * either pages through the lines in place or scrolls them left, right or upward. setText,
 * onSizeChanged and setTextCount hand the string to a single background worker that measures and
 * wraps it, then post the finished line list and text size back to the UI thread together. onDraw
 * renders the current lineList, advances the offsets or the page index, and schedules refreshRun
 * to invalidate again, so each frame schedules the next one while the view has a Handler.
 */
package com.vs.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZcTextView extends View {

    private final static String TAG = "ZCTextView";

    /**
     * Scroll modes passed to setScrollType; they are separate from the alignment values, which
     * setTextAlign takes as 1 left, 2 center, 3 right.
     */
    public final static int NONE = 0;

    public final static int LEFT = 1;

    public final static int RIGHT = 2;

    public final static int TOP = 3;

    /**
     * 左对齐
     */
    private final int ALIGN_LEFT = 1;

    /**
     * 居中
     */
    private final int ALIGN_CENTER = 2;

    /**
     * 右对齐
     */
    private final int ALIGN_RIGHT = 3;

    private int textAlign = ALIGN_LEFT;

    private Paint paint = new Paint();

    /**
     * Characters per view width: the text size is width / textCount, so width 640 and 20 give a
     * size of 32.
     */
    private float textCount = 20;

    private int scrollType = NONE;

    /**
     * Pixels the offset moves per frame in the scrolling modes.
     */
    private int moveSpeed = 3;

    /**
     * Pixels scrolled since the last pause in LEFT and RIGHT mode, compared against the width to
     * stop after exactly one page.
     */
    private int moveCount = 0;

    /**
     * Pause in milliseconds between pages; onDraw recomputes it on every draw.
     */
    private int delay = 5 * 1000;

    /**
     * Page time in seconds; -1 lets onDraw derive it from textCount and the lines per page.
     */
    private int txtDisplayDuration = -1;

    /**
     * Line buffer reused by every wrap task; the executor runs one task at a time.
     */
    private StringBuilder tmp = new StringBuilder();

    /**
     * Wrapped lines with their measured widths; replaced as a whole on the UI thread and never
     * modified in place.
     */
    private List<Text> lineList = new ArrayList<Text>();

    /**
     * Pixel offsets added to every line's x and y; the scroll modes move them each frame.
     */
    private int xDeviation = 0;

    private int yDeviation = 0;

    /**
     * NONE mode: index of the first line on the current page, and below it the last line drawn on
     * that page.
     */
    private int drawline = 0;

    private int currentline = 0;



    private ExecutorService executorService = newWrapExecutor();

    private static ExecutorService newWrapExecutor() {
        // One worker keeps wraps in call order; it exits when idle so no thread outlives its use.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * One wrapped line and its width measured at the text size used for wrapping.
     */
    private static class Text {
        public float txtWidth;
        public String txt;
    }

    public ZcTextView(Context context) {
        this(context, null);

    }

    public ZcTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZcTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void setUnderlineText(boolean underlineText) {
        paint.setUnderlineText(underlineText);
        invalidate();
    }

    public void setTextSkewX(float skewX) {
        paint.setTextSkewX(skewX);
        invalidate();
    }

    public void setFakeBoldText(boolean bold) {
        paint.setFakeBoldText(bold);
        invalidate();
    }

    /*
    显示时长，单位s
     */
    public void settxtDisplayDuration(int DisplayDuration){
        // Setting -1 returns to the delay derived in onDraw.
        txtDisplayDuration = DisplayDuration;
    }

    /**
     * Values 1, 2 and 3 select left, center and right; any other value keeps x at 0. No rewrap is
     * needed, so it only reposts a redraw, dropping a pending delayed one so the new alignment
     * shows at once.
     */
    public void setTextAlign(int align) {
        textAlign = align;
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(refreshRun);
            handler.post(refreshRun);
        }
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Rewraps only on a real change; rejecting non-positive values guards the division width /
     * textCount in setText.
     */
    public void setTextCount(float textCount) {
        if (this.textCount != textCount) {
            if (textCount <= 0) throw new IllegalArgumentException();
            this.textCount = textCount;
            setText(_str);
        }

    }

    /**
     * The text size depends on the width, so a new size needs a new wrap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setText(_str);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    private String _str;

    /**
     * Null is kept as an empty string, which wraps to no lines and leaves onDraw drawing nothing.
     */
    public void setText(final String str) {
        _str = str == null ? "" : str;
        final String s = _str;
        // The width is read inside a posted task, so it reflects the layout when the message queue
        // runs the task rather than at the call.
        post(new Runnable() {

            @Override
            public void run() {
                final int width = getWidth();
                final float textSize = width / textCount;
                // Wrapping measures with a copy of the paint; the result is applied on the UI thread.
                final Paint measurePaint = new Paint(paint);
                measurePaint.setTextSize(textSize);
                executorService.execute(new Runnable() {

                    @Override
                    public void run() {
                        final List<Text> lines = new ArrayList<Text>();
                        tmp.setLength(0);
                        float txtWidth = 0;
                        // Wraps character by character. A newline ends the line, giving an empty
                        // line if nothing precedes it. A character that would push the width past
                        // the view width starts a new line: with width 100 and characters 30 wide,
                        // three fit (90) and the fourth (120) opens line two. A character wider
                        // than the view sits alone on a line, and if the current line is empty an
                        // empty line is emitted before it.
                        for (int i = 0; i < s.length(); i++) {
                            String value = Character.toString(s.charAt(i));
                            if (s.charAt(i) == '\n') {
                                Text text = new Text();
                                text.txtWidth = txtWidth;
                                txtWidth = 0;
                                text.txt = tmp.toString();
                                lines.add(text);
                                tmp.setLength(0);
                            } else {
                                float tmpWidth = measurePaint.measureText(value);
                                if (txtWidth + tmpWidth <= width) {
                                    tmp.append(value);
                                    txtWidth += tmpWidth;
                                } else {
                                    Text text = new Text();
                                    text.txtWidth = txtWidth;
                                    text.txt = tmp.toString();
                                    lines.add(text);
                                    tmp.setLength(0);
                                    tmp.append(value);
                                    txtWidth = tmpWidth;
                                }
                            }
                        }
                        // Flush the last line, which has no trailing newline to end it.
                        if (tmp.length() > 0) {
                            Text text = new Text();
                            text.txtWidth = txtWidth;
                            text.txt = tmp.toString();
                            lines.add(text);
                        }
                        // Size and line list are set in one UI-thread step, so a draw never pairs
                        // lines with a size they were not measured at; results post in worker
                        // order, so the last setText is applied last.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                paint.setTextSize(textSize);
                                lineList = lines;
                                Handler handler = getHandler();
                                if (handler != null) {
                                    handler.removeCallbacks(refreshRun);
                                    handler.post(refreshRun);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!lineList.isEmpty()) {

            long currentTime = System.currentTimeMillis();

            // fontMetrics.top is negative (distance above the baseline), so -top serves as the
            // line height throughout.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // Lines per page: height 100 with -top 33 gives 3; at least one line is kept even when
            // the view is shorter than a line.
            int disline = (int) (getHeight() / (-fontMetrics.top));

            if(disline<1){
                disline = 1;
            }

            int line = 0;

            int width = getWidth();

            boolean needdraw = true;

            // Automatic page time is one second per ten characters shown, truncated to whole
            // seconds, at least 2 s: textCount 20 and 3 lines give 6000 ms, textCount 5 and 2
            // lines give 1000, raised to 2000.
            if(txtDisplayDuration == -1) {
                delay = (int) ((textCount * disline) / 10) * 1000;
                if (delay < 2000) {
                    delay = 2000;
                }
            }else{
                delay = txtDisplayDuration * 1000;
            }


            for (int i = 0; i < lineList.size(); i++) {
                String str = lineList.get(i).txt;
                float x =0;
                float y = - fontMetrics.top * ((i%disline) + 1);

                switch (scrollType) {
                    // Paging mode draws only the page starting at drawline here, and clears
                    // needdraw so the shared visibility draw below skips every line.
                    case NONE:
                        y = - fontMetrics.top * ((i%disline) + 1);

                        if(textAlign == ALIGN_LEFT){
                            x = 0;
                        } else if(textAlign == ALIGN_CENTER){
                            x = (width - lineList.get(i).txtWidth)/2;
                        } else if(textAlign == ALIGN_RIGHT){
                            x = width - lineList.get(i).txtWidth;
                        }
                        needdraw  = false;
                        if(drawline <= i && i < drawline + disline) {
                            canvas.drawText(str, x + xDeviation, y + yDeviation, paint);
                            Log.d(TAG,"line" + i +"---x :" + x+"-----xDeviation:"+xDeviation+"----y:"+ y+"-----yDeviation:"+yDeviation);
                            currentline = i;
                        }
                        break;
                    // Each group of disline lines is placed one view width further right, so the
                    // content scrolls in as pages.
                    case LEFT:
                        x = (( i )/disline)* width;
                        break;
                    // Right-aligns the last line on the first page and places earlier groups,
                    // counted from the end, one view width further left each.
                    case RIGHT:
                        x = width - lineList.get(i).txtWidth - ((lineList.size() - 1 - i)/disline) * width;
                        break;
                    // All lines stack in one column whose position is moved by yDeviation.
                    case TOP:
                        y = - fontMetrics.top * (i+1);
                        if(textAlign == ALIGN_LEFT){
                            x = 0;
                        } else if(textAlign == ALIGN_CENTER){
                            x = (width - lineList.get(i).txtWidth)/2;
                        } else if(textAlign == ALIGN_RIGHT){
                            x = width - lineList.get(i).txtWidth;
                        }
                        break;
                    default:
                        break;
                }

                // Culls lines fully outside the view, allowing one line height below the bottom;
                // line holds one past the last drawn index and stays 0 when nothing is visible.
                if (y+yDeviation < 0 || y+yDeviation > getHeight() + (- fontMetrics.top)||(x+xDeviation+lineList.get(i).txtWidth < 0||xDeviation+x > getWidth())){
                } else {
                    if(needdraw) {
                        canvas.drawText(str, x + xDeviation, y + yDeviation, paint);
                        Log.d(TAG,"line" + i +"---x :" + x+"-----xDeviation:"+xDeviation+"----y:"+ y+"-----yDeviation:"+yDeviation);
                        line = i + 1;
                    }
                }
            }

            // Height of the whole stacked text, used by TOP to tell when it has left the view.
            float maxHeight = - fontMetrics.top * lineList.size();

            Handler handler = getHandler();

            if(handler!=null) {
                // Stops after exactly one view width and waits delay: with width 640 and speed 3,
                // the step that makes moveCount 642 moves only 1 pixel, so the total is 640. When
                // no line was visible, the text restarts from the right edge. Otherwise the next
                // frame is due about 16 ms after this draw began.
                if (scrollType == LEFT) {
                    moveCount += moveSpeed;
                    if (moveCount > getWidth()) {
                        xDeviation -= (moveSpeed - (moveCount - getWidth()));
                        moveCount = 0;
                        handler.removeCallbacks(refreshRun);
                        handler.postDelayed(refreshRun, delay);
                    } else {
                        xDeviation -= moveSpeed;
                        if (line == 0) {
                            moveCount = 0;
                            xDeviation = getWidth();
                        }
                        handler.removeCallbacks(refreshRun);
                        handler.postDelayed(refreshRun, 16 - (System.currentTimeMillis() - currentTime));
                    }
                }else if (scrollType == RIGHT) {
                    // Mirrors LEFT: at a page boundary it either jumps back to one width left of
                    // the view and keeps moving, or trims the overshoot and pauses a fixed 5 s
                    // rather than delay.
                    xDeviation += moveSpeed;
                    moveCount += moveSpeed;
                    if (moveCount > width) {
                        if (line == lineList.size() -1) {
                            moveCount = 0;
                            xDeviation = -getWidth();
                            handler.removeCallbacks(refreshRun);
                            handler.postDelayed(refreshRun, 16-(System.currentTimeMillis()-currentTime));
                        }else{
                            xDeviation -= moveCount - width;
                            moveCount = 0;
                            handler.removeCallbacks(refreshRun);
                            handler.postDelayed(refreshRun, 5 * 1000);
                        }
                    } else {
                        // Nothing visible: restart one width to the left, already moved by one
                        // step.
                        if (line == 0) {
                            moveCount = 0;
                            xDeviation = moveSpeed - getWidth();
                        }
                        handler.removeCallbacks(refreshRun);
                        handler.postDelayed(refreshRun, 16 - (System.currentTimeMillis() - currentTime));
                    }
                } else if(scrollType == TOP){
                    // Once the whole text has moved above the view by its full height, restart it
                    // at the bottom edge.
                    yDeviation -= moveSpeed;
                    if(yDeviation<-maxHeight) {
                        yDeviation = getHeight();
                    }
                    handler.removeCallbacks(refreshRun);
                    handler.postDelayed(refreshRun, 16 - (System.currentTimeMillis() - currentTime));
                }else if(scrollType == NONE){

                    if(currentline>=lineList.size()-1){//draws over, lineNo is reset to init
                        drawline = 0;
                        yDeviation = 0;
                    }else{
                        drawline = drawline + disline;
                    }

                    handler.removeCallbacks(refreshRun);
                    handler.postDelayed(refreshRun, delay);
                }
            }
        }
    }

    /**
     * Takes effect on the next frame; 0 keeps the scrolling modes redrawing without movement.
     */
    public void setMoveSpeed(int moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Changing mode resets both offsets so the new mode starts from its base layout; drawline and
     * moveCount keep their values.
     */
    public void setScrollType(int type) {
        if (this.scrollType != type) {
            this.scrollType = type;
            xDeviation = 0;
            yDeviation = 0;
            invalidate();
        }
    }

    /**
     * One runnable for all redraw scheduling, so removeCallbacks(refreshRun) cancels any pending
     * frame or pause before a new one is posted.
     */
    private final Runnable refreshRun = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
}
