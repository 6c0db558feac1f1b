/*
 * Holds one DAO for check-search goods records, built from a private copy of the master's config
 * under the chosen identity scope, and hands it to callers.
 */
package com.ixvoro.fstorenew.greendao.bin;

import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class CheckSearchDaoSession extends AbstractDaoSession {

    private final DaoConfig checkSearchSingleGoodsModelDaoConfig;

    private final CheckSearchSingleGoodsModelDao checkSearchSingleGoodsModelDao;

    public CheckSearchDaoSession(Database db, IdentityScopeType type,
                                 Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives each session its own identity scope. The map must hold the goods DAO
        // entry, which the master constructor registers; otherwise get returns null and clone
        // throws NullPointerException.
        checkSearchSingleGoodsModelDaoConfig = daoConfigMap.get(CheckSearchSingleGoodsModelDao.class).clone();
        checkSearchSingleGoodsModelDaoConfig.initIdentityScope(type);

        checkSearchSingleGoodsModelDao = new CheckSearchSingleGoodsModelDao(checkSearchSingleGoodsModelDaoConfig, this);

        // Registering by entity class lets the session's generic insert, load and delete calls
        // route goods entities to this DAO.
        registerDao(CheckSearchSingleGoodsModel.class, checkSearchSingleGoodsModelDao);
    }

    public CheckSearchSingleGoodsModelDao getCheckSearchSingleGoodsModelDao() {
        return checkSearchSingleGoodsModelDao;
    }

}
