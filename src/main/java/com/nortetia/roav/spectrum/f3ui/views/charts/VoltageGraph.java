/*
 * Draws a custom Android chart of voltage readings for a 7, 30 or 90 day window, with a coloured
 * line, state-coloured point markers, a value label on the newest point, and date and volt axis
 * labels. setGraphData filters the incoming list, and prepareVoltageData derives shared state from
 * it: the newest entry, the integer y-axis bounds, and oldestTime, the window start. It then calls
 * postInvalidate so that onDraw renders from that state. onSizeChanged must have laid out the
 * content, bottom and right rectangles before drawing places anything. Every draw step reuses the
 * single paint and path fields, so each step resets the paint before configuring it.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f2.widget.charts.TextAxisType;

import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphTextHelper;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View{

    private static final String TAG = "VoltageGraph";
    /**
     * Sizes in dp; baseInit converts them to pixels with GraphUtils.dip2px. LABEL_BOTTOM_MARGIN
     * and MIN_DISTANCE are used as raw numbers.
     */
    private static final float AXIS_TEXT_SIZE = 11;
    private static final float LABEL_TEXT_SIZE = 8;
    private static final float LABEL_BOTTOM_MARGIN = 20;
    private static final float MIN_DISTANCE = 5;
    private static final float DRAW_LINE_SIZE = 1.5F;
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    private static final int DEFAULT_Y_AXIS_SIZE = 45;
    private static final int CONTENT_PADDING = 14;
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");

    /**
     * getStateColor maps state 2 to GOOD, state 1 to CHECK and any other state to BAD.
     */
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A"); // 画线颜色
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");
    /**
     * 一天的毫秒数
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;

    /**
     * Replaced whole by setGraphData. The initial empty list means a draw before any data only
     * paints the outline.
     */
    List<VoltageEntity> voltages = new ArrayList<>();
    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();
    /**
     * Newest reading by time. It stays null until prepareVoltageData runs with data.
     */
    private VoltageEntity nearbyVoltageEntity;
    private long oldestTime = 0, nearByTime = 0;
    private float highLevel = 0, lowLevel = 0;
    /**
     * Integer volt bounds of the plot. yAxisHighLevel maps to contentRectF.top and yAxisLowLevel
     * maps to contentRectF.bottom.
     */
    private int yAxisHighLevel = 16;
    private int yAxisLowLevel = 10;
    protected final TextPaint paint = new TextPaint();
    protected final Path path = new Path();
    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");
    private Bitmap greenBitmap;
    private Bitmap yellowBitmap;
    private Bitmap redBitmap;
    private Bitmap writeGreenBitmap;
    private Bitmap writeYellowBitmap;
    private Bitmap writeRedBitmap;
    private Bitmap labelBitmap;
    private Bitmap lastBitmap;
    /**
     * Indexed directly by VoltageUtil.getVoltageState, so a state outside 0 to 2 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private Bitmap[] histBitmap;
    /**
     * Width of a history dot. Half of it insets every x position from the left edge of the content
     * area.
     */
    private int historyPointSize;
    /**
     * Threshold voltages that get their own y labels when they fall inside the axis range.
     */
    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;
    /**
     * Integer levels whose "N.0" y label is skipped.
     */
    int[] abandonedY = VoltageUtil.ABANDONEDY;
    /**
     * Width of the newest-point marker. Half of it is subtracted from the plotting width so the
     * marker still fits at the right edge.
     */
    private float lastBitmapSize = 10;
    private int labelWidth;
    private int labelHeight;

    private int xAxisSize;
    private int yAxisSize;
    private int contentPadding;
    private int textSize;
    private int labelTextSize;
    private int drawLineSize;
    /**
     * The genre code passed to setGraphData, matched against SEVEN_DAY, THIRTY_DAY and NINETY_DAY.
     */
    private int showDay;

    private RectF contentRectF;
    private RectF bottomRectF;
    private RectF rightRectF;
    private Context context;
    private RectF graphRectF;

    /**
     * These are genre codes, not spans. getShowDaysPeriod turns 31 into 30 days and 91 into 90
     * days, while isLastTime multiplies the raw code by a day.
     */
    private static final int SEVEN_DAY = 7;
    private static final int THIRTY_DAY = 31;
    private static final int NINETY_DAY = 91;

    public VoltageGraph(Context context) {
        super(context);
        baseInit(null);
    }

    public VoltageGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }

    public VoltageGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(attrs);
    }

    /**
     * All three constructors funnel here. The bitmaps must be decoded now, because
     * historyPointSize and the label size are read on every draw.
     */
    private void baseInit(AttributeSet attr) {
        //初始化尺寸、图片和自定义的attr
        context = getContext();
        graphRectF = new RectF();
        rightRectF = new RectF();
        bottomRectF = new RectF();
        contentRectF = new RectF();
        textSize = GraphUtils.dip2px(getContext(), AXIS_TEXT_SIZE);
        labelTextSize = GraphUtils.dip2px(getContext(), LABEL_TEXT_SIZE);
        drawLineSize = GraphUtils.dip2px(getContext(), DRAW_LINE_SIZE);
        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.red_rot);
        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_red);
        // Ordered red, yellow, green so that the state number indexes the matching colour,
        // consistent with getStateColor.
        histBitmap = new Bitmap[]{writeRedBitmap, writeYellowBitmap, writeGreenBitmap};
        historyPointSize = writeGreenBitmap.getWidth();
        // Decoded with the plain overload, so unlike the dots it is scaled to the screen density.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        initAttrs(attr);
        AppLogs.d(TAG, "historyPointSize" + historyPointSize);
    }


    /**
     * openRawResource fills the TypedValue with the density of the resource's folder. Using that
     * density as inTargetDensity makes the decoded bitmap keep its own density instead of being
     * scaled.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }


    /**
     * A missing attribute and an explicit 0 both fall back to the dp default. The TypedArray is
     * recycled once all three values are read.
     */
    private void initAttrs(AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);
        xAxisSize = a.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        if (xAxisSize == 0) {
            xAxisSize = GraphUtils.dip2px(context, DEFAULT_X_AXIS_SIZE);
        }
        yAxisSize = a.getDimensionPixelSize(R.styleable.VoltageGraph_rightSize, 0);
        if (yAxisSize == 0) {
            yAxisSize = GraphUtils.dip2px(context, DEFAULT_Y_AXIS_SIZE);
        }

        contentPadding = a.getDimensionPixelSize(R.styleable.VoltageGraph_contentPadding, 0);
        if (contentPadding == 0) {
            contentPadding = GraphUtils.dip2px(context, CONTENT_PADDING);
        }
        a.recycle();
    }


    /**
     * 尺寸变化,重新计算各绘制区域
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each rectangle depends on the new width and height plus the sizes set in initAttrs. For
        // example, w=1000, h=600, yAxisSize=135, xAxisSize=105 and padding=42 give a content area
        // of (42, 42, 865, 495).
        refreshGraphRectF(w, h);
        refreshContentRectF(w, h);
        refreshBottomRectF(w, h);
        refreshRightRectF(w, h);

    }

    private void refreshGraphRectF(int w, int h) {
        graphRectF.set(0, 0, w, h);
    }

    private void refreshContentRectF(int w, int h) {
        // Padding insets only the left and top. The right and bottom leave room for the y-axis
        // strip and the x-axis strip.
        contentRectF.set(contentPadding, contentPadding, w - yAxisSize, h - xAxisSize);
        AppLogs.d(TAG, "contentRectF" + contentRectF);
    }

    private void refreshBottomRectF(int w, int h) {
        // Same horizontal span as the content area, so date labels line up with the day positions.
        bottomRectF.set(contentPadding, h - xAxisSize, w - yAxisSize, h);
        AppLogs.d(TAG, "bottomRectF" + bottomRectF);
    }

    private void refreshRightRectF(int w, int h) {
        // Same top and bottom as the content area, so the pixels-per-volt in drawYAxisText match
        // those used for the points.
        rightRectF.set(w - yAxisSize, contentPadding, w, h - xAxisSize);
        AppLogs.d(TAG, "rightRectF" + rightRectF);
    }

    /**
     * 设置图表数据
     */
    public void setGraphData(List<VoltageEntity> data, int genre) {
        // A null or empty list keeps the previous data and also leaves showDay unchanged.
        if (data == null || data.isEmpty()) {
            return;
        }
        showDay = genre;

        voltages = getShowData(data);
        prepareGraphData();
        postInvalidate();
    }

    /**
     * Keeps, in their original order, only the readings on the same side of
     * VoltageUtil.V_TYPE_DIVIDER as the first reading. The XOR is true when a reading is on the
     * other side, and such a reading is dropped.
     */
    private List<VoltageEntity> getShowData(List<VoltageEntity> data) {
        List<VoltageEntity> showData = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            boolean fristIsLow = Float.compare(data.get(0).getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;
            for (VoltageEntity voltageEntity : data) {
                boolean isLow = Float.compare(voltageEntity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;
                if ((isLow ^ fristIsLow)) {
                    continue;
                }
                showData.add(voltageEntity);
            }
        }
        return showData;
    }

    /**
     * 计算距离现在时间最近的点,最老的点及上下限
     */
    private void prepareGraphData() {
        prepareVoltageData();
    }

    public int getCurrentShowDays() {
        // Returns the number of filtered readings.
        return voltages != null ? voltages.size() : 0;
    }

    /**
     * 计算电压数据的上下限及显示的时间范围
     */
    private void prepareVoltageData() {
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        final int size = voltages.size();

        // These are reset so that extremes from an earlier data set do not survive a new call.
        nearByTime = 0;
        oldestTime = 0;
        highLevel = 0;
        lowLevel = 0;

        for (int i = 0; i < size; i++) {
            VoltageEntity e = voltages.get(i);
            // The comparison is strict, so among readings with equal times the earliest one in the
            // list becomes the newest entry.
            if (e.getTime() > nearByTime) {
                nearByTime = e.getTime();
                nearbyVoltageEntity = e;
            }

            // highLevel starts at 0, so only positive voltages raise it.
            if (e.getVoltage() > highLevel) {
                highLevel = e.getVoltage() ;
            }

            // A lowLevel of 0 acts as "unset", so the first reading always replaces it.
            if (e.getVoltage() < lowLevel || lowLevel == 0) {
                lowLevel = e.getVoltage();
            }
        }

        // Headroom is 1.5 V on top and 0.5 V below, then truncated. For example, high 12.6 and low
        // 12.1 give 14 and 11.
        int levelInt = (int) (highLevel + 1.5);
        int lowInt = (int) (lowLevel - 0.5);


        int margin = (levelInt - lowInt);
        // A narrow range is widened evenly. With margin 3, newInt = (int)((5-3)/2) = 1, so the
        // 14..11 range becomes 15..10. Margins of 4 and 5 give newInt 0 and stay unchanged.
        if (margin < 6) {
            int newInt = (int) ((MIN_DISTANCE - margin) / 2f);
            yAxisHighLevel = levelInt + newInt;
            yAxisLowLevel = lowInt - newInt;
        } else {
            yAxisHighLevel = levelInt;
            yAxisLowLevel = lowInt;
        }
        // The newest reading's marker colour follows its health: green, then yellow, otherwise
        // red.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }
        lastBitmapSize = lastBitmap.getWidth();

        // Window start, in milliseconds. For the 7-day genre the period is 6, so it lies six days
        // before the newest reading.
        oldestTime = nearByTime - getShowDaysPeriod() * ONE_DAY;
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime) + "oldestTime" + GraphUtils.getMonthDayFormat(oldestTime) + "highLevel" + highLevel + "lowLevel" + lowLevel);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }

    private void drawGraphData(Canvas canvas) {
        // The outline is always drawn, and axes and content only when there is data. The content
        // layers go last so they sit over the axis text.
        drawBackground(canvas);
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawContent(canvas);

    }

    private void drawBackground(Canvas canvas) {

        paint.reset();
        paint.setColor(graphBackground);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // A 4 px stroke centred on the view bounds, so half of it falls outside the visible area.
        canvas.drawRoundRect(graphRectF, 10, 10, paint);

    }

    private void drawContent(Canvas canvas) {

        // Painting order sets the stacking: stripes, then the line, then the markers over the
        // line, then the label on top.
        drawContentBackGround(canvas);
        drawLine(canvas);
        drawLastCircle(canvas);
        //画历史点
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);

    }

    /**
     * Runs only for the 7-day genre. It draws every in-window reading except the newest one, which
     * drawLastCircle marks separately.
     */
    private void drawHistoryCircle(Canvas canvas) {
        int size = voltages.size();
        if (showDay != SEVEN_DAY || size == 0) {
            return;
        }
        paint.reset();
        int dayPeriod = getShowDaysPeriod();
        // Usable width divided by the number of days. For example, a width of 823 with
        // lastBitmapSize 30 and historyPointSize 20 gives (823-15-10)/6 = 133 px per day.
        float perDayX = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / dayPeriod;
        float levelY = contentRectF.bottom - contentRectF.top;
        int yLevel = yAxisHighLevel - yAxisLowLevel;
        float perLevelY = levelY / yLevel;
        for (int i = 0; i < size; i++) {
            VoltageEntity e = voltages.get(i);
            if (!isLastTime(e) || e.equals(nearbyVoltageEntity)) {
                continue;
            }
            int day = GraphUtils.getPeriodDay(e.getTime(), oldestTime);
            int positionX = (int) (contentRectF.left + (day * perDayX) + historyPointSize / 2);
            // Volts below the top bound times pixels per volt. For example, top 15, bottom 10 and
            // a height of 450 give 90 px/V, so 12.6 V lands 216 px below the top.
            int positionY = (int) ((yAxisHighLevel - e.getVoltage()) * perLevelY + contentRectF.top);
            Bitmap bitmap = histBitmap[VoltageUtil.getVoltageState(e.getVoltage(), e.getVoltageType())];
            // Offsets by half the dot size so the bitmap is centred on the point.
            canvas.drawBitmap(bitmap, positionX - historyPointSize / 2, positionY - historyPointSize / 2, paint);
        }
    }

    private void drawContentBackGround(Canvas canvas) {
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        // 15 条竖条,每条宽 3 份,间隔 2 份,共 73 份
        float perDay = (contentRectF.right - contentRectF.left) / 73.0F;
        for (int i = 0; i < 15; i++) {
            // Bar i starts at 5i parts, so the last bar covers parts 70 to 73 and ends exactly at
            // the right edge.
            canvas.drawRect(contentRectF.left + perDay * i * 5, contentRectF.top, contentRectF.left + perDay * (i * 5 + 3), contentRectF.bottom, paint);
        }

    }

    private void drawLastCircle(Canvas canvas) {
        if (voltages.isEmpty()) {
            return;
        }
        paint.reset();
        int dayPeriod = getShowDaysPeriod();
        float perDayX = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / dayPeriod;
        // Uses the same x formula as drawLine, so the marker sits on the line's newest vertex.
        float lastX = contentRectF.left + GraphUtils.getPeriodDay(nearByTime, oldestTime) * perDayX + historyPointSize / 2;
        float levelY = contentRectF.bottom - contentRectF.top;
        int yLevel = yAxisHighLevel - yAxisLowLevel;
        float perLevelY = levelY / yLevel;
        int lastYLevel = (int) ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * perLevelY + contentRectF.top);
        canvas.drawBitmap(lastBitmap, lastX - lastBitmap.getWidth() / 2, lastYLevel - lastBitmap.getHeight() / 2, paint);
    }

    private void drawLastLabel(Canvas canvas) {
        if (nearbyVoltageEntity == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int dayPeriod = getShowDaysPeriod();
        float perDayX = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / dayPeriod;
        // The label is centred horizontally over the newest point.
        float lastX = contentRectF.left + historyPointSize / 2 + GraphUtils.getPeriodDay(nearByTime, oldestTime) * perDayX - labelWidth / 2;
        float levelY = contentRectF.bottom - contentRectF.top;
        int yLevel = yAxisHighLevel - yAxisLowLevel;
        float perLevelY = levelY / yLevel;
        // The label's bottom edge sits LABEL_BOTTOM_MARGIN raw pixels above the point.
        int lastYLevel = (int) (contentRectF.top + ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * perLevelY) - labelHeight - LABEL_BOTTOM_MARGIN);
        canvas.drawBitmap(labelBitmap, lastX, lastYLevel, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setAntiAlias(true);
        float positionX = lastX + labelWidth / 2;
        // The text anchor is 7 dp below the label top, and the text is centred on the label's
        // middle, formatted to one decimal.
        float positionY = lastYLevel + GraphUtils.dip2px(context, 7);
        String toDraw = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        graphTextHelper.drawText(canvas, paint, toDraw, positionX, positionY, 4, TextAxisType.CENTER);

    }

    /**
     * Measures against the first list entry, not the newest one. The entry passes when it is at or
     * before that entry's time and less than showDay days earlier, so any later timestamp fails.
     */
    private boolean isLastTime(VoltageEntity data) {
        long differ = voltages.get(0).getTime() - data.getTime();
        return differ >= 0 && differ < showDay * ONE_DAY;
    }

    /**
     * 画曲线图,根据电压值获取状态,
     * 然后根据X轴距离,Y轴距离,画线
     */
    private void drawLine(Canvas canvas) {
        int size = voltages.size();
        if (size == 0) {
            return;
        }
        resetDrawLinePaint();
        path.reset();
        int dayPeriod = getShowDaysPeriod();
        float perDayX = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / dayPeriod;
        float levelY = contentRectF.bottom - contentRectF.top;
        int yLevel = yAxisHighLevel - yAxisLowLevel;
        float perLevelY = levelY / yLevel;
        int lastX = 0, lastY = 0, lastState = 0;
        int pastColor = GOOD_STATE_COLOR;
        for (int i = 0; i < size; i++) {
            VoltageEntity e = voltages.get(i);
            int day = GraphUtils.getPeriodDay(e.getTime(), oldestTime);
            //比例为1日,所以直接用天数*每天*X 的值相加为坐标点
            int positionX = (int) (contentRectF.left + (day * perDayX) + historyPointSize / 2);
            int positionY = (int) ((yAxisHighLevel - e.getVoltage()) * perLevelY + contentRectF.top);
            if (i == 0) {
                // The first point always starts the path and is not checked against the window.
                path.moveTo(positionX, positionY);
                lastState = VoltageUtil.getVoltageState(e.getVoltage(), e.getVoltageType());
                lastX = positionX;
                lastY = positionY;
                pastColor = getStateColor(lastState);
                paint.setColor(pastColor);
            } else {
                int state = VoltageUtil.getVoltageState(e.getVoltage(), e.getVoltageType());
                // A skipped reading leaves lastX and lastY untouched, so the next kept reading
                // connects from the last kept point.
                if (!isLastTime(e)) {
                    //跳过显示天数之前的数据
                    continue;
                }
                if (state != lastState) {
                    // Flushes the run so far, then draws the single changing segment with a
                    // gradient from the old colour to the new one.
                    canvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(lastX, lastY);
                    path.lineTo(positionX, positionY);
                    resetDrawLinePaint();
                    int currentColor = getStateColor(state);
                    Shader shader = new LinearGradient(lastX, lastY,
                            positionX, positionY,
                            pastColor, currentColor,
                            Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                    paint.setColor(CHECK_STATE_COLOR);
                    canvas.drawPath(path, paint);
                    // The transition segment already ends at the final point, so nothing is left
                    // to draw.
                    if (i == size - 1) {
                        return;
                    }
                    // Starts a new solid run at the current point. resetDrawLinePaint also clears
                    // the gradient shader first.
                    path.reset();
                    path.moveTo(positionX, positionY);
                    resetDrawLinePaint();
                    paint.setColor(currentColor);
                    pastColor = currentColor;
                } else {
                    path.lineTo(positionX, positionY);
                }
                lastY = positionY;
                lastX = positionX;
                lastState = state;
            }
        }
        // Draws the last run, which has not been flushed yet.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }


    private void resetDrawLinePaint() {
        // reset also drops any shader left from a gradient segment.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    private int getStateColor(int state) {
        switch (state) {
            case 2:
                return GOOD_STATE_COLOR;
            case 1:
                return CHECK_STATE_COLOR;
            default:
                return BAD_STATE_COLOR;
        }
    }

    /**
     * 画Y轴
     */
    private void drawYAxis(Canvas canvas) {
        drawYAxisText(canvas);
    }

    /**
     * Draws a vertical line along the left edge of the y-axis strip.
     */
    private void drawYAxisLine(Canvas canvas) {
        paint.reset();
        paint.setColor(axisTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawLine(rightRectF.left, rightRectF.top, rightRectF.left, rightRectF.bottom, paint);
    }


    /**
     * Draws two sets of labels, 10 dp into the right strip. The first set is the thresholds inside
     * the axis range, inclusive, using the float's own text such as "12.4". The second is every
     * integer level from low to high, such as "13.0", unless that level is abandoned.
     */
    private void drawYAxisText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        int yLevel = yAxisHighLevel - yAxisLowLevel;
        float levelY = rightRectF.bottom - rightRectF.top;
        float perLevelY = levelY / yLevel;
        int length = judgeLevel.length;
        float positionX = rightRectF.left + GraphUtils.dip2px(context, 10);
        for (int i = 0; i < length; i++) {
            float y = judgeLevel[i];
            if (Float.compare(y, yAxisHighLevel) > 0 || Float.compare(y, yAxisLowLevel) < 0) {
                continue;
            }
            float positionY = rightRectF.top + (yAxisHighLevel - y) * perLevelY;
            String toDraw = String.valueOf(y);
            graphTextHelper.drawText(canvas, paint, toDraw, positionX, positionY, 4, TextAxisType.LEFT_CENTER);
        }
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            if (isAbandoned(i)) {
                continue;
            }
            float positionY = rightRectF.top + (yAxisHighLevel - i) * perLevelY;
            String toDraw = String.valueOf(i) + ".0";
            graphTextHelper.drawText(canvas, paint, toDraw, positionX, positionY, 4, TextAxisType.LEFT_CENTER);
        }

    }

    /**
     * Linear scan of abandonedY.
     */
    private boolean isAbandoned(int level) {
        for (int i : abandonedY) {
            if (i == level) {
                return true;
            }
        }
        return false;
    }


    /**
     * 画X轴
     */
    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }


    /**
     * Draws seven date labels at six equal steps across the bottom strip. The step is the period
     * over 6: one day for the 7-day genre, five for 30 and fifteen for 90. Multiplying before
     * dividing keeps the millisecond offset exact.
     */
    private void drawXAxisText(Canvas canvas) {
        int dayPeriod = getShowDaysPeriod();
        float perDay = (bottomRectF.right - bottomRectF.left) / (3 * 2);
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        float positionY = bottomRectF.top + GraphUtils.dip2px(context, 10);
        for (int i = 0; i < (6 + 1); i++) {
            String toDraw = GraphUtils.getMonthDayFormat(oldestTime + i * ONE_DAY * dayPeriod / 6);
            float positionX = bottomRectF.left + i * perDay;
            graphTextHelper.drawText(canvas, paint, toDraw, positionX, positionY, 4, TextAxisType.CENTER_TOP);
        }
    }


    /**
     * Any other genre code, SEVEN_DAY included, gives 6, so day offsets 0 to 6 cover seven days.
     */
    private int getShowDaysPeriod() {
        int dayPeriod = 6;
        switch (showDay) {
            case THIRTY_DAY:
                dayPeriod = 30;
                break;
            case NINETY_DAY:
                dayPeriod = 90;
                break;
        }
        return dayPeriod;
    }


}
