/*
 * Single-method contract for rendering a buffer of PCM bytes at a sample rate.
 */
package cn.sytalor.dc.fetus;

public interface IPCMDrawer {
	void drawPCM(byte[] data, int samplerate);
}
