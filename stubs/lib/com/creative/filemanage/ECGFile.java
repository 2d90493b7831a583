/*
 * Stand-in for com.creative.filemanage.ECGFile, one ECG record of the Creative ECG device's file
 * library (not on Maven Central). Only the fields that MyECGFile copies.
 */
package com.creative.filemanage;

import java.util.List;

public class ECGFile {

	/** Samples, baseline 2048; -1 marks a gap. */
	public List<Integer> ecgData;
	/** Analysis result code 0-16 (MyECGFile.analysisResults). */
	public int nAnalysis;
	public int nAverageHR;
	public int nGain;
	public int nIndex;
	public int nMeasureMode;
	public int nSmoothingMode;
	public String time;
}
