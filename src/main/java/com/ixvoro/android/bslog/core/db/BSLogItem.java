package com.ixvoro.android.bslog.core.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * One buffered log entry; data holds the entry's fields as a JSON object.
 */
@Entity(indices = {@Index("userid"), @Index("store"), @Index("logTime")})
public class BSLogItem {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    public String userid;
    public String store;
    public Date logTime;
    public String data;
}
