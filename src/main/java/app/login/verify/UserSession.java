/*
 * Holds the logged-in user's RRUserBean in one process-wide instance, created lazily by
 * getInstance and read or replaced through getUser and setUser.
 */
package app.login.verify;

import com.rs.account.ben.bean.RRUserBean;

/**
 * 描述：存储用户信息
 * 分类： 封装类
 */

public class UserSession {

    public static volatile UserSession instance;
    public RRUserBean userBean;

    public static UserSession getInstance() {

        // Double-checked locking: the lock is taken only while instance is still null, and
        // volatile makes other threads see the finished object, not a partly built one.
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    public RRUserBean getUser() {
        return userBean;
    }

    /**
     * Replaces the current user; null clears it.
     */
    public void setUser(RRUserBean user) {
        this.userBean = user;
    }
}
