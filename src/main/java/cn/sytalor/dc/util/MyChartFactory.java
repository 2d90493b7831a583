/*
 * Builds an AChartEngine line chart with text labels on x and horizontal panning only. The
 * constructor sets shared styling and one series renderer per color. addXTextLabel sets labels and
 * axis ranges, and buildDataset adds one series per title in order, so series i is drawn with
 * colors[i]. getLineChartView then wraps the dataset and renderer in a view, so titles and colors
 * must line up.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import cn.sytalor.dc.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * 健康数据折线图：x轴为文字刻度（日、周、月），可左右拖动查看；每条曲线一种颜色。
 * 用法：new MyChartFactory(...) → addXTextLabel → buildDataset → getLineChartView
 */
public class MyChartFactory {

	private Context context;
	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;

	/**
	 * @param chartTitle 图表标题，null 为无标题
	 * @param axisTitles {x轴标题, y轴标题}
	 * @param colors     每条曲线的颜色，顺序同 buildDataset 的 titles
	 */
	public MyChartFactory(Context context, String chartTitle, String[] axisTitles, int[] colors) {
		this.context = context;
		dataset = new XYMultipleSeriesDataset();
		renderer = new XYMultipleSeriesRenderer();

		// 12sp in pixels for this screen, e.g. 24 px at scaled density 2; title size, margins,
		// point size and line width all derive from it.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		int textColor = context.getResources().getColor(R.color.chart_color);

		renderer.setChartTitle(chartTitle);
		renderer.setChartTitleTextSize(textSize * 4 / 3);
		renderer.setXTitle(axisTitles[0]);
		renderer.setYTitle(axisTitles[1]);
		renderer.setAxisTitleTextSize(textSize);
		renderer.setLabelsTextSize(textSize);
		renderer.setLegendTextSize(textSize);
		renderer.setAxesColor(textColor);
		renderer.setLabelsColor(textColor);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setShowGrid(true);
		// 上：y轴标题；左：y刻度；下：x刻度和x轴标题
		renderer.setMargins(new int[] { (int) (textSize * 3), (int) (textSize * 3.5f),
				(int) (textSize * 3), (int) textSize });
		// With 24 px text: title 32, margins 72, 84, 72 and 24, point size 6, and line width 4.
		renderer.setPointSize(textSize / 4);

		// Renderers pair with series by index, so colors needs as many entries as buildDataset
		// titles.
		for (int color : colors) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			r.setLineWidth(textSize / 6);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * @param xLabels x轴文字刻度，第i个标在 x=i 处
	 * @param xLimits {xMin, xMax} 当前屏幕显示的x范围，可在 0 到 xLabels.length 之间拖动
	 * @param yLimits {yMin, yMax, y刻度个数}
	 */
	public void addXTextLabel(String[] xLabels, double[] xLimits, double[] yLimits) {
		// 只显示文字刻度
		renderer.setXLabels(0);
		for (int i = 0; i < xLabels.length; i++) {
			// Label i sits at x = i, so buildDataset x values should use the same indices.
			renderer.addXTextLabel(i, xLabels[i]);
		}
		renderer.setXAxisMin(xLimits[0]);
		renderer.setXAxisMax(xLimits[1]);
		renderer.setYAxisMin(yLimits[0]);
		renderer.setYAxisMax(yLimits[1]);
		renderer.setYLabels((int) yLimits[2]);
		// 只能左右拖动
		renderer.setPanEnabled(true, false);
		// Panning stays within x 0 to xLabels.length and the y range above, e.g. 30 labels allow
		// scrolling to x = 30.
		renderer.setPanLimits(new double[] { 0, xLabels.length, yLimits[0], yLimits[1] });
	}

	/**
	 * 每条曲线 titles[i] 的点为 (xValues.get(i).get(k), yValues.get(i).get(k))
	 */
	public void buildDataset(String[] titles, List<List<Double>> xValues, List<List<Double>> yValues) {
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			List<Double> xs = xValues.get(i);
			List<Double> ys = yValues.get(i);
			// The point count follows ys; xs must be at least as long or get throws.
			for (int k = 0; k < ys.size(); k++) {
				series.add(xs.get(k), ys.get(k));
			}
			dataset.addSeries(series);
		}
	}

	public GraphicalView getLineChartView() {
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
