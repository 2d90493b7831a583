/*
 * Stand-in for org.achartengine.ChartFactory from achartengine 1.2.0 (not on Maven Central).
 * Only the line chart the app uses.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	/** A view that draws each series of the dataset as a line through its points. */
	public static final GraphicalView getLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
