/*
 * Callback contract for playback completion, position progress and waveform bytes, plus event-code
 * constants.
 */
package cn.sytalor.dc.fetus;

public interface IFetusPlayEvent {

	public static final int EVENT_COMPLETE = 1;
	public static final int EVENT_POSITION = 2;

	public void onPlayComplete();

	public void onPlayPosition(int total, int position);

	public void onPlayWaveform(byte[] data, int samplerate);

}
