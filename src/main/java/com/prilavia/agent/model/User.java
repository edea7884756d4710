/*
 * Account model made of public fields, mostly strings, with type, status and sex held as ints.
 * createTime is a long while updateTime is a String, so the two need different handling.
 */
package com.prilavia.agent.model;

public class User {

    public int id;
    public String salt;
    public String serial;
    public String ver;
    public String pf;
    public String updateTime;
    /**
     * The token sits inside this nested object, so extra must be checked for null before
     * extra.token is read.
     */
    public ExtraBean extra;
    public long createTime;

    public String username;
    public String password;
    public String mobile;
    public String nickname;
    public String communityName;
    public String businessCard;
    public String community;
    public String avatar;
    public String companyId;
    public String companyName;
    public String IDPicFront;
    public String IDPicBack;
    public int type;
    public int status;
    public String IDNo;
    public int sex;
    public String reason;
    public String storeName;
    public String storeId;
    public String board;
    public String boardName;
    public String subTime;

    public static class ExtraBean {
        public String token;
    }
}
