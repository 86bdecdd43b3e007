/*
 * Callback contract for handing over a block of audio samples as a short array.
 */
package org.cocos2dx.cpp;

public interface AudioDataReceivedListener {
    void onAudioDataReceived(short[] data);

}
