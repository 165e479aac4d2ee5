// Stand-in for the device's microphone under Robolectric, whose AudioRecord returns at once: silence delivered at
// the rate it is recorded (the recorder's 44.1 kHz, 16-bit mono), so a recording lasts as long as it runs.
package start;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone {
    private Microphone() {
    }

    public static void on() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    public static void off() {
        ShadowAudioRecord.clearSource();
    }
}
