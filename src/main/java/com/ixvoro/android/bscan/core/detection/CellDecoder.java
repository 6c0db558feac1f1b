/*
 * Locates the most prominent barcode-like region in a grayscale frame and straightens it. preDeal
 * turns the working copy to landscape, shrinks it to at most 800 pixels wide and replaces it with
 * a Canny edge map. calcCell splits that map into a grid of about 20 cells along the longer side,
 * classifies the cells in parallel and joins neighbouring bar cells with similar angles into
 * numbered groups. findArea fits a rotated rectangle around the largest group and warps that area
 * out of the full-size source, so the three must run in that order, sharing grid sizes, cell
 * arrays and both matrices through fields.
 */
package com.ixvoro.android.bscan.core.detection;

import com.ixvoro.android.bscan.core.util.DL;
import com.ixvoro.android.bscan.core.util.SL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Range;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CellDecoder {

    /**
     * One cached pool shared by all instances; calcCell waits on every task it submits before
     * moving on.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private int widthBoxNum, heightBoxNum;
    private int wSlice, hSlice;
    private CellClassifierResult[][] cellResults;
    /**
     * Per cell, 0 means not a bar and any other value is a group label; after calcCell each label
     * is the smallest of its merged set.
     */
    private int[][] cellGroups;
    /**
     * Number of cells per final group label, read by findArea to pick the largest group.
     */
    private HashMap<Integer, Integer> groupCounts;
    /**
     * Holds the edge map after preDeal, then the warped crop once findArea succeeds.
     */
    public Mat curMat;//预处理结果，调整了图像的角度方向
    /**
     * Full-resolution frame; preDeal rotates it along with curMat so findArea's width ratio maps
     * coordinates between them.
     */
    private Mat sourceMat;
    /**
     * Only set when enableTempShow is true before calcCell: a copy of curMat with group cells
     * outlined.
     */
    public Mat tempShowMat;
    public boolean enableTempShow = false;


    public CellDecoder(Mat curMat, Mat sourceMat) {
        this.curMat = curMat;
        this.sourceMat = sourceMat;
        calcGrid();

        DL.w("CellDecoder", "widthboxnum:" + widthBoxNum + "  heightboxnum:" + heightBoxNum + "  wslice:" + wSlice + "  hslice:" + hSlice);
    }

    /**
     * Uses integer division throughout: an 800-by-450 map gives 20 by 11 cells of 40 by 40 pixels,
     * and the last 10 rows fall outside the grid. preDeal calls it again because resizing changes
     * the dimensions.
     */
    private void calcGrid() {
        if (this.curMat.width() > this.curMat.height()) {
            widthBoxNum = 20;
            heightBoxNum = 20 * this.curMat.height() / this.curMat.width();
        } else {
            widthBoxNum = 20 * this.curMat.width() / this.curMat.height();
            heightBoxNum = 20;
        }
        wSlice = this.curMat.width() / widthBoxNum;
        hSlice = this.curMat.height() / heightBoxNum;
    }

    /**
     * Maps each label to the first list containing it; the lists are shared, not copied.
     */
    private static HashMap<Integer, ArrayList<Integer>> indexGroups(ArrayList<ArrayList<Integer>> gArray) {
        HashMap<Integer, ArrayList<Integer>> result = new HashMap<>();
        for (ArrayList<Integer> g : gArray) {
            for (int i_index : g) {
                if (!result.containsKey(i_index)) {
                    result.put(i_index, g);
                }
            }
        }
        return result;
    }

    /**
     * Adds newG's labels to the first list sharing any of them, else appends a copy. Other lists
     * sharing labels with newG are folded into that list.
     */
    private static void mergeGroup(ArrayList<ArrayList<Integer>> gArray, ArrayList<Integer> newG) {
        boolean mergeOk = false;
        for (int key : newG) {
            for (ArrayList<Integer> g : gArray) {
                if (!g.contains(key)) {
                    continue;
                }
                for (int i2 : newG) {
                    if (!g.contains(i2)) {
                        g.add(i2);
                    }
                }
                // Walks backwards so that removing entry k does not shift entries still to visit,
                // and g itself is never removed. Example: with [[2,3],[5,6]] and newG [3,5], g is
                // [2,3], grows to [2,3,5], then absorbs and drops [5,6], leaving [[2,3,5,6]].
                for (int k = gArray.size() - 1; k >= 0; k--) {
                    ArrayList<Integer> other = gArray.get(k);
                    if (other != g && !Collections.disjoint(other, newG)) {
                        for (int i3 : other) {
                            if (!g.contains(i3)) {
                                g.add(i3);
                            }
                        }
                        gArray.remove(k);
                    }
                }
                mergeOk = true;
                // Leaving both loops at once also keeps the outer for-each over gArray from
                // resuming after entries were removed.
                break;
            }
            if (mergeOk) {
                break;
            }
        }
        if (!mergeOk) {
            ArrayList<Integer> temp = new ArrayList<>();
            temp.addAll(newG);
            gArray.add(temp);
        }
    }

    public void calcCell() {

        if (enableTempShow) {
            tempShowMat = this.curMat.clone();
        }

        Date date_start = new Date();

        cellResults = new CellClassifierResult[heightBoxNum][widthBoxNum];
        cellGroups = new int[heightBoxNum][widthBoxNum];
        ArrayList<Future<CellClassifierResult>> futures = new ArrayList<>();
        ArrayList<Mat> slices = new ArrayList<>();
        // A 40-by-40 cell needs more than 80 edge pixels to be classified; sparser cells get a
        // default result without a Hough pass.
        int minLength = (int) (hSlice * wSlice * 0.05);//非零像素不足块面积5%的块不处理
        for (int j = 0; j < heightBoxNum; j += 1) {
            for (int i = 0; i < widthBoxNum; i += 1) {
                // A view into curMat that shares its pixels, so curMat must not change until the
                // tasks finish.
                Mat slice = new Mat(curMat, new Range(hSlice * j, (j + 1) * hSlice), new Range(wSlice * i, (i + 1) * wSlice));
                slices.add(slice);
                int count = Core.countNonZero(slice);
                if (count <= minLength) {
                    cellResults[j][i] = new CellClassifierResult(j, i);
                } else {
                    CellClassifierTask task = new CellClassifierTask(slice, j, i, wSlice, hSlice);
                    futures.add(executor.submit(task));
                }
            }
        }
        DL.w("CellDecoder", "total cell:" + heightBoxNum * widthBoxNum + "  create CellClassifierTask count:" + futures.size() + "  rate:" + ((double) futures.size() / (heightBoxNum * widthBoxNum)));
        // get blocks in submission order; a failed task is logged and its cell is left unset.
        for (Future<CellClassifierResult> future : futures) {
            try {
                CellClassifierResult cellClassifierResult = future.get();
                cellResults[cellClassifierResult.rowId][cellClassifierResult.colId] = cellClassifierResult;
                if (cellClassifierResult.isBar) {
                    cellGroups[cellClassifierResult.rowId][cellClassifierResult.colId] = 1;
                }
            } catch (Throwable ee) {
                SL.w("CellDecoder", "task error", ee);
            }
        }
        // Views are released only after every future has been waited on, since the tasks read
        // them.
        for (Mat slice : slices) {
            slice.release();
        }
        Date date_task_end = new Date();
        long total_usetime = date_task_end.getTime() - date_start.getTime();
        DL.w("CellDecoder", "CellClassifierTask total use totaltime:" + total_usetime);

        // 单元连通
        CellClassifierResult emptyCell = new CellClassifierResult();
        ArrayList<ArrayList<Integer>> connectedGroups = new ArrayList<>();
        int groups = 0;
        // First pass of a two-pass connected-component labelling: each bar cell checks its left,
        // top-left, top and top-right neighbours, all already visited in row-major order, and
        // links to those whose bucket angle is within 10 degrees of its own.
        for (int j = 0; j < heightBoxNum; j += 1) {
            for (int i = 0; i < widthBoxNum; i += 1) {
                CellClassifierResult r1 = cellResults[j][i];
                if (!r1.isBar) {
                    continue;
                }
                // emptyCell only fills out-of-grid slots; its angle is never compared, because the
                // matching label there is 0.
                CellClassifierResult r_left = i == 0 ? emptyCell : cellResults[j][i - 1];
                CellClassifierResult r_topleft = (i == 0 || j == 0) ? emptyCell : cellResults[j - 1][i - 1];
                CellClassifierResult r_top = j == 0 ? emptyCell : cellResults[j - 1][i];
                CellClassifierResult r_topright = (i == widthBoxNum - 1 || j == 0) ? emptyCell : cellResults[j - 1][i + 1];

                int g_left = i == 0 ? 0 : cellGroups[j][i - 1];
                int g_topleft = (i == 0 || j == 0) ? 0 : cellGroups[j - 1][i - 1];
                int g_top = j == 0 ? 0 : cellGroups[j - 1][i];
                int g_topright = (i == widthBoxNum - 1 || j == 0) ? 0 : cellGroups[j - 1][i + 1];

                ArrayList<Integer> cellLinkedGroup = new ArrayList<>();
                if (g_left > 0 && Math.abs(r_left.angle - r1.angle) <= 10) {
                    cellLinkedGroup.add(g_left);
                }
                if (g_topleft > 0 && Math.abs(r_topleft.angle - r1.angle) <= 10 && !cellLinkedGroup.contains(g_topleft)) {
                    cellLinkedGroup.add(g_topleft);
                }
                if (g_top > 0 && Math.abs(r_top.angle - r1.angle) <= 10 && !cellLinkedGroup.contains(g_top)) {
                    cellLinkedGroup.add(g_top);
                }
                if (g_topright > 0 && Math.abs(r_topright.angle - r1.angle) <= 10 && !cellLinkedGroup.contains(g_topright)) {
                    cellLinkedGroup.add(g_topright);
                }

                // Example: own angle 85, left group 2 at 85, top group 4 at 90. Both link, the
                // cell takes 2, and mergeGroup records 2 and 4 as one set.
                if (cellLinkedGroup.size() == 0) {
                    groups += 1;
                    cellGroups[j][i] = groups;
                } else if (cellLinkedGroup.size() == 1) {
                    cellGroups[j][i] = cellLinkedGroup.get(0);
                } else {
                    cellGroups[j][i] = cellLinkedGroup.get(0);
                    mergeGroup(connectedGroups, cellLinkedGroup);
                }
            }
        }
        HashMap<Integer, ArrayList<Integer>> indexGroup = indexGroups(connectedGroups);
        groupCounts = new HashMap<>();

        //统计组频度
        for (int j = 0; j < heightBoxNum; j += 1) {
            for (int i = 0; i < widthBoxNum; i += 1) {
                int g = cellGroups[j][i];
                if (g == 0) {
                    continue;
                }
                // Second pass: a label in a merged set is replaced by the set's smallest label, so
                // every 4 above becomes 2, and counts are kept per final label.
                if (indexGroup.containsKey(g)) {
                    cellGroups[j][i] = Collections.min(indexGroup.get(g));
                    g = cellGroups[j][i];
                }
                if (groupCounts.containsKey(g)) {
                    groupCounts.put(g, groupCounts.get(g) + 1);
                } else {
                    groupCounts.put(g, 1);
                }
            }
        }

        DL.w("CellDecoder", "find connect group use time:" + ((new Date()).getTime() - date_task_end.getTime()));
        DL.w("CellDecoder", "calcCell use totaltime:" + ((new Date()).getTime() - date_start.getTime()));
        //画个框出来
        if(enableTempShow) {
            for (int j = 0; j < heightBoxNum; j += 1) {
                for (int i = 0; i < widthBoxNum; i += 1) {
                    if (cellGroups[j][i] > 0) {
                        Point p1 = new Point(wSlice * i, hSlice * j);
                        Point p2 = new Point(wSlice * (i + 1), hSlice * (j + 1));
                        // Cells are drawn only when some label exists, so groupCounts is non-empty
                        // here. With 3 groups, label 2 gets 150/3*2+100 = 200.
                        int rectColor = (150 / (groupCounts.size()) * cellGroups[j][i] + 100) % 255;
                        Imgproc.rectangle(tempShowMat, p1, p2, new Scalar(rectColor), 3);
                    }
                }
            }
        }
    }

    public boolean findArea() {
        Date date_start = new Date();
        // Only a strictly larger count wins, so among equal-sized groups the one HashMap iteration
        // meets first is chosen.
        int maximum_group = 0, maximum_key = 0;
        ArrayList<Point> edge_points = new ArrayList<>();
        Double angle = null;
        for (int temp_key : groupCounts.keySet()) {
            int temp_v = groupCounts.get(temp_key);
            if (temp_v > maximum_group) {
                maximum_group = temp_v;
                maximum_key = temp_key;
            }
        }
        for (int j = 0; j < heightBoxNum; j += 1) {
            for (int i = 0; i < widthBoxNum; i += 1) {
                if (cellGroups[j][i] != maximum_key) {
                    continue;
                }
                // Keeps the first group cell's angle, which is only logged.
                angle = angle == null ? cellResults[j][i].angle : angle;
                int gate_left_group = i == 0 ? 0 : cellGroups[j][i - 1];
                int gate_right_group = i == widthBoxNum - 1 ? 0 : cellGroups[j][i + 1];
                int gate_top_group = j == 0 ? 0 : cellGroups[j - 1][i];
                int gate_bottom_group = j == heightBoxNum - 1 ? 0 : cellGroups[j + 1][i];
                //左上角,左下角,左边中点
                if (gate_left_group != maximum_key && gate_top_group != maximum_key) {
                    edge_points.add(new Point(wSlice * i, hSlice * j));
                }
                if (gate_left_group != maximum_key && gate_bottom_group != maximum_key) {
                    edge_points.add(new Point(wSlice * i, hSlice * (j + 1)));
                }
                if (gate_left_group != maximum_key) {
                    edge_points.add(new Point(wSlice * i, hSlice * j + hSlice / 2));
                }
                //右上角,右下角,右边中点
                if (gate_right_group != maximum_key && gate_top_group != maximum_key) {
                    edge_points.add(new Point(wSlice * (i + 1), hSlice * j));
                }
                if (gate_right_group != maximum_key && gate_bottom_group != maximum_key) {
                    edge_points.add(new Point(wSlice * (i + 1), hSlice * (j + 1)));
                }
                if (gate_right_group != maximum_key) {
                    edge_points.add(new Point(wSlice * (i + 1), hSlice * j + hSlice / 2));
                }
            }
        }
        if (edge_points.size() == 0) {
            SL.d("CellDecoder", "border points size is 0");
            return false;
        }

        MatOfPoint2f edge_matofpoint = new MatOfPoint2f();
        edge_matofpoint.fromList(edge_points);
        // Smallest rotated rectangle enclosing all outline points, in curMat's reduced
        // coordinates.
        RotatedRect rotateRectangle = Imgproc.minAreaRect(edge_matofpoint);

        if (rotateRectangle.size.width == 0 || rotateRectangle.size.height == 0) {
            SL.w("CellDecoder", "minAreaRect size is 0");
            return false;
        }

        //放大20%
        rotateRectangle.size.width = rotateRectangle.size.width * 1.2;
        rotateRectangle.size.height = rotateRectangle.size.height * 1.2;
        DL.w("CellDecoder", "rotate angle:" + angle + "  minrectangle:" + rotateRectangle.angle);
        Date date_warpPerspective = new Date();

        // 透视变换，把旋转矩形区域校正为正矩形
        Point[] rect_points = new Point[4];
        // The width ratio alone suffices because preDeal kept the aspect ratio when shrinking: a
        // 1920-by-1080 source with an 800-by-450 map gives 2.4, which scales centre and size into
        // source pixels.
        double toSource = (double) sourceMat.width() / this.curMat.width();
        rotateRectangle.center.x = rotateRectangle.center.x * toSource;
        rotateRectangle.center.y = rotateRectangle.center.y * toSource;
        rotateRectangle.size.width = rotateRectangle.size.width * toSource;
        rotateRectangle.size.height = rotateRectangle.size.height * toSource;
        rotateRectangle.points(rect_points);
        // Destination corners follow the order RotatedRect.points yields, bottom-left, top-left,
        // top-right, bottom-right, so the area is mapped upright onto a canvas of its own enlarged
        // size.
        Mat transmtx = Imgproc.getPerspectiveTransform(new MatOfPoint2f(rect_points), new MatOfPoint2f(new Point(0, rotateRectangle.size.height), new Point(0, 0), new Point(rotateRectangle.size.width, 0), new Point(rotateRectangle.size.width, rotateRectangle.size.height)));
        Mat curMat = new Mat();
        Imgproc.warpPerspective(sourceMat, curMat, transmtx, rotateRectangle.size);
        // From here curMat is the straightened grayscale crop, no longer the edge map, and the
        // grid fields no longer describe it.
        this.curMat = curMat;
        DL.w("CellDecoder", "warpPerspective use time:" + ((new Date()).getTime() - date_warpPerspective.getTime()));

        //如果还是竖向的话，转到横向
        if (this.curMat.width() < this.curMat.height()) {
            DL.w("CellDecoder", "after warpPerspective , width < height");
            // Transposing and then flipping about the horizontal axis rotates the crop 90 degrees
            // counter-clockwise.
            Core.transpose(this.curMat, this.curMat);
            Core.flip(this.curMat, this.curMat, 0);
        }

        DL.w("CellDecoder", "findArea use totaltime:" + ((new Date()).getTime() - date_start.getTime()));
        return true;
    }

    public void preDeal() {

        Date preDeal_start = new Date();

        //如果竖向的话，转到横向
        if (curMat.width() < curMat.height()) {
            // Both matrices get the same counter-clockwise quarter turn, so coordinates found on
            // curMat still map onto sourceMat.
            Core.transpose(curMat, curMat);
            Core.flip(curMat, curMat, 0);

            Core.transpose(sourceMat, sourceMat);
            Core.flip(sourceMat, sourceMat, 0);

            DL.w("CellDecoder", "preDeal do flip");
        }

        //宽度超过800时缩放到宽度为800
        if (curMat.width() > 800) {
            // Keeps the aspect ratio: 1920 by 1080 gives a scale of 2.4 and a size of 800 by 450.
            double scale = curMat.width() / 800.0;
            int toHeight = (int) (curMat.height() / scale);
            Imgproc.resize(curMat, curMat, new Size(800, toHeight));
        }

        //高斯模糊
        Date date_GaussianBlur_start = new Date();
        // Sigma 0 lets OpenCV derive it from the 3-by-3 kernel.
        Imgproc.GaussianBlur(curMat, curMat, new Size(3, 3), 0);
        Date date_GaussianBlur_end = new Date();
        DL.w("CellDecoder", "GaussianBlur use:" + (date_GaussianBlur_end.getTime() - date_GaussianBlur_start.getTime()));

        //canny得到边缘
        Imgproc.Canny(curMat, curMat, 75, 150);
        DL.w("CellDecoder", "Canny use:" + ((new Date()).getTime() - date_GaussianBlur_end.getTime()));

        // Reruns because turning and resizing changed curMat's size, and calcCell's grid must
        // match the edge map that Canny just wrote over curMat.
        calcGrid();
        DL.w("CellDecoder", "preDeal total use:" + ((new Date()).getTime() - preDeal_start.getTime()));
    }

}
