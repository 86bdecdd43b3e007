package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Reads the microphone on a thread of its own, 16-bit mono PCM, and hands each block that it
 * reads to the listener.
 */
public class RecordingThread {
    private static final int SAMPLE_RATE = 44100;

    private final AudioDataReceivedListener mListener;
    /**
     * The thread that records now, or null. A thread records while it is this one, so a stopped
     * thread ends even if a new one has started in the meantime.
     */
    private volatile Thread mThread;

    public RecordingThread(AudioDataReceivedListener listener) {
        mListener = listener;
    }

    public void startRecording() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(this::record, "RecordingThread");
        mThread.start();
    }

    public void stopRecording() {
        mThread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2;
        }
        short[] buffer = new short[bufferSize / 2];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            mThread = null;
            return;
        }
        record.startRecording();
        while (mThread == Thread.currentThread()) {
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0) {
                mListener.onAudioDataReceived(Arrays.copyOf(buffer, read));
            }
        }
        record.stop();
        record.release();
    }
}
