/*
 * Draws a voltage history chart as an Android View: a striped plot area with date labels below it,
 * voltage labels on the right, a polyline coloured by voltage state, a marker and value bubble on
 * the newest reading, and, in the seven-day view, markers on earlier readings. setGraphData
 * filters the readings, then prepareVoltageData derives the newest reading, the time window and
 * the integer Y range, which every draw step reads from shared fields. onSizeChanged must size the
 * four rectangles before onDraw can place anything. Each draw helper resets the one shared
 * TextPaint before setting it up, so their order in drawContent only decides layering.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget.charts;

import android.content.Context;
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

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.qc.app.common.event.AppLogs;

import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View {

    private static final String TAG = "VoltageGraph";
    //字体大小
    private static final float AXIS_TEXT_SIZE = 11f;

    private static final float LABEL_TEXT_SIZE = 8f;
    //画笔粗细
    private static final float DRAW_LINE_SIZE = 1.5f;

    /**
     * Target span used when widening a narrow Y range in prepareVoltageData; because the
     * half-difference is truncated to an int, only ranges of three units or fewer actually grow.
     */
    private static final float MIN_DISTANCE = 5.0f;
    /**
     * Milliseconds in a day; 86,400,000 fits in an int, and it is widened to long wherever it
     * multiplies a day count.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;
    //坐标轴颜色
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");
    //健康状态折线颜色
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A");
    //关注状态扩颜色
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");
    //亏电状态颜色
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");
    //默认x轴大小
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    //默认y轴大小
    private static final int DEFAULT_Y_AXIS_SIZE = 45;
    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();
    protected final TextPaint paint = new TextPaint();
    protected final Path path = new Path();
    /**
     * The three showDay values getShowDaysPeriod recognises; 31 and 91 map to spans of 30 and 90
     * day intervals, and only SEVEN_DAY turns on the history markers.
     */
    private static final int SEVEN_DAY = 7;
    private static final int THIRTY_DAY = 31;
    private static final int NINETY_DAY = 91;
    private static final int CONTENT_PADDING = 14;
    /**
     * Filtered readings in the order given; drawLine joins them in list order and isLastTime
     * measures from index 0.
     */
    List<VoltageEntity> voltages = new ArrayList<>();
    private Context context;
    private RectF graphRectF;
    private RectF rightRectF;
    private RectF bottomRectF;
    private RectF contentRectF;
    /**
     * oldestTime is the left edge of the time axis, nearByTime minus the period in days;
     * nearByTime is the newest reading's timestamp.
     */
    private long oldestTime = 0;
    private long nearByTime = 0;
    /**
     * Extremes of the readings; a lowLevel of 0 means not yet set during the scan, so the first
     * reading seeds it.
     */
    private float highLevel = 0f;
    private float lowLevel = 0f;
    /**
     * Integer Y-axis bounds in volts; these defaults hold until data arrives, and every vertical
     * position is (yAxisHighLevel - voltage) times the height of one unit.
     */
    private int yAxisHighLevel = 16;
    private int yAxisLowLevel = 10;
    private int xAxisSize;
    private int yAxisSize;
    private int textSize;
    private int contentPadding;
    //标签文字大小
    private int labelTextSize;
    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");

    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");

    /**
     * Width of the history marker bitmap, also used as the horizontal inset of day 0.
     */
    private int historyPointSize;
    private Bitmap lastBitmap;
    private Bitmap yellowBitmap;
    private Bitmap greenBitmap;
    private Bitmap redBitmap;
    private Bitmap writeYellowBitmap;
    private Bitmap writeGreenBitmap;
    private Bitmap writeRedBitmap;

    private Bitmap labelBitmap;
    private int labelWidth;
    private int labelHeight;
    //电压值大小
    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;

    /**
     * Indexed by the state from VoltageUtil.getVoltageState: 0 red, 1 yellow, 2 green, the same
     * order getStateColor uses for line colours.
     */
    private Bitmap histBitmap[] = null;
    //不显示的y轴整数刻度
    int[] abandonedY = VoltageUtil.ABANDONEDY;
    /**
     * Replaced by the chosen newest-point marker's width once data is prepared; it narrows the
     * usable width so that marker fits inside the plot.
     */
    private float lastBitmapSize = 10f;
    /**
     * Gap in raw pixels, not dp, between the value bubble and the newest point.
     */
    private static final float LABEL_BOTTOM_MARGIN = 20f;
    private VoltageEntity nearbyVoltageEntity;
    private int showDay;
    private int drawLineSize;

    public VoltageGraph(Context context) {
        super(context);
        baseInit(null);
    }

    public VoltageGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }

    public VoltageGraph(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        baseInit(attrs);
    }

    /**
     * Runs from every constructor, so sizes, bitmaps and attributes are ready before the first
     * onSizeChanged; the history marker width is taken from the green bitmap alone.
     */
    private void baseInit(AttributeSet attrs) {
        context = getContext();
        graphRectF = new RectF();
        rightRectF = new RectF();
        bottomRectF = new RectF();
        contentRectF = new RectF();
        textSize = GraphUtils.dip2px(getContext(), AXIS_TEXT_SIZE);
        labelTextSize = GraphUtils.dip2px(getContext(), LABEL_TEXT_SIZE);
        drawLineSize = GraphUtils.dip2px(getContext(), DRAW_LINE_SIZE);
        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_red_rot);
        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_red);
        histBitmap = new Bitmap[]{writeRedBitmap, writeYellowBitmap, writeGreenBitmap};
        historyPointSize = writeGreenBitmap.getWidth();
        // Decoded with the plain call, so unlike the dot bitmaps it is scaled to the screen
        // density.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.f2_ic_lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        initAttrs(attrs);
        AppLogs.d(TAG, "historyPointSize" + historyPointSize);

    }

    /**
     * Reads the resource's own density into a TypedValue and uses it as the target density, so the
     * bitmap keeps its stored pixel size instead of being scaled to the screen.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    //通过属性设置相关自定义view的样式
    private void initAttrs(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);

        // A dimension of 0, whether missing or set explicitly, falls back to the dp default; the
        // same holds for the two sizes below.
        xAxisSize = array.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        if (xAxisSize == 0) {
            xAxisSize = GraphUtils.dip2px(context, DEFAULT_X_AXIS_SIZE);
        }
        yAxisSize = array.getDimensionPixelSize(R.styleable.VoltageGraph_rightSize, 0);
        if (yAxisSize == 0) {
            yAxisSize = GraphUtils.dip2px(context, DEFAULT_Y_AXIS_SIZE);
        }
        contentPadding = array.getDimensionPixelSize(R.styleable.VoltageGraph_contentPadding, 0);
        if (contentPadding == 0) {
            contentPadding = GraphUtils.dip2px(context, CONTENT_PADDING);
        }
        array.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each rectangle depends only on the new size and the sizes from initAttrs, so the order
        // of these four calls does not matter.
        refreshGraphRectF(w, h);
        refreshContentRectF(w, h);
        refreshBottomRectF(w, h);
        refreshRightRectF(w, h);


    }

    //刷新整个图表区域
    private void refreshGraphRectF(int w, int h) {
        graphRectF.set(0, 0, w, h);
    }

    //刷新内容区域
    private void refreshContentRectF(int w, int h) {

        // Content and right strip share top and bottom, so a voltage maps to the same Y in both;
        // e.g. a 400x300 view at density 1 with the defaults gives content (14, 14, 355, 265).
        contentRectF.set(contentPadding,
                contentPadding,
                w - yAxisSize,
                h - xAxisSize);
        AppLogs.d(TAG, "contentRectF" + contentRectF);
    }

    //刷新X轴范围
    private void refreshBottomRectF(int w, int h) {
        // Shares left and right with the content area so date labels line up with the day columns.
        bottomRectF.set(contentPadding,
                h - xAxisSize,
                w - yAxisSize,
                h);
        AppLogs.d(TAG, "bottomRectF" + bottomRectF);
    }

    //刷新Y轴范围
    private void refreshRightRectF(int w, int h) {
        rightRectF.set(w - yAxisSize,
                contentPadding,
                w,
                h - xAxisSize);
        AppLogs.d(TAG, "rightRectF" + rightRectF);
    }

    /**
     * Null or empty input is ignored and the previous data stays on screen; otherwise the readings
     * are filtered, the derived fields recomputed and a redraw requested through postInvalidate.
     */
    public void setGraphData(List<VoltageEntity> voltages, int showDay) {
        if (voltages == null || voltages.isEmpty()) return;

        this.showDay = showDay;
        this.voltages = getShowData(voltages);
        prepareGraphData();
        postInvalidate();
    }

    private List<VoltageEntity> getShowData(List<VoltageEntity> datas) {
        List<VoltageEntity> voltageEntities = new ArrayList<>();
        if (datas == null || datas.isEmpty()) {
            return voltageEntities;
        }

        // Keeps only readings on the same side of VoltageUtil.V_TYPE_DIVIDER as the first one: the
        // XOR is false when both comparisons agree. E.g. if the first is below the divider,
        // readings at or above it are dropped; the first always passes, so non-empty input gives a
        // non-empty result.
        boolean isBatteryTpye = Float.compare(datas.get(0).getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;
        for (VoltageEntity voltageEntity : datas) {
            if (!((Float.compare(voltageEntity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0) ^
                    isBatteryTpye)) {
                voltageEntities.add(voltageEntity);
            }
        }
        return voltageEntities;
    }

    private void prepareGraphData() {
        prepareVoltageData();

    }

    /**
     * Returns how many readings survived filtering, not a count of distinct days.
     */
    public int getCurrentShowDays() {
        return voltages != null ? voltages.size() : 0;
    }

    /**
     * Scans the readings once for the newest timestamp and the extremes, derives the Y range,
     * picks the newest marker, then sets the window start; on equal times the earlier list entry
     * stays newest because the comparison is strict.
     */
    private void prepareVoltageData() {

        if (voltages == null || voltages.isEmpty())
            return;
        int size = voltages.size();
        nearByTime = oldestTime = 0;
        highLevel = lowLevel = 0;
        //找出最近一条数据以及电压的最高值和最低值
        for (int i = 0; i < size; ++i) {
            VoltageEntity voltageEntity = voltages.get(i);
            if (voltageEntity.getTime() > nearByTime) {
                nearByTime = voltageEntity.getTime();
                nearbyVoltageEntity = voltageEntity;
            }
            if (voltageEntity.getVoltage() > highLevel)
                highLevel = voltageEntity.getVoltage();
            if (voltageEntity.getVoltage() < lowLevel || lowLevel == 0)
                lowLevel = voltageEntity.getVoltage();
        }

        // Adds 1.5 above and 0.5 below, then truncates. E.g. high 12.6 and low 12.1 give 14 and
        // 11, a difference of 3, supply (int)((5 - 3) / 2) = 1, so the axis runs from 10 to 15.
        int calYAxisHighLevel = (int) (highLevel + 1.5);
        int calYAxisLowLevel = (int) (lowLevel - 0.5);
        int differ = calYAxisHighLevel - calYAxisLowLevel;
        if (differ < 6) {
            int supply = (int) ((MIN_DISTANCE - differ) / 2);
            yAxisHighLevel = calYAxisHighLevel + supply;
            yAxisLowLevel = calYAxisLowLevel - supply;
        } else {
            yAxisHighLevel = calYAxisHighLevel;
            yAxisLowLevel = calYAxisLowLevel;

        }

        // Health is tested first, then check; anything else gets the red marker.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }

        lastBitmapSize = lastBitmap.getWidth();


        // E.g. in the seven-day view the period is 6, so the window covers the six days before the
        // newest reading.
        oldestTime = nearByTime - getShowDaysPeriod() * ONE_DAY;
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime) + "oldestTime" +
                GraphUtils.getMonthDayFormat(oldestTime) + "highLevel" + highLevel + "lowLevel" + lowLevel);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }

    private void drawGraphData(Canvas canvas) {
        //1.先画背景
        drawBackground(canvas);

        // The border above is drawn even without data; axes and content only with data.
        if (voltages == null || voltages.isEmpty()) {
            return;
        }

        //2.再画坐标轴
        drawXAxis(canvas);

        drawYAxis(canvas);

        //3.最后画内容
        drawContent(canvas);

    }

    private void drawBackground(Canvas canvas) {
        paint.reset();
        paint.setColor(graphBackground);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(graphRectF, 10, 10, paint);
    }

    private void drawContent(Canvas canvas) {
        // Later calls paint over earlier ones: stripes, then the line, then markers, with the
        // bubble on top.
        drawContentBackGround(canvas);
        drawLine(canvas);
        drawLastCircle(canvas);
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);
    }

    private void drawHistoryCircle(Canvas canvas) {
        int size = voltages.size();
        // Only the seven-day view shows these; each reading inside the isLastTime window gets a
        // state-coloured marker, except the newest, which drawLastCircle draws.
        if (showDay != SEVEN_DAY || size == 0) {
            return;
        }
        paint.reset();
        int periodDay = getShowDaysPeriod();
        // Day width is the content width less half of each marker, split over the period; e.g.
        // width 600, lastBitmapSize 20 and historyPointSize 12 give (600 - 10 - 6) / 6 ≈ 97.3 px
        // per day. historyPointSize / 2 is integer division.
        float hPeriomXSize = ((contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / periodDay);

        int yAxisNum = yAxisHighLevel - yAxisLowLevel;
        float h = (contentRectF.bottom - contentRectF.top) / yAxisNum;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageEntity = voltages.get(i);
            if (!isLastTime(voltageEntity) || voltageEntity.equals(nearbyVoltageEntity)) {
                continue;
            }
            int day = GraphUtils.getPeriodDay(voltageEntity.getTime(), oldestTime);

            // The half-marker offset keeps the day 0 marker inside the left edge; the day index
            // comes from GraphUtils.getPeriodDay relative to oldestTime.
            int cx = (int) (contentRectF.left + day * hPeriomXSize + historyPointSize / 2);
            int cy = (int) ((yAxisHighLevel - voltageEntity.getVoltage()) * h + contentRectF.top);

            Bitmap bitmap = histBitmap[VoltageUtil.getVoltageState(voltageEntity.getVoltage(), voltageEntity.getVoltageType())];
            canvas.drawBitmap(bitmap, cx - historyPointSize / 2, cy - historyPointSize / 2, paint);

        }


    }

    private void drawContentBackGround(Canvas canvas) {
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        int pieces = 15;
        // Fifteen stripes of 3 units with 2-unit gaps fill 73 units exactly; e.g. width 730 gives
        // 30 px stripes every 50 px, the last ending at 730.
        float oneX = (contentRectF.right - contentRectF.left) / (pieces * 3 + 2 * (pieces - 1));
        for (int i = 0; i < pieces; i++) {
            float sLeft = contentRectF.left + (3 + 2) * oneX * i;
            float sRight = sLeft + 3 * oneX;
            canvas.drawRect(sLeft, contentRectF.top, sRight, contentRectF.bottom, paint);
        }
    }

    /**
     * Uses the same X and Y formulas as drawLine, so the marker centres on the line's point for
     * the newest reading; cy is truncated to whole pixels.
     */
    private void drawLastCircle(Canvas canvas) {
        if (voltages.isEmpty()) {
            return;
        }
        paint.reset();
        int periodDay = getShowDaysPeriod();
        float hPeriomXSize = ((contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / periodDay);
        int day = GraphUtils.getPeriodDay(nearByTime, oldestTime);
        float cx = contentRectF.left + day * hPeriomXSize + historyPointSize / 2;

        int yAxisNum = yAxisHighLevel - yAxisLowLevel;
        float h = (contentRectF.bottom - contentRectF.top) / yAxisNum;
        float cy = (int) ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * h + contentRectF.top);
        canvas.drawBitmap(lastBitmap, cx - lastBitmap.getWidth() / 2, cy - lastBitmap.getHeight() / 2, paint);

    }


    /**
     * Centres the bubble horizontally on the newest point with its bottom edge LABEL_BOTTOM_MARGIN
     * above it, and writes the voltage to one decimal inside.
     */
    private void drawLastLabel(Canvas canvas) {
        if (nearbyVoltageEntity == null) {
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);

        int periodDay = getShowDaysPeriod();
        float hPeriomXSize = ((contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / periodDay);
        int day = GraphUtils.getPeriodDay(nearByTime, oldestTime);
        float cx = contentRectF.left + historyPointSize / 2 + day * hPeriomXSize - labelWidth / 2;

        int yAxisNum = yAxisHighLevel - yAxisLowLevel;
        float h = (contentRectF.bottom - contentRectF.top) / yAxisNum;
        int cy = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * h
                - labelHeight - LABEL_BOTTOM_MARGIN);

        canvas.drawBitmap(labelBitmap, cx, cy, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setAntiAlias(true);
        float labelTextX = cx + labelWidth / 2;
        // The text is placed 7dp below the bubble's top, centred on the bubble's middle.
        float labelTextY = cy + GraphUtils.dip2px(context, 7f);
        String labelText = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        graphTextHelper.drawText(canvas, paint, labelText, labelTextX, labelTextY, 4,
                TextAxisType.CENTER);


    }

    /**
     * Measured against the first list entry, not nearByTime: true when the reading is no later
     * than that entry and less than showDay days before it, so at showDay 7 a reading exactly 7
     * days earlier is excluded.
     */
    private boolean isLastTime(VoltageEntity voltageEntity) {
        long period = voltages.get(0).getTime() - voltageEntity.getTime();
        return period >= 0 && period < ONE_DAY * showDay;
    }

    /**
     * Builds one path per run of equal state and strokes it in that state's colour; where the
     * state changes, the single segment between the two points is drawn on its own with a gradient
     * from the old colour to the new one.
     */
    private void drawLine(Canvas canvas) {
        int size = voltages.size();
        if (size == 0) {
            return;
        }
        resetDrawLinePaint();
        path.reset();

        int periodDay = getShowDaysPeriod();


        float hPeriomXSize = ((contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / periodDay);

        int yAxisNum = yAxisHighLevel - yAxisLowLevel;
        float h = (contentRectF.bottom - contentRectF.top) / yAxisNum;
        int lastX = 0;
        int lastY = 0;
        int current = 0;
        int last = 0;
        int color = GOOD_STATE_COLOR;
        for (int i = 0; i < size; i++) {

            VoltageEntity voltageEntity = voltages.get(i);

            int day = GraphUtils.getPeriodDay(voltageEntity.getTime(), oldestTime);

            int cx = (int) (contentRectF.left + day * hPeriomXSize + historyPointSize / 2);
            int cy = (int) ((yAxisHighLevel - voltageEntity.getVoltage()) * h + contentRectF.top);

            // The first reading starts the path and fixes the starting colour without the window
            // check.
            if (i == 0) {
                path.moveTo(cx, cy);
                last = VoltageUtil.getVoltageState(voltageEntity.getVoltage(), voltageEntity.getVoltageType());
                color = getStateColor(last);
                paint.setColor(color);
                lastX = cx;
                lastY = cy;
                continue;
            }

            current = VoltageUtil.getVoltageState(voltageEntity.getVoltage(), voltageEntity.getVoltageType());
            AppLogs.d(TAG, "i:" + i + "day:" + day + "x:" + cx + "current" + current + "last" + last + "level" + voltageEntity.getVoltage());
            // Readings outside the window neither extend the path nor move the last point; the
            // state computed above is dropped.
            if (!isLastTime(voltageEntity)) {
                continue;
            }

            if (current != last) {

                //draw at last point.
                canvas.drawPath(path, paint);
                path.reset();

                //draw between two points.
                int nextColor = getStateColor(current);
                path.moveTo(lastX, lastY);
                path.lineTo(cx, cy);

                resetDrawLinePaint();

                LinearGradient gradient = new LinearGradient(lastX, lastY, cx, cy, color, nextColor,
                        Shader.TileMode.REPEAT);
                paint.setShader(gradient);
                paint.setColor(CHECK_STATE_COLOR);
                canvas.drawPath(path, paint);

                // If the change falls on the final reading nothing follows, so returning skips the
                // final flush.
                if (i == size - 1) {
                    return;
                }

                path.reset();

                //draw at current point.
                path.moveTo(cx, cy);
                resetDrawLinePaint();
                paint.setColor(nextColor);

                lastX = cx;
                lastY = cy;
                last = current;
                color = nextColor;

            } else {
                // Same state: extend the run; lastX is updated after the branch for both cases.
                path.lineTo(cx, cy);
                lastY = cy;
            }
            lastX = cx;
        }

        // Strokes the last run, which no state change flushed.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    private void resetDrawLinePaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    /**
     * State 1 is check, 2 is good, and any other value, 0 included, is drawn as bad.
     */
    private int getStateColor(int type) {
        switch (type) {
            case 1:
                return CHECK_STATE_COLOR;
            case 2:
                return GOOD_STATE_COLOR;
            default:
                return BAD_STATE_COLOR;
        }
    }


    private void drawYAxis(Canvas canvas) {
        drawYAxisText(canvas);
    }

    private void drawYAxisLine(Canvas canvas) {
        paint.reset();
        paint.setColor(axisTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawLine(rightRectF.left, rightRectF.top, rightRectF.left, rightRectF.bottom, paint);

    }

    /**
     * Two passes on one scale: judgeLevel thresholds inside the range are written as stored, then
     * every integer in range as "n.0" unless listed in abandonedY. E.g. range 10 to 15 on a 250 px
     * strip gives 50 px per volt, placing 12 at top + 150.
     */
    private void drawYAxisText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        int yLabelSize = yAxisHighLevel - yAxisLowLevel;
        float h = (rightRectF.bottom - rightRectF.top) / yLabelSize;
        int yXaisLinelength = judgeLevel.length;
        float textLeft = rightRectF.left + GraphUtils.dip2px(context, 10f);

        for (int i = 0; i < yXaisLinelength; i++) {
            float level = judgeLevel[i];
            // The range is inclusive at both ends.
            if (Float.compare(level, yAxisHighLevel) > 0 || Float.compare(level, yAxisLowLevel) < 0) {
                continue;
            }
            float textY = rightRectF.top + (yAxisHighLevel - level) * h;

            graphTextHelper.drawText(canvas, paint, String.valueOf(level), textLeft, textY, 4, TextAxisType.LEFT_CENTER);

        }
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            if (isAbandoned(i)) {
                continue;
            }
            float textY = rightRectF.top + (yAxisHighLevel - i) * h;

            graphTextHelper.drawText(canvas, paint, String.valueOf(i) + ".0", textLeft, textY, 4, TextAxisType.LEFT_CENTER);
        }
    }

    private boolean isAbandoned(int level) {
        for (int i = 0; i < abandonedY.length; i++) {
            if (abandonedY[i] == level) {
                return true;
            }
        }
        return false;
    }

    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }

    /**
     * Seven date labels are spaced evenly across the bottom strip, the first at oldestTime and the
     * last at oldestTime plus the period; e.g. the 30-day view labels every 5 days and the
     * seven-day view every day.
     */
    private void drawXAxisText(Canvas canvas) {
        int lableCount = 7;
        int periodDay = getShowDaysPeriod();
        float each = (bottomRectF.right - bottomRectF.left) / (lableCount - 1);
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        float textY = bottomRectF.top + GraphUtils.dip2px(context, 10f);
        for (int i = 0; i < lableCount; i++) {
            long time = oldestTime + i * ONE_DAY * periodDay / (lableCount - 1);
            String timeLabel = GraphUtils.getMonthDayFormat(time);
            float textx = bottomRectF.left + i * each;
            graphTextHelper.drawText(canvas, paint, timeLabel, textx, textY, 4, TextAxisType.CENTER_TOP);
        }


    }

    /**
     * Number of day intervals on the X axis; an unknown showDay falls back to 6, like the
     * seven-day view.
     */
    private int getShowDaysPeriod() {
        switch (showDay) {
            case SEVEN_DAY:
                return 6;
            case THIRTY_DAY:
                return 30;
            case NINETY_DAY:
                return 90;
            default:
                return 6;
        }
    }


}
