// Stand-in for the core's data access, which can't be had: a plain store of objects per account.
package bb.access.dao;

import bb.common.DBAccessException;
import bb.common2.BB2Account;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDao {
    private static final Map<BB2Account, Set<Object>> STORE = new ConcurrentHashMap<>();

    private final BB2Account account;

    public BaseDao(BB2Account account) {
        this.account = account;
    }

    public void update(Object obj) throws DBAccessException {
        objects().remove(obj);
        objects().add(obj);
    }

    public void delete(Object obj) throws DBAccessException {
        if (!objects().remove(obj)) {
            throw new DBAccessException("not stored: " + obj);
        }
    }

    private Set<Object> objects() {
        return STORE.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet());
    }
}
