package com.ixvoro.android.bscan.core.detection;

/**
 * Outcome of classifying one grid cell: whether it looks like part of a bar code, and at which
 * angle (in 5-degree bins).
 */
class CellClassifierResult {
    public boolean isBar;
    public int rowId;
    public int colId;
    public int angle;
    public int totalLineCount;
    public int matchLineCount;

    public CellClassifierResult() {
    }

    public CellClassifierResult(int rowId, int colId) {
        this.rowId = rowId;
        this.colId = colId;
    }
}
