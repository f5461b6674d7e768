package com.garlenix.android.tmt.chart;

/**
 * A fixed-size ring buffer of doubles giving the moving average of the last values.
 */
public class DoubleBuffer {
    private final double[] buffer;
    private int next;
    private int count;

    public DoubleBuffer(int size) {
        buffer = new double[size];
    }

    public void setNext(double value) {
        buffer[next] = value;
        next = (next + 1) % buffer.length;
        if (count < buffer.length) count++;
    }

    /** The average of the values held, 0 while the buffer is empty. */
    public double getAverage() {
        if (count == 0) return 0;
        double sum = 0;
        for (int i = 0; i < count; i++) sum += buffer[i];
        return sum / count;
    }

    public boolean isFull() {
        return count == buffer.length;
    }

    public void reset() {
        next = 0;
        count = 0;
    }
}
