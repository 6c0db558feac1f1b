package com.ixvoro.fstorenew.bean.response;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 按条码 or 品名 搜索结果
 */
@Entity
public class CheckSearchSingleGoodsModel implements Cloneable {
    @Id(autoincrement = true)
    private Long _id;
    public String barCode;
    public long stockbefore;//后台给的原来库存
    public long currentStock;//这个用于UI显示
    public double costprice;
    public long currStockTime;
    public String rackName;
    public long saleSkuId;//门店的商品ID
    public double salesprice;
    public String skuCode;
    public String skuName;
    public boolean isAdded;//是否已经加到购物单中
    public boolean isSavedData;//是否保存数据过
    public long version;
    public int skuStatus; //1上架 2 下架
    public long storeSkuId;// 门店sku Id

    public Long itemId;//明细id
    public Long stockafter;//实盘库存（接口返回，本地数据库无）
    public long adjustOrderId;
    public long orderVersion;
    public boolean isDeleteData;
    public long itemPosition;  //这个值为了Webview中进行定位


    @Generated(hash = 163299651)
    public CheckSearchSingleGoodsModel(Long _id, String barCode,
                                       long stockbefore, long currentStock, double costprice, long currStockTime,
                                       String rackName, long saleSkuId, double salesprice, String skuCode,
                                       String skuName, boolean isAdded, boolean isSavedData, long version,
                                       int skuStatus, long storeSkuId, Long itemId, Long stockafter,
                                       long adjustOrderId, long orderVersion, boolean isDeleteData,
                                       long itemPosition) {
        this._id = _id;
        this.barCode = barCode;
        this.stockbefore = stockbefore;
        this.currentStock = currentStock;
        this.costprice = costprice;
        this.currStockTime = currStockTime;
        this.rackName = rackName;
        this.saleSkuId = saleSkuId;
        this.salesprice = salesprice;
        this.skuCode = skuCode;
        this.skuName = skuName;
        this.isAdded = isAdded;
        this.isSavedData = isSavedData;
        this.version = version;
        this.skuStatus = skuStatus;
        this.storeSkuId = storeSkuId;
        this.itemId = itemId;
        this.stockafter = stockafter;
        this.adjustOrderId = adjustOrderId;
        this.orderVersion = orderVersion;
        this.isDeleteData = isDeleteData;
        this.itemPosition = itemPosition;
    }

    @Generated(hash = 9217162)
    public CheckSearchSingleGoodsModel() {
    }


    @Override
    public String toString() {
        return "CheckSearchSingleGoodsModel{" +
                "_id=" + _id +
                ", barCode='" + barCode + '\'' +
                ", stockbefore=" + stockbefore +
                ", currentStock=" + currentStock +
                ", costprice=" + costprice +
                ", currStockTime=" + currStockTime +
                ", rackName='" + rackName + '\'' +
                ", saleSkuId=" + saleSkuId +
                ", salesprice=" + salesprice +
                ", skuCode='" + skuCode + '\'' +
                ", skuName='" + skuName + '\'' +

                ", isAdded=" + isAdded +
                ", isSavedData=" + isSavedData +
                ", version=" + version +

                ", itemId=" + itemId +
                ", stockafter=" + stockafter +

                ", adjustOrderId=" + adjustOrderId +
                ", orderVersion=" + orderVersion +
                ", isDeleteData=" + isDeleteData +
                '}';
    }

    public boolean hasDiff() {
        return currentStock != stockbefore;
    }

    public boolean hasAdjust() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        //指向本身
        if (this == obj) {
            return true;
        }
        //非空判断
        if (obj == null) {
            return false;
        }
        //判断类型是否相同
        if (getClass() != obj.getClass()) {
            return false;
        }
        //转换为相同的类型
        CheckSearchSingleGoodsModel model = (CheckSearchSingleGoodsModel) obj;
        //比较内容
        if (model.barCode != null) {
            return model.barCode.equals(this.barCode);
        }

        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object obj = new CheckSearchSingleGoodsModel();
        CheckSearchSingleGoodsModel model = (CheckSearchSingleGoodsModel) obj;
        model.saleSkuId = this.saleSkuId;
        model.barCode = this.barCode;
        model.stockbefore = this.stockbefore;
        model.costprice = this.costprice;
        model.currentStock = this.currentStock;

        model.rackName = this.rackName;
        model.salesprice = this.salesprice;
        model.skuName = this.skuName;
        model.skuCode = this.skuCode;
        model.currStockTime = this.currStockTime;

        model.skuStatus = this.skuStatus;

        return obj;
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public long getStockbefore() {
        return this.stockbefore;
    }

    public void setStockbefore(long stockbefore) {
        this.stockbefore = stockbefore;
    }

    public long getCurrentStock() {
        return this.currentStock;
    }

    public void setCurrentStock(long currentStock) {
        this.currentStock = currentStock;
    }

    public double getCostprice() {
        return this.costprice;
    }

    public void setCostprice(double costprice) {
        this.costprice = costprice;
    }

    public long getCurrStockTime() {
        return this.currStockTime;
    }

    public void setCurrStockTime(long currStockTime) {
        this.currStockTime = currStockTime;
    }

    public String getRackName() {
        return this.rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public long getSaleSkuId() {
        return this.saleSkuId;
    }

    public void setSaleSkuId(long saleSkuId) {
        this.saleSkuId = saleSkuId;
    }

    public double getSalesprice() {
        return this.salesprice;
    }

    public void setSalesprice(double salesprice) {
        this.salesprice = salesprice;
    }

    public String getSkuCode() {
        return this.skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getSkuName() {
        return this.skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public boolean getIsAdded() {
        return this.isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public boolean getIsSavedData() {
        return this.isSavedData;
    }

    public void setIsSavedData(boolean isSavedData) {
        this.isSavedData = isSavedData;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getAdjustOrderId() {
        return this.adjustOrderId;
    }

    public void setAdjustOrderId(long adjustOrderId) {
        this.adjustOrderId = adjustOrderId;
    }

    public long getOrderVersion() {
        return this.orderVersion;
    }

    public void setOrderVersion(long orderVersion) {
        this.orderVersion = orderVersion;
    }

    public boolean getIsDeleteData() {
        return this.isDeleteData;
    }

    public void setIsDeleteData(boolean isDeleteData) {
        this.isDeleteData = isDeleteData;
    }


    public Long getItemId() {
        return this.itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getStockafter() {
        return this.stockafter;
    }

    public void setStockafter(Long stockafter) {
        this.stockafter = stockafter;
    }

    public long getItemPosition() {
        return this.itemPosition;
    }

    public void setItemPosition(long itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getSkuStatus() {
        return this.skuStatus;
    }

    public void setSkuStatus(int skuStatus) {
        this.skuStatus = skuStatus;
    }

    public long getStoreSkuId() {
        return this.storeSkuId;
    }

    public void setStoreSkuId(long storeSkuId) {
        this.storeSkuId = storeSkuId;
    }

}
