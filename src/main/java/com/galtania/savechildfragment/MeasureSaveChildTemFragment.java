/*
 * Draws the saved temperatures from FileActivity.meterDates as a single pannable line chart with
 * AChartEngine. onCreateView inflates the layout and hands off to init_save_chart. That method
 * configures the renderer, fills one series using each reading's id as x and its temperature as y,
 * and attaches the resulting chart view to the tem_save_chart container. When there are no
 * readings, it draws an empty axis of eight one-second time labels instead.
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

/**
 * Tem interface 温度视图
 */
public class MeasureSaveChildTemFragment extends Fragment {

	private View rootView;
	private RelativeLayout tem_save_chart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.measure_save_tem_fragment, null);
		tem_save_chart = (RelativeLayout) rootView
				.findViewById(R.id.tem_save_chart);
		// 初始化折线图
		init_save_chart();
		return rootView;
	}

	private void init_save_chart() {
		XYMultipleSeriesDataset save_mDataset;
		save_mDataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer save_mRenderer;
		save_mRenderer = new XYMultipleSeriesRenderer();
		// The x title follows FileActivity.type; any value other than the two checked leaves it
		// unset.
		if (FileActivity.type.equals("Storage")) {
			save_mRenderer.setXTitle(getResources().getString(
					R.string.Sequence));
		} else {
			if (FileActivity.type.equals("Real-Time")) {
				save_mRenderer
						.setXTitle(getResources().getString(R.string.time));
			}
		}
		save_mRenderer.setYTitle(getResources().getString(R.string.tem));// 设置Y轴标题
		save_mRenderer.setChartTitle(getResources().getString(
				R.string.Degreecentigrade));
		// AChartEngine reads these as top, left, bottom and right margins.
		save_mRenderer.setMargins(new int[] { 30, 40, 20, 30 });
		save_mRenderer.setAxisTitleTextSize(20);
		save_mRenderer.setLabelsColor(getResources().getColor(R.color.green));
		save_mRenderer.setXLabelsColor(getResources().getColor(R.color.green));
		save_mRenderer.setYLabelsColor(0, getResources()
				.getColor(R.color.green));
		save_mRenderer.setChartTitleTextSize(30);// 设置坐标系标题字体大小
		save_mRenderer.setLabelsTextSize(20);// 设置刻度值的字体大小
		// Zero numeric x labels, so only the text labels added below appear on the x axis.
		save_mRenderer.setXLabels(0);// 设置刻度个数
		save_mRenderer.setYLabels(4);
		save_mRenderer.setYLabelsAlign(Paint.Align.RIGHT);// 设置刻度对齐方式
		save_mRenderer.setGridColor(Color.WHITE);
		save_mRenderer.setShowGrid(true);// 显示网格
		save_mRenderer.setZoomEnabled(false, false);// 设置是否允许放大或缩小
		save_mRenderer.setPanEnabled(true);// 设置是否允许平移
		// Panning stops one unit beyond the first and last ids, e.g. ids 5 to 40 allow 4 to 41.
		// The limits come from the list ends, so they bound the data only when the list is ordered
		// by id.
		if (FileActivity.meterDates.size() != 0) {
			save_mRenderer.setPanLimits(new double[] {
					FileActivity.meterDates.get(0).getId() - 1,
					FileActivity.meterDates
							.get(FileActivity.meterDates.size() - 1).getId() + 1,
					0, 0 });
		} else {
			save_mRenderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		}
		save_mRenderer.setApplyBackgroundColor(false);// 设置是否应用背景色
		save_mRenderer.setBackgroundColor(Color.argb(20, 255, 255, 255));// 设置背景颜色
		save_mRenderer.setMarginsColor(Color.argb(20, 255, 255, 255));// 设置坐标轴外侧边框所包围的颜色，默认为黑色
		save_mRenderer.setShowLegend(true);
		save_mRenderer.setLegendHeight(50);
		save_mRenderer.setLegendTextSize(20);
		save_mRenderer.setSelectableBuffer(10);
		// Scale 0 matches the Y label colour set for scale 0 above.
		XYSeries save_seriestem = new XYSeries(getResources().getString(
				R.string.tem), 0);

		if (FileActivity.meterDates.size() != 0) {
			// With more than eight readings, the first window covers nine ids from the first one
			// (5 to 13 for a first id of 5) and the rest is reached by panning; otherwise it spans
			// the first to the last id.
			if (FileActivity.meterDates.size() > 8) {
				save_mRenderer.setXAxisMin(FileActivity.meterDates.get(0)
						.getId());
				save_mRenderer.setXAxisMax(FileActivity.meterDates.get(0)
						.getId() + 8);
			} else {
				save_mRenderer.setXAxisMin(FileActivity.meterDates.get(0)
						.getId());
				save_mRenderer.setXAxisMax(FileActivity.meterDates.get(
						FileActivity.meterDates.size() - 1).getId());
			}

			for (MeterDate meterDate : FileActivity.meterDates) {
				save_mRenderer.addXTextLabel(meterDate.getId(),
						meterDate.getTime());// 设置x轴时间
				save_seriestem.add(meterDate.getId(), meterDate.getTem());

				// 设置Y轴最大最小值
				save_mRenderer.setYAxisMax(save_seriestem.getMaxY() + 1);
				save_mRenderer.setYAxisMin(save_seriestem.getMinY() - 1);
			}
		} else {
			// Empty case: eight labels one second apart starting now, so the chart still shows a
			// time scale.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			long x = System.currentTimeMillis();

			for (int i = 0; i < 8; i++) {
				Date curDate = new Date(x);
				String time = formatter.format(curDate);
				save_mRenderer.addXTextLabel(i, time);
				x = x + 1000;
			}
			save_mRenderer.setXAxisMin(0);
			save_mRenderer.setXAxisMax(MainActivity.xCount);
			save_mRenderer.setYAxisMin(0);
			save_mRenderer.setYAxisMax(8);
		}
		save_mDataset.addSeries(save_seriestem);
		XYSeriesRenderer save_rtem = new XYSeriesRenderer();
		save_rtem.setPointStyle(PointStyle.CIRCLE);// 设置点的样式
		save_rtem.setColor(getResources().getColor(R.color.green));
		save_rtem.setPointStrokeWidth(15);// 设置点的大小
		save_rtem.setLineWidth(5);

		save_mRenderer.addSeriesRenderer(save_rtem);// 将温度曲线加入到绘图中

		// The chart is built only after the dataset and renderer are complete, because the view
		// reads both when it draws.
		@SuppressWarnings("deprecation")
		GraphicalView save_mChartView = ChartFactory.getLineChartView(
				rootView.getContext(), save_mDataset, save_mRenderer);
		// Each call adds another chart view to the container, so this relies on running once per
		// inflated layout.
		tem_save_chart.addView(save_mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// 重绘折线图
		save_mChartView.repaint();
	}
}
