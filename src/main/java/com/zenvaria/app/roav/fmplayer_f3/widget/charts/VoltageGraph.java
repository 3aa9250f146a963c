/*
 * Draws a voltage history chart as a custom Android View. setGraphData filters the readings,
 * prepareVoltageData works out the time window, the y-axis range and the newest reading's marker,
 * and postInvalidate later leads to onDraw. Drawing needs the rectangles that onSizeChanged sets,
 * because every point maps its day offset from oldestTime to x inside contentRectF and its voltage
 * below yAxisHighLevel to y. One TextPaint and one Path are shared and reset before each use, in
 * this order: outline, date labels, voltage labels, striped area, state-coloured line, newest
 * marker, seven-day dots, then the value label.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.charts;

import com.zenvaria.app.roav.fmplayer_f2.widget.charts.TextAxisType;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphTextHelper;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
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

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.qc.app.common.event.AppLogs;

import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View {
    private static final String TAG = "VoltageGraph";
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    private static final int DEFAULT_Y_AXIS_SIZE = 45;
    private static final int CONTENT_PADDING = 14;
    private static final float AXIS_TEXT_SIZE = 11f;
    private static final float LABEL_TEXT_SIZE = 8f;
    private static final float DRAW_LINE_SIZE = 1.5f;
    private static final long ONE_DAY = 86400000L;//一天的时间
    /**
     * These are the showDay values compared against. getShowDaysPeriod maps 31 and 91 to 30 and 90
     * day gaps, and maps any other value, including 7, to 6.
     */
    private static final int SEVEN_DAY = 7;
    private static final int THIRTY_DAY = 31;
    private static final int NINETY_DAY = 91;
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A");//极好、良好
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");//满足和需要检测
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");//不足和上升
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");
    /**
     * Measured in raw pixels, not dp: the gap between the label's bottom edge and the newest
     * point's centre.
     */
    private static final float LABEL_BOTTOM_MARGIN = 20.0f;
    private Context context;
    private RectF graphRectF;
    private RectF contentRectF;
    private RectF rightRectF;
    private RectF bottomRectF;
    private int xAxisSize;
    private int yAxisSize;
    private int contentPadding;
    private int drawLineSize;
    /**
     * Holds the readings after getShowData filtering; setGraphData replaces the whole list.
     */
    List<VoltageEntity> voltages = new ArrayList<VoltageEntity>();
    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();
    private Bitmap greenBitmap;//最后一点绿色
    private Bitmap yellowBitmap;//黄色
    private Bitmap redBitmap;//红色
    private Bitmap writeGreenBitmap;//历史记录点
    private Bitmap writeYellowBitmap;
    private Bitmap writeRedBitmap;
    private Bitmap labelBitmap;
    private Bitmap lastBitmap;//最后一点bitmap
    /**
     * Indexed by VoltageUtil.getVoltageState: 0 is red, 1 yellow and 2 green, the same order
     * getStateColor uses.
     */
    private Bitmap[] histBitmap;
    private int labelTextSize;
    private int labelWidth;//label宽度
    private int labelHeight;//label高度
    /**
     * Width of the green history dot, used as the size of all three dots and as the plot's left
     * inset.
     */
    private int historyPointSize;//历史数据点
    private long oldestTime = 0;//最早时间
    private long nearByTime = 0;//最近一个时间
    private float highLevel = 0;//最高电量
    private float lowLevel = 0;//最低电量
    private VoltageEntity nearbyVoltageEntity;
    /**
     * Integer bounds of the y axis; 16 and 10 hold only until prepareVoltageData recomputes them.
     */
    private int yAxisHighLevel = 16;//大于等于最高电量
    private int yAxisLowLevel = 10;//小于等于最低电量

    protected final TextPaint paint = new TextPaint();
    protected final Path path = new Path();
    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");//label文字颜色
    private int textSize;
    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");
    /**
     * Threshold voltages that drawYAxisText labels when they fall inside the axis range.
     */
    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;
    int[] abandonedY = VoltageUtil.ABANDONEDY;//要舍弃的y轴数值
    private int showDay;//显示天数
    /**
     * prepareVoltageData replaces this with the newest marker's width; half of it is taken off the
     * plot width so that marker fits at the right edge.
     */
    private float lastBitmapSize = 10.0f;
    private static final float MIN_DISTANCE = 5f;

    public VoltageGraph(Context context) {
        super(context);
        baseInit(null);
    }

    public VoltageGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }

    public VoltageGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit(attrs);
    }

    /**
     * Works out pixel sizes and decodes every bitmap before initAttrs runs, so the dot and label
     * sizes are known before any layout or drawing.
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
        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_red_rot);
        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_red);
        // The order matters: the array index is the voltage state, so red, yellow and green must
        // stay at 0, 1 and 2.
        histBitmap = new Bitmap[]{writeRedBitmap, writeYellowBitmap, writeGreenBitmap};
        historyPointSize = writeGreenBitmap.getWidth();
        // Decoded with default options, so unlike the dots it is scaled to the screen density.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.f3_ic_lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        initAttrs(attrs);
        AppLogs.d(TAG, "historyPointSize" + historyPointSize);
    }

    /**
     * Sets inTargetDensity to the density the resource was stored at, so BitmapFactory skips
     * density scaling and the bitmap keeps the file's pixel size.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * Each size falls back to its dp default when the attribute is absent or resolves to 0, so an
     * explicit zero cannot be set.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);
        xAxisSize = arr.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        if (xAxisSize == 0) {
            xAxisSize = GraphUtils.dip2px(context, DEFAULT_X_AXIS_SIZE);
        }

        yAxisSize = arr.getDimensionPixelSize(R.styleable.VoltageGraph_rightSize, 0);
        if (yAxisSize == 0) {
            yAxisSize = GraphUtils.dip2px(context, DEFAULT_Y_AXIS_SIZE);
        }
        contentPadding = arr.getDimensionPixelSize(R.styleable.VoltageGraph_contentPadding, 0);
        if (contentPadding == 0) {
            contentPadding = GraphUtils.dip2px(context, CONTENT_PADDING);
        }
        arr.recycle();
    }

    /**
     * Rebuilds the layout on every size change. For example, with w 600, h 300, padding 14,
     * xAxisSize 35 and yAxisSize 45 pixels, content is (14,14,555,265), the bottom strip is
     * (14,265,555,300) and the right strip is (555,14,600,265).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshGraphRectF(w, h);
        refreshContentRectF(w, h);
        refreshBottomRectF(w, h);
        refreshRightRectF(w, h);
    }

    private void refreshGraphRectF(int w, int h) {
        graphRectF.set(0f, 0f, w, h);
    }

    private void refreshContentRectF(int w, int h) {
        contentRectF.set(contentPadding, contentPadding, w - yAxisSize, h - xAxisSize);
        AppLogs.d(TAG, "contentRectF" + contentRectF);
    }

    private void refreshBottomRectF(int w, int h) {
        bottomRectF.set(contentPadding, h - xAxisSize, w - yAxisSize, h);
        AppLogs.d(TAG, "bottomRectF" + bottomRectF);
    }

    private void refreshRightRectF(int w, int h) {
        rightRectF.set(w - yAxisSize, contentPadding, w, h - xAxisSize);
        AppLogs.d(TAG, "rightRectF" + rightRectF);
    }

    /**
     * 设置图表的数据
     *
     * @param showDay  显示天数
     */
    public void setGraphData(List<VoltageEntity> voltages, int showDay) {
        // Null or empty input is ignored, which leaves the previous data and drawing in place.
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        this.showDay = showDay;
        this.voltages = getShowData(voltages);
        prepareGraphData();
        // postInvalidate may be called from any thread; the actual redraw happens later in onDraw.
        postInvalidate();
    }

    /***
     * 以第一个点是否低于分界值为准，只保留与其同类的数据，其余的作为离谱数据去除
     */
    private List<VoltageEntity> getShowData(List<VoltageEntity> voltages) {
        List<VoltageEntity> showData = new ArrayList<>();
        if (voltages == null || voltages.isEmpty()) {
            return showData;
        }
        // The first entry decides which side of V_TYPE_DIVIDER is kept. The XOR is true when an
        // entry lies on the other side, so if the first reading is at or above the divider, every
        // reading below it is dropped, and the other way round.
        boolean isLastAbandon = Float.compare(voltages.get(0).getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;//最后一个点
        for (VoltageEntity voltageEntity : voltages) {
            boolean isAbandon = Float.compare(voltageEntity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;
            if (isLastAbandon ^ isAbandon) {//是否要舍去离谱的数据
                continue;
            } else {
                showData.add(voltageEntity);
            }
        }
        return showData;
    }

    private void prepareGraphData() {
        prepareVoltageData();
    }

    /**
     * Returns how many readings were kept, not the number of days shown.
     */
    public int getCurrentShowDays() {
        if (voltages != null) {
            return voltages.size();
        }
        return 0;
    }

    private void prepareVoltageData() {
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        int length = voltages.size();
        // The totals are reset on each call. lowLevel 0 also means "unset", so the first reading
        // always replaces it.
        nearByTime = 0;
        oldestTime = 0;
        highLevel = 0f;
        lowLevel = 0f;
        for (int i = 0; i < length; i++) {
            VoltageEntity voltage = voltages.get(i);
            // Uses strictly greater, so when readings share the newest time, the first one in list
            // order becomes nearbyVoltageEntity.
            if (voltage.getTime() > nearByTime) {
                nearByTime = voltage.getTime();
                nearbyVoltageEntity = voltage;
            }
            if (voltage.getVoltage() > highLevel) {
                highLevel = voltage.getVoltage();
            }
            if (voltage.getVoltage() < lowLevel || lowLevel == 0f) {
                lowLevel = voltage.getVoltage();
            }
        }
        // Rounds outward and adds headroom: highLevel 12.8 and lowLevel 12.1 give high (int)14.3 =
        // 14, low (int)11.6 = 11 and differ 3.
        int high = (int) (highLevel + 1.5);
        int low = (int) (lowLevel - 0.5);
        int differ = high - low;
        //做一个防止y轴上下展示的数值太少了。
        if (differ < 6) {
            int spare = (int) ((5f - differ) / 2f);
            yAxisHighLevel = high + spare;
            yAxisLowLevel = low - spare;
        } else {
            yAxisHighLevel = high;
            yAxisLowLevel = low;
        }
        // The marker follows the newest reading by time, not the list's first entry.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {//极好、需要检测、不足
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }
        lastBitmapSize = lastBitmap.getWidth();
        // The window starts the number of day gaps before the newest time, for example 6 days for
        // the seven-day view, so the newest reading lands at the right end.
        oldestTime = nearByTime - getShowDaysPeriod() * ONE_DAY;
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime)
                + "oldestTime" + GraphUtils.getMonthDayFormat(oldestTime) + "highLevel" + highLevel + "lowLevel" + lowLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }

    /**
     * The outline is always drawn; axes and content are drawn only when there is data.
     */
    private void drawGraphData(Canvas canvas) {
        drawBackground(canvas);
        if (voltages != null && !voltages.isEmpty()) {
            drawXAxis(canvas);
            drawYAxis(canvas);
            drawContent(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        paint.reset();
        paint.setColor(graphBackground);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the view's edges, so part of its 4 px width falls outside the
        // view.
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(graphRectF, 10, 10, paint);
    }

    private void drawContent(Canvas canvas) {
        drawContentBackGround(canvas);
        drawLine(canvas);//画线
        drawLastCircle(canvas);
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);
    }

    private void drawHistoryCircle(Canvas canvas) {
        int length = voltages.size();
        // History dots appear only in the seven-day view. Readings outside isLastTime's window are
        // skipped, as in drawLine, and so is the newest reading, which drawLastCircle covers with
        // its larger marker.
        if (showDay == SEVEN_DAY && length != 0) {
            paint.reset();
            int parts = getShowDaysPeriod();//显示天数阶段数
            // The plot width, less half of each marker, is split into equal day gaps. For example,
            // width 600, marker 30 and dot 20 give xUnit (600 - 15 - 10) / 6 ≈ 95.8, so offset 0
            // centres at left + 10 and offset 6 at right - 15.
            float xUnit = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / parts;
            int totalLevel = (int) (yAxisHighLevel - yAxisLowLevel);
            // Pixels per volt; prepareVoltageData keeps totalLevel at 4 or more, so this never
            // divides by zero.
            float yUnit = (contentRectF.bottom - contentRectF.top) / totalLevel;
            for (int i = 0; i < length; i++) {
                VoltageEntity voltage = voltages.get(i);
                if (!isLastTime(voltage)) {
                    continue;
                }
                if (voltage.equals(nearbyVoltageEntity)) {
                    continue;
                }
                int x = GraphUtils.getPeriodDay(voltage.getTime(), oldestTime);
                x = (int) (contentRectF.left + x * xUnit + historyPointSize / 2);
                // Higher voltages sit nearer the top: a value equal to yAxisHighLevel lands on
                // contentRectF.top, and one equal to yAxisLowLevel lands on the bottom.
                int y = (int) ((yAxisHighLevel - voltage.getVoltage()) * yUnit + contentRectF.top);
                int voltageState = VoltageUtil.getVoltageState(voltage.getVoltage(), voltage.getVoltageType());

                Bitmap bitmap = histBitmap[voltageState];
                // Shifted back by half the dot size so the bitmap is centred on the point.
                canvas.drawBitmap(bitmap, x - historyPointSize / 2, y - historyPointSize / 2, paint);
            }
        }
    }

    private void drawContentBackGround(Canvas canvas) {
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        // Splits the width into 73 units and draws 15 stripes, 3 units wide, every 5 units. Stripe
        // i covers units 5i to 5i + 3, so the last one (i = 14) spans 70 to 73 and ends exactly on
        // the right edge.
        float widthUnit = (contentRectF.right - contentRectF.left) / 73;
        for (int i = 0; i < 15; i++) {
            float left = contentRectF.left + widthUnit * 5 * i;
            float right = left + widthUnit * 3;
            canvas.drawRect(left, contentRectF.top, right, contentRectF.bottom, paint);
        }
    }

    private void drawLastCircle(Canvas canvas) {
        if (voltages.isEmpty()) {
            return;
        }
        paint.reset();
        int parts = getShowDaysPeriod();//显示天数阶段数
        float xUnit = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / parts;
        // Uses the same x and y mapping as drawLine, so the marker sits on the line's point for
        // nearByTime, centred by half its own width and height.
        long period = GraphUtils.getPeriodDay(nearByTime, oldestTime);
        float x = contentRectF.left + (xUnit * period) + historyPointSize / 2;
        int totalLevel = (int) (yAxisHighLevel - yAxisLowLevel);
        float yUnit = (contentRectF.bottom - contentRectF.top) / totalLevel;
        int y = (int) ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yUnit + contentRectF.top);
        canvas.drawBitmap(lastBitmap, x - lastBitmap.getWidth() / 2, y - lastBitmap.getHeight() / 2, paint);
    }

    /**
     * 绘制最右端显示电量的label
     */
    private void drawLastLabel(Canvas canvas) {
        if (nearbyVoltageEntity == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int parts = getShowDaysPeriod();//显示天数阶段数
        float xUnit = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / parts;
        long period = GraphUtils.getPeriodDay(nearByTime, oldestTime);
        // Centres the label bitmap horizontally on the newest point and puts its bottom edge
        // LABEL_BOTTOM_MARGIN pixels above the point's centre.
        float x = contentRectF.left + historyPointSize / 2 + (xUnit * period) - labelWidth / 2;
        int totalLevel = (int) (yAxisHighLevel - yAxisLowLevel);
        float yUnit = (contentRectF.bottom - contentRectF.top) / totalLevel;
        int y = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yUnit - labelHeight - LABEL_BOTTOM_MARGIN);
        canvas.drawBitmap(labelBitmap, x, y, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setAntiAlias(true);
        // The value text, with one decimal place from VoltageUtil.getOneDecimal, is centred on the
        // label 7 dp below its top edge.
        float offsetY = GraphUtils.dip2px(context, 7);
        offsetY = y + offsetY;
        float offsetX = x + labelWidth / 2;
        String text = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        this.graphTextHelper.drawText(canvas, this.paint, text, offsetX, offsetY, 4f, TextAxisType.CENTER);
    }

    /**
     * 判断数据是否在第一条数据之前的显示天数范围内，不在范围内的历史记录不需要显示
     */
    private boolean isLastTime(VoltageEntity voltage) {
        // Measures back from voltages.get(0), not from nearByTime. With showDay 7, a reading
        // qualifies when it is from 0 to just under 7 days older than the first entry; later
        // readings give a negative differ and are rejected.
        long differ = voltages.get(0).getTime() - voltage.getTime();
        return differ >= 0 && differ < (showDay * ONE_DAY);
    }

    //画线，根据不同状态画不同的线
    private void drawLine(Canvas canvas) {
        int length = voltages.size();
        if (length == 0) {
            return;
        }
        resetDrawLinePaint();
        path.reset();
        int parts = getShowDaysPeriod();//显示天数阶段数
        float xUnit = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize / 2) / parts;
        int totalLevel = (int) (yAxisHighLevel - yAxisLowLevel);
        float yUnit = (contentRectF.bottom - contentRectF.top) / totalLevel;
        // lastStaticX and lastStaticY hold the latest point already in the path, where a
        // colour-change segment has to start; preColor is that segment's starting colour.
        int lastStaticX = 0;
        int lastStaticY = 0;
        int lastVoltageType = 0;
        int x = 0;
        int y = 0;
        int preColor = GOOD_STATE_COLOR;
        for (int i = 0; i < length; i++) {
            VoltageEntity voltage = voltages.get(i);
            long period = GraphUtils.getPeriodDay(voltage.getTime(), oldestTime);
            x = (int) (contentRectF.left + (xUnit * period) + historyPointSize / 2);
            y = (int) ((yAxisHighLevel - voltage.getVoltage()) * yUnit + contentRectF.top);
            // The first entry always starts the path and is not checked by isLastTime, unlike the
            // entries after it.
            if (i == 0) {
                lastStaticX = x;
                lastStaticY = y;
                path.moveTo(lastStaticX, lastStaticY);//第一个起始点
                lastVoltageType = VoltageUtil.getVoltageState(voltage.getVoltage(), voltage.getVoltageType());
                preColor = getStateColor(lastVoltageType);//颜色在变化
                paint.setColor(preColor);
                continue;
            } else {
                int currentVoltageType = VoltageUtil.getVoltageState(voltage.getVoltage(), voltage.getVoltageType());
                // Skipped readings leave lastStaticX and lastStaticY unchanged, so the next kept
                // reading joins straight to the last kept one.
                if (!isLastTime(voltage)) {
                    continue;
                }
                if (currentVoltageType == lastVoltageType) {
                    path.lineTo(x, y);
                    lastStaticX = x;
                    lastStaticY = y;
                    continue;
                } else {
                    // On a state change, the run so far is drawn in its old colour, and then only
                    // the segment from the previous point to this one is drawn with a gradient
                    // from the old colour to the new, for example green fading into yellow.
                    canvas.drawPath(path, paint);
                    path.reset();
                    // 状态发生改变，从上一点到当前点画一段渐变线
                    path.moveTo(lastStaticX, lastStaticY);
                    path.lineTo(x, y);
                    resetDrawLinePaint();
                    int nowColor = getStateColor(currentVoltageType);
                    LinearGradient linearGradient = new LinearGradient(lastStaticX, lastStaticY, x, y, preColor,
                            nowColor, Shader.TileMode.REPEAT);
                    paint.setShader(linearGradient);
                    // Once a shader is set, it supplies the stroke colours; this colour only
                    // contributes its alpha, which is opaque.
                    paint.setColor(CHECK_STATE_COLOR);
                    canvas.drawPath(path, paint);
                    // Returning here skips the final drawPath, because this last segment has
                    // already been drawn.
                    if (i == length - 1) {//最后一个点，不在去画线
                        return;
                    }
                    // Starts a fresh path at this point in the new colour. resetDrawLinePaint
                    // removes the gradient shader first so it does not tint the segments that
                    // follow.
                    path.reset();
                    lastStaticX = x;
                    lastStaticY = y;
                    path.moveTo(lastStaticX, lastStaticY);
                    resetDrawLinePaint();
                    paint.setColor(nowColor);
                    preColor = nowColor;
                    lastVoltageType = currentVoltageType;
                }
            }
        }
        //强制画法，把最后的一些线画上去
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * paint.reset also removes any shader, so each call leaves a plain stroke of drawLineSize
     * width.
     */
    private void resetDrawLinePaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    /**
     * State 1 maps to yellow, 2 to green, and any other value, including 0, to red, the same order
     * as histBitmap.
     */
    private int getStateColor(int voltageType) {
        int stateColor = BAD_STATE_COLOR;
        switch (voltageType) {
            case 1://需要检测
                stateColor = CHECK_STATE_COLOR;
                break;
            case 2://极好、良好
                stateColor = GOOD_STATE_COLOR;
                break;
        }
        return stateColor;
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

    private void drawYAxisText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        int totalLevel = (int) (yAxisHighLevel - yAxisLowLevel);
        // Uses rightRectF's height, which equals contentRectF's, so the labels line up with the
        // plotted voltages.
        float yUnit = (rightRectF.bottom - rightRectF.top) / totalLevel;
        float textCenterY = 0f;
        int length = judgeLevel.length;
        float left = rightRectF.left + GraphUtils.dip2px(context, 10);
        // The first pass labels each threshold in judgeLevel that falls within the axis range,
        // printed with String.valueOf.
        for (int i = 0; i < length; i++) {
            float yValue = judgeLevel[i];
            if (Float.compare(yValue, yAxisHighLevel) <= 0 && Float.compare(yValue, yAxisLowLevel) >= 0) {
                textCenterY = rightRectF.top + (yAxisHighLevel - yValue) * yUnit;
                this.graphTextHelper.drawText(canvas, this.paint, String.valueOf(yValue), left, textCenterY, 4f, TextAxisType.LEFT_CENTER);
            }
        }
        //y轴范围内所有的整数数值
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            // The second pass labels every integer from yAxisLowLevel to yAxisHighLevel that is
            // not in abandonedY, adding ".0", so 12 is shown as 12.0.
            if (isAbandoned(i)) {//要舍弃的数值
                continue;
            }
            textCenterY = rightRectF.top + (yAxisHighLevel - i) * yUnit;
            this.graphTextHelper.drawText(canvas, this.paint, String.valueOf(i) + ".0", left, textCenterY, 4f, TextAxisType.LEFT_CENTER);
        }
    }

    /**
     * Scans abandonedY in order and stops at the first match.
     */
    private boolean isAbandoned(int value) {
        boolean abandoned = false;
        for (int i : abandonedY) {
            if (i == value) {
                abandoned = true;
                break;
            }
        }
        return abandoned;
    }

    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }

    private void drawXAxisText(Canvas canvas) {
        int showPeriod = this.getShowDaysPeriod();
        int startX = 7;//7段

        // Seven date labels are spread over six equal gaps, from bottomRectF's left edge to its
        // right edge.
        float xUnit = (bottomRectF.right - bottomRectF.left) / 6;//6段

        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        String itemText = "";
        float top = bottomRectF.top + GraphUtils.dip2px(context, 10);
        float left = 0;
        for (int i = 0; i < startX; i++) {
            // Label i shows oldestTime plus i sixths of the period: every 5 days in the 30-day
            // view, every 15 in the 90-day view, otherwise every day. The division is exact
            // because a day's milliseconds are a multiple of 6.
            itemText = GraphUtils.getMonthDayFormat(oldestTime + (i * ONE_DAY * showPeriod) / 6);
            left = bottomRectF.left + i * xUnit;
            this.graphTextHelper.drawText(canvas, this.paint, itemText, (float) left, top, 4f, TextAxisType.CENTER_TOP);
        }
    }

    /**
     * Returns the number of day gaps, which is one fewer than the days shown because both ends are
     * plotted: 31 gives 30, 91 gives 90, and every other showDay, including 7, gives 6.
     */
    private int getShowDaysPeriod() {
        int showPeriod = 6;
        switch (showDay) {
            case THIRTY_DAY:
                showPeriod = 30;
                break;
            case NINETY_DAY:
                showPeriod = 90;
                break;
        }
        return showPeriod;
    }
}
