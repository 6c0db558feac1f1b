/*
 * Classifies one grid cell of an edge image as bar-like or not. call runs a probabilistic Hough
 * transform on the cell and buckets the angles of long enough segments into 5-degree groups. It
 * marks the cell as a bar when the largest bucket holds at least half of those segments, and
 * records the bucket angle, its count and the raw segment count.
 */
package com.ixvoro.android.bscan.core.detection;

import com.ixvoro.android.bscan.core.util.DL;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

class CellClassifierTask implements Callable<CellClassifierResult> {
    private Mat image;
    private int rowIndex;
    private int colIndex;
    private int sliceWidth;
    private int sliceHeight;

    public CellClassifierTask(Mat image, int rowIndex, int colIndex, int sliceWidth, int sliceHeight) {
        this.image = image;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.sliceWidth = sliceWidth;
        this.sliceHeight = sliceHeight;
    }

    @Override
    public CellClassifierResult call() {
        Date date_task_start = new Date();
        CellClassifierResult r = new CellClassifierResult();
        r.isBar = false;
        r.rowId = rowIndex;
        r.colId = colIndex;

        int minLineLength;
        // Half the shorter cell side, e.g. 20 for a 40-by-40 cell; it serves as both the Hough
        // minimum length and the length filter below.
        if (sliceWidth < sliceHeight) {
            minLineLength = sliceWidth / 2;
        } else {
            minLineLength = sliceHeight / 2;
        }

        Mat lines = new Mat();
        // Distance step 1 pixel, angle step 2 degrees, 15 votes, maximum gap 10 pixels.
        Imgproc.HoughLinesP(image, lines, 1, Math.PI / 180 * 2, 15, minLineLength, 10);
        long hough_usetime = (new Date()).getTime() - date_task_start.getTime();
        if (hough_usetime > 10) {
            DL.w("CellClassifierTask", "HoughLinesP use time:" + hough_usetime + "  ");
        }

        ArrayList<Double> lineAngles = new ArrayList<>();
        HashMap<Integer, Integer> groups = new HashMap<>();
        // 角度按5取整分组
        if (lines.rows() > 3 && lines.cols() >= 0) {
            r.totalLineCount = lines.rows();
            for (int i = 0; i < lines.rows(); i += 1) {
                double[] l = lines.get(i, 0);
                double a = l[2] - l[0];
                double b = l[3] - l[1];
                double line_dis = Math.sqrt(a * a + b * b);
                if (line_dis < minLineLength) {
                    continue;
                }
                if (l.length != 4) {
                    continue;
                }
                double angle = Math.atan2(l[3] - l[1], l[2] - l[0]) * 180.0 / Math.PI;
                lineAngles.add(angle);
                // The cast applies before the division, which truncates toward zero: 87.3 becomes
                // 87, then 85; -3.2 becomes -3, then 0, so bucket 0 spans angles just above -5 to
                // just below 5.
                int angle_int_5 = (int) angle / 5 * 5;
                if (groups.containsKey(angle_int_5)) {
                    int v_int = groups.get(angle_int_5);
                    groups.put(angle_int_5, v_int + 1);
                } else {
                    groups.put(angle_int_5, 1);
                }
            }
        }
        lines.release();
        if (groups.size() > 0) {
            // 获取条形码角度
            int maxinum_group_v = 0;
            int maxinum_group_key = 0;
            // Ties keep whichever key HashMap iteration reaches first, since only a strictly
            // larger count replaces it.
            for (int gKey : groups.keySet()) {
                if (groups.get(gKey) > maxinum_group_v) {
                    maxinum_group_key = gKey;
                    maxinum_group_v = groups.get(gKey);
                }
            }
            // Divides by the kept segments, not totalLineCount: 6 of 10 long segments in one
            // bucket give 0.6, which makes the cell a bar.
            double coverrate = maxinum_group_v / (double) lineAngles.size();
            r.matchLineCount = maxinum_group_v;
            r.angle = maxinum_group_key;
            r.isBar = coverrate >= 0.5; //成为条码的比例够大，则认为是条码处理
        }
        return r;
    }
}
