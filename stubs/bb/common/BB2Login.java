// Stand-in for the core's client library, which can't be had: what a login sends to the core.
package bb.common;

import java.io.Serializable;

public class BB2Login implements Serializable {
    private final String userName;
    private final String password;
    private final String company;
    private String language;
    private String clientIP;
    private String clientMAC;
    private Constant.LoginType loginType;

    public BB2Login(String userName, String password, String company) {
        this.userName = userName;
        this.password = password;
        this.company = company;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getCompany() {
        return company;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setClientMAC(String clientMAC) {
        this.clientMAC = clientMAC;
    }

    public void setLoginType(Constant.LoginType loginType) {
        this.loginType = loginType;
    }
}
