package com.example.lingo.main.nui;

import android.media.AudioFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps raw PCM in a WAV file: a 44-byte RIFF/WAVE header followed by the samples unchanged.
 */
public class PcmToWavUtil {
    private static final String TAG = "PcmToWavUtil";
    private static final int HEADER_SIZE = 44;

    private final int sampleRate;
    private final int channelCount;
    private final int audioFormat;
    private final int bufferSize;

    /**
     * @param channelCount the number of channels, not an AudioFormat channel mask
     * @param audioFormat an AudioFormat.ENCODING_PCM_* constant
     * @param bufferSize the copy buffer size; a default is used when it is not positive
     */
    public PcmToWavUtil(int sampleRate, int channelCount, int audioFormat, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount > 0 ? channelCount : 1;
        this.audioFormat = audioFormat;
        this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
    }

    /**
     * Writes wavPath from pcmPath. The PCM file is deleted afterwards only when asked and the WAV
     * was written.
     */
    public void pcmToWav(String pcmPath, String wavPath, boolean deletePcm) {
        File pcmFile = new File(pcmPath);
        long dataSize = pcmFile.length();
        byte[] buffer = new byte[bufferSize];
        try (InputStream in = new FileInputStream(pcmFile);
             OutputStream out = new FileOutputStream(wavPath)) {
            out.write(header(dataSize));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "pcm to wav failed: " + pcmPath + " -> " + wavPath, e);
            return;
        }
        if (deletePcm && !pcmFile.delete()) {
            Log.w(TAG, "cannot delete " + pcmPath);
        }
    }

    private byte[] header(long dataSize) {
        int bitsPerSample = bitsPerSample();
        int blockAlign = channelCount * bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        header.putInt((int) (36 + dataSize));
        header.put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '});
        header.putInt(16);
        // 1 is integer PCM, 3 is IEEE float.
        header.putShort((short) (audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 3 : 1));
        header.putShort((short) channelCount);
        header.putInt(sampleRate);
        header.putInt(sampleRate * blockAlign);
        header.putShort((short) blockAlign);
        header.putShort((short) bitsPerSample);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) dataSize);
        return header.array();
    }

    private int bitsPerSample() {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 24;
            case AudioFormat.ENCODING_PCM_32BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 32;
            default:
                return 16;
        }
    }
}
