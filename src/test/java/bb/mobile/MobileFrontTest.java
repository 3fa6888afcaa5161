package bb.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import bb.common.DBAccessException;
import bb.common2.BB2Account;
import bb.mobile.server.MobileBaseDao;
import bb.mobile.server.ServerActionException;
import bb.mobile.server.ServerUtil;

import org.junit.Test;

public class MobileFrontTest {
    @Test
    public void stringsComeFromTheBundle() {
        assertEquals("No permission", ServerUtil.getString("Permission.NoPermission"));
        assertEquals("Login failed for bob", ServerUtil.getString("Login.Failed", "bob"));
        assertEquals("Page 2 of 3", ServerUtil.getString("ListPage.PageOf", new Object[] { 2, 3 }));
        assertEquals("Search", ServerUtil.getExceptionHandleAction("ListPage.Search"));
        assertEquals("Search", ServerUtil.getBizTarget("ListPage.Search"));
        assertEquals("Fail to get data from server", new ServerActionException().getMessage());
    }

    @Test
    public void daoKeepsAndDeletesObjectsPerAccount() throws Exception {
        MobileBaseDao dao = new MobileBaseDao(new BB2Account());
        dao.update("Q1001");
        assertThrows(DBAccessException.class, () -> new MobileBaseDao(new BB2Account()).delete("Q1001"));
        dao.delete("Q1001");
        assertThrows(DBAccessException.class, () -> dao.delete("Q1001"));
    }
}
