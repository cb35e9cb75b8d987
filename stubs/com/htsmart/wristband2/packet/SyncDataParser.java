/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.packet;

import com.htsmart.wristband2.bean.data.SleepData;
import com.htsmart.wristband2.bean.data.SleepItemData;
import com.htsmart.wristband2.bean.data.SportData;
import com.htsmart.wristband2.bean.data.SportItem;
import com.htsmart.wristband2.bean.data.StepData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Each byte[] is one record, big-endian; times are unsigned 32-bit seconds, floats IEEE 754, u8 an unsigned byte.
 * <pre>
 * steps (0x01): timeStamp, steps int, distance float, calories float
 * sleep (0x02): timeStamp, then to the end items of: startTime, endTime, status u8
 * sport (0x10): timeStamp, sportType u8, duration int, distance float, calories float, steps int,
 *               then to the end items of: duration int, distance float, calories float, steps int, heartRate u8
 * </pre>
 * The config is the watch's settings word; these layouts do not depend on it.
 */
public class SyncDataParser {

    public static List<StepData> parserStepData(List<byte[]> datas, int config) {
        List<StepData> list = new ArrayList<>();
        for (byte[] data : datas) {
            ByteBuffer b = ByteBuffer.wrap(data);
            list.add(new StepData(time(b), b.getInt(), b.getFloat(), b.getFloat()));
        }
        return list;
    }

    public static List<SleepData> parserSleepData(List<byte[]> datas, int config) {
        List<SleepData> list = new ArrayList<>();
        for (byte[] data : datas) {
            ByteBuffer b = ByteBuffer.wrap(data);
            long timeStamp = time(b);
            List<SleepItemData> items = new ArrayList<>();
            while (b.hasRemaining()) {
                items.add(new SleepItemData(time(b), time(b), b.get() & 0xFF));
            }
            list.add(new SleepData(timeStamp, items));
        }
        return list;
    }

    public static List<SportData> parserSportData(List<byte[]> datas, int config) {
        List<SportData> list = new ArrayList<>();
        for (byte[] data : datas) {
            ByteBuffer b = ByteBuffer.wrap(data);
            long timeStamp = time(b);
            int sportType = b.get() & 0xFF;
            int duration = b.getInt();
            float distance = b.getFloat();
            float calories = b.getFloat();
            int steps = b.getInt();
            List<SportItem> items = new ArrayList<>();
            while (b.hasRemaining()) {
                items.add(new SportItem(b.getInt(), b.getFloat(), b.getFloat(), b.getInt(), b.get() & 0xFF));
            }
            list.add(new SportData(timeStamp, sportType, duration, distance, calories, steps, items));
        }
        return list;
    }

    private static long time(ByteBuffer b) {
        return b.getInt() & 0xFFFFFFFFL;
    }
}
