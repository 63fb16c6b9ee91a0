/*
 * Draws a line chart of the getOu value of each record in the static FileActivity.meterDates list
 * and inserts it into this fragment's layout. onCreateView inflates the layout, finds the
 * ou_save_chart container and calls init_save_chart. That method sets up an achartengine renderer
 * with a light grey grid, fills one series keyed by record id, and adds the chart view to the
 * container. The x-axis title follows the static FileActivity.type string. The chart pans without
 * zoom, and an empty list gives eight placeholder time labels with no points.
 */
package com.galtania.savechildfragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtania.domain.MeterDate;
import com.galtania.metermate.FileActivity;
import com.galtania.metermate.MainActivity;
import com.galtania.metermate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureSaveChildHuaFragment extends Fragment {
    /**
     * Inflated root view; init_save_chart takes its context for the chart, so it must be set
     * beforehand.
     */
    private View v;
    private	 RelativeLayout ou_save_chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container argument is unused because no parent is passed; the framework attaches the
        // returned root.
        v=inflater.inflate(R.layout.measure_save_hua_fragment, null);

        ou_save_chart=(RelativeLayout)v.findViewById(R.id.ou_save_chart);
         // Runs only after v and ou_save_chart are assigned, since the chart needs v's context and
         // that container.
         init_save_chart();

        return v;
    }

    /**
     * Each call adds a further chart view to ou_save_chart, so it is called once per created view.
     */
    private void init_save_chart() {
        XYMultipleSeriesDataset save_mDataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer save_mRenderer = new XYMultipleSeriesRenderer();

        // For any other type value the x axis gets no title.
        if(FileActivity.type.equals("Storage")){
            save_mRenderer.setXTitle(getResources().getString(R.string.Sequence));
        }else if(FileActivity.type.equals("Real-Time")){
            save_mRenderer.setXTitle(getResources().getString(R.string.time)); //设置 x 坐标的名字
        }
        save_mRenderer.setYTitle(getResources().getString(R.string.therm)); //设置 y 坐标的名字
        save_mRenderer.setChartTitle(getResources().getString(R.string.Thermocouplecurve)); //设置表的标题
        int[] margins = { 30, 40, 20, 30 };
        save_mRenderer.setMargins(margins); //设置表的四边空白
        save_mRenderer.setAxisTitleTextSize(20); // 坐标名字的文本大小
        save_mRenderer.setLabelsColor(getResources().getColor(R.color.green)); // 坐标刻度的颜色
        save_mRenderer.setXLabelsColor(getResources().getColor(R.color.green)); // x坐标刻度的颜色
        save_mRenderer.setYLabelsColor(0, getResources().getColor(R.color.green)); // y坐标刻度的颜色
        save_mRenderer.setChartTitleTextSize(30); // 表的标题文本大小
        save_mRenderer.setLabelsTextSize(20); // 坐标刻度的文本大小
        // Suppressing numeric x labels leaves only the text labels added per record or
        // placeholder.
        save_mRenderer.setXLabels(0);
        save_mRenderer.setYLabels(4);
        save_mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        save_mRenderer.setGridColor(Color.LTGRAY);
        save_mRenderer.setShowGrid(true); // 显示网格
        save_mRenderer.setZoomEnabled(false, false);
        save_mRenderer.setPanEnabled(true);
        if(FileActivity.meterDates.size()!=0) {
            // Pan bounds extend one id past the first and last list entries, e.g. ids 10 to 40
            // give 9 to 41; they come from list positions rather than the true extremes.
            save_mRenderer.setPanLimits(new double[]{FileActivity.meterDates.get(0).getId() - 1, FileActivity.meterDates.get(FileActivity.meterDates.size() - 1).getId() + 1, 0, 0});
        }else{
            save_mRenderer.setPanLimits(new double[]{0, 0, 0, 0});
        }
        save_mRenderer.setApplyBackgroundColor(false);
        save_mRenderer.setBackgroundColor(Color.argb(20, 255, 255, 255));
        save_mRenderer.setMarginsColor(Color.argb(20, 255, 255, 255)); // 设置四边空白的颜色
        save_mRenderer.setShowLegend(true);//显示图例
        save_mRenderer.setLegendHeight(50);
        save_mRenderer.setLegendTextSize(20);
        save_mRenderer.setSelectableBuffer(10);
        // Scale 0, whose y-label colour was configured above.
        XYSeries save_seriesou = new XYSeries(getResources().getString(R.string.therm), 0);
        if(FileActivity.meterDates.size()!=0) {
            // Over eight records: the visible window is the first id to eight beyond it, e.g.
            // first id 10 shows 10 to 18, and panning reveals the rest.
            if (FileActivity.meterDates.size() > 8) {
                save_mRenderer.setXAxisMin(FileActivity.meterDates.get(0).getId()); // x轴最小值
                save_mRenderer.setXAxisMax(FileActivity.meterDates.get(0).getId() + 8); // x轴最大值

            } else {
                save_mRenderer.setXAxisMin(FileActivity.meterDates.get(0).getId());
                // Up to eight records: the window spans first to last id, and with a single record
                // the two bounds coincide.
                save_mRenderer.setXAxisMax(FileActivity.meterDates.get(FileActivity.meterDates.size() - 1).getId());

            }

            for (MeterDate meterDate : FileActivity.meterDates) {
                save_mRenderer.addXTextLabel(meterDate.getId(), meterDate.getTime());
                save_seriesou.add(meterDate.getId(), meterDate.getOu());
                // Because the y range is reset from all points so far on each pass, after the loop
                // it is the minimum minus 1 to the maximum plus 1, e.g. values 20 and 25 give 19
                // to 26.
                save_mRenderer.setYAxisMax(save_seriesou.getMaxY() + 1);
                save_mRenderer.setYAxisMin(save_seriesou.getMinY() - 1); // y轴最小值
            }
        }else{
            // Empty list: eight labels at x 0 to 7 from the current time stepping one second, e.g.
            // 14:02:10 to 14:02:17.
            SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
            long x = System.currentTimeMillis();
            for (int k = 0; k < 8; k++) {
                Date curDate = new Date(x);
                String time=formatter.format(curDate);
                save_mRenderer.addXTextLabel(k, time);
                x += 1000;
            }
            save_mRenderer.setXAxisMin(0); // x轴最小值
            // MainActivity.xCount sets the window end, while labels exist only at 0 to 7.
            save_mRenderer.setXAxisMax(MainActivity.xCount); // x轴最大值
            save_mRenderer.setYAxisMin(0); // y轴最小值
            save_mRenderer.setYAxisMax(8); // y轴最大值
        }

        save_mDataset.addSeries(save_seriesou); // 添加数据系列

        XYSeriesRenderer save_rou = new XYSeriesRenderer();
        save_rou.setPointStyle(PointStyle.CIRCLE);
        save_rou.setColor(getResources().getColor(R.color.green));
        save_rou.setPointStrokeWidth(15);
        save_rou.setLineWidth(5);
        // The single renderer is matched by index to the single series in the dataset.
        save_mRenderer.addSeriesRenderer(save_rou);
        GraphicalView save_mChartView = ChartFactory.getLineChartView(v.getContext(), save_mDataset,
                save_mRenderer);
        // FILL_PARENT, the older spelling of MATCH_PARENT, makes the chart fill the container.
        ou_save_chart.addView(save_mChartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        save_mChartView.repaint();
    }
}
