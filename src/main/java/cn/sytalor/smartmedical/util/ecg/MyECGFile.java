/*
 * Wraps one ECG recording as a Serializable object that the waveform views read from. The first
 * constructor copies the scalar fields and the time from a library ECGFile. The sample list is
 * shared by reference, not copied. The static analysisResults method turns a numeric analysis code
 * into a user-facing message string, independent of any instance.
 */
package cn.sytalor.smartmedical.util.ecg;

import com.creative.filemanage.ECGFile;

import java.io.Serializable;
import java.util.List;

public class MyECGFile implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<Integer> ecgData;
	private int nAnalysis;
	private int nAverageHR;
	private int nGain;
	private int nIndex;
	private int nMeasureMode;
	private int nSmoothingMode;
	private String time;

	/**
	 * Takes each field directly from the library object, so later changes to ecgFile's list also
	 * show up through getEcgData.
	 */
	public MyECGFile(ECGFile ecgFile) {
		ecgData = ecgFile.ecgData;
		nAnalysis = ecgFile.nAnalysis;
		nAverageHR = ecgFile.nAverageHR;
		nGain = ecgFile.nGain;
		nIndex = ecgFile.nIndex;
		nMeasureMode = ecgFile.nMeasureMode;
		nSmoothingMode = ecgFile.nSmoothingMode;
		time = ecgFile.time;
	}
	
	/**
	 * Leaves every field at its default: the list and the time are null and the ints are 0, until
	 * the setters fill them.
	 */
	public MyECGFile() {
	}

	public List<Integer> getEcgData() {
		return ecgData;
	}

	public void setEcgData(List<Integer> ecgData) {
		this.ecgData = ecgData;
	}

	public int getnAnalysis() {
		return nAnalysis;
	}

	public void setnAnalysis(int nAnalysis) {
		this.nAnalysis = nAnalysis;
	}

	public int getnAverageHR() {
		return nAverageHR;
	}

	public void setnAverageHR(int nAverageHR) {
		this.nAverageHR = nAverageHR;
	}

	public int getnGain() {
		return nGain;
	}

	public void setnGain(int nGain) {
		this.nGain = nGain;
	}

	public int getnIndex() {
		return nIndex;
	}

	public void setnIndex(int nIndex) {
		this.nIndex = nIndex;
	}

	public int getnMeasureMode() {
		return nMeasureMode;
	}

	public void setnMeasureMode(int nMeasureMode) {
		this.nMeasureMode = nMeasureMode;
	}

	public int getnSmoothingMode() {
		return nSmoothingMode;
	}

	public void setnSmoothingMode(int nSmoothingMode) {
		this.nSmoothingMode = nSmoothingMode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Reports the sample count rather than the samples themselves, so the string stays short
		// for long recordings.
		return "ECGFile [nMeasureMode=" + nMeasureMode + ", nSmoothingMode=" + nSmoothingMode + ", time=" + time
				+ ", ecgData=" + ecgData.size() + ", nAverageHR=" + nAverageHR + ", nGain=" + nGain + ", nAnalysis="
				+ nAnalysis + ", nIndex=" + nIndex + "]";
	}
	
	
	/**
	 * Codes 0 through 16 each select one fixed message, and any other value falls through the
	 * switch. For example, 3 returns the case-3 text, while 17 or -1 returns the initial empty
	 * string.
	 */
	public static String analysisResults(int result) {
		String resultStr = "";
		switch (result) {
		case 0:
			resultStr = "节律无异常";
			break;
		case 1:
			resultStr = "疑似心跳稍快，请注意休息";
			break;
		case 2:
			resultStr = "疑似心跳过快，请注意休息";
			break;
		case 3:
			resultStr = "疑似阵发性心跳过快，请咨询医生";
			break;
		case 4:
			resultStr = "疑似心跳稍缓，请注意休息";
			break;
		case 5:
			resultStr = "疑似心跳过缓，请注意休息";
			break;
		case 6:
			resultStr = "疑似心跳间期缩短，请咨询医生";
			break;
		case 7:
			resultStr = "疑似心跳间期不规则，请咨询医生";
			break;
		case 8:
			resultStr = "疑似心跳稍快伴有心跳间期缩短，请咨询医生";
			break;
		case 9:
			resultStr = "疑似心跳稍缓伴有心跳间期缩短，请咨询医生";
			break;
		case 10:
			resultStr = "疑似心跳稍缓伴有心跳间期不规则，请咨询医生";
			break;
		case 11:
			resultStr = "波形有漂移";
			break;
		case 12:
			resultStr = "疑似心跳过快伴有波形漂移，请咨询医生";
			break;
		case 13:
			resultStr = "疑似心跳过缓伴有波形漂移，请咨询医生";
			break;
		case 14:
			resultStr = "疑似心跳间期缩短伴有波形漂移，请咨询医生";
			break;
		case 15:
			resultStr = "疑似心跳间期不规则伴有波形漂移，请咨询医生";
			break;
		case 16:
			resultStr = "信号较差，请重新测量";
			break;
		}
		return resultStr;
	}
	
}
