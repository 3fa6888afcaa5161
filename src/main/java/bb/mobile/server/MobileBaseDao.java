/*
 * Keeps BaseDao's account-bound behaviour; update and delete only delegate to BaseDao, so any
 * DBAccessException passes through.
 */
package bb.mobile.server;

import bb.access.dao.BaseDao;
import bb.common.DBAccessException;
import bb.common2.BB2Account;

public class MobileBaseDao extends BaseDao {
    public void update(Object obj) throws DBAccessException {

        super.update(obj);
    }

    public MobileBaseDao(BB2Account account) {
        super(account); 
    }

    public void delete(Object obj) throws DBAccessException {

        super.delete(obj);
    }
}
