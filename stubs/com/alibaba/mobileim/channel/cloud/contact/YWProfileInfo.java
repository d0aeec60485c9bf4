// Stand-in for the IM SDK's YWProfileInfo (com.alibaba.mobileim.channel.cloud.contact): a user's profile as the backend serves it.
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
    /** IM account, with the app's "mu" prefix. */
    public String userId;
    public String nick;
    public String icon;
}
