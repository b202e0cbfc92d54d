/*
 * Plays live audio input straight back out: run sets a system property to "1", records 16-bit
 * stereo PCM at 44.1 kHz from the camcorder source, and writes each chunk to a music-stream
 * AudioTrack until quit clears the flag. It then stops and releases both streams and sets the
 * property back to "0". run blocks, so it belongs on its own thread, with quit called from
 * another.
 */
package com.vs.components;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.lang.reflect.Method;

public class RecordSound implements Runnable {
	private AudioRecord m_in_rec;
	private AudioTrack m_out_trk;
	/**
	 * volatile so the loop sees a quit made on another thread; the flag is never set back to true,
	 * so after quit a new run opens both streams and closes them at once.
	 */
	private volatile boolean isRecording = true;

	public void quit() {
		isRecording = false;
	}

	public void run() {
		setProp("media.audio.hdmiin", "1");
		synchronized (this) {
			int channel = AudioFormat.CHANNEL_IN_STEREO;
			int m_in_buf_size = AudioRecord.getMinBufferSize(44100, channel,
					AudioFormat.ENCODING_PCM_16BIT);
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 44100,
					channel, AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
			m_in_rec.startRecording();
			byte[] m_in_bytes = new byte[m_in_buf_size];
			int m_out_buf_size = AudioTrack.getMinBufferSize(44100, channel,
					AudioFormat.ENCODING_PCM_16BIT);
			m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					channel, AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
					AudioTrack.MODE_STREAM);
			m_out_trk.play();
			while (isRecording) {
				// read blocks until audio arrives; only positive counts are written on, so error
				// codes are skipped without ending the loop.
				int readBuff = m_in_rec.read(m_in_bytes, 0, m_in_buf_size);
				if (readBuff > 0)
					m_out_trk.write(m_in_bytes, 0, readBuff);
			}
		}
		m_in_rec.stop();
		m_in_rec.release();
		m_in_rec = null;
		m_out_trk.stop();
		m_out_trk.release();
		m_out_trk = null;
		setProp("media.audio.hdmiin", "0");
		Log.d("RecordSound","end");
	}

	/**
	 * Calls the platform's hidden SystemProperties.set through reflection; the receiver is ignored
	 * for this static method, and any failure is printed and otherwise ignored.
	 */
	public static void setProp(String key, String value) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method set = c.getDeclaredMethod("set", String.class, String.class);
			set.invoke(c, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
